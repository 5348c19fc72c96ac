/*
 * A span that reports itself as a sequence and otherwise behaves as a plain Span.
 */
package com.landafen.xflat;

class SequenceSpan extends Span {
    
    final boolean isSequence () {
        return true;
    }

}
