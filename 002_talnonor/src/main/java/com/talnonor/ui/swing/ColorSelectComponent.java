/*
 * Panel that shows a color swatch beside an arrow icon. A click opens a JColorChooser dialog, and
 * a chosen color replaces the current one. Every setCurrentColor call, including the one made
 * while the panel is built, fires an ActionEvent with command ColorSelected to listeners added
 * through addActionListener and kept in the inherited listenerList. The border switches to lowered
 * on mouse press and back to raised after the dialog closes, so the whole panel behaves like a
 * button.
 */
package com.talnonor.ui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * UI Component that allows you to select a color and generates
 * ActionEvents when the color changes.  
 */
public class ColorSelectComponent extends JPanel {

	private Color currentColor;
	private JPanel colorDisplayPanel;
	
	private final static Border borderRaised = new BevelBorderSingleLine(BevelBorder.RAISED, 0);
	private final static Border borderLowered = new BevelBorderSingleLine(BevelBorder.LOWERED, 0);

	/**
	 * Create a new widget with a default color of white.
	 */
	public ColorSelectComponent() {
		this(Color.white);
	}
	
	/**
	 * Create a new widget with the specified color.
	 * @param initialColor
	 */
	public ColorSelectComponent(Color initialColor) {
		this.currentColor = initialColor;
		initPanel();
	}

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
    protected void fireActionPerformed(ActionEvent event) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ActionEvent e = null;
        // listenerList stores pairs of listener class and listener, so stepping back by two from
        // length-2 visits each pair from last to first. With two ActionListeners the array has
        // four slots, and i takes 2, then 0. A single event, built at the first match with this as
        // its source and the passed command and modifiers, is shared by every listener.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                // Lazily create the event:
                if (e == null)
                    e = new ActionEvent(this,
                                        ActionEvent.ACTION_PERFORMED,
                                        event.getActionCommand(),
										event.getModifiers());
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }

	public Color getCurrentColor() {
		return this.currentColor;
	}

	private void initPanel() {
		this.setLayout(new BorderLayout(0,0));
		this.setBorder(borderRaised);
		this.colorDisplayPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
		this.colorDisplayPanel.setOpaque(true);
		colorDisplayPanel.add(Box.createHorizontalStrut(25));
		this.colorDisplayPanel.setPreferredSize(new Dimension(35,15));
		this.add(colorDisplayPanel, BorderLayout.CENTER);
		// Must run after colorDisplayPanel exists, because setCurrentColor sets its background. No
		// listener is registered yet at this point, so the event it fires reaches nobody.
		setCurrentColor(currentColor);
		
		JLabel button = new JLabel(new ImageIcon(getClass().getResource("/images/sortColumnDescending.gif")));
		button.setBackground(Color.lightGray);
		button.setOpaque(true);
		this.add(button, BorderLayout.EAST);
		
		this.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				// Modal dialog preset to the current color. It returns null when cancelled, which
				// leaves the color unchanged.
				Color returnColor = JColorChooser.showDialog(colorDisplayPanel, "Select a color", currentColor);
				ColorSelectComponent.this.setBorder(borderRaised);
				if (returnColor != null) {
					setCurrentColor(returnColor);
				}
			}
			public void mouseEntered(MouseEvent e) {
			}
			public void mouseExited(MouseEvent e) {
			}
			public void mousePressed(MouseEvent e) {
				ColorSelectComponent.this.setBorder(borderLowered);
			}
			public void mouseReleased(MouseEvent e) {
			}
		});
		
	}
	
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

	public void setCurrentColor(Color newColor) {
		this.currentColor = newColor;
		// A null color is allowed and shown as a white swatch with a small (none) label. A real
		// color fills the swatch and removes the panel's children.
		if (newColor == null) {
			colorDisplayPanel.setBackground(Color.white);
			JLabel label = new JLabel("(none)");
			label.setFont(new Font("SansSerif", Font.PLAIN, 11));
			colorDisplayPanel.add(label);
		} else {
			colorDisplayPanel.setBackground(newColor);
			colorDisplayPanel.removeAll();
		}
		// Fires even when the new color equals the old one.
		fireActionPerformed(new ActionEvent(this, 0, "ColorSelected"));
	}
	
}
