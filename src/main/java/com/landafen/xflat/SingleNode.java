/*
 * The root of a node tree: it reports isRoot, starts invisible and not required, and passes
 * validation only when it has exactly one child.
 */
package com.landafen.xflat;

class SingleNode extends Node {

    /**
     * Clearing required lets the root pass Node.validate even when its text is empty.
     */
    SingleNode () {
        setVisible(false);
        setRequired(false);
    }

    final boolean isRoot () {
        return true;
    }

    final void validate () throws Exception {
        super.validate();
        // must have exactly one child node
        if (getChildCount() != 1) {
            throw new Exception(decodeString(""));
        }
    }

    
    // XOR with a key that repeats every five characters
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, l=chars.length, k=64; i < l; i++) {
            chars[i] = (char)(chars[i]^k);
            switch (i % 5) {
                case 0:
                    k = 66;
                    break;
                case 1:
                    k = 70;
                    break;                
                case 2:
                    k = 55;
                    break;                
                case 3:
                    k = 9;
                    break;                
                case 4:
                    k = 64;
                    break;                
            }
        }
        return new String(chars);
    }
}
