/*
 * Describes one field of a node tree: a leaf node whose name is its text. It holds a value type,
 * width limits, padding, a delimiter, quoting and key flags, and optional substitute, minimum,
 * maximum and required values. setType runs first and locks the type. The value setters then parse
 * their text as that type through Value, so outside strict mode they throw if called before
 * setType or given empty text. validate runs after setup and checks that the field has no children
 * and that its width and value bounds are in order.
 */
package com.landafen.xflat;

class Column extends Node {
    /**
     * Becomes true once setType succeeds; outside strict mode the value setters refuse to run
     * until it does, since they need the type to parse their text.
     */
    private boolean  locked = false;
    private int      type;
    private boolean  fixedWidth = false;
    private boolean  last = false;
    private boolean  lastKey = false;

    private Value    substitute = null;
    private String   delimiter = "";
    private String   leadingPad = "";
    private Value    maxValue = null;
    private int      maxWidth = 80;
    private Value    minValue = null;
    private int      minWidth = 0;
    private boolean  emptyAllowed = true;
    private boolean  quoted = false;
    private boolean  key = false;
    private String   trailingPad = "";
    private Value    requiredValue = null;

    final int getType () {
        return type;
    }

    final Value getSubstitute () {
        return substitute;
    }

    final String getDelimiter () {
        return delimiter;
    }

    final String getLeadingPad () {
        return leadingPad;
    }

    final int getMaxWidth () {
        return maxWidth;
    }

    final Value getMaxValue () {
        return maxValue;
    }
    
    final int getMinWidth () {
        return minWidth;
    }

    final Value getMinValue () {
        return minValue;
    }
    
    final String getName () {
        return getText();
    }

    final String getTrailingPad () {
        return trailingPad;
    }

    final Value getRequiredValue () {
        return requiredValue;
    }

    final boolean isField () {
        return true;
    }
    
    final boolean isFixedWidth () {
        return fixedWidth;
    }    
    
    final boolean isLast () {
        return last;
    }
    
    final boolean isLastKey () {
        return lastKey;
    }

    final boolean isEmptyAllowed () {
        return emptyAllowed;
    }
    
    final boolean isQuoted () {
        return quoted;
    }
    
    final boolean isKey () {
        return key;
    }
        
    /**
     * Outside strict mode the type can be set only once, and only to a code accepted by
     * Value.isValidType (0 to 2); a second call or any other code throws.
     */
    final void setType (int type) throws Exception {
        if (!Span.strictMode &&  locked) {
            throw new Exception(decodeString(""));
        }
        if (Span.strictMode ? locked : Value.isValidType(type)) {
            this.type = type;
            locked = true;
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }
    
    /**
     * Outside strict mode, empty text throws, and so does a call before setType, because locked is
     * still false. Otherwise the text becomes a Value of the column's type, so a non-numeric
     * string for an integer column fails in the Value constructor.
     */
    final void setSubstitute (String s) throws Exception {
        if (!Span.strictMode && s.length() ==0) throw new Exception(decodeString(""));
        if (Span.strictMode ? s.length() != 0 : locked) {
            substitute = new Value(type, s);
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }

    final void setDelimiter (String delimiter) {
        this.delimiter = delimiter;
    }
    
    final void setFixedWidth (boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }
    
    final void setLast (boolean last) {
        this.last = last;
    }

    final void setLastKey (boolean lastKey) {
        this.lastKey = lastKey;
    }
    
    final void setEmptyAllowed (boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
    }
    
    final void setQuoted (boolean quoted) {
        this.quoted = quoted;
    }
 
    final void setKey (boolean key) {
        this.key = key;
    }
    
    final void setLeadingPad (String leadingPad) {
        this.leadingPad = leadingPad;
    }

    final void setMaxWidth (int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Same rules as setSubstitute: a locked type and non-empty text are needed, and the text is
     * parsed as the column's type.
     */
    final void setMaxValue (String s) throws Exception {
        if (!Span.strictMode && s.length() ==0) throw new Exception(decodeString(""));
        if (Span.strictMode ? s.length() != 0 : locked) {
            maxValue = new Value(type,s);
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }
    
    final void setMinWidth (int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Same rules as setSubstitute; the parsed value is later checked against maxValue in validate.
     */
    final void setMinValue (String s) throws Exception {
        if (!Span.strictMode && s.length() == 0) throw new Exception(decodeString(""));
        if (Span.strictMode ? s.length() != 0 : locked) {
            minValue = new Value(type,s);
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }

    final void setTrailingPad (String trailingPad) {
        this.trailingPad= trailingPad;
    }

    /**
     * Same rules as setSubstitute: a locked type and non-empty text are needed.
     */
    final void setRequiredValue (String s) throws Exception {
        if (!Span.strictMode && s.length() ==0) throw new Exception(decodeString(""));
        if (Span.strictMode ? s.length() != 0 : locked) {
            requiredValue = new Value(type,s);
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }

    /**
     * Runs the shared Node checks, then rejects a column that has children, a minimum width above
     * the maximum width, or a minimum value above the maximum value.
     */
    final void validate () throws Exception {
        super.validate();
        if (getChildCount() != 0) {
            throw new Exception(new StringBuffer(decodeString("")).append(getText()).append(decodeString("")).toString());
        }
        if (minWidth > maxWidth) {
            throw new Exception(decodeString(""));
        }
        // The comparison follows the value type: for an integer column, min 10 and max 9 compare
        // numerically and throw, but for a string column "10" sorts before "9", so the same pair
        // passes.
        if (minValue != null && maxValue != null && minValue.compareTo(maxValue) > 0) {
            throw new Exception(decodeString(""));
        }
    }

    // XOR with a key that repeats every five characters
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, l=chars.length, k=115; i < l; i++) {
            chars[i] = (char)(chars[i]^k);
            // i % 5 picks the key for the next character, and the fifth case restores the starting
            // key so the cycle repeats.
            switch (i % 5) {
                case 0:
                    k = 95;
                    break;
                case 1:
                    k = 112;
                    break;                
                case 2:
                    k = 60;
                    break;                
                case 3:
                    k = 95;
                    break;                
                case 4:
                    k = 115;
                    break;                
            }
        }
        return new String(chars);
    }
}
