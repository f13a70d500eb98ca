// Stand-in for the JDK's Windows look and feel (com.sun.java.swing.plaf.windows.WindowsLookAndFeel),
// which the Linux JDK does not have: a plain Metal look and feel under that name, supported on
// every platform, so TomaxLookAndFeel (its subclass) and SwingPortal run unchanged.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

  public String getName() {
    return "Windows";
  }

  public String getID() {
    return "Windows";
  }

  /**
   * Always true here, unlike the JDK's Windows look and feel, which is supported only on Windows.
   */
  public boolean isSupportedLookAndFeel() {
    return true;
  }
}
