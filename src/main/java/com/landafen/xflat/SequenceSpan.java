package com.landafen.xflat;

class SequenceSpan extends Span {
    
    final boolean isFixed () {
        return true;
    }

}
