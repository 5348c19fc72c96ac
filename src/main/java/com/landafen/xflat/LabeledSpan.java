/*
 * A span marked as a record that also stores a length and a terminator string, which is empty by
 * default. Its validation is the inherited Span check, so it still needs at least one child.
 */
package com.landafen.xflat;

class LabeledSpan extends Span {
    private int length;
    private String terminator = "";

    final int getLength () {
        return length;
    }

    final String getTerminator () {
        return terminator;
    }

    final boolean isRecord () {
        return true;
    }
    
    final void setLength (int length) {
        this.length = length;
    }

    final void setTerminator (String terminator) {
        this.terminator = terminator;
    }

    final void validate () throws Exception {
        super.validate();
    }

}
