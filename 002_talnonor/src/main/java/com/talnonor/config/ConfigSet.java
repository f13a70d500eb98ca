package com.talnonor.config;

import com.talnonor.businessobject.util.StringUtil;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.kxml.io.XmlWriter;
import org.kxml.kdom.Document;
import org.kxml.kdom.Element;
import org.kxml.kdom.Node;
import org.kxml.parser.XmlParser;

/**
 * This class represents an XML document whose values are configuration settings.
 *
 * This class, along with its companion ConfigSetXMLValueTranslator class, allows
 * you to store configuration info in a flexible XML document, and access it in a
 * typed manner. For example, a Font value is internally a java.awt.Font object,
 * but appears in the XML document as "Arial,PLAIN,10".
 *
 * Keys address elements below the &lt;configset&gt; root, separated by "." and
 * optionally indexed with "[n]" to pick the n-th element of that name.
 *
 * A translation layer performs the conversions between java object and a string
 * representation in the xml document:
 *
 * 1) Custom translators are tried first, the most recently added one first. On put,
 *    a translator is used if its isTranslatableObject method accepts the object and
 *    its encodeObjectToXMLText method returns non-null. On get, the first translator
 *    whose decodeXMLTextToObject method returns non-null wins.
 *
 * 2) The default translators are tried after the custom ones. They use these templates
 *    Dimension == "WxH" -- 10x20 for example
 *    Font == "name,Style,Size"
 *       Style in (PLAIN, BOLD, BOLDITALIC, ITALIC)
 *       Size is an integer
 *       name is NOT further validated
 *    Color == "#rrggbb" -- where r,g,b are replaced with hex chrs
 *    Boolean == "true","false" (not case sensitive when decoding, written in lowercase)
 *    Number == an integer yields an Integer, a value containing "." yields a Double
 *
 * 3) If no translator handles the value, it is kept as a String: on get the text "\n"
 *    is replaced with an actual newline char, and on put newline chars are written as "\n".
 *
 * Elements that contain other elements are returned from get as a nested ConfigSet.
 */
public class ConfigSet {

  /** 
   * Our innards are stored as a KXML based DOM and Element.
   */
  private Document document;
  private Element   rootElement;

  /**
   * Custom translators, in the order they were added.
   */
  private List      translators = null;
 
  /*********************************************************************
  ** CONSTRUCTORS
  *********************************************************************/

  /**
   * Creates an empty ConfigSet
   */
  public ConfigSet() {
    super();
    document = new Document();
    // Node type 4 is the element kind in the kXML DOM, so the new "configset" element becomes the
    // document root that getRootElement returns next.
    document.addChild(4,document.createElement("","configset"));
    rootElement        = document.getRootElement();
  }

  /**
   * Create a new ConfigSet conforming to the XML passed
   *
   * @param xmlText xml String
   */
  public ConfigSet(String xmlText) {
    // The document and rootElement fields are set only by putXML, so a parse failure leaves no
    // half-built ConfigSet behind.
    putXML(xmlText);
  }

  /**
   * Wraps a nested element, so that get(key) can return a ConfigSet instance
   * for those elements that are complex types.
   *
   * @param rootElement nested element
   */
  private ConfigSet(Element rootElement) {
    super();
    this.rootElement   = rootElement;
    // A wrapped nested element has no Document, so getXML writes the element itself, giving XML
    // rooted at that element instead of at configset.
    this.document      = null;
  }

  /**
   * Container for pluggable translators that can marshal between XML text and
   * typed objects.
   *
   * @return List of translators, can be empty list, if no custom translators are mixed in
   */
  public List getTranslators() {
    // When no translator has been added, each call returns a fresh empty list, so adding to that
    // list does not register a translator; use addTranslator.
    return translators == null
      ? new ArrayList(0)
      : translators;
  }

  /**
   * Adds a custom translator. Translators added later take precedence.
   *
   * @param translator a new translator
   */  
  public void addTranslator(ConfigSetXMLValueTranslator translator) {
    if(translator == null) return;
    if(translators == null) translators = new ArrayList(5);
    // Duplicates are ignored, so re-adding a translator does not move it ahead of ones added after
    // it.
    if(!translators.contains(translator)) translators.add(translator);
  }

  /**
   * Removes a custom translator.
   *
   * @param translator translator to remove
   */
  public void removeTranslator(ConfigSetXMLValueTranslator translator) {
    if(translator == null || translators == null) return;
    translators.remove(translator);
  }

  /*********************************************************************
  ** INSTANCE PROGRAMMING INTERFACES
  *********************************************************************/
  /**
   * Given a key to an element I remove the tree from that point
   * on out.
   *
   * @param xmlPath
   */
  public void clear(String xmlPath) {
    Element e = getChildElement(xmlPath,rootElement);
    if(e == null) return;
    // The loop removes every child that is this same element object, not merely one with the same
    // name; the other indexed siblings stay in place.
    Node target = e.getParent();
    for(int i = 0; i < target.getChildCount(); i++) {
      Object c = target.getChild(i);
      if(c == e) {
        target.removeChild(i);
      }
    }
  }

