/*
 * Holds a field's text together with its parsed form for one of three types: string, integer or
 * float. The constructor checks the type code and parses the text once. Empty text is flagged
 * instead of parsed. compareTo then orders two values by number when both share a numeric type,
 * and by text otherwise.
 */
package com.landafen.xflat;

class Value {
    static final int TYPE_STRING  = 0;
    static final int TYPE_INT =1;
    static final int TYPE_FLOAT= 2;
    private boolean empty = false;
    private String text = null;
    private Integer intValue=null;
    private Float floatValue=null;
    private final int type;

    Value(int type, String text) throws Exception {
        this.text = text;
        if (!isValidType(type)) throw new Exception(decodeString(""));
        this.type = type;
        // Null or empty text is marked empty and not parsed, so an empty integer value has a null
        // intValue.
        if (text == null || text.length() == 0) 
            empty = true;
        else if (type == TYPE_INT) {
            try {
                // Integer parsing is strict: "12.5" or " 3" fails. The NumberFormatException is
                // replaced by an Exception whose message includes the text.
                intValue = new Integer(text);
            } catch (NumberFormatException e) {
                throw new Exception(new StringBuffer(decodeString("")).append(text).append(decodeString("")).toString());
            }
        }    
        else if (type== TYPE_FLOAT) {    //TYPE_FLOAT
            try {
                floatValue = new Float(text);
            } catch (NumberFormatException e) {
                throw new Exception(new StringBuffer(decodeString("")).append(text).append(decodeString("")).toString());
            }
        }    
    }

    /**
     * Empty values sort first and equal each other. Two integers, or two floats, compare
     * numerically. Any other pairing, including an integer with a float, compares the raw text, so
     * integer 9 is below integer 10 but string "9" is above "10".
     */
    final int compareTo(Value value) {
        if (empty) return value.isEmpty()? 0: -1;
        else if (value.isEmpty()) return 1;
        int valueType = value.getType();
        if (type == TYPE_INT && valueType == TYPE_INT) {
            return intValue.compareTo(value.getIntValue());
        } else if (type == TYPE_FLOAT && valueType == TYPE_FLOAT) {
            // The sign of the difference gives the result, so 1.5 against 2.0 gives -0.5 and
            // returns -1.
            float f = floatValue-value.getFloatValue();
            return (f < 0)? -1: (f > 0)? 1 : 0;
        } else return text.compareTo(value.getText());
    }

    final int getType() {
        return type;
    }

    final Float getFloatValue() {
        return floatValue;
    }

    final Integer getIntValue() {
        return intValue;
    }

    final String getText() {
        return text;
    }

    final boolean isEmpty() {
        return empty;
    }

    /**
     * Accepts only the codes 0 to 2, which match the three TYPE constants.
     */
    static final boolean isValidType(int code) {
        return (code >= TYPE_STRING && code <=TYPE_FLOAT);
    }
    
    // XOR with a key that repeats every five characters
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, l=chars.length, k=86; i < l; i++) {
            chars[i] = (char)(chars[i]^k);
            switch (i % 5) {
                case 0:
                    k = 56;
                    break;
                case 1:
                    k = 122;
                    break;                
                case 2:
                    k = 26;
                    break;                
                case 3:
                    k = 33;
                    break;                
                case 4:
                    k = 86;
                    break;                
            }
        }
        return new String(chars);
    }
}
