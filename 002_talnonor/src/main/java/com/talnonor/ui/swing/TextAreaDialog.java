/*
 * Shows a block of text in a scrollable monospaced text area with a single Close button. One
 * shared dialog instance is reused across all calls to showDialog.
 */
package com.talnonor.ui.swing;

import com.talnonor.ui.SwingPortalDialog;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog box for showing text.
 */
public class TextAreaDialog extends SwingPortalDialog {

	private JTextArea textarea;
	
	private TextAreaDialog(String title) throws ClassNotFoundException {
		super(title);
		// set the size of the dialog:
		this.setSize(500,400);

		/* The text area */
		textarea = new JTextArea();
		textarea.setFont(new Font("Courier New", Font.PLAIN, 12));
		this.setContentPane(new JScrollPane(textarea));

		this.setContentPaneFooter(createButtonPanel());
	}

	public JPanel createButtonPanel() {
		JButton button;
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
		JPanel buttonPanel = new JPanel(new GridLayout(1,1,5,0));
		buttonPanel.setOpaque(false);
		panel.add(buttonPanel);

		button = new JButton("Close");
		buttonPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding rather than disposing keeps the shared instance ready for the next
				// showDialog call.
				TextAreaDialog.this.hide();
			}
		});

		return panel;
	}

	private static TextAreaDialog self;
	public static final void showDialog(String text, String title) {
		try {
			// The dialog is built lazily on the first call, so only that call's title reaches the
			// constructor. Later calls reuse the instance and only swap its text and title.
			if (self == null)
				self = new TextAreaDialog(title);
		} catch (ClassNotFoundException e) {
			// sneakyThrow always throws, so the ClassNotFoundException escapes unchecked. The
			// throw keyword here only tells the compiler that this path ends.
			throw sneakyThrow(e);
		}
		self.textarea.setText(text);
		self.setTitle(title);
		self.show();
	}

	/*
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
