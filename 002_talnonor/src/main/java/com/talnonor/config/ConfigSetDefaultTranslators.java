package com.talnonor.config;

import com.talnonor.ui.SwingPortal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Default translators that ConfigSet falls back on after any custom translators.
 */
public class ConfigSetDefaultTranslators {

  public static ConfigSetXMLValueTranslator DIMENSION = new translatorDimension();
  public static ConfigSetXMLValueTranslator FONT      = new translatorFont();
  public static ConfigSetXMLValueTranslator COLOR     = new translatorColor();
  public static ConfigSetXMLValueTranslator BOOLEAN   = new translatorBoolean();
  public static ConfigSetXMLValueTranslator NUMBER    = new translatorNumber();

  /**
   * Decoding tries these in this order, so text that fits more than one pattern goes to the first
   * match. For example, "10x20" becomes a Dimension, not a Number, and "true" is never a Number.
   */
  public static ConfigSetXMLValueTranslator[] allDefaultTranslators = {
    DIMENSION,
    FONT,
    COLOR,
    BOOLEAN,
    NUMBER
  };

  private ConfigSetDefaultTranslators() {}

  private static class translatorNumber implements ConfigSetXMLValueTranslator {

    translatorNumber() {}

    /**
     * @param targetTypeObject
     * @return true if the targetTypeObject is a Number
     */
    public boolean isTranslatableObject(Object targetTypeObject) {
      return targetTypeObject instanceof Number;
    }

    /**
     * Values containing "." are tried as a Double first, then anything is tried as an Integer
     *
     * @param value
     * @return a Double or Integer if value parses as one, else null
     */
    public Object decodeXMLTextToObject(String value) {
      // Only values with "." are tried as Double, so "1e5" is not read as a number and stays a
      // String. A value with "." that is not a valid double, such as "1.2.3", then fails Integer
      // parsing too and gives null.
      if(value.indexOf(".") != -1) {
        try {
          double d = Double.parseDouble(value);
          return new Double(d);
        } catch(NumberFormatException e) {
          // fall through
        }
      }
      try {
        // Integer overflow, as in "99999999999", throws NumberFormatException, so null is returned
        // and the text stays a String.
        int i = Integer.parseInt(value);
        return new Integer(i);
      } catch(NumberFormatException e) {
        return null;
      }
    }
    public String encodeObjectToXMLText(Object target) {
      if(target instanceof Number) {
        // Any Number is written with toString, so a Long or Float may read back as an Integer or
        // Double, or as a String if it is too large.
        return target.toString();
      }
      return null;
    }
  }
  private static class translatorBoolean implements ConfigSetXMLValueTranslator {

    translatorBoolean() {}

    public boolean isTranslatableObject(Object targetTypeObject) {
      return targetTypeObject instanceof Boolean;
    }

    public Object decodeXMLTextToObject(String value) {
      // Any case is accepted on read, but encode writes only lowercase.
      if(value.equalsIgnoreCase("true")) return java.lang.Boolean.TRUE;
      else if(value.equalsIgnoreCase("false")) return java.lang.Boolean.FALSE;
      return null;
    }
    public String encodeObjectToXMLText(Object target) {
      if(target instanceof Boolean) {
        return ((Boolean) target).booleanValue() ? "true" : "false";
      }
      return null;
    }
  }
  private static class translatorColor implements ConfigSetXMLValueTranslator { 

    translatorColor() {}

    public boolean isTranslatableObject(Object targetTypeObject) {
      return targetTypeObject instanceof Color;
    }
    /**
     * Return null or the Color instance represented by the string
     * 
     * @param value xml string in the form "#rrggbb"
     * @return null or instance of the color specified by the value
     */
    public Object decodeXMLTextToObject(String value) {
      // The "#" check and length 7 limit this to six hex digits with no alpha. A bad digit makes
      // the parse throw, which gives null.
      if(value.length() == 7 && value.substring(0,1).equals("#")) {
        try {
          int red   = Integer.parseInt(value.substring(1,3),16);
          int green = Integer.parseInt(value.substring(3,5),16);
          int blue  = Integer.parseInt(value.substring(5),16);
          // While SwingPortal is running, the color comes from it rather than from a new Color
          // instance.
          if(SwingPortal.isRunning()) {
            return SwingPortal.getColor(red, green, blue);
          }
          Color c = new Color(red,green,blue);
          return c;
        } catch(Exception e) {
          return null;
        }
      }
      return null;
    }
    /**
     * Encode a Color instance into a "#rrggbb" value
     *
     * @param targetTypeObject the color to encode
     * @return the encoded color, or null if targetTypeObject is not a Color
     */
    public String encodeObjectToXMLText(Object targetTypeObject) {
      if(targetTypeObject instanceof Color) {
        Color c = ((Color) targetTypeObject);
        // A leading "0" is added and the last two chars are kept, so each part is always two
        // digits. For example, red 10 gives "0A", and 255 gives "FF".
        String r = "0" + Integer.toHexString(c.getRed()).toUpperCase();
        String g = "0" + Integer.toHexString(c.getGreen()).toUpperCase();
        String b = "0" + Integer.toHexString(c.getBlue()).toUpperCase();
        return "#" 
         + r.substring(r.length()-2,r.length())
         + g.substring(g.length()-2,g.length())
         + b.substring(b.length()-2,b.length());
      }
      return null;
    }
  }
  private static class translatorFont implements ConfigSetXMLValueTranslator {

