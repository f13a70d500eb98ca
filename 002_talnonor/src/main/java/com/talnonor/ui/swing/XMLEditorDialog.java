package com.talnonor.ui.swing;

import com.talnonor.businessobject.util.FileUtil;
import com.talnonor.config.ConfigSet;
import com.talnonor.ui.SwingPortal;
import com.talnonor.ui.SwingPortalDialog;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * This is a generic swing dialog for editing an XML string
 * as raw text in a JTextArea.
 */
public class XMLEditorDialog extends SwingPortalDialog {

	// This is the component used for editing the code raw:
	private JTextArea textarea;
	private XMLDialogInterface xmlInterface;
	private JLabel headerLabel;
	
	private static Color BACKGROUND = Color.lightGray;
	
	/**
	 * Private: a single shared instance is handed out by displayIt.
	 */
	private XMLEditorDialog(String title) throws ClassNotFoundException {
		super(title);
		// set the size of the dialog:
		this.setSize(500,400);

		/* Editing the XML */
		textarea = new JTextArea();
		// this is a fixed-length font so you can read
		// deeply indented lines without wrapping
		textarea.setFont(new Font("Courier New", Font.PLAIN, 12));
		this.setContentPane(new JScrollPane(textarea));

		this.setContentPaneFooter(createButtonPanel());
		headerLabel = new JLabel("Edit the XML as necessary:",SwingPortal.getImageIcon("/images/iconEdit.gif"),SwingConstants.LEFT);
		headerLabel.setOpaque(true);
		headerLabel.setBackground(BACKGROUND);
		headerLabel.setFont(SwingPortal.getFont("Arial",Font.BOLD, 12));
		headerLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		this.setContentPaneHeader(headerLabel);
	}

	public JPanel createButtonPanel() {
		JButton button;
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
		JPanel buttonPanel = new JPanel(new GridLayout(1,1,5,0));
		buttonPanel.setOpaque(false);
		panel.add(buttonPanel);

		button = new JButton("Load");
		buttonPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				XMLEditorDialog.this.doLoad();
			}
		});

		button = new JButton("Save");
		buttonPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				XMLEditorDialog.this.doSave();
			}
		});

		button = new JButton("Apply");
		buttonPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				XMLEditorDialog.this.doApply();
			}
		});

		button = new JButton("Close");
		buttonPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				XMLEditorDialog.this.hide();
			}
		});

		return panel;
	}

	private static XMLEditorDialog self;
	public static final void displayIt(String xml, XMLDialogInterface xmlInterface) {
		displayIt(xml,"Edit XML",xmlInterface);
	}
	/**
	 * Reuses one dialog, replacing its callback, text and title on each call, so only the most
	 * recent caller receives Apply.
	 */
	public static final void displayIt(String xml, String title, XMLDialogInterface xmlInterface) {
		try {
			if (self == null)
				self = new XMLEditorDialog(title);
		} catch (ClassNotFoundException e) {
			throw sneakyThrow(e);
		}
		self.xmlInterface = xmlInterface;
		self.textarea.setText(xml);
		self.setTitle(title);
		self.show();
	}

	private void doApply() {
		try {
			// The XML is parsed only to check that it is valid; if parsing fails, the header shows
			// an error and the callback is skipped.
			ConfigSet config = new ConfigSet(textarea.getText());
			headerLabel.setIcon(SwingPortal.getImageIcon("/images/iconEdit.gif"));
			headerLabel.setText("Edit the XML as necessary:");
			headerLabel.setForeground(Color.black);
		} catch (Exception e) {
			headerLabel.setIcon(SwingPortal.getImageIcon("/images/iconCancel.gif"));
			headerLabel.setText("Unable to parse XML");
			headerLabel.setForeground(Color.red);
			return;
		}
		// Hands over the raw text rather than the parsed ConfigSet.
		xmlInterface.setXML(textarea.getText());
	}
	
	/*
	 * Save the contents of this text panel to a file.
	 */
	private void doSave() {
		// Request a filename, etc.
		FileDialog dialog = getFileDialog();
		dialog.setTitle("Save XML As...");
		dialog.setMode(FileDialog.SAVE);
		dialog.show();

		// If the user canceled the file dialog, we're done.
		if (dialog.getFile() == null)
			return;

		// Save the contents of the text area to the selected file.
		try {
			// getDirectory already ends with a separator, so the directory and file name are
			// simply concatenated. If write fails, the writer is left open.
			FileWriter writer = new FileWriter(dialog.getDirectory() + dialog.getFile());
			writer.write(textarea.getText());
			writer.close();
		} catch (IOException e) {
			String message = "Unable to save file to " + dialog.getDirectory() + dialog.getFile() + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(dialog.getOwner(), message, "Save XML As...", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void doLoad() {
		// Request a filename, etc.
		FileDialog dialog = getFileDialog();
		dialog.setTitle("Load XML...");
		dialog.setMode(FileDialog.LOAD);
		dialog.show();

		// If the user canceled the file dialog, we're done.
		if (dialog.getFile() == null)
			return;

		// Load the selected file into the text area and apply it.
		try {
			StringBuffer buf = FileUtil.getTextFileAsStringBuffer(dialog.getDirectory() + dialog.getFile());
			textarea.setText(buf.toString());
			// A loaded file is applied straight away, so an invalid file shows the parse error in
			// the header.
			this.doApply();
		} catch (IOException e) {
			String message = "Unable to load file from " + dialog.getDirectory() + dialog.getFile() + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(dialog.getOwner(), message, "Load XML...", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/*
	 * Get the FileDialog.
	 */
	private static FileDialog fileDialog = null;
	/**
	 * Static and created once using the owner of the first instance; the cast needs that owner to
	 * be a Frame.
	 */
	private FileDialog getFileDialog() {
		if (fileDialog == null)
			fileDialog = new FileDialog((Frame)this.getOwner());
		return fileDialog;
	}

	public void show() {
		// Clears any parse error left in the header from an earlier session before showing the
		// dialog.
		headerLabel.setIcon(SwingPortal.getImageIcon("/images/iconEdit.gif"));
		headerLabel.setText("Edit the XML as necessary:");
		headerLabel.setForeground(Color.black);
		super.show();
	}

	/*
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	public interface XMLDialogInterface {
		public void setXML(String xmlSpec);
	}
	
}
