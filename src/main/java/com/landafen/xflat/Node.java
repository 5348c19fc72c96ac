/*
 * Base element of a tree that describes structured data. Each node holds a parent link, an ordered
 * list of children, level and order numbers, a display label, text, a key name, a value, and
 * selected, visible and required flags. Subclasses override the isChoice, isField, isRecord,
 * isSequence and isRoot tests to say what kind of node they are. They also extend validate with
 * their own checks after calling this one.
 */
package com.landafen.xflat;

import java.util.Vector;

class Node {
    private int         level = 0;
    private int         order = 0;
    private Node        parent = null;
    /**
     * Created in the constructor and only appended to by addChild, which does not set the child's
     * parent, so callers must link both sides themselves.
     */
    private Vector      children = null;
    private boolean     selected = false;
    
    private String      label = "";

    private String   text = "";
    private boolean  required = true;
    
    private boolean  visible = true;
    private String      keyName = "";
    private String      value = "";

    Node () {
        children = new Vector();
    }

    final void addChild(Node n) {
        children.addElement(n);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getChildCount() - 1, as
     * Vector.elementAt does.
     */
    final Node getChild(int i) {
        return (Node)children.elementAt(i);
    }
    
    final int getChildCount() {
        return (children == null)? 0: children.size();
    }    

    final int getOrder () {
        return order;
    }

    /**
     * Returns the label field set by setLabel, not the text.
     */
    final String getTitle () {
        return label;
    }

    final int getLevel () {
        return level;
    }
    
    final String getText () {
        return text;
    }

    final Node getParent () {
        return parent;
    }
    
    final String getKeyName () {
        return keyName;
    }
    
    final String getValue () {
        return value;
    }

    boolean isChoice () {
        return false;
    }

    final boolean isSelected () {
        return selected;
    }

    boolean isField () {
        return false;
    }

    boolean isRecord () {
        return false;
    }
    
    boolean isSequence () {
        return false;
    }
    
    boolean isRoot () {
        return false;
    }

    final boolean isVisible () {
        return visible;
    }

    final boolean isRequired () {
        return required;
    }
    
    final void setOrder (int order) {
        this.order = order;
    }

    final void setLabel (String label) {
        this.label = label;
    }

    final void setSelected (boolean b) {
        selected = b;
    }
    
    final void setLevel (int level) {
        this.level = level;
    }

    final void setVisible (boolean visible) {
        this.visible = visible;
    }
    
    final void setRequired (boolean required) {
        this.required = required;
    }
    
    final void setText (String s) {
        this.text = s;
    }

    final void setParent (Node n) {
        this.parent = n;
    }

    final void setKeyName (String keyName) {
        this.keyName = keyName;
    }

    final void setValue (String value) {
        this.value = value;
    }

    /**
     * Fills in a value for a node that has a key name but no value. It then requires non-empty
     * text unless the node is marked not required, as SingleNode does in its constructor.
     */
    void validate () throws Exception {
        if (keyName.length() > 0 && value.length() == 0) {
            value = decodeString("");
        }
        if (required && text.length() == 0) {
            throw new Exception(decodeString(""));
        }        
    }

    public static boolean debugEnabled = false;
    
    // XOR with a key that repeats every five characters
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, l=chars.length, k=76; i < l; i++) {
            chars[i] = (char)(chars[i]^k);
            switch (i % 5) {
                case 0:
                    k = 44;
                    break;
                case 1:
                    k = 31;
                    break;                
                case 2:
                    k = 125;
                    break;                
                case 3:
                    k = 77;
                    break;                
                case 4:
                    k = 76;
                    break;                
            }
        }
        return new String(chars);
    }
}
