/*
 * Writes XML to a buffered PrintWriter one call at a time. A state field records what was written
 * last, and a depth field sets the indentation. writeStartTag leaves its tag without the closing
 * '>'. The next call finishes it: writeText or writeStartTag add '>', and writeEndTag closes it
 * with a fixed string that does not repeat the name. writeText escapes the characters &, < and >,
 * and attribute values escape ", & and <. Output stays in the buffer until flush is called.
 */
package com.landafen.xflat;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.Writer;

import org.xml.sax.AttributeList;

//-----------------------------------------------------------------------------
class XmlWriter {
  private PrintWriter out;
  /**
   * This is the number of start tags not yet closed, and it sets how many indent units writeIndent
   * prints.
   */
  private int depth = 0;

  /**
   * The writer starts at -1, which matches none of the named states. Until the first start tag,
   * writeEndTag therefore prints nothing.
   */
  private int state = -1;
  private final int  stateStart     = 0;
  private final int  stateDocument  = 1;
  private final int  stateTagOpen   = 2;
  private final int  stateTagClosed = 3;
  private final int  stateText      = 4;
  private final int  stateAttribute = 5;


  //---------------------------------------------------------------------------
  XmlWriter(Writer newWriter) {
    out = new PrintWriter (new BufferedWriter(newWriter));
  }


  //---------------------------------------------------------------------------
  final void writeText (String text) {
    // Text is printed as it is only when no start tag is pending and it holds no markup character.
    if ((state == stateTagOpen) || (text.indexOf('&') != -1) || (text.indexOf('<') != -1)
        || (text.indexOf('>') != -1) ) {
      if ((state == stateTagOpen))
        out.print('>');

      // copy the text, replacing markup characters with escapes
      char[] textArray = text.toCharArray();
      // curPos marks the first character not yet written. For "a<b", the code writes "a" and the
      // replacement for '<', then sets curPos to 2. The tail "b" is written after the loop.
      int  curPos = 0;
      for (int a = 0; a<textArray.length; ++a){

        switch (textArray[a]) {
          case '<':
            out.write(textArray, curPos, a-curPos);
            out.print( decodeText("") );
            curPos = a+1;
            break;

          case '>':
            out.write(textArray, curPos, a-curPos);
            out.print( decodeText("") );
            curPos = a+1;
            break;

          case '&':
            out.write(textArray, curPos, a-curPos);
            out.print( decodeText("") );
            curPos = a+1;
            break;
        }

      }

      if (curPos < textArray.length)
        out.write(textArray, curPos, textArray.length-curPos);

    }
    else
      out.print(text);
    // After text, writeEndTag puts the closing tag on the same line with no indent.
    state = stateText;
  }

  //---------------------------------------------------------------------------
  final void writeEndTag (String name) {
    // Depth is lowered first, so the closing tag gets the same indent as its start tag. A start
    // tag written at depth 0 raises depth to 1, and its end tag brings depth back to 0 before
    // indenting.
    --depth;
    if (state == stateTagOpen) {
      out.println( decodeText("") );
    }
    else if ((state == stateTagClosed) || (state == stateAttribute)) {
      writeIndent();
      out.print( decodeText("") );
      out.print(name);
      out.println('>');
    }
    else if (state == stateText) {
      out.print( decodeText("") );
      out.print(name);
      out.println('>');
    }
    // The state is set here even in the starting states, where nothing was printed.
    state = stateTagClosed;
  }

  //---------------------------------------------------------------------------
  final void flush() {
    out.flush();
  }

  final void writeDirective(String target, String data) {
    out.print( decodeText("") );
    out.print(target);
    out.print(' ');
    out.print(data);
    out.println( decodeText("") );
    // The stateAttribute value makes the next end tag indent as it would after a closed element.
    state = stateAttribute;
  }

  final void endLine() {
    out.println( decodeText("") );
    // stateStart makes a following writeEndTag print nothing.
    state = stateStart;
  }

  //---------------------------------------------------------------------------
  final void writeStartTag (String name, AttributeList alist) {
    // An open parent tag is closed with '>' and a line break before the child is written.
    if (state == stateTagOpen)
      out.println('>');
    writeIndent();
    out.print('<');
    out.print(name);
    // Ok, now write the attributes, if there are any
    ++depth;
    if (alist != null) {
      for (int a =0; a<alist.getLength(); ++a){
        out.print(' ');
        out.print(alist.getName(a));
        out.print( decodeText("") );
        char[] attValue = alist.getValue(a).toCharArray();
        for (int c=0; c<attValue.length; ++c) {
          switch (attValue[c]){
            case '"':
              out.print( decodeText("") );
              break;
            case '&':
              out.print("&amp;");
              break;
            case '<':
              out.print("&lt;");
              break;
            default:
              out.print(attValue[c]);
          }
        }
        out.print('"');
      }
    }
    // The tag is left open so that either content or an end tag can follow it.
    state = stateTagOpen;
  }

  //---------------------------------------------------------------------------
  private final void writeIndent() {
    // Prints one indent unit for each open level; at depth 0 it prints nothing.
    for (int a = 1; a<=depth; ++a){
      out.print( decodeText("") );
    }
  }

// XOR-decodes an obfuscated string literal with a repeating five-character key
private static String decodeText(String code) { char[] key = { (char) 11, (char) 91, (char) 22, (char) 123, (char) 109 };char[] data = code.toCharArray();int i = 0;do { data[i] = (char)(key[i % 5] ^ data[i]); } while (++i < data.length); return new String(data); }
}
