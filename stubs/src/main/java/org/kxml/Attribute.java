// Stand-in for kXML 1 (org.kxml.Attribute), which no registry serves: only the members this project calls.
package org.kxml;

/**
 * One attribute of an element, its value already decoded.
 */
public class Attribute {

  private final String name;
  private final String value;

  public Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
