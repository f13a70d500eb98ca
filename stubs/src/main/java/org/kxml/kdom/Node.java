// Stand-in for kXML 1 (org.kxml.kdom.Node), which no registry serves: only the members this project
// calls, on a small tree read with the JDK's StAX parser (see XmlParser).
package org.kxml.kdom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kxml.io.XmlWriter;
import org.kxml.parser.XmlParser;

/**
 * A node holding an ordered list of children; each child is an Element or a String (text).
 */
public abstract class Node {

  private final List children = new ArrayList();

  public int getChildCount() {
    return children.size();
  }

  /**
   * @return an Element, or a String for text
   */
  public Object getChild(int index) {
    return children.get(index);
  }

  public void removeChild(int index) {
    Object child = children.remove(index);
    if (child instanceof Element) ((Element) child).parent = null;
  }

  /**
   * Appends a child. The kind of node comes from the child's class (Element, else text), so the
   * type code is not needed.
   *
   * @param type the kXML node type code (element or text)
   * @param child an Element or a String
   */
  public void addChild(int type, Object child) {
    if (child instanceof Element) ((Element) child).parent = this;
    children.add(child);
  }

  /**
   * @param namespace namespace, unused (this project uses none)
   * @param name element name
   * @return a new Element not yet added anywhere
   */
  public Element createElement(String namespace, String name) {
    return new Element(name);
  }

  /**
   * @return the text children joined, "" when there are none
   * @throws RuntimeException when a child is an element, since such a node has no plain text
   */
  public String getText() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < children.size(); i++) {
      Object child = children.get(i);
      if (child instanceof Element) {
        throw new RuntimeException("Node has element child <" + ((Element) child).getName() + ">, not only text");
      }
      sb.append(child);
    }
    return sb.toString();
  }

  /**
   * @return the first child element with that name, or null if there is none
   */
  public Element getElement(String name) {
    for (int i = 0; i < children.size(); i++) {
      Object child = children.get(i);
      if (child instanceof Element && ((Element) child).getName().equals(name)) return (Element) child;
    }
    return null;
  }

  public abstract void parse(XmlParser parser) throws IOException;

  public abstract void write(XmlWriter writer) throws IOException;

  void writeChildren(XmlWriter writer) throws IOException {
    for (int i = 0; i < children.size(); i++) {
      Object child = children.get(i);
      if (child instanceof Element) {
        ((Element) child).write(writer);
      } else {
        writer.write(org.kxml.Xml.encode(child.toString()));
      }
    }
  }
}
