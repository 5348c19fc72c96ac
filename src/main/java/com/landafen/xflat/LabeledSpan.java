package com.landafen.xflat;

class LabeledSpan extends Span {
    private int length;
    private String name = "";

    final int getLength () {
        return length;
    }

    final String getName () {
        return name;
    }

    final boolean isRecord () {
        return true;
    }
    
    final void setLength (int length) {
        this.length = length;
    }

    final void setName (String name) {
        this.name = name;
    }

    final void validate () throws Exception {
        super.validate();
    }

}
