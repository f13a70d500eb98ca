/*
 * Lays out a container's components as rows of cells described by BOPanelLayoutConstraints.
 * addLayoutComponent stores each component in a cell under a zero-padded "row/column" key in a
 * sorted map, and in a component-to-cell map used for lookup and removal. layoutContainer first
 * fixes every row height, then works out each row's cell widths and records each cell's bounds
 * left to right, top to bottom inside the insets. The preferred size is cached and dropped
 * whenever a cell is added or removed or the layout is invalidated.
 */
package com.talnonor.ui.swing;

import com.talnonor.businessobject.util.CollectionUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Layout class for BOPanel class.  Holds an internal TreeMap of 
 * cells keyed by row and column and arranges them in rows.
 * @see BOPanel
 */
public class BOPanelLayout implements LayoutManager2 {
/**
 * Maps each added component to its cell so constraints and current bounds can be found without
 * rebuilding the key.
 */
private Map componentMap = new HashMap();
private Dimension preferredSize;
/**
 * Keys such as "007/012" (row 7, column 12) sort as strings, which matches numeric row-then-column
 * order while both numbers fit in three digits.
 */
private Map layoutMap = new TreeMap();
/**
 * @see java.awt.LayoutManager2#addLayoutComponent(java.awt.Component, java.lang.Object)
 */
public void addLayoutComponent(Component comp, Object obj) {
	if (!(obj instanceof BOPanelLayoutConstraints)) { 
		throw new IllegalArgumentException("BOPanelLayout requires that "
				+ "constraints be of type BOPanelLayoutConstraints");
	}
	// Cloned so that later changes to the caller's constraints object do not alter this stored
	// cell.
	BOPanelLayoutConstraints bolc = (BOPanelLayoutConstraints)
			((BOPanelLayoutConstraints)obj).clone();
	String rowkey = "000".concat(String.valueOf(bolc.rowNum));
	String colkey = "000".concat(String.valueOf(bolc.colNum));
	String key = rowkey.substring(rowkey.length()-3).concat("/")
		.concat(colkey.substring(colkey.length()-3));
	BOPanelLayoutCell bolcell = new BOPanelLayoutCell(comp, bolc);
	// A second component at the same row and column replaces the earlier cell in this map.
	layoutMap.put(key, bolcell);
	componentMap.put(comp, bolcell);
	preferredSize = null; // Invalidate the preferred size if anything changes
}
/**
 * Not supported; components must be added with constraints.
 * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
 */
public void addLayoutComponent(String name, Component comp) {
	throw new IllegalArgumentException("BOPanelLayout requires that "
			+ "components be added with a BOPanelLayoutConstraints objects "
			+ "specified");
}
/**
 * Starts from each cell's preferred width, replaces it for "%" widths (e.g. "25%" of a 400-pixel
 * inner width gives 100) and marks "*" widths for an equal share of what is left; other width
 * strings keep the preferred width.
 */
private int[] determineCellWidths(List cells, Container parent) {
	int[] widths = new int[cells.size()];
	int maxWidth = parent.getSize().width - (parent.getInsets().left + parent.getInsets().right);
	int remainderCount = 0;
	for (int k = 0; k < cells.size(); k++) {
		BOPanelLayoutCell cell = (BOPanelLayoutCell) cells.get(k);
		// Get the best size
		Dimension size = cell.getPreferredSize();
		widths[k] = size.width;
		String confConstraint = cell.getConstraints().cellwidth;
		if (confConstraint != null) { 
			try {
				if (confConstraint.lastIndexOf("%") > -1) { 
					widths[k] = (new Double((new Double(maxWidth)).doubleValue() *
							(Double.parseDouble(confConstraint.substring(0, confConstraint.length() - 1)) * .01))).intValue();
				}
				else if (confConstraint.lastIndexOf("*") > -1) { 
					// Integer.MIN_VALUE marks a "*" cell until the leftover space is known; the
					// negative clamp below skips it.
					widths[k] = Integer.MIN_VALUE;
					remainderCount++;
				}
			}
			catch (NumberFormatException nfe) {} 
		}
		if (widths[k] < 0 && widths[k] != Integer.MIN_VALUE) {
			widths[k] = 0;
		}
	}
	if (remainderCount > 0) { 
		int remainder = maxWidth;
		for (int k = 0; k < widths.length; k++) {
			if (widths[k] > 0) {
				remainder -= widths[k];
			}
		}
		// Example: inner width 400, fixed widths 100 and 50 and two "*" cells give (400 - 150) / 2
		// = 125 each.
		remainder /= remainderCount;
		for (int k = 0; k < widths.length; k++) {
			if (widths[k] == Integer.MIN_VALUE) {
				widths[k] = remainder;
			}
		}
	}
	int newTotal = CollectionUtilities.getIntArrayTotal(widths);
	// When the total is wider than the space, one pixel is taken from each cell in turn;
	// zero-width cells are skipped but still use up a step. Widths 200 and 150 in 300 pixels lose
	// 25 each, giving 175 and 125.
	if (newTotal > maxWidth && widths.length > 0) { 
		int diff = newTotal - maxWidth;
		for (int k = 0, index = 0; k < diff; k++) { 
			if (widths[index] > 0) {
				widths[index]--;
			}
			index++;
			if (index == widths.length) { 
				index = 0;
			}
		}
		return widths;
	}
	return widths;
}
/**
 * Uses only preferred sizes: each row is as tall as its tallest cell, the width is the widest
 * row's sum, and the insets are added to both.
 */
private void determinePreferredSize(Container parent) {
	int[] rowHeights = new int[getRowCount()];
	int finalHeight = 0;
	int finalWidth = 0;
	for (int i = 0; i < getRowCount(); i++) { 
		List cells = getCellsForRow(i);
		int tempWidth = 0;
		for (int k = 0; k < cells.size(); k++) { 
			BOPanelLayoutCell cell = (BOPanelLayoutCell) cells.get(k);
			// Get the best size
			Dimension size = cell.getPreferredSize();
			if (size.height > rowHeights[i]) { 
				rowHeights[i] = size.height;
			}
			tempWidth += size.width;
		}
		if (tempWidth > finalWidth) { 
			finalWidth = tempWidth;
		}
	}
	// Now get the final height and width
	finalHeight = CollectionUtilities.getIntArrayTotal(rowHeights) + parent.getInsets().top + parent.getInsets().bottom;
	finalWidth = finalWidth + parent.getInsets().left + parent.getInsets().right;
	preferredSize = new Dimension(finalWidth, finalHeight);
}
/**
 * The height rule comes only from the row's first cell: empty means the tallest preferred height,
 * "%" a share of the inner height, "*" an equal share of the leftover, anything else a pixel
 * count.
 */
private int[] determineRowHeights(Container parent) {
	int[] rowHeights = new int[getRowCount()];
	int maxHeight = parent.getSize().height - (parent.getInsets().top + parent.getInsets().bottom);
	int remainderCount = 0;
	for (int i = 0; i < rowHeights.length; i++) { 
		List cells = getCellsForRow(i);
		// Rows between used row numbers have no cells and take no height.
		if (cells.size() == 0) {
			rowHeights[i] = 0;
			continue;
		}
		BOPanelLayoutCell cell = (BOPanelLayoutCell) cells.get(0);
		String confConstraint = cell.getConstraints().cellheight;
		try {
			if (confConstraint == null || confConstraint.length() == 0) {
				// Find the biggest Cell and use it
				BOPanelLayoutCell temp = cell;
				int height = cell.getPreferredSize().height;
				for (int k = 1; k < cells.size(); k++) { 
					int tempHeight = ((BOPanelLayoutCell) cells.get(k)).getPreferredSize().height;
					if (tempHeight > height) { 
						temp = (BOPanelLayoutCell) cells.get(k);
						height = tempHeight;
					}
				}
				rowHeights[i] = temp.getPreferredSize().height;
			}
			else if (confConstraint.lastIndexOf("%") > -1) { 
				rowHeights[i] = (new Double((new Double(maxHeight)).doubleValue() *
						(Double.parseDouble(confConstraint.substring(0, confConstraint.length() - 1)) * .01))).intValue();
			}
			else if (confConstraint.lastIndexOf("*") > -1) { 
				rowHeights[i] = Integer.MIN_VALUE;
				remainderCount++;
			}
			else {
				rowHeights[i] = Integer.parseInt(confConstraint);
			}
		}
		catch (NumberFormatException nfe) {
			// A height string that does not parse gives the row zero height.
			rowHeights[i] = 0;
		} 
		if (rowHeights[i] < 0 && rowHeights[i] != Integer.MIN_VALUE) {
			rowHeights[i] = 0;
		}
	}
	if (remainderCount > 0) {  
		int remainder = maxHeight;
		for (int k = 0; k < rowHeights.length; k++) {
			if (rowHeights[k] > 0) {
				remainder -= rowHeights[k];
			}
		}
		remainder /= remainderCount;
		for (int k = 0; k < rowHeights.length; k++) {
			if (rowHeights[k] == Integer.MIN_VALUE) {
				rowHeights[k] = remainder;
			}
		}
	}
	int newTotal = CollectionUtilities.getIntArrayTotal(rowHeights);
	if (newTotal > maxHeight && rowHeights.length > 0) { 
		int diff = newTotal - maxHeight;
		for (int k = 0, index = 0; k < diff; k++) { 
			if (rowHeights[index] > 0) {
				rowHeights[index]--;
			}
			index++;
			if (index == rowHeights.length) { 
				index = 0;
			}
		}
		return rowHeights;
	}
	return rowHeights;
}
/**
 * Returns an empty rectangle for a component that was never added or has not yet been laid out, so
 * callers can always draw from the result.
 */
Rectangle getCellRectangleForComponent(Component comp, Container parent) {
	BOPanelLayoutCell cell = (BOPanelLayoutCell) componentMap.get(comp);
	if (cell == null || cell.getCurrentBounds() == null) { 
		return new Rectangle(0,0,0,0);
	}
	return cell.getCurrentBounds();
}
/**
 * Cells come back in column order, but gaps in column numbers are not kept: columns 0 and 2 become
 * positions 0 and 1.
 */
private List getCellsForRow(int rowNum) {
	String rowkey = "000".concat(String.valueOf(rowNum));
	rowkey = rowkey.substring(rowkey.length() - 3);
	List keysWeWant = new ArrayList(10); 
	Iterator iter = layoutMap.keySet().iterator();
	while(iter.hasNext()) { 
		String key = (String) iter.next();
		if (key.startsWith(rowkey + "/")) { 
			keysWeWant.add(key);
		}
	}
	ArrayList returnList = new ArrayList(keysWeWant.size());
	iter = keysWeWant.iterator();
	while(iter.hasNext()) { 
		String key = (String) iter.next();
		returnList.add(layoutMap.get(key));
	}
	return returnList;
}
BOPanelLayoutConstraints getConstraintsForComponent(Component comp) {
	BOPanelLayoutCell cell = (BOPanelLayoutCell) componentMap.get(comp);
	if (cell == null) { 
		return null;
	}
	return cell.getConstraints();
}
/**
 * @see java.awt.LayoutManager2#getLayoutAlignmentX(java.awt.Container)
 */
public float getLayoutAlignmentX(Container target) {
	return Component.CENTER_ALIGNMENT;
}
/**
 * @see java.awt.LayoutManager2#getLayoutAlignmentY(java.awt.Container)
 */
public float getLayoutAlignmentY(Container target) {
	return Component.CENTER_ALIGNMENT;
}
/**
 * The last key in the sorted map has the highest row number, so the count is that row plus one,
 * empty rows included.
 */
private int getRowCount() {
	if (layoutMap.size() == 0) { 
		return 0;
	}
	
	ArrayList list = new ArrayList(layoutMap.keySet());
	String lastKey = (String) list.get(list.size()-1);
	return Integer.parseInt(lastKey.substring(0,3))+1;
}
/**
 * @see java.awt.LayoutManager2#invalidateLayout(java.awt.Container)
 */
public void invalidateLayout(Container target) {
	preferredSize = null;
}
/**
 * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
 */
public void layoutContainer(Container parent) {
	// Row heights are computed once for the whole container before any row's widths, since a "*"
	// row depends on all other rows.
	int[] rowHeights = determineRowHeights(parent);
	int cumulativeHeight = parent.getInsets().top;
	for (int i = 0; i < getRowCount(); i++) { 
	// For each row, get the cells for the row
		List cells = getCellsForRow(i);
		int[] cellWidths = determineCellWidths(cells, parent);
		int currentXPosition = parent.getInsets().left;
		for (int k = 0; k < cells.size(); k++) { 
		// For each cell, get it to resize to the correct location
			BOPanelLayoutCell cell = (BOPanelLayoutCell) cells.get(k);
			// A cell with no width gets no new bounds and does not move the next cell to the
			// right.
			if (cellWidths[k] > 0) { 
				cell.setCurrentBounds(new Rectangle(currentXPosition,
						cumulativeHeight, cellWidths[k], rowHeights[i]));
				currentXPosition += cellWidths[k];
			}
		}
		cumulativeHeight += rowHeights[i];
	}
}

/**
 * @see java.awt.LayoutManager2#maximumLayoutSize(java.awt.Container)
 */
public Dimension maximumLayoutSize(Container target) {
	return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
}
/**
 * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
 */
public Dimension minimumLayoutSize(Container target) {
	// The minimum is only the insets, so the container may be shrunk until cells get zero size.
	Dimension dim = new Dimension(0, 0);
	Insets gap = target.getInsets();
	dim.width = gap.left + gap.right;
	dim.height = gap.top + gap.bottom;
	return dim;
}
/**
 * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
 */
public Dimension preferredLayoutSize(Container target) {
	// Recomputed only after addLayoutComponent, removeLayoutComponent or invalidateLayout has
	// cleared the cache.
	if (preferredSize == null) { 
		determinePreferredSize(target);
	}
	return preferredSize;
}
/**
 * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
 */
public void removeLayoutComponent(Component comp) {
	BOPanelLayoutConstraints c = getConstraintsForComponent(comp);
	if (c == null) { 
		return;
	}
	// Rebuilds the same key addLayoutComponent used, from the stored constraints' row and column.
	String rowkey = "000".concat(String.valueOf(c.rowNum));
	String colkey = "000".concat(String.valueOf(c.colNum));
	String key = rowkey.substring(rowkey.length()-3).concat("/")
		.concat(colkey.substring(colkey.length()-3));
	layoutMap.remove(key);
	componentMap.remove(comp);
	preferredSize = null; // Invalidate the preferred size if anything changes
}
}
