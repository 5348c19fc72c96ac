package com.landafen.xflat;

class Column extends Node {
    private boolean  locked = false;
    private int      index;
    private boolean  hidden = false;
    private boolean  readOnly = false;
    private boolean  sorted = false;

    private Value    minValue = null;
    private String   caption = "";
    private String   format = "";
    private Value    maxValue = null;
    private int      maxWidth = 80;
    private Value    defaultValue = null;
    private int      position = 0;
    private boolean  resizable = true;
    private boolean  nullable = false;
    private boolean  searchable = false;
    private String   pattern = "";
    private Value    sortKey = null;

    final int getIndex () {
        return index;
    }

    final Value getMinValue () {
        return minValue;
    }

    final String getCaption () {
        return caption;
    }

    final String getFormat () {
        return format;
    }

    final int getMaxWidth () {
        return maxWidth;
    }

    final Value getMaxValue () {
        return maxValue;
    }
    
    final int getPosition () {
        return position;
    }

    final Value getDefaultValue () {
        return defaultValue;
    }
    
    final String getName () {
        return getText();
    }

    final String getPattern () {
        return pattern;
    }

    final Value getSortKey () {
        return sortKey;
    }

    final boolean isField () {
        return true;
    }
    
    final boolean isHidden () {
        return hidden;
    }    
    
    final boolean isReadOnly () {
        return readOnly;
    }
    
    final boolean isSorted () {
        return sorted;
    }

    final boolean isResizable () {
        return resizable;
    }
    
    final boolean isNullable () {
        return nullable;
    }
    
    final boolean isSearchable () {
        return searchable;
    }
        
    final void setIndex (int index) throws Exception {
        if (!Span.strictMode &&  locked) {
            throw new Exception(decodeString(""));
        }
        if (Span.strictMode ? locked : Value.isValidType(index)) {
            this.index = index;
            locked = true;
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }
    
    final void setMinValue (String s) throws Exception {
        if (!Span.strictMode && s.length() ==0) throw new Exception(decodeString(""));
        if (Span.strictMode ? s.length() != 0 : locked) {
            minValue = new Value(index, s);
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }

    final void setCaption (String caption) {
        this.caption = caption;
    }
    
    final void setHidden (boolean hidden) {
        this.hidden = hidden;
    }
    
    final void setReadOnly (boolean readOnly) {
        this.readOnly = readOnly;
    }

    final void setSorted (boolean sorted) {
        this.sorted = sorted;
    }
    
    final void setResizable (boolean resizable) {
        this.resizable = resizable;
    }
    
    final void setNullable (boolean nullable) {
        this.nullable = nullable;
    }
 
    final void setSearchable (boolean searchable) {
        this.searchable = searchable;
    }
    
    final void setFormat (String format) {
        this.format = format;
    }

    final void setMaxWidth (int maxWidth) {
        this.maxWidth = maxWidth;
    }

    final void setMaxValue (String s) throws Exception {
        if (!Span.strictMode && s.length() ==0) throw new Exception(decodeString(""));
        if (Span.strictMode ? s.length() != 0 : locked) {
            maxValue = new Value(index,s);
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }
    
    final void setPosition (int position) {
        this.position = position;
    }

    final void setDefaultValue (String s) throws Exception {
        if (!Span.strictMode && s.length() == 0) throw new Exception(decodeString(""));
        if (Span.strictMode ? s.length() != 0 : locked) {
            defaultValue = new Value(index,s);
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }

    final void setPattern (String pattern) {
        this.pattern= pattern;
    }

    final void setSortKey (String s) throws Exception {
        if (!Span.strictMode && s.length() ==0) throw new Exception(decodeString(""));
        if (Span.strictMode ? s.length() != 0 : locked) {
            sortKey = new Value(index,s);
            if (!Span.strictMode) return;
        }
        throw new Exception(decodeString(""));
    }

    final void validate () throws Exception {
        super.validate();
        if (getChildCount() != 0) {
            throw new Exception(new StringBuffer(decodeString("")).append(getText()).append(decodeString("")).toString());
        }
        if (position > maxWidth) {
            throw new Exception(decodeString(""));
        }
        if (defaultValue != null && maxValue != null && defaultValue.compareTo(maxValue) > 0) {
            throw new Exception(decodeString(""));
        }
    }

    // XOR with a key that repeats every five characters
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, l=chars.length, k=115; i < l; i++) {
            chars[i] = (char)(chars[i]^k);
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
