/*
 * Look and feel built on the Windows look and feel, with its own label and button settings. The
 * constructor writes them through UIManager.put, so they land in the application-wide developer
 * defaults as soon as an instance is created. Those defaults take priority over any look and
 * feel's own defaults. The color constants are public for use elsewhere.
 */
package com.talnonor.ui.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

/**
 * Swing Look and Feel Settings for the 'Tomax' look and feel.  This
 * basically sets up a quick Look and Feel similar to Window's but with
 * colors that are more consistent with the Tomax colors.
 */
public class TomaxLookAndFeel extends com.sun.java.swing.plaf.windows.WindowsLookAndFeel {
	
	public static final Color COLOR_TMXBLUE       = new Color(62,120,153);
	public static final Color COLOR_TMXMEDBLUE    = new Color(206,215,230);
	public static final Color COLOR_TMXLIGHTBLUE  = new Color(231,235,242);
	public static final Color COLOR_TMXPURPLE     = new Color(189,166,209);
	public static final Color COLOR_TMXUNKNOWN    = new Color(199,214,226);
	public static final Color COLOR_TMXLIGHTTAN   = new Color(232,232,206);
	/**
	 * Holds the same RGB values as COLOR_TMXLIGHTTAN but is a separate Color instance.
	 */
	public static final Color COLOR_FOCUSBACKGROUND = new Color(232,232,206);
	public static final Color COLOR_TMXDARKTAN    = new Color(217,217,193);

	public TomaxLookAndFeel() {
		javax.swing.UIManager.put("Label.foreground",Color.black);
		javax.swing.UIManager.put("Label.font",new Font("SansSerif",Font.PLAIN,12));

		Color mainButtonColor = COLOR_TMXUNKNOWN;
		javax.swing.UIManager.put("Button.background",mainButtonColor);
		// Buttons get a raised soft bevel around an empty inset of 1 pixel top and bottom and 4
		// pixels left and right.
		Border   bevelBorder  = new SoftBevelBorder(SoftBevelBorder.RAISED);
		Border   insetBorder  = BorderFactory.createEmptyBorder(1,4,1,4);
		Border   buttonBorder = BorderFactory.createCompoundBorder(bevelBorder,insetBorder);
		javax.swing.UIManager.put("Button.border",buttonBorder);
		// The focus and pressed-state colors are a brighter shade of the button background.
		javax.swing.UIManager.put("Button.focus",mainButtonColor.brighter());
		javax.swing.UIManager.put("Button.select",mainButtonColor.brighter());
		javax.swing.UIManager.put("Button.font",new Font("Arial",Font.PLAIN,12));
		javax.swing.UIManager.put("Button.foreground",Color.darkGray);
	}

	public String getDescription() {
		return "Tomax Standard Look and Feel";
	}

	public String getID() {
		return "Tomax";
	}

	public String getName() {
		return "Tomax";
	}

	public boolean isNativeLookAndFeel() {
		return false;
	}

	/**
	 * Returning true lets UIManager.setLookAndFeel accept this look and feel on any platform,
	 * while it reports itself as non-native.
	 */
	public boolean isSupportedLookAndFeel() {
		return true;
	}

}
