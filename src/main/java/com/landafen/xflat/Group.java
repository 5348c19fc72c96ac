/*
 * Collects Segment items, in the order they are added, under a LabeledSpan parent, together with a
 * row and a position. All three are fixed in the constructor. Items are read back by index from 0
 * to getItemCount()-1.
 */
package com.landafen.xflat;

import java.util.Vector;

final class Group {

  private Vector items = null;
  private int row;
  private int position;

  private LabeledSpan parent;

  //---------------------------------------------------------------------------
  Group (LabeledSpan labeled, int newRow, int newPosition) {
    parent = labeled;
    position = newPosition;
    row = newRow;
    // The item list is created here, so addItem can be called right after construction.
    items = new Vector();
  }

  //---------------------------------------------------------------------------
  final void addItem (Segment item) {
    items.addElement(item);
  }

  //---------------------------------------------------------------------------
  final Segment getItem (int index) {
    // Throws for an index outside 0 to getItemCount()-1.
    return (Segment)items.elementAt(index);
  }

  //---------------------------------------------------------------------------
  final int getItemCount () {
    return (items == null) ? 0 : items.size();
  }

  //---------------------------------------------------------------------------
  final int getRow () {
    return row;
  }

  //---------------------------------------------------------------------------
  final LabeledSpan getParent () {
    // Logs through DebugLog whenever the parent is null, whatever DebugLog.DEBUG says, and then
    // still returns null.
    if (parent == null){
      DebugLog.log( decodeText("") );
    }
    return parent;
  }

  //---------------------------------------------------------------------------
  final int getPosition () {
    return position;
  }

// XOR-decodes an obfuscated string literal with a repeating five-character key
private static String decodeText(String code) { char[] key = { (char) 45, (char) 40, (char) 103, (char) 40, (char) 98 };char[] data = code.toCharArray();int i = 0;do { data[i] = (char)(key[i % 5] ^ data[i]); } while (++i < data.length); return new String(data); }
}
