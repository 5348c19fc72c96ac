/*
 * Parses an XML document from a Reader with the com.jclark SAX Driver and keeps what the parse
 * yields: a root Node, a Vector of LabeledSpan sections and a count. The FlatHandler is given this
 * object and the parser, so it can fill the fields through the package-level setters while parsing
 * runs. The getters read those fields, so call them only after parse has returned. Any parse
 * failure comes back as a plain Exception carrying only message text.
 */
package com.landafen.xflat;

import com.jclark.xml.sax.Driver;

import java.io.Reader;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

//-----------------------------------------------------------------------------
class FlatDocument {


  private Node root = null; // Root of parsed document
  private Vector sections = null; // Collection of LabeledSpan objects in document
  private int count;

  //---------------------------------------------------------------------------
  final int getCount() {
    return count;
  }

  //---------------------------------------------------------------------------
  final LabeledSpan getSection (int index) {
    // The index must lie in 0 to getSectionCount()-1, because Vector.elementAt throws for any
    // other index; setSections must also have been called first.
    return (LabeledSpan)sections.elementAt(index);
  }

  //---------------------------------------------------------------------------
  final int getSectionCount() {
    return sections.size();
  }

  //---------------------------------------------------------------------------
  final Node getRoot () {
    return root;
  }

  //---------------------------------------------------------------------------
  final void parse(Reader reader) throws Exception {
    InputSource is = new InputSource(reader);
    Driver parser = new Driver();
    // The handler gets the parser as well as this document, so it can use the parser while the
    // parse runs.
    parser.setDocumentHandler(new FlatHandler(this, parser) );
    String errText = null;
    try {
      parser.parse(is);
    }
    catch (Exception e) {
      errText =  decodeText("") + decodeText("") + e.getMessage() ;
      // A SAXParseException also reports where parsing stopped, so its line and column numbers are
      // added to the text.
      if (e instanceof SAXParseException) {
        int LineNumber = -1;
        int ColumnNumber = -1;
        LineNumber = ((SAXParseException)e).getLineNumber();
        ColumnNumber = ((SAXParseException)e).getColumnNumber();
        errText += decodeText("") + LineNumber + decodeText("") + ColumnNumber + "" ;
      }
      // The original exception type and stack trace are not kept; callers get only the combined
      // message.
      throw new Exception(errText);
    }
  }

  //---------------------------------------------------------------------------
  final void setCount(int aValue) {
    count = aValue;
  }

  //---------------------------------------------------------------------------
  final void setSections(Vector aValue) {
    sections = aValue;
  }

  //---------------------------------------------------------------------------
  final void setRoot(Node aValue) {
    root = aValue;
  }

// XOR-decodes an obfuscated string literal with a repeating five-character key
private static String decodeText(String code) { char[] key = { (char) 49, (char) 109, (char) 82, (char) 110, (char) 26 };char[] data = code.toCharArray();int i = 0;do { data[i] = (char)(key[i % 5] ^ data[i]); } while (++i < data.length); return new String(data); }
}
