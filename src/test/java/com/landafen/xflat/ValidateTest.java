/*
 * Checks validate() on Column, SequenceSpan and SingleNode, and the order Value.compareTo gives.
 * Each invalid case must make validate throw, while each valid one must return without an
 * exception.
 */
package com.landafen.xflat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ValidateTest {

    /**
     * Any exception type counts as a pass; returning normally fails the test.
     */
    private static void assertInvalid(Node node) {
        try {
            node.validate();
            fail("validated " + node.getClass().getName());
        } catch (Exception expected) {
        }
    }

    private static Column column(int minWidth, int maxWidth, String lower, String upper) throws Exception {
        Column column = new Column();
        column.setText("amount");
        column.setType(Value.TYPE_INT);
        column.setMinWidth(minWidth);
        column.setMaxWidth(maxWidth);
        column.setMinValue(lower);
        column.setMaxValue(upper);
        return column;
    }

    @Test
    public void comparesValuesByType() throws Exception {
        // Empty values compare equal across types and sort below 1; integers and floats compare as
        // numbers, so 10 is above 9 and 2.5 equals 2.50, while integer 10 against string 9 is
        // ordered like text.
        Value empty = new Value(Value.TYPE_INT, "");
        assertEquals(0, empty.compareTo(new Value(Value.TYPE_STRING, "")));
        assertTrue(empty.compareTo(new Value(Value.TYPE_INT, "1")) < 0);
        assertTrue(new Value(Value.TYPE_INT, "1").compareTo(empty) > 0);
        assertTrue(new Value(Value.TYPE_INT, "10").compareTo(new Value(Value.TYPE_INT, "9")) > 0);
        assertTrue(new Value(Value.TYPE_FLOAT, "2.5").compareTo(new Value(Value.TYPE_FLOAT, "10.0")) < 0);
        assertEquals(0, new Value(Value.TYPE_FLOAT, "2.5").compareTo(new Value(Value.TYPE_FLOAT, "2.50")));
        assertTrue(new Value(Value.TYPE_INT, "10").compareTo(new Value(Value.TYPE_STRING, "9")) < 0);
    }

    @Test
    public void checksColumnLengthsBoundsAndChildren() throws Exception {
        // Equal smallest and largest widths are allowed, and 9 below 10 holds as integers even
        // though it fails as text.
        column(5, 5, "9", "10").validate();
        // The smallest width is above the largest, then the lower bound is above the upper one,
        // then a column with a child, then a column with no name.
        assertInvalid(column(6, 5, "1", "2"));
        assertInvalid(column(1, 5, "10", "9"));
        Column parent = column(1, 5, "1", "2");
        parent.addChild(new Column());
        assertInvalid(parent);
        Column unnamed = column(1, 5, "1", "2");
        unnamed.setText("");
        assertInvalid(unnamed);
    }

    @Test
    public void checksSpanOccurrencesAndChildren() throws Exception {
        SequenceSpan span = new SequenceSpan();
        span.setText("items");
        // A span with no children is rejected; once it has one, a min of 4 above a max of 3 fails,
        // and a max of 0 removes the upper bound.
        assertInvalid(span);
        span.addChild(new LabeledSpan());
        span.validate();
        span.setMax(3);
        span.validate();
        span.setMin(4);
        assertInvalid(span);
        span.setMax(0); // no upper bound
        span.validate();
    }

    @Test
    public void rootHoldsExactlyOneNode() throws Exception {
        // The root must hold exactly one child, so both zero and two fail.
        SingleNode root = new SingleNode();
        assertInvalid(root);
        root.addChild(new SequenceSpan());
        root.validate();
        root.addChild(new SequenceSpan());
        assertInvalid(root);
    }
}