    translatorFont() {}

    /**
     * Translator between Font and XML Text -- style has known set of inputs, but the rest
     * is open ended
     *
     * @param targetTypeObject object to test
     * @return true if targetTypeObject is a Font
     */
    public boolean isTranslatableObject(Object targetTypeObject) {
      return targetTypeObject instanceof Font;
    }

    /**
     * Make java.awt.Font from string, returns null if data doesn't comply.
     *
     * @param value xml value representing a Font, as "name,Style,Size"
     * @return null if value doesn't represent a Font
     */
    public Object decodeXMLTextToObject(String value) {
      try {
        // must find first two occurences to read things right, and 3rd must not exist
        int i = value.indexOf(",");
        int j = value.indexOf(",",i+1);
        // Exactly two commas are needed, so a font name that contains a comma cannot be decoded
        // and is read back as a String.
        if(i == -1 || j == -1 || value.indexOf(",",j+1) != -1) {
          return null;
        }
        String fontName = value.substring(0,i);
        String style    = value.substring(i+1,j);
        String size     = value.substring(j+1);

        int istyl = 0;
        if(style.equalsIgnoreCase("BOLDITALIC")) {
          istyl = Font.BOLD|Font.ITALIC;
        } else if(style.equalsIgnoreCase("BOLD")) {
          istyl = Font.BOLD;
        } else if(style.equalsIgnoreCase("ITALIC")) {
          istyl = Font.ITALIC;
        } else if(style.equalsIgnoreCase("PLAIN")) {
          istyl = Font.PLAIN;
        } else {
          // Throwing here lands in the catch below, so an unknown style gives null, the same as a
          // bad size.
          throw new Exception();
        }
        if(SwingPortal.isRunning()) {
          return SwingPortal.getFont(fontName, istyl, Integer.parseInt(size));
        }
        Font font = new Font(fontName,istyl,Integer.parseInt(size));
        return font;
      } catch(Exception e) {
        return null;
      }
    }
    public String encodeObjectToXMLText(Object target) {
      if(target instanceof Font) {
        Font font = (Font) target;
        StringBuffer sb = new StringBuffer();
        sb.append(font.getName() + ",");
        // getName returns the logical font name, which may differ from the name the Font was
        // created with.
        if     (font.isBold() && font.isItalic()) sb.append("BOLDITALIC");
        else if(font.isBold()) sb.append("BOLD");
        else if(font.isItalic()) sb.append("ITALIC");
        else sb.append("PLAIN");
        sb.append("," + font.getSize());
        return sb.toString();
      }
      return null;
    }
  }
  private static class translatorDimension implements ConfigSetXMLValueTranslator { 

    translatorDimension() {}

    /**
     * Does given object implement a dimension?
     *
     * @param targetTypeObject object to test
     * @return true if targetTypeObject is a Dimension
     */
    public boolean isTranslatableObject(Object targetTypeObject) {
      return targetTypeObject instanceof Dimension;
    }
    /**
     * Dimension encoder/decoder
     *
     * @param value String value of the dimension, never null. pattern is #x#
     * @return Dimension object made from value, or null if bad value in arg
     */
    public Object decodeXMLTextToObject(String value) {
      // The "x" separator may be any case, so "10X20" is accepted. A negative width or height such
      // as "-1x5" also parses.
      int idx = value.toLowerCase().indexOf("x");
      if(idx > -1) {
        try {
          int w = Integer.parseInt(value.toLowerCase().substring(0,idx));
          int h = Integer.parseInt(value.toLowerCase().substring(idx + 1));
          return new Dimension(w,h);
        } catch(Exception e) {
          return null;
        }
      }
      return null;
    }
    public String encodeObjectToXMLText(Object target) {
      if(target instanceof Dimension) {
        Dimension d = (Dimension) target;
        return "" + d.width +"x" + d.height;
      }
      return null;
    }
  }
}
