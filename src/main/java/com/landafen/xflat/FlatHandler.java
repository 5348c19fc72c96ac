package com.landafen.xflat;

import com.jclark.xml.sax.Driver;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * A SAX handler that builds the contents of a <code>FlatDocument</code>.
 */
class FlatHandler extends HandlerBase {
    // the 'sink' FlatDocument object
    private FlatDocument sink;

    private Node currentElement = null; /* a pointer to the current element */
    private Node rootElement = null; /* the container for the table */
    private Vector elements; /* completed labeled spans */
    private int depth = 0; /* no of encountered tables */
    private int pendingCount = 0; /* not used at the moment */

    private Driver locator; /* allows tracing line,column positions */
    private int lineNumber = -1; /* holds current line number */
    private int columnNumber = -1; /* holds current column number */

    // value of a system property
    private static final String systemPropertyKey = System
            .getProperty(decryptString(""), "");

    // equivalent character array
    private static final char[] systemPropertyChars = systemPropertyKey
            .toCharArray();

    // property value length
    private static final int systemPropertyLength = systemPropertyChars.length;

    /**
     * Constructs a <code>FlatHandler</code> with the specified
     * <code>FlatDocument</code> object.
     * 
     * @param sink
     *            the given <CODE>FlatDocument</CODE> object
     * @param locator
     *            the driver used to trace line and column positions
     */

    FlatHandler(FlatDocument sink, Driver locator) {
        this.sink = sink;
        this.elements = new Vector();
        this.locator = locator;
    }

    /**
     * Implements the <code>characters</code> method of the
     * <code>DocumentHandler</code> interface by accepting whitespace characters
     * between tag boundaries
     * 
     * @param ch
     *            array of <CODE>char</CODE> elements
     * @param offset
     *            index of the first value in the array
     * @param len
     *            number of values in the array
     */

