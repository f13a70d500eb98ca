package com.talnonor.ui.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.BevelBorder;

/**
 * A bevel border drawn with a single line: highlight on top and left, shadow on bottom and right
 * when RAISED, the other way round when LOWERED. The padding is added inside the line on every
 * side.
 */
public class BevelBorderSingleLine extends BevelBorder {

	/**
	 * Space kept inside the one-pixel line; 0 gives a bare line.
	 */
	private final int padding;

	public BevelBorderSingleLine(int bevelType) {
		this(bevelType, 0);
	}

	public BevelBorderSingleLine(int bevelType, int padding) {
		super(bevelType);
		this.padding = padding;
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		// One pixel for the line plus the padding on every side, e.g. padding 2 gives insets of 3.
		// The passed Insets is filled in and returned.
		insets.top = insets.left = insets.bottom = insets.right = 1 + padding;
		return insets;
	}

	protected void paintRaisedBevel(Component c, Graphics g, int x, int y, int width, int height) {
		paintLine(g, x, y, width, height, getHighlightOuterColor(c), getShadowOuterColor(c));
	}

	protected void paintLoweredBevel(Component c, Graphics g, int x, int y, int width, int height) {
		paintLine(g, x, y, width, height, getShadowOuterColor(c), getHighlightOuterColor(c));
	}

	/**
	 * Draws the outermost pixel ring, e.g. width 10 from x 0 ends at x 9. The top-right and
	 * bottom-left corners are drawn twice, and the bottomRight color wins there.
	 */
	private void paintLine(Graphics g, int x, int y, int width, int height,
			java.awt.Color topLeft, java.awt.Color bottomRight) {
		java.awt.Color oldColor = g.getColor();
		g.setColor(topLeft);
		g.drawLine(x, y, x + width - 1, y);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(bottomRight);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		// Restores the caller's color so later painting is unaffected.
		g.setColor(oldColor);
	}
}
