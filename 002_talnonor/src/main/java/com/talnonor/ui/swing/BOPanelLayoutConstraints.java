/*
 * Holds one cell's layout settings read by BOPanelLayoutCell: string width and height that, when
 * non-empty, replace the computed size, an anchor code, padding on each side and an optional fixed
 * component size.
 */
package com.talnonor.ui.swing;

import java.awt.Dimension;

public class BOPanelLayoutConstraints implements Cloneable {
		public String cellwidth;
		public String cellheight;
		public int anchor;
		public Dimension compDim;
		public int padding;
		public int rowNum;
		public int colNum;

		public Object clone() {
			try {
				BOPanelLayoutConstraints c = (BOPanelLayoutConstraints)super.clone();
				// Set the component dimension to null if it isn't
				// set
				if (compDim == null) {
					c.compDim = null;
				} else {
					// Copied so that resizing the clone's component dimension leaves the original
					// untouched.
					c.compDim = (Dimension)compDim.clone();
				}
				return c;
			}catch( CloneNotSupportedException e ) { 
				throw new InternalError();
			}
		}

		public BOPanelLayoutConstraints set(int row, int col, 
		String rowheight, String cellwidth, int padding) {
			// Anchor 0 is centered by BOPanelLayoutCell, and a null dimension means the
			// component's preferred size is used.
			return set(row,col,rowheight,cellwidth,padding,0,null);
		}
		
		public BOPanelLayoutConstraints set(int row, int col, 
		String rowheight, String cellwidth, int padding, int anchor, Dimension compDim) {
			this.rowNum = row;
			this.colNum = col;
			this.cellheight = rowheight;
			this.cellwidth = cellwidth;
			this.padding = padding;
			this.anchor = anchor;
			this.compDim = compDim;

			return this;
		}
	}
