/*
 * Tests RecordReader by reading flat text against schema trees built by hand. Helpers assemble
 * Columns into LabeledSpan records, link each column to its span, flag the last column and wrap
 * the spans in a FlatDocument whose sections are the candidate layouts. Each test then reads
 * Groups one at a time and checks which layout was picked, the parsed values, the row number and
 * the null returned at the end of input, or that a broken record makes readRecord throw.
 */
package com.landafen.xflat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

// Builds schema trees as FlatHandler leaves them, then reads flat text.
public class RecordReaderTest {

    /**
     * Sets only the name, type, delimiter and largest width; every other property keeps its
     * default.
     */
    private static Column field(String name, int type, String delimiter, int maxWidth) throws Exception {
        Column column = new Column();
        column.setText(name);
        column.setType(type);
        column.setDelimiter(delimiter);
        column.setMaxWidth(maxWidth);
        return column;
    }

    /**
     * The required value is what picks header over detail in tellsLayoutsApartByKeyField, and also
     * what makes rejectsWrongRequiredValue fail.
     */
    private static Column key(String name, String required) throws Exception {
        Column column = field(name, Value.TYPE_STRING, ",", 5);
        column.setRequiredValue(required);
        column.setKey(true);
        column.setLastKey(true);
        return column;
    }

    /**
     * Links each column both ways, child and parent, and flags the final one as last; an empty
     * array would throw on index -1.
     */
    private static LabeledSpan record(String name, String terminator, Column[] columns) {
        LabeledSpan span = new LabeledSpan();
        span.setText(name);
        span.setTerminator(terminator);
        for (int i = 0; i < columns.length; i++) {
            span.addChild(columns[i]);
            columns[i].setParent(span);
        }
        columns[columns.length - 1].setLast(true);
        return span;
    }

    private static RecordReader reader(String flat, LabeledSpan[] spans) {
        // The spans become the document's sections in array order.
        Vector sections = new Vector();
        for (int i = 0; i < spans.length; i++) sections.addElement(spans[i]);
        FlatDocument document = new FlatDocument();
        document.setSections(sections);
        document.setCount(100);
        return new RecordReader(new StringReader(flat), document);
    }

    /**
     * Builds fresh objects on each call, which rejectsBadRecords needs since it changes the
     * detail's bounds every pass.
     */
    private static LabeledSpan[] headerAndDetail() throws Exception {
        return new LabeledSpan[] {
            record("header", "\n", new Column[] {key("kind", "H"), field("title", Value.TYPE_STRING, "", 10)}),
            record("detail", "\n", new Column[] {key("kind", "D"), field("amount", Value.TYPE_INT, "", 5)})};
    }

    @Test
    public void readsDelimitedFields() throws Exception {
        Column text = field("text", Value.TYPE_STRING, ",", 10);
        text.setQuoted(true);
        Column count = field("count", Value.TYPE_INT, ",", 6);
        count.setLeadingPad("0");
        Column price = field("price", Value.TYPE_FLOAT, ",", 6);
        price.setTrailingPad(" ");
        Column note = field("note", Value.TYPE_STRING, "", 10);
        note.setSubstitute("none");
        LabeledSpan row = record("row", "\n", new Column[] {text, count, price, note});
        // The quoted text keeps its comma and turns doubled quotes into single ones, giving x,"y";
        // the zero pad is stripped from 0042 to give 42; the trailing spaces are cut from 1.5; and
        // the empty note takes the substitute none.
        RecordReader reader = reader("\"x,\"\"y\"\"\",0042,1.5  ,\n", new LabeledSpan[] {row});

        Group group = reader.readRecord();
        assertSame(row, group.getParent());
        assertEquals(4, group.getItemCount());
        assertEquals("x,\"y\"", group.getItem(0).getValue().getText());
        assertEquals(42, group.getItem(1).getValue().getIntValue().intValue());
        assertEquals(1.5f, group.getItem(2).getValue().getFloatValue().floatValue(), 0f);
        assertEquals("none", group.getItem(3).getValue().getText());
        // Reading again after the end still gives null.
        assertNull(reader.readRecord());
        assertNull(reader.readRecord());
    }

