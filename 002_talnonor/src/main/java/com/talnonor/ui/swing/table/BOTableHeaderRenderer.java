/*
 * Renders every header cell of a BOTable with this one reused panel: the title in the center and,
 * for sorted columns, an arrow icon on the east side. Each render call clears the panel and
 * rebuilds it from the column's settings, falling back to the table's config set entries and then
 * to look and feel defaults. Titles that contain newlines become a one-column grid with one label
 * per line. The two shared borders tell resizable and fixed columns apart by whether lines are
 * drawn on the right edge.
 */
package com.talnonor.ui.swing.table;

import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * BOTableHeaderRenderer renders a column header in an BOTable.
 * The renderer is given either the adjustableBorder or the fixedBorder,
 * depending on whether the column is resizable.
 * If the header has multiple lines, a Panel is added to the renderer
 * having the appropriate number of lines.  Otherwise, a single JLabel is
 * added to the renderer.
 */
public class BOTableHeaderRenderer extends JPanel
    implements TableCellRenderer
{
   BOTableHeaderRenderer()
   {
      try
      {
         // Icons are loaded from the classpath. A failure on either one is rethrown as
         // PortalFrameworkRuntimeException, so the renderer cannot be built without them.
         imageSortAscend = new ImageIcon(getClass().getResource("/images/sortColumnAscending.gif"));
         imageSortDescend = new ImageIcon(getClass().getResource("/images/sortColumnDescending.gif"));
      }
      catch (Exception e)
      {
         throw new PortalFrameworkRuntimeException("Unable to load required images for BOTable", e);
      }

      setLayout(new BorderLayout(1, 0));
      LookAndFeel.installColors(this, "TableHeader.background", "TableHeader.foreground");

      labelPanel = new JPanel();
      labelPanel.setBorder(null);
      labelPanel.setOpaque(false);
      add(labelPanel, BorderLayout.CENTER);

      sortImage = new JLabel();
      sortImage.setOpaque(false);
      sortImage.setBorder(null);
      add(sortImage, BorderLayout.EAST);
   }

   public Component getTableCellRendererComponent(JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus,
                                                  int row, int column)
   {
      // The casts assume a BOTable whose column model holds BOTableColumn objects.
      BOTable boTable = (BOTable) table;
      BOTableColumn boColumn = (BOTableColumn) boTable.getColumnModel().getColumn(column);
      // The same panel is returned for every header cell, so the title and sort icon left from the
      // previous cell must be cleared first.
      removeAll();

      // The column setting wins over the table config entry; if neither gives a Color the look and
      // feel header background is used.
      if (boColumn.getTitleBackground() != null)
      {
         setBackground(boColumn.getTitleBackground());
      }
      else
      {
         Object color = boTable.getConfigSet().get("titleBackground");
         // A config value that is not a Color is ignored, the same as a missing one.
         if (color != null && color instanceof Color)
         {
            setBackground((Color) color);
         }
         else
         {
            setBackground(UIManager.getColor("TableHeader.background"));
         }
      }
      add(makeLabelComponent(boTable, boColumn), BorderLayout.CENTER);

      // 0 means unsorted, 1 ascending, anything else descending
      if (boColumn.getCurrentSortMethod() != 0)
      {
         if (boColumn.getCurrentSortMethod() == 1)
         {
            sortImage.setIcon(imageSortAscend);
         }
         else
         {
            sortImage.setIcon(imageSortDescend);
         }
         // The icon is put back only for sorted columns; otherwise removeAll has left the east
         // side empty.
         add(sortImage, BorderLayout.EAST);
      }

      // Resizable columns get a distinct border
      if (boColumn.getResizable())
      {
         setBorder(adjustableBorder);
      }
      else
      {
         setBorder(fixedBorder);
      }
      return this;
   }

   private JComponent makeLabelComponent(BOTable boTable, BOTableColumn boColumn)
   {
      // The cast means header values must be Strings.
      String labelText = (String) boColumn.getHeaderValue();
      int alignment = boColumn.getTitleAlignment();

      // Font lookup order: the column's title font, then a Font stored under "titleFont" in the
      // table config, then the table's own font.
      Font font = boColumn.getTitleFont();
      if (font == null)
      {
         Object tableTitleFont = boTable.getConfigSet().get("titleFont");
         if (tableTitleFont != null && tableTitleFont instanceof Font)
         {
            font = (Font) tableTitleFont;
         }
         else
         {
            font = boTable.getFont();
         }
      }

      // Unlike the font, there is no table-level fallback here. If neither the column nor the
      // config gives a Color, the look and feel header foreground installed on the label stays.
      Color foreground = boColumn.getTitleForeground();
      if (foreground == null)
      {
         Object color = boTable.getConfigSet().get("titleForeground");
         if (color != null && color instanceof Color)
         {
            foreground = (Color) color;
         }
      }

      if (labelText.indexOf("\n") == -1)
      {
         // Simple text with no breaks
         JLabel label = new JLabel(labelText, alignment);
         // Look and feel values are installed first so that the explicit font and foreground set
         // below override them.
         LookAndFeel.installColorsAndFont(label, "TableHeader.background",
                                          "TableHeader.foreground", "TableHeader.font");
         // Transparent so the header background chosen above shows through.
         label.setOpaque(false);
         if (font != null)
         {
            label.setFont(font);
         }
         if (foreground != null)
         {
            label.setForeground(foreground);
         }
         return label;
      }

      // StringTokenizer skips empty tokens, so "Unit\n\nPrice" gives a two-row grid, as
      // "Total\nAmount" does.
      StringTokenizer tokener = new StringTokenizer(labelText, "\n");
      JPanel panel = new JPanel(new GridLayout(tokener.countTokens(), 1, 0, 0));
      panel.setOpaque(false);
      JLabel label;
      while (tokener.hasMoreTokens())
      {
         label = new JLabel(tokener.nextToken(), alignment);
         LookAndFeel.installColorsAndFont(label, "TableHeader.background",
                                          "TableHeader.foreground", "TableHeader.font");
         label.setOpaque(false);
         if (font != null)
         {
            label.setFont(font);
         }
         if (foreground != null)
         {
            label.setForeground(foreground);
         }
         panel.add(label);
      }
      return panel;
   }


   private final ImageIcon imageSortAscend;
   /**
    * Read each time insets are requested, so a change affects both borders and all headers.
    */
   private static int borderLeftRightPadding = 3;
   private final ImageIcon imageSortDescend;
   private JPanel labelPanel;
   private JLabel sortImage;

   public static final Border adjustableBorder = new Border()
   { // Right side is different to distinguish adjustable columns
      public Insets getBorderInsets(Component c)
      {
         // The right inset is 2 pixels wider, 3 left and 5 right by default, to make room for the
         // double line painted on that edge.
         return new Insets(1, borderLeftRightPadding, 1, 2 + borderLeftRightPadding);
      }

      public boolean isBorderOpaque()
      {
         return true;
      }

      // Draws with the origin shifted to the border's corner, then restores both origin and color
      // so the Graphics is returned as it came in.
      public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
      {
         Color oldColor = g.getColor();
         g.translate(x, y);
         g.setColor(Color.white);
         g.drawLine(w - 1, 0, w - 1, h - 1); // Right side is different ...
         g.drawLine(0, 0, w - 1, 0);
         g.setColor(Color.gray);
         g.drawLine(0, h - 1, w - 2, h - 1); // ... ends just before light line shows
         g.drawLine(w - 2, 1, w - 2, h - 2); // ... dark line inset one pixel
         g.translate(-x, -y);
         g.setColor(oldColor);
      }
   };

   public static final Border fixedBorder = new Border()
   { // No right side lines (marks column as not adjustable)
      public Insets getBorderInsets(Component c)
      {
         // Equal padding on both sides, 3 and 3 by default, since no right edge line is drawn.
         return new Insets(1, borderLeftRightPadding, 1, borderLeftRightPadding);
      }

      public boolean isBorderOpaque()
      {
         return true;
      }

      public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
      {
         Color oldColor = g.getColor();
         g.translate(x, y);
         g.setColor(Color.white);
         g.drawLine(0, 0, w - 1, 0); // full line across top
         g.setColor(Color.gray);
         g.drawLine(0, h - 1, w - 1, h - 1); // full line across bottom
         g.translate(-x, -y);
         g.setColor(oldColor);
      }
   };
}
