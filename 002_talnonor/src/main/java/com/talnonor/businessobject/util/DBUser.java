/*
 * Provides a reversible character-shifting text transform and a small Swing window that applies
 * it. encrypt(mode, word) with mode "E" swaps adjacent characters and then shifts each one by an
 * amount chosen by its position. Mode "d3cR" undoes the shift and then swaps the characters back,
 * and the one-argument encrypt and decrypt choose those modes. main reads an optional -html flag
 * into useHTMLEncoding, installs TomaxLookAndFeel and opens EncryptionDialog. The dialog's Encrypt
 * button transforms the input field, shows the result and copies it to the system clipboard.
 */
package com.talnonor.businessobject.util;

import com.talnonor.conversation.ConversationStarter;
import com.talnonor.ui.SwingInteractionContext;
import com.talnonor.ui.SwingPortal;
import com.talnonor.ui.swing.BOPanel;
import com.talnonor.ui.swing.BusinessObjectJTextField;
import com.talnonor.ui.swing.TomaxLookAndFeel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.kxml.Xml;

  public class DBUser {
    public static String encrypt(String text) {
      return encrypt("E", text);
    }

    public static String decrypt(String text) {
      return encrypt("d3cR", text);
    }

    /**
     * Any mode other than "E" or "d3cR" returns an empty string. Both directions keep the length
     * of word.
     */
    public static String encrypt(String mode, String word) {

      StringBuffer tempWord = new StringBuffer(30);
      StringBuffer codeWord = new StringBuffer(30);

      char letter = '\0';
      int length = 0;

      if ("E".equals(mode)) {
        length = word.length();

        // Swaps each pair of characters, so "abcde" becomes "badce". A trailing odd character
        // stays last.
        for (int i = 0; i < length; i++) {
          if (i % 2 != 0) {
            tempWord.append(word.charAt(i));
            tempWord.append(word.charAt(i - 1));
          } else if (i % 2 == 0 && i == length - 1) {
            tempWord.append(word.charAt(i));
          }
        }

        for (int i = 0; i < word.length(); i++) {
          // Perfect-square positions add 45, other odd indexes add 34, and the remaining even
          // indexes add 47. When the sum would reach 127, the code subtracts instead (49, 60 and
          // 47). Example: 'A' (65) at position 1 becomes 110, 'n'.
          if (Math.sqrt(i+1)%1 == 0) { //position (1-based) is a perfect square
            if (tempWord.charAt(i) + 45 < 127) {
              letter = (char)(tempWord.charAt(i) + 45);
            } else {
              letter = (char)(tempWord.charAt(i) - 49);
            }
          } else if (i % 2 != 0) { //odd
            if (tempWord.charAt(i) + 34 < 127) {
              letter = (char)(tempWord.charAt(i) + 34);
            } else {
              letter = (char)(tempWord.charAt(i) - 60);
            }
          } else { //even
            if (tempWord.charAt(i) + 47 < 127) {
              letter = (char)(tempWord.charAt(i) + 47);
            } else {
              letter = (char)(tempWord.charAt(i) - 47);
            }
          }

          codeWord.append(letter);
        }
      } else if ("d3cR".equals(mode)) {
        length = word.length();

        for (int i = 0; i < length; i++) {
          // Inverse shifts: a character below 78 (or 80) came from the subtracting branch. So 126
          // - (77 - c) equals c + 49, 126 - (66 - c) equals c + 60, and 126 - (79 - c) equals c +
          // 47. Otherwise the added amount is subtracted, so 'n' (110) at position 1 returns to
          // 65, 'A'.
          if (Math.sqrt(i+1)%1 == 0) {
            if ((int)word.charAt(i) < 78) {
              letter = (char)(126 - (77 - (int)word.charAt(i)));
            } else {
              letter = (char)(word.charAt(i) - 45);
            }
          } else if (i % 2 != 0) {
            if ((int)word.charAt(i) < 78) {
              letter = (char)(126 - (66 - (int)word.charAt(i)));
            } else {
              letter = (char)(word.charAt(i) - 34);
            }
          } else {
            if ((int)word.charAt(i) < 80) {
              letter = (char)(126 - (79 - (int)word.charAt(i)));
            } else {
              letter = (char)(word.charAt(i) - 47);
            }
          }

          tempWord.append(letter);
        }

        // Applies the same pair swap as encryption, after unshifting, which restores the original
        // character order.
        for (int i = 0; i < length; i++) {
          if (i % 2 != 0) {
            codeWord.append(tempWord.charAt(i));
            codeWord.append(tempWord.charAt(i - 1));
          } else if (i % 2 == 0 && i == length - 1) {
            codeWord.append(tempWord.charAt(i));
          }
        }
      }

      return codeWord.toString();
    }

    /**
     * Set by main when the first argument is -html. The dialog then passes its output through
     * Xml.encode before showing it.
     */
    static boolean useHTMLEncoding = false;

    static class EncryptionDialog extends SwingInteractionContext {
      /**
       * BOPanel.setLayoutXML parses these rows. The fieldinput names "text" and "encryptedText"
       * and the button labels "Encrypt" and "Exit" are the names initializeContext looks up with
       * getComponentNamed, so both must change together.
       */
      private static String XML_LAYOUT = "<transparent>true</transparent>\n" +
        "<row>\n" +
        "\t<cell>\n" +
        "\t\t<width>*</width>\n" +
        "\t\t<font>SansSerif,BOLD,16</font>\n" +
        "\t\t<label>Encrypt Text</label>\n" +
        "\t\t<alignment>center</alignment>\n" +
        "\t</cell>\n" +
        "\t<height>35</height>\n" +
        "</row>\n" +
        "<row>\n" +
        "\t<cell>\n" +
        "\t\t<component>blank</component>\n" +
        "\t</cell>\n" +
        "\t<height>10</height>\n" +
        "</row>\n" +
        "<row>\n" +
        "\t<cell>\n" +
        "\t\t<width>10%</width>\n" +
        "\t\t<component>blank</component>\n" +
        "\t</cell>\n" +
        "\t<cell>\n" +
        "\t\t<font>SansSerif,BOLD,12</font>\n" +
        "\t\t<label>Text</label>\n" +
        "\t\t<width>38%</width>\n" +
        "\t\t<alignment>left</alignment>\n" +
        "\t</cell>\n" +
        "\t<cell>\n" +
        "\t\t<width>4%</width>\n" +
        "\t\t<component>blank</component>\n" +
        "\t</cell>\n" +
        "\t<cell>\n" +
        "\t\t<width>38%</width>\n" +
        "\t\t<font>SansSerif,PLAIN,12</font>\n" +
        "\t\t<fieldinput>text</fieldinput>\n" +
        "\t\t<alignment>left</alignment>\n" +
        "\t</cell>\n" +
        "\t<height>22</height>\n" +
        "</row>\n" +
        "<row>\n" +
        "\t<cell>\n" +
        "\t\t<component>blank</component>\n" +
        "\t</cell>\n" +
        "\t<height>10</height>\n" +
        "</row>\n" +
        "<row>\n" +
        "\t<cell>\n" +
        "\t\t<width>10%</width>\n" +
        "\t\t<component>blank</component>\n" +
        "\t</cell>\n" +
        "\t<cell>\n" +
        "\t\t<width>28%</width>\n" +
        "\t\t<height>25</height>\n" +
        "\t\t<font>SansSerif,BOLD,12</font>\n" +
        "\t\t<button>Encrypt</button>\n" +
        "\t\t<alignment>left</alignment>\n" +
        "\t</cell>\n" +
        "\t<cell>\n" +
        "\t\t<width>14%</width>\n" +
        "\t\t<component>blank</component>\n" +
        "\t</cell>\n" +
        "\t<cell>\n" +
        "\t\t<width>38%</width>\n" +
        "\t\t<height>25</height>\n" +
        "\t\t<font>SansSerif,PLAIN,12</font>\n" +
        "\t\t<fieldinput>encryptedText</fieldinput>\n" +
        "\t\t<alignment>left</alignment>\n" +
        "\t</cell>\n" +
        "\t<height>25</height>\n" +
        "</row>\n" +
        "<row>\n" +
        "\t<cell>\n" +
        "\t\t<component>blank</component>\n" +
        "\t</cell>\n" +
        "\t<height>10</height>\n" +
        "</row>\n" +
        "<row>\n" +
        "\t<cell>\n" +
        "\t\t<compsize>60x25</compsize>\n" +
        "\t\t<width>*</width>\n" +
        "\t\t<font>SansSerif,BOLD,12</font>\n" +
        "\t\t<button>Exit</button>\n" +
        "\t\t<alignment>center</alignment>\n" +
        "\t</cell>\n" +
        "\t<height>35</height>\n" +
        "</row>\n";

      JFrame portalFrame;

      BusinessObjectJTextField fldText,fldEncryptedText;

      public EncryptionDialog() {
        // Opens this context in a JFrame with a newly started conversation and makes it current
        // before the frame is sized.
        portalFrame = SwingPortal.startAsJFrame(this, ConversationStarter.start());
        SwingPortal.showAsCurrentContext(this);

        portalFrame.setSize(360, 190);
        portalFrame.setResizable(false);
        portalFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Shift binds looser than subtraction, so this is (screen - frame) / 2. A screen 1280 wide
        // with a 360-wide frame gives x = 460. y is centred the same way, then raised 75 pixels.
        portalFrame.setLocation(
          d.width - portalFrame.getSize().width >> 1,
          (d.height - portalFrame.getSize().height >> 1) - 75
        );

        // Pressing Escape on the frame ends the whole JVM.
        portalFrame.addKeyListener(new KeyAdapter() {
          public void keyReleased(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
              portalFrame.setVisible(false);
              System.exit(0);
            }
          }
        });

        portalFrame.setVisible(true);
      }

      public void doAfterBusinessObjectSet() {}
      public void doBeforeBusinessObjectSet() {}

      public Container initializeContext() {
        setTitle("Encrypt Text");

        BOPanel mainPanel = createBOPanelForMainContainer();
        mainPanel.setOpaque(false);
        mainPanel.setLayoutXML(XML_LAYOUT);
        fldText = (BusinessObjectJTextField)mainPanel.getComponentNamed("text");
        fldEncryptedText = (BusinessObjectJTextField)mainPanel.getComponentNamed("encryptedText");
        fldEncryptedText.setEditable(false);

        ((JButton)mainPanel.getComponentNamed("Encrypt")).addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            fldText.select(-1, -1);
            // The field text is what gets copied to the clipboard, so with -html the clipboard
            // receives the Xml.encode form.
            if (useHTMLEncoding) fldEncryptedText.setText(Xml.encode(encrypt(fldText.getText())));
            else fldEncryptedText.setText(encrypt(fldText.getText()));
            StringSelection ss = new StringSelection(fldEncryptedText.getText());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
          }
        });

        ((JButton)mainPanel.getComponentNamed("Exit")).addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            // Exit disposes the frame instead of calling System.exit, as the Escape handler does.
            portalFrame.dispose();
          }
        });

        return mainPanel;
      }
    }

    public static void main(String[] args) {
      try {
        // With no arguments, args[0] throws. The exception is swallowed and the flag stays false.
        // The comparison ignores case.
        if ("-html".equalsIgnoreCase(args[0])) useHTMLEncoding = true;
      } catch (Exception ex){}

      // If the look and feel cannot be set, the failure is ignored and the default stays in place.
      try { UIManager.setLookAndFeel(new TomaxLookAndFeel()); } catch (Exception ex) {}
      new EncryptionDialog();
    }
  }
