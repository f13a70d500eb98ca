// Stand-in for kXML 1 (org.kxml.Xml), which no registry serves: only the member this project calls.
package org.kxml;

/**
 * XML helpers.
 */
public class Xml {

  /**
   * Escapes the five XML special characters, so the text can go into element content or an
   * attribute value.
   *
   * @param raw plain text
   * @return the text with &amp; &lt; &gt; &quot; &apos; in place of &amp; &lt; &gt; " '
   */
  public static String encode(String raw) {
    StringBuffer sb = new StringBuffer(raw.length() + 16);
    for (int i = 0; i < raw.length(); i++) {
      char c = raw.charAt(i);
      switch (c) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }
}
