package com.landafen.xflat;

class BoundedSpan extends Span {
    final boolean isExpandable () {
        return true;
    }
    
    final void validate () throws Exception {
        super.validate();
    } 
}
