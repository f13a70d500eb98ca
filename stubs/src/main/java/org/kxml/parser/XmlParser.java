// Stand-in for kXML 1 (org.kxml.parser.XmlParser), which no registry serves. It hands the parsing
// on to the JDK's StAX parser (coalescing, so a text run with entities and CDATA is one event).
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A pull parser over a Reader; the kdom classes take their events from it.
 */
public class XmlParser {

  private final XMLStreamReader reader;

  public XmlParser(Reader reader) throws IOException {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
    // Names are kept as written (prefix included) and no DTD or outside entity is fetched.
    factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    try {
      this.reader = factory.createXMLStreamReader(reader);
    } catch (XMLStreamException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /**
   * Moves to the next event.
   *
   * @return the event type, one of the XMLStreamConstants
   * @throws IOException on malformed XML, or when the document has already ended
   */
  public int next() throws IOException {
    if (reader.getEventType() == XMLStreamReader.END_DOCUMENT) {
      throw new IOException("Unexpected end of XML document");
    }
    try {
      return reader.next();
    } catch (XMLStreamException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /**
   * @return the StAX reader, positioned on the event next() returned last
   */
  public XMLStreamReader getReader() {
    return reader;
  }
}
