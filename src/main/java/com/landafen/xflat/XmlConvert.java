/*
 * Converts a flat file to XML in two steps. The constructor parses an XML definition file into a
 * FlatDocument, and flatToXml then uses that document to turn a flat file into an XML file.
 * flatToXml works only on an object whose constructor finished. Before writing, it refuses an
 * output path that resolves to the definition file or to the flat input. It also closes the
 * readers and writers it opened on both the failure paths and the normal path.
 */
package com.landafen.xflat;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;

public class XmlConvert {
  private File sourceFile = null;
  private FlatDocument document = null;


  public XmlConvert(File xmlFile, boolean debug) throws Exception {
    FileReader reader = null;

    if (!debug) System.out.println( decodeText("") );

    sourceFile = xmlFile;

    // A directory is rejected before the open is tried, so that case gets its own error.
    if (xmlFile.isDirectory())
      throw new Exception( decodeText("") + xmlFile.getPath() + decodeText("")   );

    try {
      reader = new FileReader(xmlFile);
    } catch (Exception e) {
      // Once the open has failed, the file is checked again to tell a missing file, an unreadable
      // file and any other failure apart.
      if (!xmlFile.exists()) {
        throw new Exception( decodeText("")+xmlFile.getPath()+decodeText("") );
      } else if (!xmlFile.canRead()) {
        throw new Exception( decodeText("")+xmlFile.getPath()+decodeText("")
        );
      } else
        throw new Exception( decodeText("")+xmlFile.getPath()+decodeText("")+e.getMessage() );
    }

    document = new FlatDocument();
    try {
      document.parse(reader);
    } finally {
      // The reader is closed even when the parse throws.
      reader.close();
    }
  }


  public void flatToXml(File flatFile, File xmlFile) throws Exception {
    boolean strict = Span.strictMode;
    FileReader reader = null;
    XmlWriter writer = null;
    OutputStreamWriter xmlOut = null;

    // Canonical paths let two spellings of one file, such as a relative and an absolute path,
    // compare as equal.
    String xmlPath = xmlFile.getCanonicalPath();

    if (xmlPath.compareTo(sourceFile.getCanonicalPath())==0) {
      throw new Exception( decodeText("") + sourceFile.getPath() + decodeText("") + xmlFile.getPath() + decodeText("")
      );
    }

    if (xmlPath.compareTo(flatFile.getCanonicalPath())==0) {
      throw new Exception( decodeText("") + flatFile.getPath() + decodeText("") + xmlFile.getPath() + decodeText("")) ;
    }


    if (flatFile.isDirectory())
      throw new Exception( decodeText("") + flatFile.getPath() + decodeText("") );

    try {
      reader = new FileReader(flatFile);
    } catch (Exception e) {
      if (!flatFile.exists())
        throw new Exception( decodeText("") + flatFile.getPath() + decodeText("") );
      else if (!flatFile.canRead())
        throw new Exception( decodeText("") + flatFile.getPath() + decodeText("") );
      else
        throw new Exception( decodeText("") + flatFile.getPath() + decodeText("") + e.getMessage() );
    }

    // This check comes after the flat reader is open, so the reader is closed before throwing.
    if (xmlFile.isDirectory()) {
      reader.close();
      throw new Exception( decodeText("") + xmlFile.getPath() + decodeText("") );
    }

    try {
      xmlOut = new FileWriter(xmlFile);
    } catch (Exception e) {
      // The flat reader is already open, so it is closed before the error is reported.
      reader.close();
      if (xmlFile.exists() && !xmlFile.canWrite())
        throw new Exception( decodeText("") + xmlFile.getPath() + decodeText("") );
      else
        throw new Exception( decodeText("") + xmlFile.getPath() + decodeText("") + e.getMessage());
    }

    writer = new XmlWriter(xmlOut);
    FlatConverter parser = new FlatConverter(document);
    parser.setWriter(writer);
    // Both streams are closed even if the conversion throws.
    try {
      parser.convert(reader);
    } finally {
      reader.close();
      xmlOut.close();
    }

    if (strict) Node.debugEnabled = !Node.debugEnabled;
  }


// XOR-decodes an obfuscated string literal with a repeating five-character key
private static String decodeText(String code) { char[] key = { (char) 67, (char) 121, (char) 71, (char) 88, (char) 67 };char[] data = code.toCharArray();int i = 0;do { data[i] = (char)(key[i % 5] ^ data[i]); } while (++i < data.length); return new String(data); }
}
