package com.talnonor.config;

/**
 * Permits custom translation logic between XML text and typed objects in a ConfigSet.
 *
 * ConfigSetDefaultTranslators holds the default translators for Dimension, Font, Color,
 * Boolean and Number values.
 */
public interface ConfigSetXMLValueTranslator {

  /**
   * Whether this translator can encode the given object.
   *
   * @param targetTypeObject object to test
   * @return true if this translator handles targetTypeObject
   */
  public boolean isTranslatableObject(Object targetTypeObject);

  /**
   * Return null or the object represented by the string
   * 
   * @param value an xml string
   * @return null or the object represented by the value
   */
  public Object decodeXMLTextToObject(String value);
  /**
   * Encode an object into its xml text
   *
   * @param targetTypeObject the object to encode
   * @return the xml text, or null if the object can't be encoded
   */
  public String encodeObjectToXMLText(Object targetTypeObject);
}
