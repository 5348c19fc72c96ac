/*
 * Parses records from a character stream according to the sections of a FlatDocument, returning
 * each record as a Group of per-column Segments. readRecord marks the stream, peeks for end of
 * input, then detectLayout tries each section against the same input, calling reset after every
 * trial, and parseRecord reads the chosen section's columns strictly. Column values are read as
 * delimited, quoted or fixed-width text, trimmed of pad characters and wrapped by createField. The
 * reader, rowNumber and charIndex are shared by every read, and failures become exceptions that
 * carry the current row and character position.
 */
package com.landafen.xflat;

import java.io.BufferedReader;
import java.io.Reader;

class RecordReader {
    private FlatDocument config;
    private BufferedReader reader;
    /**
     * Set once the peek in readRecord hits end of stream; from then on readRecord returns null
     * without reading.
     */
    private boolean endOfInput = false;
    /**
     * Incremented before each parsed record is built, so the first record is row 1.
     */
    private int rowNumber = 0;
    /**
     * Running 1-based character offset of the next record, advanced by parseRecord and reported by
     * fail.
     */
    private int charIndex = 1;

    RecordReader(Reader input, FlatDocument config) {
        this.config = config;
        // The buffer size matches the mark limit used in readRecord, so a trial read in
        // detectLayout must stay within config.getCount() characters for reset to succeed.
        reader = new BufferedReader(input, config.getCount());
    }

