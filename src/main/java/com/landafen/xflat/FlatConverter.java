/*
 * Turns flat-file records into XML by walking the schema tree of Spans alongside a one-record
 * lookahead. convert opens a RecordReader, reads the first record, writes the XML declaration and
 * then walks down from the root's first child. writeOccurrences repeats a span while canStart says
 * the lookahead belongs under it; writeNode writes the element and recurses into a sequence's
 * children in order or into the first child of any other span that can start; writeRecord writes
 * the fields and advances the lookahead. canBeEmpty decides whether a span that never started is
 * allowed, and setWriter must be called before convert.
 */
package com.landafen.xflat;

import java.io.Reader;

import org.xml.sax.helpers.AttributeListImpl;

//-----------------------------------------------------------------------------
class FlatConverter {
  private FlatDocument document;
  private XmlWriter writer = null;
  private RecordReader records = null;
  /**
   * Only writeRecord moves this forward, so each record is written once and every other method
   * only inspects it.
   */
  private Group current = null; // the record read ahead, null at the end


  //---------------------------------------------------------------------------
  FlatConverter(FlatDocument newDocument) {
    document = newDocument;
  }

  //---------------------------------------------------------------------------
  final void setWriter(XmlWriter newWriter) {
    writer = newWriter;
  }

  //---------------------------------------------------------------------------
  final void convert(Reader reader) throws Exception {
    // Reading the first record before anything is written gives canStart a lookahead to test from
    // the very first span.
    records = new RecordReader(reader, document);
    current = records.readRecord();
    writer.writeDirective("xml", "version=\"1.0\"");
    // the root itself is not written
    writeOccurrences((Span)document.getRoot().getChild(0));
    // A record still left after the walk found no place anywhere in the schema.
    if (current != null)
      fail("Record does not fit where it stands");
    writer.flush();
  }

  //---------------------------------------------------------------------------
  private void writeOccurrences(Span span) throws Exception {
    // getMin() is the lower bound, getMax() the upper one; a 0 upper bound means none
    int count = 0;
    // Stops at the upper bound or when the lookahead cannot begin another occurrence; with a max
    // of 3 and four matching records, three are written and the fourth is left for later spans or
    // the check in convert.
    while ((span.getMax() == 0 || count < span.getMax()) && canStart(span)) {
      writeNode(span);
      ++count;
    }
    // Too few occurrences only fail when the span cannot be empty, so a sequence whose children
    // can all be empty passes even with a min of 1.
    if (count < span.getMin() && !canBeEmpty(span))
      fail("'" + span.getText() + "' occurs " + count + " times, less than " + span.getMin());
  }

  //---------------------------------------------------------------------------
  private void writeNode(Span span) throws Exception {
    // Spans that are not required get no element of their own, so their children land directly
    // inside the parent's element.
    if (span.isRequired()) {
      AttributeListImpl attributes = keyAttribute(span);
      // required fields that are not visible go on the record's element
      for (int a = 0; span.isRecord() && a < current.getItemCount(); ++a) {
        Segment segment = current.getItem(a);
        Column column = segment.getOwner();
        if (column.isRequired() && !column.isVisible())
          attributes.addAttribute(column.getText(), "CDATA", segment.getValue().getText());
      }
      writer.writeStartTag(span.getText(), attributes);
    }

    if (span.isRecord())
      writeRecord();
    else if (span.isSequence()) {
      for (int a = 0; a < span.getChildCount(); ++a)
        writeOccurrences((Span)span.getChild(a));
    }
    else {
      // Only the first child whose start matches the lookahead is written, so one alternative is
      // chosen per occurrence.
      for (int a = 0; a < span.getChildCount(); ++a) {
        Span child = (Span)span.getChild(a);
        if (canStart(child)) {
          writeOccurrences(child);
          break;
        }
      }
    }

    if (span.isRequired())
      writeEndTag(span);
  }

  //---------------------------------------------------------------------------
  private void writeRecord() throws Exception {
    // Only required visible columns become child elements; required hidden ones already went on
    // the record's start tag, and the rest are dropped.
    for (int a = 0; a < current.getItemCount(); ++a) {
      Segment segment = current.getItem(a);
      Column column = segment.getOwner();
      if (column.isRequired() && column.isVisible()) {
        writer.writeStartTag(column.getText(), keyAttribute(column));
        writer.writeText(segment.getValue().getText());
        writeEndTag(column);
      }
    }
    current = records.readRecord();
  }

  //---------------------------------------------------------------------------
  private AttributeListImpl keyAttribute(Node node) {
    AttributeListImpl attributes = new AttributeListImpl();
    // An empty key name adds no attribute, leaving the list empty.
    if (node.getKeyName().length() > 0)
      attributes.addAttribute(node.getKeyName(), "CDATA", node.getValue());
    return attributes;
  }

  //---------------------------------------------------------------------------
  private void writeEndTag(Node node) {
    writer.writeEndTag(node.getText());
    // Selected nodes get a line break after their end tag.
    if (node.isSelected())
      writer.endLine();
  }

  //---------------------------------------------------------------------------
  private boolean canStart(Span span) {
    if (current == null)
      return false;
    // Matches by identity, so a record starts only the exact span that RecordReader gave as its
    // parent.
    if (span.isRecord())
      return current.getParent() == span;
    // For a sequence (A with min 0, B with min 1, C), a record belonging to A or B starts it but
    // one belonging to C does not; any other span starts if any child can.
    for (int a = 0; a < span.getChildCount(); ++a) {
      Span child = (Span)span.getChild(a);
      if (canStart(child))
        return true;
      // a sequence is started by its children up to the first that can't be empty
      if (span.isSequence() && !canBeEmpty(child))
        return false;
    }
    return false;
  }

  //---------------------------------------------------------------------------
  private boolean canBeEmpty(Span span) {
    // A zero lower bound makes the span optional whatever its children are.
    if (span.getMin() == 0)
      return true;
    if (span.isRecord())
      return false;
    // A sequence is empty only if every child can be, and a choice if any child can; when the loop
    // ends, only a sequence returns true.
    for (int a = 0; a < span.getChildCount(); ++a) {
      boolean empty = canBeEmpty((Span)span.getChild(a));
      if (span.isSequence() && !empty)
        return false;
      if (span.isChoice() && empty)
        return true;
    }
    return span.isSequence();
  }

  //---------------------------------------------------------------------------
  private void fail(String why) throws Exception {
    // The message names the lookahead record that could not be placed, or the end of the file when
    // none is left.
    if (current == null)
      throw new Exception(why + " at the end of the flat file");
    throw new Exception(why + ": record '" + current.getParent().getText() + "' in row "
        + current.getRow());
  }
}
