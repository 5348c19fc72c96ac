/*
 * Stand-in for James Clark's SAX 1 parser driver, which no registry here
 * serves. It offers only the members this library calls and hands the
 * parsing on to the JDK's own SAX parser.
 */
package com.jclark.xml.sax;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;

public class Driver extends XMLReaderAdapter {
    private Locator locator;

    public Driver() throws Exception {
        super(newReader());
    }

    private static XMLReader newReader() throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setErrorHandler(new HandlerBase());
        return reader;
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
        super.setDocumentLocator(locator);
    }

    public int getLineNumber() {
        return locator == null ? -1 : locator.getLineNumber();
    }

    public int getColumnNumber() {
        return locator == null ? -1 : locator.getColumnNumber();
    }
}