    /**
     * Scans the first hLen characters for needle, returning true once nLen consecutive characters
     * match; on a mismatch the count restarts, and the current character counts as a first match
     * if it equals needle's first character.
     */
    private boolean bufferContains(char[] haystack, int hLen, String needle) {
        int nLen = needle.length();
        char[] needleChars = new char[nLen];
        // An empty needle always reports a hit.
        if (nLen == 0) return true;
        needle.getChars(0, nLen, needleChars, 0);
        int matched = 0;
        for (int fi = 0; fi < hLen; fi++) {
            char c = haystack[fi];
            if (c == needleChars[matched]) {
                matched++;
                if (matched == nLen) return true;
            } else if (matched > 0) {
                matched = 0;
                if (c == needleChars[0]) {
                    matched++;
                    if (matched == nLen) return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads characters until the full delimiter is seen; for the last column the delimiter is the
     * field delimiter followed by the record terminator. With strict false a failed read returns
     * null, otherwise fail throws.
     */
    private Segment readField(Column col, LabeledSpan lf, boolean strict) throws Exception {
        int maxWidth = col.getMaxWidth();
        String fieldDelim = col.getDelimiter();
        String delim = col.isLast() ? fieldDelim + lf.getTerminator() : fieldDelim;
        // Room for the widest value plus the delimiter that ends it.
        char[] buffer = new char[maxWidth + delim.length()];
        int scIdx;
        char c;
        int n = reader.read();
        if (n == -1) {
            if (strict) {
                fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
            }
            return null;
        }
        c = (char) n;
        if (col.isQuoted() && c == '\"') {
            return readQuotedField(delim, col, lf, strict);
        }
        int bufLast = 0;
        int readCnt = 0;
        while (true) {
            buffer[bufLast++] = c;
            if (c == delim.charAt(readCnt)) {
                readCnt++;
                if (readCnt == delim.length()) {
                    scIdx = bufLast - delim.length();
                    break;
                }
            } else if (readCnt > 0) {
                // Fall back to the longest buffer suffix that still starts the delimiter
                int matchLen = 0;
                // Example with delimiter "ab" and input "aab": the second 'a' breaks the match,
                // the suffix starting at that 'a' matches one delimiter character, so readCnt
                // becomes 1 and the following 'b' completes the delimiter with scIdx = 1.
                for (int ss = bufLast - readCnt; ss <= bufLast - 1; ss++) {
                    matchLen = 0;
                    int bi = ss;
                    while (bi <= bufLast - 1 && buffer[bi] == delim.charAt(matchLen)) {
                        matchLen++;
                        bi++;
                    }
                    if (bi > bufLast - 1) break;
                }
                readCnt = matchLen;
            }
            // Reaching this size without a full delimiter means the value is wider than maxWidth;
            // the failure message varies with whether the field delimiter or the terminator is
            // empty.
            if (bufLast >= maxWidth + delim.length()) {
                if (!strict) return null;
                String reason;
                if (fieldDelim.length() == 0) {
                    reason = xorDecode("");
                } else if (lf.getTerminator().length() == 0) {
                    reason = xorDecode("");
                } else {
                    reason = xorDecode("");
                }
                fail(xorDecode("") + reason + xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
                return null;
            }
            n = reader.read();
            if (n == -1) {
                if (strict) {
                    fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
                }
                return null;
            }
            c = (char) n;
        }
        // With the last column and no delimiter of its own the delimiter is the record terminator itself
        boolean checkTerminator = !(col.isLast() && fieldDelim.length() == 0) && lf.getTerminator().length() > 0;
        if (checkTerminator) {
            // Only the value part, the first scIdx characters, is scanned, so the delimiter itself
            // is never counted as an embedded terminator.
            boolean hit = bufferContains(buffer, scIdx, lf.getTerminator());
            if (hit) {
                if (!strict) return null;
                fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
                return null;
            }
        }
        int scEnd = findFieldEnd(buffer, scIdx, col);
        return createField(col, lf, buffer, scEnd, scIdx, strict);
    }

    /**
     * Reads exactly maxWidth characters with no delimiter; a short read or an embedded record
     * terminator rejects the value.
     */
    private Segment readFixedField(Column col, LabeledSpan lf, boolean strict) throws Exception {
        int maxWidth = col.getMaxWidth();
        char[] buffer = new char[maxWidth];
        int n = readChars(buffer, maxWidth);
        if (n < maxWidth) {
            if (!strict) return null;
            fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
            return null;
        }
        String terminator = lf.getTerminator();
        int scEnd;
        if (terminator.length() > 0) {
            boolean hit = bufferContains(buffer, maxWidth, terminator);
            if (hit) {
                if (!strict) return null;
                fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
                return null;
            }
            scEnd = findFieldEnd(buffer, maxWidth, col);
        } else {
            scEnd = findFieldEnd(buffer, maxWidth, col);
        }
        return createField(col, lf, buffer, scEnd, maxWidth, strict);
    }

    /**
     * Single entry point for column reads, used by both parseRecord and detectLayout.
     */
    private Segment readValue(Column col, LabeledSpan lf, boolean strict) throws Exception {
        return col.isFixedWidth() ? readFixedField(col, lf, strict) : readField(col, lf, strict);
    }

    /**
     * Returns the next record, or null at end of input; the mark set here is the point every reset
     * in detectLayout returns to.
     */
    final Group readRecord() throws Exception {
        if (endOfInput) return null;
        reader.mark(config.getCount());
        int peek = reader.read();
        if (peek == -1) {
            endOfInput = true;
            return null;
        }
        // Undoes the peek so detection starts at the record's first character.
        reader.reset();
        LabeledSpan lf = detectLayout();
        return parseRecord(lf);
    }

    /**
     * Reads every column strictly, so a bad value throws rather than yielding null. charIndex
     * advances by each segment's level plus its delimiter length, then by the terminator length;
     * two fixed columns of width 3 and 4 with no delimiters and a one-character terminator move
     * charIndex from 1 to 9.
     */
    private Group parseRecord(LabeledSpan lf) throws Exception {
        rowNumber++;
        Group rec = new Group(lf, rowNumber, charIndex);
        int count = lf.getChildCount();
        for (int i = 0; i < count; ++i) {
            Column col = (Column) lf.getChild(i);
            Segment seg = readValue(col, lf, true);
            rec.addItem(seg);
            charIndex += seg.getLevel();
            charIndex += col.getDelimiter().length();
        }
        charIndex += lf.getTerminator().length();
        return rec;
    }

    /**
     * Picks the section the upcoming record fits. Key columns are read leniently and the last key
     * column decides the section, while non-key columns are only checked by matchesLayout. Every
     * trial starts from the mark, so each section sees the same input, and if none fits fail
     * throws.
     */
    private LabeledSpan detectLayout() throws Exception {
        LabeledSpan lf = null;
        int lCnt = config.getSectionCount();
        // A single section is taken without trial reads.
        if (lCnt == 1) return config.getSection(0);
        for (int li = 0; li < lCnt; ++li) {
            lf = config.getSection(li);
            int count = lf.getChildCount();
            int i;
            for (i = 0; i < count; ++i) {
                Column col = (Column) lf.getChild(i);
                if (col.isKey()) {
                    Segment seg = readValue(col, lf, false);
                    if (seg == null) {
                        reader.reset();
                        break;
                    }
                    // A matching last key column decides the layout
                    if (col.isLastKey()) {
                        reader.reset();
                        return lf;
                    }
                    continue;
                }
                if (!matchesLayout(col, lf)) {
                    reader.reset();
                    break;
                }
            }
            // Every column matched: the layout fits without a key column
            if (i == count) {
                reader.reset();
                return lf;
            }
        }
        fail(xorDecode(""));
        return null;
    }

    /**
     * Called after the opening quote has been consumed, which is why readCount starts at 1. For
     * "a""b" followed by ',', the buffer holds a"b (count 3) and readCount ends at 6, the quoted
     * text's full length including both outer quotes.
     */
    private Segment readQuotedField(String delim, Column col, LabeledSpan lf, boolean strict) throws Exception {
        int maxWidth = col.getMaxWidth();
        char[] buffer = new char[maxWidth];
        int n;
        char c;
        int i = 0;
        int readCount = 1;
        int count;
        boolean pendingQuote = false;
        while (true) {
            if (i >= maxWidth) {
                if (!strict) return null;
                fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
                return null;
            }
            n = reader.read();
            if (n == -1) {
                if (strict) {
                    fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
                }
                return null;
            }
            c = (char) n;
            ++readCount;
            if (c == '\"') {
                // A doubled quote stands for one literal quote
                if (pendingQuote) {
                    buffer[i++] = c;
                    pendingQuote = false;
                } else {
                    pendingQuote = true;
                }
            } else if (pendingQuote) {
                // The previous quote closed the value; this character is not part of it
                --readCount;
                break;
            } else {
                buffer[i++] = c;
            }
        }
        // The character that ended the quoted text is already in c and is compared as the first
        // delimiter character.
        count = i;
        i = 0;
        while (true) {
            if (c != delim.charAt(i)) {
                if (!strict) return null;
                fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode("") + xorDecode(""));
                return null;
            }
            ++i;
            if (i >= delim.length()) {
                break;
            }
            n = reader.read();
            if (n == -1) {
                if (strict) {
                    fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode(""));
                }
                return null;
            }
            c = (char) n;
        }
        int scEnd = findFieldEnd(buffer, count, col);
        // readCount, not the unescaped length, becomes the segment's level, so charIndex advances
        // by the characters actually consumed.
        return createField(col, lf, buffer, scEnd, readCount, strict);
    }

    final boolean isEndOfInput() {
        return endOfInput;
    }

    /**
     * Errors from building the Segment become null when lenient or a failure carrying the
     * exception message when strict.
     */
    private Segment createField(Column col, LabeledSpan lf, char[] value, int len, int level, boolean strict) throws Exception {
        Segment seg = null;
        try {
            seg = new Segment(col, value, len, level);
        } catch (Exception e) {
            if (!strict) return null;
            fail(xorDecode("") + col.getTitle() + xorDecode("") + lf.getTitle() + xorDecode("") + e.getMessage());
        }
        return seg;
    }

    /**
     * Returns -1 as soon as the stream ends, leaving earlier characters in buffer, otherwise
     * maxWidth.
     */
    private int readChars(char[] buffer, int maxWidth) throws Exception {
        for (int i = 0; i < maxWidth; ++i) {
            int n = reader.read();
            if (n == -1) return -1;
            buffer[i] = (char) n;
        }
        return maxWidth;
    }

    /**
     * Works like readField during layout detection but only answers yes or no and never throws
     * through fail. Here the last column's delimiter is the record terminator only when its own
     * delimiter is empty.
     */
    private boolean matchesField(Column col, LabeledSpan lf) throws Exception {
        int maxWidth = col.getMaxWidth();
        String fieldDelim = col.getDelimiter();
        String delim = col.isLast() && fieldDelim.length() == 0 ? lf.getTerminator() : fieldDelim;
        char[] buffer = new char[maxWidth + delim.length()];
        int fieldLen;
        char c;
        int n = reader.read();
        if (n == -1) return false;
        c = (char) n;
        if (col.isQuoted() && c == '\"') {
            return quotedFieldMatches(delim, col, lf);
        }
        int bufLast = 0;
        int maxPos = 0;
        while (true) {
            buffer[bufLast++] = c;
            if (c == delim.charAt(maxPos)) {
                maxPos++;
                if (maxPos == delim.length()) {
                    fieldLen = bufLast - delim.length();
                    break;
                }
            } else if (maxPos > 0) {
                // Fall back to the longest buffer suffix that still starts the delimiter
                int matchLen = 0;
                for (int ss = bufLast - maxPos; ss <= bufLast - 1; ss++) {
                    matchLen = 0;
                    int bi = ss;
                    while (bi <= bufLast - 1 && buffer[bi] == delim.charAt(matchLen)) {
                        matchLen++;
                        bi++;
                    }
                    if (bi > bufLast - 1) break;
                }
                maxPos = matchLen;
            }
            if (bufLast >= maxWidth + delim.length()) return false;
            n = reader.read();
            if (n == -1) return false;
            c = (char) n;
        }
        // The last column with no delimiter of its own ended on the terminator, so no
        // embedded-terminator check applies.
        if (col.isLast() && fieldDelim.length() == 0) {
            return true;
        }
        if (lf.getTerminator().length() > 0) {
            boolean hit = bufferContains(buffer, fieldLen, lf.getTerminator());
            if (hit) return false;
        }
        return true;
    }

    /**
     * Same checks as readFixedField without building a segment.
     */
    private boolean fixedFieldMatches(Column col, LabeledSpan lf) throws Exception {
        int maxWidth = col.getMaxWidth();
        char[] buffer = new char[maxWidth];
        int n = readChars(buffer, maxWidth);
        if (n < maxWidth) return false;
        String terminator = lf.getTerminator();
        if (terminator.length() > 0) {
            if (bufferContains(buffer, maxWidth, terminator)) return false;
        }
        return true;
    }

    /**
     * Any exception during the check counts as no match, so detection simply moves on to the next
     * section.
     */
    private boolean matchesLayout(Column col, LabeledSpan lf) {
        try {
            return col.isFixedWidth() ? fixedFieldMatches(col, lf) : matchesField(col, lf);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Follows the same doubled-quote rules as readQuotedField, then requires the delimiter to
     * follow the closing quote.
     */
    private boolean quotedFieldMatches(String delim, Column col, LabeledSpan lf) throws Exception {
        int maxWidth = col.getMaxWidth();
        char[] buffer = new char[maxWidth];
        int n;
        char c;
        int i = 0;
        boolean pendingQuote = false;
        while (true) {
            if (i >= maxWidth) return false;
            n = reader.read();
            if (n == -1) return false;
            c = (char) n;
            if (c == '\"') {
                if (pendingQuote) {
                    buffer[i++] = c;
                    pendingQuote = false;
                } else {
                    pendingQuote = true;
                }
            } else if (pendingQuote) {
                break;
            } else {
                buffer[i++] = c;
            }
        }
        // Each delimiter character is compared
        for (i = 0; c == delim.charAt(i); ++i) {
            if (i + 1 >= delim.length()) return true;
            n = reader.read();
            if (n == -1) return false;
            c = (char) n;
        }
        return false;
    }

    /**
     * Appends the row number and character offset of the current record to the message and throws
     * a plain Exception.
     */
    private void fail(String why) throws Exception {
        why = xorDecode("") + why + xorDecode("") + rowNumber + xorDecode("") + xorDecode("") + xorDecode("") + charIndex + "";
        throw new Exception(why);
    }

    /**
     * Trims pad characters in place and returns the trimmed length, with the value always starting
     * at index 0. Lead "0" on "007" shifts "7" to the front and gives 1; trail " " on "ab  " gives
     * 2; a value made only of leading pad gives 0.
     */
    private int findFieldEnd(char[] buffer, int count, Column col) {
        String lead = col.getLeadingPad();
        String trail = col.getTrailingPad();
        if (lead.length() > 0) {
            // Drop leading pad characters, moving the rest to the front
            int i = 0;
            while (i < count && lead.indexOf(buffer[i]) != -1) {
                i++;
            }
            if (i == count) return 0;
            if (i > 0) {
                int j = i, k = 0;
                while (j < count) buffer[k++] = buffer[j++];
                count = k;
            }
        }
        if (trail.length() > 0) {
            // Drop trailing pad characters
            int i = count - 1;
            while (i >= 0 && trail.indexOf(buffer[i]) != -1) {
                i--;
            }
            return i + 1;
        }
        return count;
    }

    /**
     * XORs each character with a key that cycles through five constants, restarting the cycle
     * every fifth character.
     */
    private static String xorDecode(String encoded) {
        char[] buf = encoded.toCharArray();
        int len = buf.length;
        int i = 0;
        int keyStep = 0;
        int key = 84;
        while (true) {
            buf[i] = (char) (key ^ buf[i]);
            i++;
            keyStep++;
            if (len == i) {
                return new String(buf);
            }
            switch (keyStep) {
                case 5: keyStep = 0; key = 84; break;
                case 1: key = 75; break;
                case 2: key = 78; break;
                case 3: key = 101; break;
                case 4: key = 103; break;
            }
        }
    }
}
