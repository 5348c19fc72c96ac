/*
 * Marks a span as a choice; validation is the inherited Span check.
 */
package com.landafen.xflat;

class BoundedSpan extends Span {
    final boolean isChoice () {
        return true;
    }
    
    final void validate () throws Exception {
        super.validate();
    } 
}
