package com.landafen.xflat;

class LabeledSpan extends Span {
    private int index;
    private String name = "";

    final int getIndex () {
        return index;
    }

    final String getName () {
        return name;
    }

    final boolean isRecord () {
        return true;
    }
    
    final void setIndex (int index) {
        this.index = index;
    }

    final void setName (String name) {
        this.name = name;
    }

    final void validate () throws Exception {
        super.validate();
    }

}
