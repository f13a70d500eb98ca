package com.talnonor.ui.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Holds one component with its constraints and places it inside the bounds given by the layout.
 */
public class BOPanelLayoutCell {
		private final Component component;
		private final BOPanelLayoutConstraints constraints;
		private Rectangle currentBounds;
		
		public BOPanelLayoutCell(Component component, BOPanelLayoutConstraints constraints) {
			this.component = component;
			this.constraints = constraints;
		}

		public Component getComponent() {
			return component;
		}
		
		public BOPanelLayoutConstraints getConstraints() {
			return constraints;
		}

		/**
		 * Returns the preferred size of this cell. The fixed component dimension
		 * (or else the Component's preferred size) plus padding is used, unless
		 * a cell height or width is specified, which then replaces that value.
		 */
		public Dimension getPreferredSize() {
			int h = 0;
			int w = 0;
			// A fixed component dimension takes priority over the component's own preferred size;
			// a spacer cell with neither starts at 0 by 0.
			if( constraints.compDim != null ) {
				h = constraints.compDim.height;
				w = constraints.compDim.width;
			} else if( component != null ) {
				h = component.getPreferredSize().height;
				w = component.getPreferredSize().width;
			}
			// Add the padding
			h += 2 * constraints.padding;
			w += 2 * constraints.padding;
			// An unparseable cell height becomes 0 rather than falling back to the measured
			// height, so a bad string collapses the row.
			if (constraints.cellheight != null && constraints.cellheight.length() > 0) {
				int cellHeight = 0;
				try {
					cellHeight = Integer.parseInt(constraints.cellheight);
				} catch(Exception e) {
					cellHeight = 0;
				}
				h = cellHeight;
			}
			if (constraints.cellwidth != null && constraints.cellwidth.length() > 0) {
				int cellWidth = 0;
				try {
					cellWidth = Integer.parseInt(constraints.cellwidth);
				} catch(Exception e) {
					cellWidth = 0;
				}
				w = cellWidth;
			}
			Dimension d = new Dimension(w, h);
			return d;
		}

		/**
		 * Returns the bounds for this cell.
		 * @return The current bounds.
		 */
		public Rectangle getCurrentBounds() {
			return currentBounds;
		}

		/**
		 * Sets the bounds for this cell (if a component is associated), as
		 * modified by the properties of the cell (such as anchor point).
		 * @param r The current bounds
		 */
		public void setCurrentBounds(Rectangle r) {
			// The bounds are kept even for a spacer cell with no component, so they can still be
			// read back.
			currentBounds = r;
			// Check to make sure that we aren't a spacer only
			if (component == null) {
				return;
			}
			
			// Padding is applied on every side, so a 100 by 40 cell with padding 5 leaves a 90 by
			// 30 area starting at (x+5, y+5).
			int width = r.width - 2 * constraints.padding;
			int height = r.height - 2 * constraints.padding;
			int x = r.x + constraints.padding;
			int y = r.y + constraints.padding;

			// Translate for anchor
			int compX = x;
			int compY = y;
			int compW = width;
			int compH = height;
			// Determine the new component width/height if needed
			if(constraints.compDim != null) {
				if(constraints.compDim.width < width) {
					compW = constraints.compDim.width;
				}
				if(constraints.compDim.height < height) {
					compH = constraints.compDim.height;
				}
				// Translate now based on the anchor; other values keep the top-left corner
				switch (constraints.anchor){
							case 1: // north
								// Integer halves are taken separately, so a 91 wide area with a 40
								// wide component shifts by 45 - 20 = 25.
								compX += width/2 - compW/2;
								break;
							case 5: // south
								compX += width/2 - compW/2;
								compY += height - compH;
								break;
							case 3: // east
								compX += width - compW;
								compY += height/2 - compH/2;
								break;
							case 2: // northeast
								compX += width - compW;
								break;
							case 4: // southeast
								compX += width - compW;
								compY += height - compH;
								break;
							case 0: // center
								compX += width/2 - compW/2;
								compY += height/2 - compH/2;
								break;
							case 7: // west
								compY += height/2 - compH/2;
								break;
							case 6: // southwest
								compY += height - compH;
								break;
							}
			}
			component.setBounds(compX, compY, compW, compH);
		}
}
