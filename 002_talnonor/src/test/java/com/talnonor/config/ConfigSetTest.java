/*
 * Parses configset XML into typed values, reads them by dotted and indexed paths, and writes them
 * back with getXML. It also checks that XML without a configset root is wrapped, and that
 * malformed XML throws.
 */
package com.talnonor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import org.junit.Test;

public class ConfigSetTest {

  /**
   * Covers a comment, an escaped \n and an entity in text, typed values, blank text, a repeated
   * element and a CDATA section.
   */
  private static final String XML =
      "<?xml version=\"1.0\"?>\n<!-- settings -->\n<configset>\n"
    + "  <title>Line one\\nLine two &amp; more</title><count>12</count><ratio>0.5</ratio><debug>TRUE</debug>\n"
    + "  <color>#FF0080</color><size>10x20</size><font>Dialog,BOLD,12</font><blank>  </blank>\n"
    + "  <modifier><name>Lunch</name><minutes>30</minutes></modifier>\n"
    + "  <modifier><name><![CDATA[Break <short>]]></name><minutes>15</minutes></modifier>\n"
    + "</configset>";

  @Test
  public void readsNestedIndexedAndTypedValues() {
    ConfigSet cs = new ConfigSet(XML);
    // The literal backslash-n becomes a newline and &amp; becomes an ampersand.
    assertEquals("Line one\nLine two & more", cs.get("title"));
    // Text is typed by its form: digits give Integer, 0.5 Double, TRUE Boolean, #RRGGBB a Color,
    // WxH a Dimension, and name,STYLE,size a Font.
    assertEquals(Integer.valueOf(12), cs.get("count"));
    assertEquals(Double.valueOf(0.5), cs.get("ratio"));
    assertEquals(Boolean.TRUE, cs.get("debug"));
    assertEquals(new Color(255, 0, 128), cs.get("color"));
    assertEquals(new Dimension(10, 20), cs.get("size"));
    Font font = (Font) cs.get("font");
    assertEquals("Dialog", font.getName());
    assertTrue(font.isBold() && font.getSize() == 12);
    // Whitespace-only text reads as null, the same as a missing key.
    assertNull(cs.get("blank"));
    assertNull(cs.get("missing"));

    // Repeated elements are indexed from 0: a missing name counts 0, and index 2, one past the
    // end, gives null.
    assertEquals(2, cs.getIndexCount("modifier"));
    assertEquals(0, cs.getIndexCount("missing"));
    ConfigSet second = (ConfigSet) cs.get("modifier", 1);
    assertEquals("Break <short>", second.get("name"));
    // [1] picks the second modifier inside a path; a path without an index reads the first.
    assertEquals(Integer.valueOf(15), cs.get("modifier[1].minutes"));
    assertEquals("Lunch", cs.get("modifier.name"));
    assertNull(cs.get("modifier", 2));
  }

  @Test
  public void putsValuesAndWritesThemBack() {
    ConfigSet cs = new ConfigSet();
    // A second put on the same path replaces the first, so only one a.b is written back.
    cs.put("a.b", Integer.valueOf(5));
    cs.put("a.b", Integer.valueOf(6));
    cs.put("color", new Color(10, 11, 12));
    cs.put("text", "x < y\nz");
    cs.put("gone", Boolean.TRUE);
    cs.clear("gone");
    // A nested ConfigSet is written as child elements under its key.
    cs.put("modifier", new ConfigSet("<configset><name>Lunch</name></configset>"));

    String xml = cs.getXML();
    assertTrue(xml, xml.indexOf("<modifier><name>Lunch</name></modifier>") != -1);
    // Colors are written as upper-case hex, so 10, 11, 12 gives #0A0B0C.
    assertTrue(xml, xml.indexOf("<color>#0A0B0C</color>") != -1);
    ConfigSet back = new ConfigSet(xml);
    assertEquals(Integer.valueOf(6), back.get("a.b"));
    assertEquals(1, back.getIndexCount("a.b"));
    assertEquals(new Color(10, 11, 12), back.get("color"));
    // Text holding < and a newline survives the round trip.
    assertEquals("x < y\nz", back.get("text"));
    assertEquals("Lunch", back.get("modifier.name"));
    assertNull(back.get("gone"));
  }

  @Test
  public void wrapsXmlWithoutConfigsetRoot() {
    // Several top-level elements with no configset root are read as if wrapped in one.
    ConfigSet fragment = new ConfigSet("<a>1</a><b>true</b>");
    assertEquals(Integer.valueOf(1), fragment.get("a"));
    assertEquals(Boolean.TRUE, fragment.get("b"));
    // A single root other than configset becomes a nested key, so layout.x reads 2.
    assertEquals(Integer.valueOf(2), new ConfigSet("<layout><x>2</x></layout>").get("layout.x"));
    try {
      // Mismatched tags throw PortalFrameworkRuntimeException.
      new ConfigSet("<configset><a>1</b></configset>");
      fail("malformed configset parsed");
    } catch (PortalFrameworkRuntimeException expected) {
    }
  }
}