    @Test
    public void readsFixedWidthFields() throws Exception {
        Column code = field("code", Value.TYPE_STRING, "", 3);
        code.setMinWidth(3);
        code.setFixedWidth(true);
        code.setTrailingPad(" ");
        Column size = field("size", Value.TYPE_INT, "", 2);
        size.setMinWidth(2);
        size.setFixedWidth(true);
        // With no terminator, the widths 3 and 2 split the text into records ab 12 and xyz34, and
        // the trailing space pad reduces ab  to ab.
        RecordReader reader = reader("ab 12xyz34", new LabeledSpan[] {record("item", "", new Column[] {code, size})});

        Group first = reader.readRecord();
        assertEquals("ab", first.getItem(0).getValue().getText());
        assertEquals(12, first.getItem(1).getValue().getIntValue().intValue());
        // The second record begins at offset 5, right after the first one's five characters.
        assertEquals("xyz", reader.readRecord().getItem(0).getValue().getText());
        assertNull(reader.readRecord());
    }

    @Test
    public void tellsLayoutsApartByKeyField() throws Exception {
        LabeledSpan[] spans = headerAndDetail();
        RecordReader reader = reader("H,title\nD,5\nD,7\n", spans);

        assertSame(spans[0], reader.readRecord().getParent());
        Group detail = reader.readRecord();
        assertSame(spans[1], detail.getParent());
        assertEquals("5", detail.getItem(1).getValue().getText());
        // Rows count from 1, so the second detail line is row 3.
        assertEquals(3, reader.readRecord().getRow());
        assertNull(reader.readRecord());
    }

    @Test
    public void tellsLayoutsApartByFieldsAlone() throws Exception {
        LabeledSpan pair = record("pair", "\n", new Column[] {
            field("left", Value.TYPE_STRING, ",", 5), field("right", Value.TYPE_STRING, "", 5)});
        LabeledSpan single = record("single", "\n", new Column[] {field("only", Value.TYPE_STRING, "", 5)});
        // With no key fields, only the shape decides: a,b needs pair's comma, while c fits single
        // alone.
        RecordReader reader = reader("a,b\nc\n", new LabeledSpan[] {pair, single});

        assertSame(pair, reader.readRecord().getParent());
        assertSame(single, reader.readRecord().getParent());
        assertNull(reader.readRecord());
    }

    @Test
    public void rejectsBadRecords() throws Exception {
        // Each case breaks one rule, against a detail amount of largest width 5 and bounds 2 to 50
        // set below: six characters, 1, 99, letters, and a key matching neither H nor D.
        String[] flats = {
            "D,123456\n", // longer than its largest length
            "D,1\n", // below the lower bound
            "D,99\n", // above the upper bound
            "D,abc\n", // text in an integer field
            "Z,1\n", // fits no layout
        };
        for (int i = 0; i < flats.length; i++) {
            // Rebuilt on each pass so that no case reuses spans a failed read has already touched.
            LabeledSpan[] spans = headerAndDetail();
            // Child 1 of the detail layout is the amount column.
            Column amount = (Column) spans[1].getChild(1);
            amount.setMinValue("2");
            amount.setMaxValue("50");
            try {
                reader(flats[i], spans).readRecord();
                fail("accepted " + flats[i]);
            } catch (Exception expected) {
                // the message is hidden: an ArrayIndexOutOfBoundsException here
            }
        }
    }

    @Test
    public void rejectsWrongRequiredValue() throws Exception {
        // With a single layout there is no other one to try for X, so the read must throw.
        LabeledSpan row = record("row", "\n", new Column[] {key("kind", "H"), field("title", Value.TYPE_STRING, "", 10)});
        try {
            reader("X,title\n", new LabeledSpan[] {row}).readRecord();
            fail("accepted a wrong required value");
        } catch (Exception expected) {
        }
    }
}
