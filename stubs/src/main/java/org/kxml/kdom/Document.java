// Stand-in for kXML 1 (org.kxml.kdom.Document), which no registry serves: only the members this
// project calls.
package org.kxml.kdom;

import java.io.IOException;

import javax.xml.stream.XMLStreamConstants;

import org.kxml.io.XmlWriter;
import org.kxml.parser.XmlParser;

/**
 * A whole XML document: one root element. Declarations, comments, processing instructions and
 * the doctype are skipped on parse and not written.
 */
public class Document extends Node {

  public Document() {
    super();
  }

  /**
   * @return the root element, or null when there is none (yet)
   */
  public Element getRootElement() {
    for (int i = 0; i < getChildCount(); i++) {
      if (getChild(i) instanceof Element) return (Element) getChild(i);
    }
    return null;
  }

  /**
   * Reads the whole document. The root element is added before its content is read, so after a
   * parse error getRootElement still gives the root read so far.
   *
   * @throws IOException on malformed XML, including a second top-level element
   */
  public void parse(XmlParser parser) throws IOException {
    int type;
    while ((type = parser.next()) != XMLStreamConstants.END_DOCUMENT) {
      if (type != XMLStreamConstants.START_ELEMENT) continue;
      if (getRootElement() != null) throw new IOException("Second root element <" + parser.getReader().getLocalName() + ">");
      Element root = createElement("", parser.getReader().getLocalName());
      addChild(4, root);
      root.parseContent(parser);
    }
  }

  /**
   * Writes the root element and its subtree, with no XML declaration.
   */
  public void write(XmlWriter writer) throws IOException {
    Element root = getRootElement();
    if (root != null) root.write(writer);
  }
}
