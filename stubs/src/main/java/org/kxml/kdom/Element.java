// Stand-in for kXML 1 (org.kxml.kdom.Element), which no registry serves: only the members this
// project calls.
package org.kxml.kdom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.kxml.Attribute;
import org.kxml.Xml;
import org.kxml.io.XmlWriter;
import org.kxml.parser.XmlParser;

/**
 * An element: name, attributes and children (elements and text).
 */
public class Element extends Node {

  private final String name;
  private final List attributes = new ArrayList();
  /** Set by Node.addChild, cleared by Node.removeChild. */
  Node parent;

  Element(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Node getParent() {
    return parent;
  }

  /**
   * @return the parent if it is an element, null when the parent is the Document or there is none
   */
  public Element getParentElement() {
    return parent instanceof Element ? (Element) parent : null;
  }

  /**
   * @return the attribute of that name, or null if absent
   */
  public Attribute getAttribute(String attributeName) {
    for (int i = 0; i < attributes.size(); i++) {
      Attribute a = (Attribute) attributes.get(i);
      if (a.getName().equals(attributeName)) return a;
    }
    return null;
  }

  /**
   * Reads the next element from the parser into this one: its attributes replace this element's,
   * its children are appended, and this element keeps its own name.
   *
   * @throws IOException on malformed XML, or when the parser holds no further element
   */
  public void parse(XmlParser parser) throws IOException {
    while (parser.next() != XMLStreamConstants.START_ELEMENT) {
      // skip declaration, comments, processing instructions and whitespace before the element
    }
    attributes.clear();
    parseContent(parser);
  }

  /**
   * Takes the attributes of the start tag the parser is on, then reads children up to the
   * matching end tag. Comments and processing instructions are dropped.
   */
  void parseContent(XmlParser parser) throws IOException {
    XMLStreamReader r = parser.getReader();
    for (int i = 0; i < r.getAttributeCount(); i++) {
      String prefix = r.getAttributePrefix(i);
      String attributeName = (prefix == null || prefix.length() == 0 ? "" : prefix + ":") + r.getAttributeLocalName(i);
      attributes.add(new Attribute(attributeName, r.getAttributeValue(i)));
    }
    while (true) {
      switch (parser.next()) {
        case XMLStreamConstants.START_ELEMENT:
          Element child = createElement("", r.getLocalName());
          addChild(4, child);
          child.parseContent(parser);
          break;
        case XMLStreamConstants.CHARACTERS:
        case XMLStreamConstants.CDATA:
        case XMLStreamConstants.SPACE:
          addChild(128, r.getText());
          break;
        case XMLStreamConstants.END_ELEMENT:
          return;
        default:
          break;
      }
    }
  }

  /**
   * Writes this element and its subtree, attribute values and text escaped.
   */
  public void write(XmlWriter writer) throws IOException {
    writer.write("<" + name);
    for (int i = 0; i < attributes.size(); i++) {
      Attribute a = (Attribute) attributes.get(i);
      writer.write(" " + a.getName() + "=\"" + Xml.encode(a.getValue()) + "\"");
    }
    if (getChildCount() == 0) {
      writer.write("/>");
      return;
    }
    writer.write(">");
    writeChildren(writer);
    writer.write("</" + name + ">");
  }
}
