/*
 * Builds a panel of controls for picking a font family, size and style, a text color and,
 * optionally, a horizontal alignment, and reports each change as an ActionEvent. Every control's
 * own listener calls fireActionPerformed with ACTION_FONT, ACTION_COLOR or ACTION_ALIGN, and that
 * method passes the command on to listeners registered through addActionListener. Callers read the
 * chosen values with getCurrentFont, getCurrentColor and getCurrentAlignment. They push new values
 * in with setFontPanelValues, which silences these events while it updates the controls.
 */
package com.talnonor.ui.swing.table;

import com.talnonor.ui.swing.ColorSelectComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * BOTableDesignEditorFontPanel displays controls for changing font, color and alignment
 * values.
 */
public class BOTableDesignEditorFontPanel extends JPanel
{
   /**
    * Passes the -999 marker so no alignment controls are built and alignmentRadios stays null, a
    * case setFontPanelValues checks for.
    */
   BOTableDesignEditorFontPanel(Font initialFont, Color initialColor)
   {
      this(initialFont, initialColor, -999);
   }

   /**
    * Lays out two GridBag sections inside a BorderLayout. The center grid has a label row above
    * the name list, the size list and the style radios. The south grid has the color picker in
    * column 0 and, when alignment is wanted, a spacer in column 1 and the radios in columns 2 to
    * 4. An initialAlignment that is not LEFT, CENTER, RIGHT or -999 leaves all three alignment
    * radios unselected.
    */
   BOTableDesignEditorFontPanel(Font initialFont, Color initialColor, int initialAlignment)
   {
      setOpaque(false);

      setLayout(new BorderLayout(0, 2)); // an initialAlignment of -999 means no alignment controls

      JPanel fontInfo = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(0, 2, 0, 2);
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.gridy = 0;
      gbc.gridx = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      add(fontInfo, BorderLayout.CENTER);
      JLabel label = new JLabel("Font:");
      label.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      fontInfo.add(label, gbc);
      gbc.gridx++;
      label = new JLabel("Size:");
      label.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      fontInfo.add(label, gbc);
      gbc.gridx++;
      label = new JLabel("Style:");
      label.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      fontInfo.add(label, gbc);

      gbc.gridx = 0;
      gbc.gridy++;
      // Family names come from the shared static fontArray, so list indexes line up with those
      // returned by findFontIndexInArray.
      fontNameList = new JList(fontArray);
      fontNameList.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      fontNameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      fontNameList.setVisibleRowCount(6);

      // Widen the lists a little
      fontNameList.setPreferredSize(new Dimension(
          fontNameList.getPreferredSize().width + 5,
          fontNameList.getPreferredSize().height));
      fontInfo.add(new JScrollPane(fontNameList), gbc);
      // The selection is made before the listener is attached, so building the panel fires no
      // ACTION_FONT event. A family not found in fontArray gives index -1, which leaves no family
      // selected.
      fontNameList.setSelectedIndex(findFontIndexInArray(initialFont.getFamily()));
      fontNameList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            fireActionPerformed(new ActionEvent(BOTableDesignEditorFontPanel.this, 0, ACTION_FONT));
         }
      });

      gbc.gridx++;
      // Sizes are held as strings so the list compares them by text; getCurrentFont parses the
      // chosen one back to an int.
      String[] size = new String[]{"8", "9", "10", "11", "12", "14", "16", "18", "24", "36"};
      fontSizeList = new JList(size);
      fontSizeList.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      fontSizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      fontSizeList.setVisibleRowCount(6);
      // Widen the lists a little
      fontSizeList.setPreferredSize(new Dimension(
          fontSizeList.getPreferredSize().width + 5,
          fontSizeList.getPreferredSize().height));
      fontInfo.add(new JScrollPane(fontSizeList), gbc);
      // Only the sizes in the list can be selected, so a font of size 13 leaves no size selected
      // and getCurrentFont then falls back to the size that was set.
      fontSizeList.setSelectedValue(new StringBuffer("").append(initialFont.getSize()).toString(), true);
      // Stored even when the size is listed; getCurrentFont reads it only when the size list has
      // no selection.
      unlistedFontSize = initialFont.getSize();
      fontSizeList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            fireActionPerformed(new ActionEvent(BOTableDesignEditorFontPanel.this, 0, ACTION_FONT));
         }
      });

      gbc.gridx++;
      // The style radios report ACTION_FONT as well, since style is part of the resulting Font.
      fontInfo.add(makeFontStyleRadioPanel(initialFont.getStyle()), gbc);

      JPanel southPanel = new JPanel(new GridBagLayout());
      gbc = new GridBagConstraints();
      gbc.insets = new Insets(0, 2, 0, 2);
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.gridy = 0;
      gbc.gridx = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      add(southPanel, BorderLayout.SOUTH);
      label = new JLabel("Text Color:");
      label.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      southPanel.add(label, gbc);
      gbc.gridy++;
      colorSelect = new ColorSelectComponent(initialColor);
      southPanel.add(colorSelect, gbc);
      colorSelect.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            fireActionPerformed(new ActionEvent(BOTableDesignEditorFontPanel.this, 0, ACTION_COLOR));
         }
      });

      // The -999 marker skips this whole block, so such panels have no alignment ButtonGroup.
      if (initialAlignment != -999)
      {
         gbc.gridy = 0;
         gbc.gridx = 1;
         southPanel.add(Box.createHorizontalStrut(20), gbc);
         ActionListener listener = new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               fireActionPerformed(new ActionEvent(BOTableDesignEditorFontPanel.this, 0, ACTION_ALIGN));
            }
         };
         // The label spans columns 2 to 4 so that it sits above the three radios placed on the
         // next row.
         gbc.gridx = 2;
         gbc.gridwidth = 3;
         label = new JLabel("Alignment:");
         label.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
         southPanel.add(label, gbc);
         gbc.gridy++;
         gbc.gridwidth = 1;
         // The action commands set below are the keys that getCurrentAlignment and
         // setFontPanelValues match against.
         alignmentRadios = new ButtonGroup();
         JRadioButton radio = new JRadioButton("Left", (initialAlignment == SwingConstants.LEFT));
         radio.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
         radio.setActionCommand("alignLeft");
         radio.addActionListener(listener);
         southPanel.add(radio, gbc);
         alignmentRadios.add(radio);
         gbc.gridx++;
         radio = new JRadioButton("Center", (initialAlignment == SwingConstants.CENTER));
         radio.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
         radio.setActionCommand("alignCenter");
         radio.addActionListener(listener);
         southPanel.add(radio, gbc);
         alignmentRadios.add(radio);
         gbc.gridx++;
         radio = new JRadioButton("Right", (initialAlignment == SwingConstants.RIGHT));
         radio.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
         radio.setActionCommand("alignRight");
         radio.addActionListener(listener);
         southPanel.add(radio, gbc);
         alignmentRadios.add(radio);
      }
   }

   /**
    * Adds an <code>ActionListener</code>.
    * <p>
    * The listener will receive an action event whenever
    * the font, color or alignment settings are changed.
    *
    * @param l  the listener to add
    */
   public void addActionListener(ActionListener l)
   {
      // Registers under the cached ActionListener Class object; fireActionPerformed and
      // removeActionListener use the same object as the key, so a listener is found only through
      // it.
      listenerList.add(actionListenerClass == null
          ? (actionListenerClass = findClass("java.awt.event.ActionListener"))
          : actionListenerClass, l);
   }

   /**
    * Fetch index of particular font in the single-column JList. Return -1 if not found.
    *
    * @param fontName the font to search for
    * @return the index, -1 if not found
    */
   private int findFontIndexInArray(String fontName)
   {
      // Case-insensitive linear search where the first match wins, e.g. a family "serif" matches
      // an entry "Serif".
      for (int i = 0; i < fontArray.length; i++)
      {
         if (fontName.equalsIgnoreCase(fontArray[i]))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Notify all registered listeners that we have received
    * an action command.  This assumes the listeners are interested in
    * events of this type.
    *
    * @param event  the event to pass along to the listener
    */
   private void fireActionPerformed(ActionEvent event)
   {
      // Set by setFontPanelValues so that its own programmatic selections are not reported to
      // listeners as user changes.
      if (ignoreActionEvents)
      {
         return;
      }
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      ActionEvent e = null;
      // The listener list stores class/listener pairs in one flat array, with even slots holding
      // the class key and odd slots the listener. Starting at length - 2 and stepping by 2 visits
      // each pair once.
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
         if (listeners[i] == (actionListenerClass ==
                null
                ? (actionListenerClass = findClass("java.awt.event.ActionListener")) : actionListenerClass))
         {
            // One event is built lazily and shared by all matching listeners. It keeps the
            // incoming command and modifiers but takes ACTION_PERFORMED as its id, in place of the
            // 0 passed by the internal listeners.
            if (e == null)
            {
               e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, event.getActionCommand(), event.getModifiers());
            }
            ((ActionListener) listeners[i + 1]).actionPerformed(e);
         }
      }
   }

   /**
    * Maps the selected alignment radio's command back to a SwingConstants value. "alignLeft", like
    * any other command, falls through to LEFT. It relies on the alignment ButtonGroup built when
    * the constructor gets an alignment other than -999.
    */
   int getCurrentAlignment()
   {
      ButtonModel model = alignmentRadios.getSelection();
      if (model.getActionCommand().equals("alignCenter"))
      {
         return SwingConstants.CENTER;
      }
      else
      {
         if (model.getActionCommand().equals("alignRight"))
         {
            return SwingConstants.RIGHT;
         }
      }
      return SwingConstants.LEFT;
   }

   Color getCurrentColor()
   {
      return colorSelect.getCurrentColor();
   }

   Font getCurrentFont()
   {
      // The style is rebuilt from the selected radio's command, and "stylePlain" falls through to
      // PLAIN. BOLD + ITALIC is 1 + 2 = 3, the same value as BOLD | ITALIC.
      ButtonModel model = fontStyles.getSelection();
      int newStyle = Font.PLAIN;
      if (model.getActionCommand().equals("styleBold"))
      {
         newStyle = Font.BOLD;
      }
      else if (model.getActionCommand().equals("styleItalic"))
      {
         newStyle = Font.ITALIC;
      }
      else if (model.getActionCommand().equals("styleBoldItalic"))
      {
         newStyle = Font.BOLD + Font.ITALIC;
      }

      // A selected entry such as "14" is parsed to 14. With nothing selected, the stored
      // unlistedFontSize is used, e.g. 13.
      String sizeValue = (String) fontSizeList.getSelectedValue();
      int newSize = sizeValue == null ? unlistedFontSize : Integer.parseInt(sizeValue);

      return new Font((String) fontNameList.getSelectedValue(), newStyle, newSize);
   }

   private JPanel makeFontStyleRadioPanel(int initialStyle)
   {
      // Four rows, one per radio, in the order Plain, Bold, Italic, Bold/Italic.
      JPanel panel = new JPanel(new GridLayout(4, 1, 0, 0));
      panel.setOpaque(false);
      fontStyles = new ButtonGroup();
      ActionListener listener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            fireActionPerformed(new ActionEvent(BOTableDesignEditorFontPanel.this, 0, ACTION_FONT));
         }
      };
      // A radio starts selected only when initialStyle equals its exact style value, so at most
      // one of the four matches.
      JRadioButton style = new JRadioButton("Plain", (initialStyle == Font.PLAIN));
      style.addActionListener(listener);
      style.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      style.setActionCommand("stylePlain");
      fontStyles.add(style);
      panel.add(style);
      style = new JRadioButton("Bold", (initialStyle == Font.BOLD));
      style.addActionListener(listener);
      style.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      style.setActionCommand("styleBold");
      fontStyles.add(style);
      panel.add(style);
      style = new JRadioButton("Italic", (initialStyle == Font.ITALIC));
      style.addActionListener(listener);
      style.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      style.setActionCommand("styleItalic");
      fontStyles.add(style);
      panel.add(style);
      style = new JRadioButton("Bold/Italic", (initialStyle == (Font.BOLD + Font.ITALIC)));
      style.addActionListener(listener);
      style.setFont(BOTableDesignEditorDialog.DEFAULT_FONT);
      style.setActionCommand("styleBoldItalic");
      fontStyles.add(style);
      panel.add(style);
      return panel;
   }

   /**
    * Removes an <code>ActionListener</code>.
    *
    * @param l  the listener to remove
    */
   public void removeActionListener(ActionListener l)
   {
      // Must use the same Class key as addActionListener for the listener to be found and removed.
      listenerList.remove(
          actionListenerClass == null
          ? (actionListenerClass = findClass("java.awt.event.ActionListener"))
          : actionListenerClass, l);
   }

   /**
    * Pushes new values into every control without notifying listeners. ignoreActionEvents is
    * raised for the whole update and lowered at the end.
    */
   void setFontPanelValues(Font font, Color color, int alignment)
   {
      ignoreActionEvents = true;
      // Select the appropriate font name in the font list
      fontNameList.setSelectedIndex(findFontIndexInArray(font.getFamily()));
      // Select the appropriate font size in the size list
      fontSizeList.setSelectedValue(new StringBuffer("").append(font.getSize()).toString(), true);
      unlistedFontSize = font.getSize();
      // Determine the appropriate font style value, and then
      // select the corresponding button in the ButtonGroup
      String fontStyle;
      // The Font's bold and italic flags are mapped to the same commands that
      // makeFontStyleRadioPanel assigned, and the matching radio is then found by its command.
      if (font.isBold() && font.isItalic())
      {
         fontStyle = "styleBoldItalic";
      }
      else if (font.isBold())
      {
         fontStyle = "styleBold";
      }
      else if (font.isItalic())
      {
         fontStyle = "styleItalic";
      }
      else
      {
         fontStyle = "stylePlain";
      }
      Enumeration styles = fontStyles.getElements();
      AbstractButton button;
      while (styles.hasMoreElements())
      {
         button = (AbstractButton) styles.nextElement();
         if (button.getActionCommand().equals(fontStyle))
         {
            // Selecting through a grouped button lets the ButtonGroup clear the style that was
            // selected before.
            button.setSelected(true);
            break;
         }
      }

      // Any action event this sets off in the color component reaches fireActionPerformed while
      // ignoreActionEvents is still set, and is dropped there.
      colorSelect.setCurrentColor(color);

      if (alignmentRadios != null)
      {// not all panels have an alignment button-group
         String alignmentType;
         // CENTER and RIGHT map to their own commands; any other value, LEFT included, selects the
         // Left radio.
         if (alignment == SwingConstants.CENTER)
         {
            alignmentType = "alignCenter";
         }
         else
         {
            if (alignment == SwingConstants.RIGHT)
            {
               alignmentType = "alignRight";
            }
            else
            {
               alignmentType = "alignLeft";
            }
         }
         Enumeration alignments = alignmentRadios.getElements();
         while (alignments.hasMoreElements())
         {
            button = (AbstractButton) alignments.nextElement();
            if (button.getActionCommand().equals(alignmentType))
            {
               button.setSelected(true);
               break;
            }
         }
      }
      ignoreActionEvents = false;
   }

   static final String ACTION_FONT = "actionFont";
   static final String ACTION_COLOR = "actionColor";
   static final String ACTION_ALIGN = "actionAlign";
   /**
    * Read once when the class loads and shared by every panel; its order defines the name list's
    * indexes.
    */
   private static final String[] fontArray = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
   private JList<String> fontNameList;
   private ButtonGroup fontStyles;
   private ButtonGroup alignmentRadios;
   private boolean ignoreActionEvents = false;
   private JList<String> fontSizeList;
   /**
    * Size to report when the size list has no selection, taken from the last font given to the
    * constructor or to setFontPanelValues.
    */
   private int unlistedFontSize;
   private ColorSelectComponent colorSelect;

   /**
    * Lazily filled cache of the ActionListener Class, used as the key in the listener list.
    */
   static Class actionListenerClass;


   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked-exception
    * handling.
    */
   static Class findClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
