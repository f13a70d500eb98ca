// Stand-in for kXML 1 (org.kxml.io.XmlWriter), which no registry serves: the kdom classes write
// their markup through it.
package org.kxml.io;

import java.io.IOException;
import java.io.Writer;

/**
 * Receives the markup of nodes written with Node.write.
 */
public class XmlWriter {

  private final Writer writer;

  public XmlWriter(Writer writer) {
    this.writer = writer;
  }

  /**
   * Writes markup as it is; callers escape text with Xml.encode.
   */
  public void write(String markup) throws IOException {
    writer.write(markup);
  }
}