    public final void characters(char ch[], int offset, int len)
            throws SAXException {

        // loop on char array
        for (int index = offset; index < offset + len; index++) {
            // skip white space
            char c = ch[index];
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                continue;
            }
            // bail out on junk
            String tmpText = new String(ch, offset, len);
            StringBuffer strBuffBuilder = new StringBuffer(
                    decryptString(""));
            strBuffBuilder.append(Integer
                    .toString(lineNumber));
            strBuffBuilder.append(decryptString(""));
            strBuffBuilder.append(Integer
                    .toString(columnNumber));
            strBuffBuilder.append(decryptString(""));
            strBuffBuilder.append(tmpText);
            String msg = strBuffBuilder.toString();
            throw new SAXException(msg);
        }
    }

    /**
     * Enforces business rules for block elements
     * 
     * @param span
     *            a column container
     */

    private void validateChildren(LabeledSpan span) throws SAXException {

        // declare locals
        String label;
        Column column;

        boolean single;
        boolean hasDelimiter;
        boolean keyField;

        // track key fields
        Hashtable keyHash = new Hashtable();

        // track parent flag
        single = span.isRequired();

        // get last column
        int lastIndex = span.getChildCount() - 1;
        column = (Column) span.getChild(lastIndex);

        // mark the last column
        column.setLast(true);

        // reset flag
        keyField = false;

        // loop on children, last to first
        for (int countVar = lastIndex; countVar >= 0; countVar--) {
            // get child element
            column = (Column) span.getChild(countVar);

            // get child attributes
            label = column.getText();

            // enforce rules
            if (column.isRequired() && !column.isVisible()) {
                if (!single) {
                    // build error string
                    StringBuffer strBuffBuilder = new StringBuffer(
                            decryptString(""));
                    strBuffBuilder.append(label);
                    strBuffBuilder.append(decryptString(""));
                    strBuffBuilder.append(span.getText());
                    strBuffBuilder.append(decryptString(""));

                    // bail out with parse error
                    int level = column.getLevel();
                    int order = column.getOrder();
                    throwParseError(strBuffBuilder.toString(),
                            level, order);
                }

                // duplicate key?
                if (keyHash.put(label, label) != null) {
                    reportError(new StringBuffer(decryptString(""))
                            .append(label)
                            .append(decryptString("")).toString());
                }
            }

            // delimiter on the column, or on the span for the last column
            hasDelimiter = false;
            if (column.getDelimiter().length() > 0) {
                hasDelimiter = true;
            } else if (countVar == lastIndex
                    && span.getTerminator().length() > 0) {
                hasDelimiter = true;
            }

            if (column.isQuoted() && !hasDelimiter) {
                int level = column.getLevel();
                int order = column.getOrder();
                throwParseError(new StringBuffer(decryptString(""))
                        .append(label).append(decryptString(""))
                        .toString(), level, order);
            }
            if (!hasDelimiter) {
                if (column.getMinWidth() == column.getMaxWidth()) {
                    column.setFixedWidth(true);
                } else {
                    int level = column.getLevel();
                    int order = column.getOrder();
                    throwParseError(new StringBuffer(decryptString(""))
                            .append(label).append(decryptString(""))
                            .toString(), level, order);
                }
            }
            // mark only the first key column found
            if (!keyField && column.isKey()) {
                keyField = true;

                column.setLastKey(true);
            }
        }
        // purge hash
        keyHash.clear();

    }

    /**
     * Enforces business rules for escape sequences
     * 
     * @param input
     *            the input string
     */

    private String unescape(String input) {
        int marker = input.indexOf('\\');
        if (marker > -1) {
            return decodeEscapes(input);
        } else {
            return input;
        }

    }

    /**
     * Iterates the input string to identify escape sequences
     * 
     * @param input
     *            the input string
     */

    private String decodeEscapes(String input) {

        char c;
        char source[] = input.toCharArray();

        int length = source.length;
        int limit;

        // leave room for expanding every character
        if (systemPropertyLength > 2) {
            limit = length * systemPropertyLength;
        } else {
            limit = length;
        }

        char target[] = new char[limit];
        boolean escapedMode = false;

        int target_index = 0;

        // loop on char array
        for (int source_index = 0; source_index < length; source_index++) {
            c = source[source_index];

            // switch on escape
            if (escapedMode) {
                escapedMode = false;

                // expand to the property value
                if (c == 'N') {
                    for (int i = 0; i < systemPropertyLength; i++) {
                        target[target_index++] = systemPropertyChars[i];
                    }
                    continue;
                }
                // translate to new line
                if (c == 'n') {
                    target[target_index] = '\n';
                } else if (c == 'r') {
                    target[target_index] = '\r';
                } else if (c == 't') {
                    target[target_index] = '\t';
                } else {
                    // default
                    target[target_index] = c;
                }
                target_index++;
                continue;
            }

            // catch escape
            if (c != '\\') {
                target[target_index++] = c;
                continue;
            }

            // trailing backslash is kept as is
            if (source_index == length - 1) {
                target[target_index++] = c;
                continue;
            }
            escapedMode = true;
        }
        // pack string
        return new String(target, 0, target_index);

    }

    /**
     * Create section content
     * 
     * @param attributeList
     *            attribute list
     * 
     * @return BoundedSpan a BoundedSpan object
     */

    private BoundedSpan parseSectionAttributes(AttributeList attributeList)
            throws SAXException {
        String name;
        String type;
        String value;

        BoundedSpan section = new BoundedSpan();

        // validate scope
        if (currentElement != null) {
            if (currentElement.isRecord()) {
                reportError(decryptString(""));
            } else if (currentElement.isField()) {
                reportError(decryptString(""));
            }
        }

        // loop on attributes list
        int size = attributeList.getLength();
        for (int i = 0; i < size; i++) {
            // get attributes
            type = attributeList.getType(i);
            name = attributeList.getName(i);
            value = attributeList.getValue(i);

            // replace escapes
            value = unescape(value);

            // main switch
            if (!type.equals(decryptString(""))) {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                strBuffBuilder.append(type);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
            if (name.equals(decryptString(""))) {
                applyName(section, value);
            } else if (name.equals(decryptString(""))) {
                section.setLabel(value);
            } else if (name.equals(decryptString(""))) {
                applyStateFlag(section, value);
            } else if (name.equals(decryptString(""))) {
                section.setKeyName(value);
            } else if (name.equals(decryptString(""))) {
                section.setValue(value);
            } else if (name.equals(decryptString(""))) {
                applyNonNegative(section, value);
            } else if (name.equals(decryptString(""))) {
                setMaxOccursValue(section, value);
            } else {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
        }

        return section;

    }

    /**
     * Create column data content
     * 
     * @param attributeList
     *            attribute list
     * 
     * @return Column a Column object
     */

    private Column parseItemAttributes(AttributeList attributeList)
            throws SAXException {
        String name;
        String type;
        String value;

        Column column = new Column();
        boolean formatCalled = false;

        // validate context
        if (currentElement != null) {
            if (!currentElement.isRecord()) {
                reportError(decryptString(""));
            }
        }

        // loop on attributes list
        int size = attributeList.getLength();
        for (int i = 0; i < size; i++) {
            type = attributeList.getType(i);
            name = attributeList.getName(i);
            value = attributeList.getValue(i);

            // replace escapes
            value = unescape(value);

            if (!type.equals(decryptString(""))) {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                strBuffBuilder.append(type);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
            if (name.equals(decryptString(""))) {
                applyName(column, value);
            } else if (name.equals(decryptString(""))) {
                column.setLabel(value);
            } else if (name.equals(decryptString(""))) {
                applyStateFlag(column, value);
            } else if (name.equals(decryptString(""))) {
                column.setKeyName(value);
            } else if (name.equals(decryptString(""))) {
                column.setValue(value);
            } else if (name.equals(decryptString(""))) {
                // applied once, possibly earlier from the trailing scan
                if (!formatCalled) {
                    applyTypeValue(column, value);

                    formatCalled = true;
                }
            } else if (name.equals(decryptString(""))) {
                if (!formatCalled) {
                    applyTrailingAttributes(attributeList, i + 1, size,
                            column);

                    formatCalled = true;
                }
                setSubstituteValue(column, value);
            } else if (name.equals(decryptString(""))) {
                setTextValue(column, value);
            } else if (name.equals(decryptString(""))) {
                setLeadingPadValue(column, value);
            } else if (name.equals(decryptString(""))) {
                setSizeValue(column, value);
            } else if (name.equals(decryptString(""))) {
                if (!formatCalled) {
                    applyTrailingAttributes(attributeList, i + 1, size,
                            column);

                    formatCalled = true;
                }
                setMaximumValue(column, value);
            } else if (name.equals(decryptString(""))) {
                setMinWidthValue(column, value);
            } else if (name.equals(decryptString(""))) {
                if (!formatCalled) {
                    applyTrailingAttributes(attributeList, i + 1, size,
                            column);

                    formatCalled = true;
                }
                setMinimumValue(column, value);
            } else if (name.equals(decryptString(""))) {
                applyEmptyAllowedFlag(column, value);
            } else if (name.equals(decryptString(""))) {
                applyQuotedFlag(column, value);
            } else if (name.equals(decryptString(""))) {
                applyKeyFlag(column, value);
            } else if (name.equals(decryptString(""))) {
                setTrailingPadText(column, value);
            } else if (name.equals(decryptString(""))) {
                if (!formatCalled) {
                    applyTrailingAttributes(attributeList, i + 1, size,
                            column);

                    formatCalled = true;
                }
                setRequiredValueText(column, value);
            } else {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
        }
        return column;

    }

    /**
     * Create labeled span content
     * 
     * @param attributeList
     *            attribute list
     * 
     * @return LabeledSpan a LabeledSpan object
     */

    private LabeledSpan parseLinkAttributes(AttributeList attributeList)
            throws SAXException {
        String name;
        String type;
        String value;

        LabeledSpan reference = new LabeledSpan();

        // validate scope
        if (currentElement != null) {
            if (currentElement.isRecord()) {
                reportError(decryptString(""));
            } else if (currentElement.isField()) {
                reportError(decryptString(""));
            }
        }

        // loop on attributes list
        int size = attributeList.getLength();
        for (int i = 0; i < size; i++) {
            // get attributes
            type = attributeList.getType(i);
            name = attributeList.getName(i);
            value = attributeList.getValue(i);

            // replace escapes
            value = unescape(value);

            // main switch
            if (!type.equals(decryptString(""))) {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                strBuffBuilder.append(type);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
            if (name.equals(decryptString(""))) {
                applyName(reference, value);
            } else if (name.equals(decryptString(""))) {
                reference.setLabel(value);
            } else if (name.equals(decryptString(""))) {
                applyStateFlag(reference, value);
            } else if (name.equals(decryptString(""))) {
                reference.setKeyName(value);
            } else if (name.equals(decryptString(""))) {
                reference.setValue(value);
            } else if (name.equals(decryptString(""))) {
                applyNonNegative(reference, value);
            } else if (name.equals(decryptString(""))) {
                setMaxOccursValue(reference, value);
            } else if (name.equals(decryptString(""))) {
                setTerminatorText(reference, value);
            } else {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
        }

        return reference;

    }

    /**
     * Create meta data content
     * 
     * @param attributeList
     *            attribute list
     * 
     * @return SequenceSpan a SequenceSpan object
     */

    private SequenceSpan parseMetaAttributes(AttributeList attributeList)
            throws SAXException {
        String name;
        String type;
        String value;

        SequenceSpan metaSpan = new SequenceSpan();

        // validate scope
        if (currentElement != null) {
            if (currentElement.isRecord()) {
                reportError(decryptString(""));
            } else if (currentElement.isField()) {
                reportError(decryptString(""));
            }
        }

        // loop on attributes list
        int size = attributeList.getLength();
        for (int i = 0; i < size; i++) {
            // get attributes
            type = attributeList.getType(i);
            name = attributeList.getName(i);
            value = attributeList.getValue(i);

            // replace escapes
            value = unescape(value);

            // main switch
            if (!type.equals(decryptString(""))) {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                strBuffBuilder.append(type);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
            if (name.equals(decryptString(""))) {
                applyName(metaSpan, value);
            } else if (name.equals(decryptString(""))) {
                metaSpan.setLabel(value);
            } else if (name.equals(decryptString(""))) {
                applyStateFlag(metaSpan, value);
            } else if (name.equals(decryptString(""))) {
                metaSpan.setKeyName(value);
            } else if (name.equals(decryptString(""))) {
                metaSpan.setValue(value);
            } else if (name.equals(decryptString(""))) {
                applyNonNegative(metaSpan, value);
            } else if (name.equals(decryptString(""))) {
                setMaxOccursValue(metaSpan, value);
            } else {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
        }
        return metaSpan;

    }

    /**
     * Create table content
     * 
     * @param attributeList
     *            attribute list
     * 
     * @return SingleNode a SingleNode object
     */

    private SingleNode parseTableAttributes(AttributeList attributeList)
            throws SAXException {
        String name;
        String type;
        String value;

        // validate scope
        if (currentElement != null) {
            reportError(decryptString(""));
        }

        // instantiate handler
        SingleNode table = new SingleNode();

        // only one table is allowed
        depth++;

        if (depth > 1) {
            reportError(decryptString(""));
        }

        // loop on attributes list
        int size = attributeList.getLength();
        for (int i = 0; i < size; i++) {
            // get attributes
            type = attributeList.getType(i);
            name = attributeList.getName(i);
            value = attributeList.getValue(i);

            // replace escapes
            value = unescape(value);

            // main switch
            if (!type.equals(decryptString(""))) {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                strBuffBuilder.append(type);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
            if (name.equals(decryptString(""))) {
                applyName(table, value);
            } else if (name.equals(decryptString(""))) {
                table.setLabel(value);
            } else {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
        }
        return table;

    }

    /**
     * Implements the <code>endDocument</code> method of the
     * <code>DocumentHandler</code> interface
     */

    public final void endDocument() {

        int Count;

        // open propagation cycle
        Node rootNode = rootElement.getChild(0);
        propagateFlags(rootNode);

        Count = maxElementLength();

        // apply the close action
        // on the sink object
        sink.setCount(Count);
        sink.setRoot(rootElement);
        sink.setSections(elements);
    }

    /**
     * Implements the <code>endElement</code> method of the
     * <code>DocumentHandler</code> interface
     * 
     * @param name
     *            name of the <CODE>Element</CODE> instance.
     */

    public final void endElement(String name) throws SAXException {
        // reduce chain
        if (currentElement != null) {
            if (currentElement instanceof LabeledSpan) {
                validateChildren((LabeledSpan) currentElement);

                updateLength((LabeledSpan) currentElement);
            }
            try {
                currentElement.validate();
            } catch (Exception e) {
                String msg = e.getMessage();

                int level = currentElement.getLevel();
                int order = currentElement.getOrder();
                throwParseError(msg, level, order);
            }
            if (currentElement instanceof LabeledSpan) {
                // collect labeled spans
                elements.addElement(currentElement);
            }
            currentElement = currentElement.getParent();
        }
    }

    /**
     * Scans the remaining attributes of a Column for the type attribute and
     * applies it, falling back to the string type.
     * 
     * @param attributeList
     *            attribute list
     * @param offset
     *            index of the first attribute to scan
     * @param len
     *            index past the last attribute to scan
     * @param column
     *            a Column object
     */

    private void applyTrailingAttributes(AttributeList attributeList,
            int offset, int len, Column column) throws SAXException {
        String name;
        String type;
        String value;
        boolean placed;

        // initialize flags
        placed = false;

        // inline loop on attributes
        for (int attrIndex = offset; attrIndex < len; attrIndex++) {
            name = attributeList.getName(attrIndex);
            if (!name.equals(decryptString("")))
                continue;
            // get dependant attributes values
            value = attributeList.getValue(attrIndex);
            value = unescape(value);
            type = attributeList.getType(attrIndex);

            if (!type.equals(decryptString(""))) {
                StringBuffer strBuffBuilder = new StringBuffer(
                        decryptString(""));
                strBuffBuilder.append(name);
                strBuffBuilder.append(decryptString(""));
                strBuffBuilder.append(type);
                strBuffBuilder.append(decryptString(""));
                reportError(strBuffBuilder.toString());
            }
            // place type
            applyTypeValue(column, value);
            placed = true;
        }
        // default placement
        if (!placed) {
            try {
                column.setType(Value.TYPE_STRING);
            } catch (Exception e) {
                reportError(new StringBuffer(decryptString(""))
                        .append(e.getMessage()).toString());
            }
        }
    }

    /**
     * Sums the widths and delimiters of the columns and the span terminator.
     * 
     * @param span
     *            a column container
     */

    private void updateLength(LabeledSpan span) {
        Column column;

        int length = 0;
        int lastIndex = span.getChildCount() - 1;
        for (int index = 0; index <= lastIndex; index++) {
            column = (Column) span.getChild(index);
            length = length + column.getMaxWidth() + column.getDelimiter().length();
        }
        length += span.getTerminator().length();
        span.setLength(length);
    }

    /**
     * Implements a recursive propagation of formatting flags
     * 
     * @param node
     *            any Node object
     */

    private void propagateFlags(Node node) {

        // base case
        if (node.isRequired()) {
            if (!node.isRoot()) {
                node.setSelected(true);
                return;
            }
        }
        // inline loop on sub elements
        for (int index = 0; index < node.getChildCount(); index++) {
            propagateFlags(node.getChild(index));
        }
    }

    /**
     * Finds the largest record length among the collected spans.
     * 
     * @return maximum record length.
     */

    private int maxElementLength() {

        int title_length;
        int max_length = 0;

        // max function on collected spans
        for (int index = 0; index < elements.size(); index++) {
            title_length = ((LabeledSpan) elements.elementAt(index))
                    .getLength();

            if (title_length > max_length) {
                max_length = title_length;
            }
        }

        return max_length;

    }

    /**
     * Does nothing.
     * 
     * @param ch
     *            array of <CODE>char</CODE> elements
     * @param offset
     *            index of the first value in the array
     * @param len
     *            number of values in the array
     */

    public final void ignorableWhiteSpace(char ch[], int offset, int len) {

    }

    /**
     * Interprets input string to set the column type.
     * 
     * @param column
     *            a Column object
     * @param value
     *            the input string
     */

    private void applyTypeValue(Column column, String value)
            throws SAXException {
        boolean invalidAttribute = false;

        // bail out on invalid attributes
        try {
            if (value.equals(decryptString("")))
                column.setType(Value.TYPE_STRING);
            else if (value.equals(decryptString("")))
                column.setType(Value.TYPE_INT);
            else if (value.equals(decryptString("")))
                column.setType(Value.TYPE_FLOAT);
            else
                invalidAttribute = true;
        }

        // bail out on invalid column
        catch (Exception e) {
            reportError(new StringBuffer(decryptString(""))
                    .append(e.getMessage()).toString());
        }

        if (invalidAttribute) {
            // bail out on invalid attribute
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }

    }

    /**
     * Sets column substitute value.
     * 
     * @param column
     *            a <CODE>Column</CODE> object
     * @param value
     *            input string
     */

    private void setSubstituteValue(Column column, String value) throws SAXException {
        // bail out on invalid value
        if (!(value.length() > 0)) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }

        try {
            // apply substitute value
            column.setSubstitute(value);
        } catch (Exception e) {
            // bail out on runaway exception
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).append(e.getMessage())
                    .toString());
        }
    }

    /**
     * Sets column text value.
     * 
     * @param column
     *            a <CODE>Column</CODE> instance
     * @param value
     *            input string
     */

    private void setTextValue(Column column, String value) throws SAXException {
        // bail out on invalid input
        if (!(value.length() > 0)) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
            return;
        }
        column.setDelimiter(value);
    }

    /**
     * Sets column leading pad characters
     * 
     * @param column
     *            a <CODE>Column</CODE> instance
     * @param value
     *            the leading pad characters
     */

    private void setLeadingPadValue(Column column, String value) throws SAXException {
        // bail out on invalid input
        if (!(value.length() > 0)) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
            return;
        }

        // set leading pad value
        column.setLeadingPad(value);
    }

    /**
     * Interprets input string to set the state flags of a node.
     * 
     * @param node
     *            any <CODE>Node</CODE> instance
     * @param value
     *            the input string
     */

    private void applyStateFlag(Node node, String value) throws SAXException {
        if (value.equals(decryptString(""))) {
            node.setRequired(false);
            return;
        }
        if (value.equals(decryptString(""))) {
            node.setVisible(true);
            return;
        }
        if (value.equals(decryptString(""))) {
            // only allowed on fields
            if (!node.isField()) {
                reportError(new StringBuffer(decryptString("")).append(value)
                        .append(decryptString("")).toString());
            }
            node.setVisible(false);
            return;
        }
        // bail out on invalid input
        reportError(new StringBuffer(decryptString("")).append(value)
                .append(decryptString("")).toString());
    }

    /**
     * Sets a positive column size.
     * 
     * @param column
     *            a <CODE>Column</CODE> instance
     * @param value
     *            input string
     */

    private void setSizeValue(Column column, String value) throws SAXException {
        try {
            int parsed = Integer.parseInt(value);
            if (parsed > 0) {
                column.setMaxWidth(parsed);
                return;
            }
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        } catch (NumberFormatException e) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }
    }

    /**
     * Sets a non-negative minimum on a span.
     * 
     * @param span
     *            a <CODE>Span</CODE> instance
     * @param value
     *            input string
     */

    private void applyNonNegative(Span span, String value) throws SAXException {
        try {
            int parsed = Integer.parseInt(value);
            if (parsed >= 0) {
                span.setMin(parsed);
                return;
            }
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        } catch (NumberFormatException e) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }
    }

    /**
     * Sets column maximum value.
     * 
     * @param column
     *            a <CODE>Column</CODE> instance
     * @param value
     *            input string
     */

    private void setMaximumValue(Column column, String value) throws SAXException {
        // bail out on invalid input
        if (!(value.length() > 0)) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }

        try {
            column.setMaxValue(value);
        } catch (Exception e) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).append(e.getMessage())
                    .toString());
        }
    }

    /**
     * Sets a non-negative minimum width on a column.
     * 
     * @param column
     *            a <CODE>Column</CODE> instance
     * @param value
     *            input string
     */

    private void setMinWidthValue(Column column, String value) throws SAXException {
        try {
            int parsed = Integer.parseInt(value);
            if (parsed >= 0) {
                column.setMinWidth(parsed);
                return;
            }
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        } catch (NumberFormatException e) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }
    }

    /**
     * Sets a non-negative maximum on a span.
     * 
     * @param span
     *            a <CODE>Span</CODE> instance
     * @param value
     *            input string
     */

    private void setMaxOccursValue(Span span, String value) throws SAXException {
        try {
            int parsed = Integer.parseInt(value);
            if (parsed < 0) {
                reportError(new StringBuffer(decryptString("")).append(value)
                        .append(decryptString("")).toString());
                return;
            }
            span.setMax(parsed);
        } catch (NumberFormatException e) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }
    }

    /**
     * Sets column minimum value.
     * 
     * @param column
     *            a <CODE>Column</CODE> instance
     * @param value
     *            input string
     */

    private void setMinimumValue(Column column, String value)
            throws SAXException {
        // bail out on invalid input
        if (!(value.length() > 0)) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }

        try {
            column.setMinValue(value);
        } catch (Exception e) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).append(e.getMessage())
                    .toString());
        }
    }

    /**
     * Validates a name and sets it on a node. The name must start with a
     * letter or underscore, continue with letters, digits, '-', '_' or '.',
     * and must not start with "xml" in any case.
     * 
     * @param node
     *            any <CODE>Node</CODE> instance
     * @param value
     *            input string
     */

    private void applyName(Node node, String value) throws SAXException {
        boolean startsX = false;
        boolean hasM = false;
        boolean hasL = false;

        char[] chars = value.toCharArray();
        if (chars.length == 0) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }
        char first = chars[0];
        if (!Character.isLetter(first) && first != '_') {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }
        if (first == 'x' || first == 'X') {
            startsX = true;
        }

        for (int index = 1; index < chars.length; index++) {
            char c = chars[index];
            if (!Character.isLetter(c) && !Character.isDigit(c) && c != '-'
                    && c != '_' && c != '.') {
                reportError(new StringBuffer(decryptString("")).append(value)
                        .append(decryptString("")).toString());
            }
            if (startsX && index == 1 && (c == 'm' || c == 'M')) {
                hasM = true;
            } else if (hasM && index == 2 && (c == 'l' || c == 'L')) {
                hasL = true;
            }
        }

        if (!startsX) {
            node.setText(value);
            return;
        }
        if (!hasM) {
            node.setText(value);
            return;
        }
        if (hasL) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }
        node.setText(value);
    }

    /**
     * Sets the flag that allows a column to be empty
     * 
     * @param column
     *            a <CODE>Column</CODE> instance
     * @param value
     *            the flag value
     */

    private void applyEmptyAllowedFlag(Column column, String value)
            throws SAXException {

        if (value.equals(decryptString(""))) {
            column.setEmptyAllowed(false);
            return;
        }
        if (value.equals(decryptString(""))) {
            column.setEmptyAllowed(true);
            return;
        }
        // bail out on invalid input
        reportError(new StringBuffer(decryptString("")).append(value)
                .append(decryptString("")).toString());
    }

    /**
     * Sets the quoted flag of a column
     * 
     * @param column
     *            a <CODE>Column</CODE> instance
     * @param value
     *            the flag value
     */

    private void applyQuotedFlag(Column column, String value)
            throws SAXException {
        if (value.equals(decryptString(""))) {
            column.setQuoted(false);
            return;
        }
        if (value.equals(decryptString(""))) {
            column.setQuoted(true);
            return;
        }
        // bail out on invalid input
        reportError(new StringBuffer(decryptString("")).append(value)
                .append(decryptString("")).toString());
    }

    /**
     * Sets the key flag of a column
     * 
     * @param fieldNode
     *            a <CODE>Column</CODE> instance
     * @param spanFlag
     *            the flag value
     */

    private void applyKeyFlag(Column fieldNode, String spanFlag)
            throws SAXException {
        if (spanFlag.equals(decryptString(""))) {
            fieldNode.setKey(false);
            return;
        }
        if (spanFlag.equals(decryptString(""))) {
            fieldNode.setKey(true);
            return;
        }
        // bail out on invalid input
        reportError(new StringBuffer(decryptString("")).append(
                spanFlag).append(decryptString("")).toString());
    }

    /**
     * Sets the span terminator.
     * 
     * @param span
     *            a LabeledSpan object
     * @param value
     *            input string
     */

    private void setTerminatorText(LabeledSpan span, String value)
            throws SAXException {
        // bail out on invalid input
        if (!(value.length() > 0)) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
            return;
        }
        // set span terminator
        span.setTerminator(value);
    }

    /**
     * Sets column trailing pad characters.
     * 
     * @param column
     *            a Column object
     * @param value
     *            input string
     */

    private void setTrailingPadText(Column column, String value) throws SAXException {
        // bail out on invalid input
        if (!(value.length() > 0)) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
            return;
        }
        // apply trailing pad value
        column.setTrailingPad(value);
    }

    /**
     * Sets column required value
     * 
     * @param column
     *            a Column object
     * @param value
     *            input string
     */

    private void setRequiredValueText(Column column, String value) throws SAXException {
        // bail out on invalid input
        if (!(value.length() > 0)) {
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).toString());
        }

        try {
            // set required value
            column.setRequiredValue(value);
        } catch (Exception e) {
            // bail out on runaway exception
            reportError(new StringBuffer(decryptString("")).append(value)
                    .append(decryptString("")).append(e.getMessage())
                    .toString());
        }
    }

    /**
     * Does nothing.
     */

    public final void startDocument() {

    }

    /**
     * Create block objects on element event and chain them.
     * 
     * @param name
     *            name of the <CODE>Element</CODE> instance.
     * @param attributeList
     *            set of attributes on the <CODE>Element</CODE> instance.
     */

    public final void startElement(String name, AttributeList attributeList)
            throws SAXException {
        Node linkNode = null;

        // collect location info
        lineNumber = locator.getLineNumber();
        columnNumber = locator.getColumnNumber();
        if (name.equals(decryptString(""))) {
            linkNode = parseTableAttributes(attributeList);

            if (rootElement == null) {
                rootElement = linkNode;
            } else {
                reportError(decryptString(""));
            }

            // collect location info
            linkNode.setLevel(lineNumber);
            linkNode.setOrder(columnNumber);

            // increment stack pointer
            currentElement = linkNode;
            return;
        }
        if (name.equals(decryptString(""))) {
            linkNode = parseMetaAttributes(attributeList);
        } else if (name.equals(decryptString(""))) {
            linkNode = parseSectionAttributes(attributeList);
        } else if (name.equals(decryptString(""))) {
            linkNode = parseLinkAttributes(attributeList);
        } else if (name.equals(decryptString(""))) {
            linkNode = parseItemAttributes(attributeList);
        } else {
            reportError(new StringBuffer(decryptString(""))
                    .append(name).append(decryptString("")).toString());
        }

        // append if not empty
        if (currentElement == null) {
            reportError(new StringBuffer(decryptString("")).append(name)
                    .append(decryptString("")).toString());
        } else {
            currentElement.addChild(linkNode);
            // set parent link
            linkNode.setParent(currentElement);
        }

        // collect location info
        linkNode.setLevel(lineNumber);

        // collect location info
        linkNode.setOrder(columnNumber);

        // increment stack pointer
        currentElement = linkNode;

    }

    /**
     * Creates and throws a parse exception at the current position.
     * 
     * @param elementName
     *            the error message
     */

    private void reportError(String elementName) throws SAXException {
        throwParseError(elementName, lineNumber, columnNumber);
    }

    /**
     * Constructs and bails out with a parse exception
     * 
     * @param level
     *            the line number
     * @param order
     *            the column number
     */

    private void throwParseError(String elementName, int level, int order)
            throws SAXException {
        StringBuffer strBuffBuilder = new StringBuffer(String.valueOf(elementName));
        strBuffBuilder.append(decryptString(""));
        strBuffBuilder.append(level);
        strBuffBuilder.append(decryptString(""));
        strBuffBuilder.append(order);
        strBuffBuilder.append("");
        String errLabel = strBuffBuilder.toString();
        throw new SAXException(errLabel);
    }

    /**
     * String decryptor.
     * 
     * @param rawString
     *            the input string
     * @return the decoded string
     */

    private static String decryptString(String rawString) {
        char[] rawChars = rawString.toCharArray();
        int charCount = rawChars.length;
        int expander;
        int i = 0;
        do {
            switch (i % 5) {
            case 1:
                expander = 'G';
                break;

            case 2:
                expander = 't';
                break;

            case 3:
                expander = 1;
                break;

            case 4:
                expander = 'v';
                break;

            default:
                expander = 124;
            }
            rawChars[i] ^= expander;
            i++;
        } while (i < charCount);

        return new String(rawChars);
    }
}
