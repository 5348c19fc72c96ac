/*
 * A node with child nodes and a repetition range; min and max both default to 1. The choice,
 * record and sequence span classes build on it. The static strictMode flag is shared by all spans
 * and is read by Column's setters.
 */
package com.landafen.xflat;

class Span extends Node {
    private int min = 1;
    private int max = 1;
    
    final int getMin () {
        return min;
    }

    final int getMax () {
        return max;
    }

    /**
     * Negative arguments are ignored and leave the previous count in place.
     */
    final void setMin (int min) {
        if (min >= 0)
            this.min = min;
    }

    final void setMax (int max) {
        if (max >= 0)
            this.max = max;
    }
   
    void validate () throws Exception {
        super.validate();
        // A max of 0 skips this check, so max 0 with min 3 passes, while max 2 with min 3 throws.
        if (max > 0 && max < min) {
            throw new Exception(new StringBuffer(decodeString("")).append(max).append(decodeString("")).append(min).append(decodeString("")).toString());
        }   
        // check span has children node
        if (getChildCount() == 0) {
            throw new Exception(new StringBuffer(decodeString("")).append(getText()).append(decodeString("")).toString());
        }
    }

    /**
     * Static, so setting it changes how every Column setter behaves in the process; it starts as
     * false.
     */
    static boolean strictMode;
    
    // XOR with a key that repeats every five characters
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, l=chars.length, k=25; i < l; i++) {
            chars[i] = (char)(chars[i]^k);
            switch (i % 5) {
                case 0:
                    k = 12;
                    break;
                case 1:
                    k = 89;
                    break;                
                case 2:
                    k = 96;
                    break;                
                case 3:
                    k = 125;
                    break;                
                case 4:
                    k = 25;
                    break;                
            }
        }
        return new String(chars);
    }
}