  /**
   * Counts the elements that share the name of, and sit beside, the element
   * addressed by the key.
   *
   * @param xmlPathList key of an element
   * @return 0 if the element is undefined, else the number of same-named siblings including itself
   */
  public int getIndexCount(String xmlPathList) {
    Element e = getChildElement(xmlPathList, rootElement);
    if(e == null) return 0;
    String keyName = e.getName();
    // The addressed element is always below some parent, at least rootElement, so parent is never
    // null here.
    Element parent = e.getParentElement();
    int count = 0;
    for(int i = 0; i < parent.getChildCount(); i++) {
      Object c = parent.getChild(i);
      if(c instanceof Element && ((Element) c).getName().equals(keyName)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns null if the element isn't defined, and a sub ConfigSet if the element
   * is a complex type
   *
   * @param xmlPath represents the Element
   * @return null or the value Object for the element identifed by xmlPath
   */
  public Object get(String xmlPath) {
    Element e = getChildElement(xmlPath, rootElement);
    if(e == null) return null;
    try {
      // The whole text of the element is decoded; an element with only whitespace or no text gives
      // null.
      return decodeXMLTextToObject(e.getText()); 
    } catch(RuntimeException e1) {
      // a runtime exception here  means that the elem is compound
      return new ConfigSet(e);
    }
  }

  /**
   * Convenient if you are get-ing a lot of list elements with a common root, and you are
   * not passing a key that has a list index in it like "properties[99]"
   *
   * @param xmlPathCommonRoot common root to all the lists nodes
   * @param index which one to fetch
   *
   * @return null or the value Object for "xmlPath[index]"
   */
  public Object get(String xmlPathCommonRoot, int index) {
    // For example, get("item", 2) reads the key "item[2]", the third "item" element under the
    // root.
    return get(xmlPathCommonRoot + "[" + index + "]");
  }

  /**
   * @return XML representation of object
   */
  public String getXML() {
    try {
      StringWriter sw = new StringWriter();
      if (document == null) {
        rootElement.write(new XmlWriter(sw));
      } else {
        document.write(new XmlWriter(sw));
      }
      sw.close();
      return sw.toString();
    } catch (IOException e) {
      throw new PortalFrameworkRuntimeException("Error in writing XML", e);
    }
  }

  /**
   * Allows you to store value on a list value
   *
   * @param xmlPathCommonRoot root to list of Elements
   * @param index which one to store
   */
  public void put(String xmlPathCommonRoot, Object value, int index) {
    put(xmlPathCommonRoot + "[" + index + "]",value);
  }

  /**
   * Store value on xmlPath address, destroying older value if any.
   *
   * @param xmlPath key addressing element
   * @param value the object value, unboxed
   */
  public synchronized void put(String xmlPath, Object value) {
    // For an indexed key like "a[3]" that does not exist, a new unindexed "a" is added, which may
    // land at a different index than the one asked for.
    Element e = getChildElement(xmlPath, rootElement);
    if(e == null) e = createChildElement(xmlPath,rootElement);

    // remove the old value
    while(e.getChildCount() > 0) e.removeChild(0);

    if(value instanceof ConfigSet) {
      ConfigSet cs = (ConfigSet) value;
      // Clearing the document on the ConfigSet that is passed in makes its getXML write only its
      // root element, with no XML declaration, so it can be parsed into e. That ConfigSet keeps
      // this state after the call.
      cs.document   = null;
      try {
        e.parse(new XmlParser(new StringReader(cs.getXML().trim())));
      } catch(IOException e1) {
        throw new PortalFrameworkRuntimeException("XML Parse Error: " + e1.getMessage(), e1);
      }
    } else {
      // Node type 128 is text in kXML. A null value is stored as empty text, which get later reads
      // back as null.
      e.addChild(128,encodeObjectToXMLText(value));
    }
  }

  private void putXML(String xmlString) {
    document = new Document();
    try {
      document.parse(new XmlParser(new StringReader(xmlString)));
    } catch(Exception e) {
      // A parse error is fatal only when the root already read is configset; otherwise the text
      // may be a fragment with no single root, and it gets one more try below.
      if(document.getRootElement() != null && document.getRootElement().getName().equals("configset")) {
        throw new PortalFrameworkRuntimeException("Unable to parse ConfigSet XML",e);
      }
    }
    this.rootElement = document.getRootElement();

    // if the user forgot to wrap in configset, do it for 'em
    if(rootElement == null || !rootElement.getName().equals("configset")) {
      document      = new Document();
      try {
        // For example, "<a>1</a><b>2</b>" has two top-level elements, and wrapping it gives one
        // valid document rooted at configset.
        document.parse(new XmlParser(new StringReader("<configset>\n" + xmlString + "\n</configset>")));
      } catch(Exception e) {
        throw new PortalFrameworkRuntimeException("Unable to parse ConfigSet XML",e);
      }
      this.rootElement = document.getRootElement();
      if(rootElement == null || !rootElement.getName().equals("configset")) {
        throw new PortalFrameworkRuntimeException("Unable to parse ConfigSet XML: <configset> is not the root element");
      }
    }
  }

  /**
   * Translates string value into actual object.
   *
   * @param value xml text to translate
   * @return Object represented by xml text
   */
  private Object decodeXMLTextToObject(String value) {
    // An empty or blank text is read as undefined, so translators never get an empty string.
    if(value == null || value.trim().length() == 0) return null;

    // The loop runs backwards, so the translator added last is asked first.
    if(translators != null) for(int i = translators.size()-1; i >= 0; i--) {
      ConfigSetXMLValueTranslator translator = (ConfigSetXMLValueTranslator) translators.get(i);
      Object o = translator.decodeXMLTextToObject(value);
      if(o != null) return o;
    }

    for(int i = 0; i < ConfigSetDefaultTranslators.allDefaultTranslators.length; i++) {
      Object o = ConfigSetDefaultTranslators.allDefaultTranslators[i].decodeXMLTextToObject(value);
      if(o != null) return o;
    }
    // no translator returned a value, use rule "\n" -> NEWLINE char
    return StringUtil.replaceSubstring(value,"\\n","\n");
  }
  private String encodeObjectToXMLText(Object value) {
    if(value == null) return "";

    if(translators != null) for(int i = translators.size()-1; i >= 0; i--) {
      ConfigSetXMLValueTranslator translator = (ConfigSetXMLValueTranslator) translators.get(i);
      if(translator.isTranslatableObject(value)) {
        String s = translator.encodeObjectToXMLText(value);
        // A null from the translator lets later translators and the default rule try.
        if(s != null) return s;
      }
    }
    for(int i = 0; i < ConfigSetDefaultTranslators.allDefaultTranslators.length; i++) {
      if(ConfigSetDefaultTranslators.allDefaultTranslators[i].isTranslatableObject(value)) {
        String s = ConfigSetDefaultTranslators.allDefaultTranslators[i].encodeObjectToXMLText(value);
        if(s != null) return s;
      }
    }
    // no translator wanted this value, use rule NEWLINE char -> "\n"
    return StringUtil.replaceSubstring(value.toString(),"\n","\\n");
  }

  /**
   * @param xmlString
   * @return value of the key's index, or 0 if not present.
   */
  private int getKeyIndex(String xmlString) {
   // Only the first brackets count. For example, "a[2]" gives 2, and a lone "[" or "]" throws,
   // since substring then gets bad bounds.
   int si = xmlString.indexOf("[");
   int ei = xmlString.indexOf("]");
   if(si == -1 && ei == -1) return 0;
   try {
     return Integer.parseInt(xmlString.substring(si+1,ei));
   } catch(Exception e) {
     throw new PortalFrameworkRuntimeException("ConfigSetValues: Unable to determine list index for key " + xmlString);
   }
  }

  /**
   * Snips the list value off of the key
   * @param xmlString target
   * @return key excorcised of idx brackets
   */
  private String getKeyNameOnly(String xmlString) {
    int si = xmlString.indexOf("[");
    if(si == -1) return xmlString;
    return xmlString.substring(0,si);
  }

  private Element createChildElement(String xmlPath, Element rootElem) {
    int si = xmlPath.indexOf(".");
    if(si == -1) {
      // no more recursion
      Element e = getChildElement(xmlPath,rootElem);
      if(e != null) return e;
      // strip off [99]
      String keyName = getKeyNameOnly(xmlPath);
      // The element is created without an index, so a leaf key with "[n]" always appends a new
      // sibling.
      e = rootElem.createElement("",keyName);
      rootElem.addChild(4,e);
      return e;
    } else {
      String newPath = xmlPath.substring(0,si);
      Element e = getChildElement(newPath,rootElem);
      if(e == null) {
        e  = createChildElement(newPath,rootElem);
      }
      // Intermediate path parts are created with the same rule, so "a.b.c" builds any missing a
      // and a.b before c.
      return createChildElement(xmlPath.substring(si+1),e);
    }
  }

  /**
   * Located child Element scoped by key path.
   * @param xmlPath addresses Element with "." separated, optionally indexed names
   * @param rootElem base element
   * @return null if Element is undefined.
   */
  private Element getChildElement(String xmlPath, Element rootElem) {
    int si = xmlPath.indexOf(".");
    if(si == -1) {
      // no more recursion
      String keyName = getKeyNameOnly(xmlPath);
      int idxValue   = getKeyIndex(xmlPath);
      int idxTest    = 0;
      for(int i = 0; i < rootElem.getChildCount(); i++) {
        Object c = rootElem.getChild(i);
        if(c instanceof Element && ((Element) c).getName().equals(keyName)) {
          // Indexes count only same-named Element children, in document order, starting at 0. Text
          // nodes and other names are skipped.
          if(idxTest == idxValue) return (Element) c;
          idxTest++;
        }
      }
      return null;
    } else {
      String newPath = xmlPath.substring(0,si);
      Element e = getChildElement(newPath,rootElem);
      if(e == null) return null;
      return getChildElement(xmlPath.substring(si+1),e);
    }
  }

}
