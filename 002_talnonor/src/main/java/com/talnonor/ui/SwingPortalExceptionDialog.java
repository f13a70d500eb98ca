package com.talnonor.ui;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.metadata.BOMetaDataDisplay;
import com.talnonor.businessobject.util.Profiler;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ui.swing.BusinessObjectMultilineLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Error dialog showing a throwable's message and stack trace, with optional buttons to inspect the
 * working business objects of open windows.
 */
public class SwingPortalExceptionDialog extends SwingPortalDialog {
	protected JTextArea textArea;
	protected JButton detailsButton, copyToClipboardButton;
	/**
	 * Starts true so the first toggleShowDetails call, made when the window opens, flips it to
	 * false and collapses the dialog.
	 */
	private boolean showDetails = true;
	protected JPanel detailsPanel;
	protected JPanel topPanel;
	protected JButton closeButton;
	protected JButton showMetaDataButton;
	protected BusinessObjectMultilineLabel errorMessageLabel;
	/**
	 * Shared by all instances; the expanded size, and the width used when collapsed.
	 */
	private static Dimension windowSize = new Dimension(550, 400);

	/**
	 * Create the dialog
	 * 
	 */
	public SwingPortalExceptionDialog() throws ClassNotFoundException {
		super(SwingPortal.getTitle() + " Exception");
		// Disposing on close is what fires windowClosed, and so the exception dialog listener.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(windowSize);
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(createTopPanel(), BorderLayout.NORTH);
		// The details panel fills the center, so collapsing the dialog to the top panel's height
		// hides it without removing it.
		contentPane.add(createDetailsPanel(), BorderLayout.CENTER);
		setContentPane(contentPane);

		addWindowListener(new WindowAdapter() {
			/**
			 * Called when the dialog's window is closed.
			 */
			public void windowClosed(WindowEvent e) {
				// Notify the exception dialog listener, if one is registered.
				SwingPortal.ExceptionDialogListener listener = SwingPortal.getExceptionDialogListener();
				// The listener is fetched at close time, so a listener registered after
				// construction is still notified.
				if (listener != null)
					listener.doThisOnClose(SwingPortalExceptionDialog.this);
			}

			/**
			 * Called when the dialog's window is opened.
			 */
			public void windowOpened(WindowEvent e) {
				//Initially hide details when dialog opens.
				toggleShowDetails();
				// Focus goes to Close so that pressing Enter or Space right away dismisses the
				// dialog.
				closeButton.requestFocus();
			}
		});
	}

	/**
	 * Toggle showing the details part of this dialog
	 * 
	 */
	final void toggleShowDetails() {
		// Each call flips the state, so calls must pair up; an extra call leaves the button label
		// and size in the opposite state.
		showDetails = !showDetails;
		if (showDetails) {
			setSize(windowSize);
			detailsButton.setText("Hide Details");
		} else {
			//Set the size of this dialog to be exactly the height of the top panel + 27 pixels to account for borders.
			setSize(windowSize.width, topPanel.getPreferredSize().height + 27);
			detailsButton.setText("Show Details");
		}

	}

	/**
	 * Handle a given exception or error
	 * 
	 * @param t the throwable to display information from
	 */
	public void handle(Throwable t) {
		// The trace is also printed to standard error, so it is kept even if the dialog is closed
		// without copying.
		t.printStackTrace();

		// A null or empty message leaves the label as it was, an empty string for a new dialog.
		if (t.getMessage() != null && t.getMessage().length() > 0) {
			errorMessageLabel.setText("Error Message: " + t.getMessage());
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		textArea.setText(sw.toString());
		// The dialog is shown only after the text is filled in, so it never opens empty.
		show();
	}


	/**
	 * Create the panel that is used on the top of the dialog for most of the visual presentation of this dialog
	 * 
	 */
	protected JPanel createTopPanel() {
		// Kept in a field because toggleShowDetails reads its preferred height.
		topPanel = new JPanel(new BorderLayout(10, 10));
		topPanel.setOpaque(false);
		topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JLabel iconLabel = new JLabel((Icon) UIManager.get("OptionPane.errorIcon"));
		topPanel.add(iconLabel, BorderLayout.WEST);
		topPanel.add(createMessagePanel(), BorderLayout.CENTER);
		topPanel.add(createDetailsButtonPanel(), BorderLayout.SOUTH);
		return topPanel;
	}


	/**
	 * Create the panel that displays basic error message information
	 * 
	 */
	protected JPanel createMessagePanel() {
		JPanel messagePanel = new JPanel(new BorderLayout(0, 10));
		messagePanel.setOpaque(false);
		BusinessObjectMultilineLabel generalErrorMessageLabel =
			new BusinessObjectMultilineLabel("An unexpected error has occurred in " + SwingPortal.getTitle());
		messagePanel.add(generalErrorMessageLabel, BorderLayout.NORTH);
		// Starts empty; handle fills it only when the throwable has a message.
		errorMessageLabel = new BusinessObjectMultilineLabel("");
		messagePanel.add(errorMessageLabel, BorderLayout.CENTER);
		return messagePanel;
	}

	/**
	 * Create the panel that shows details of the actual exception or error
	 * 
	 */
	protected JPanel createDetailsPanel() {
		detailsPanel = new JPanel(new BorderLayout(10, 10));
		detailsPanel.setOpaque(false);
		textArea = new JTextArea();
		textArea.setEditable(false);
		// Wrapping stays off so each stack frame remains on one line; the scroll pane provides
		// horizontal scrolling.
		textArea.setLineWrap(false);
		textArea.setTabSize(2);
		textArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		textArea.setRows(6);

		detailsPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
		return detailsPanel;
	}

	/**
	 * Create the panel that contains the buttons
	 * 
	 */
	protected JPanel createDetailsButtonPanel() {
		JPanel detailsButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		detailsButtonPanel.setOpaque(false);

		//Add Meta Data button.
		showMetaDataButton = new JButton("Object Meta Data");
		detailsButtonPanel.add(showMetaDataButton);

		// Built once while the dialog is constructed, so it lists only windows showing at that
		// moment.
		final Map possibleBOs = buildPossibleBusinessObjectMap();
		//If the profiler is not activated or there are no business objects then hide the meta data button
		if (!Profiler.isActivated() || possibleBOs.size() == 0) {
			showMetaDataButton.setVisible(false);
		}

		showMetaDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//If there is just one possible BO then show it by default
				if (possibleBOs.size() == 1) {
					List boList = new ArrayList(possibleBOs.values());
					BOMetaDataDisplay.showForObject((BusinessObject) boList.get(0));
				} else {
					List keyList = new ArrayList(possibleBOs.keySet());
					Object[] keys = keyList.toArray();
					// Keys are window titles; a cancelled choice returns null and nothing is
					// shown.
					Object ans = JOptionPane.showInputDialog(SwingPortalExceptionDialog.this, "Select a window to view:", "Show Object Meta Data", JOptionPane.PLAIN_MESSAGE, null, keys, keys[0]);
					if (ans != null) {
						BusinessObject objectToView = (BusinessObject) possibleBOs.get(ans);
						BOMetaDataDisplay.showForObject(objectToView);
					}
				}
			}
		});

		copyToClipboardButton = new JButton("Copy to Clipboard");
		detailsButtonPanel.add(copyToClipboardButton);
		copyToClipboardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textArea.setSelectionStart(0);
				// A selection end past the text length is clamped to the end of the document, so
				// all the text is selected.
				textArea.setSelectionEnd(999999);
				textArea.copy();
			}
		});
		detailsButton = new JButton("Show Details");
		detailsButtonPanel.add(detailsButton);
		detailsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleShowDetails();
			}
		});

		closeButton = new JButton("Close");
		detailsButtonPanel.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// The focus cycle skips the meta data button when it is hidden.
		showMetaDataButton.setNextFocusableComponent(copyToClipboardButton);
		copyToClipboardButton.setNextFocusableComponent(detailsButton);
		detailsButton.setNextFocusableComponent(closeButton);
		if (showMetaDataButton.isVisible()) {
			closeButton.setNextFocusableComponent(showMetaDataButton);
		} else {
			closeButton.setNextFocusableComponent(copyToClipboardButton);
		}


		return detailsButtonPanel;
	}

	/**
	 * Create a Map object with all business objects that could be associated with exception. This is used to determine what Meta Data may pertain to the problem.
	 * 
	 */
	private Map buildPossibleBusinessObjectMap() {
		Map boMap = new HashMap();
		// With no running portal there are no windows to search, so an empty map is returned and
		// the meta data button stays hidden.
		if (!SwingPortal.isRunning())
			return boMap;
		//Find the main parent Window
		Window mainParentWin;
		if (SwingPortal.getWindow() instanceof java.awt.Frame) {
			mainParentWin = SwingPortal.getWindow();
		} else {
			// If the portal window is not itself a Frame, its Frame ancestor is used; the cast
			// below requires one.
			mainParentWin = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, SwingPortal.getWindow());
		}

		//Go through the main frame and the windows it owns and collect the working Business Object of each showing one
		Window[] owned = ((Frame) mainParentWin).getOwnedWindows();
		Window[] dialogs = new Window[owned.length + 1];
		dialogs[0] = mainParentWin;
		System.arraycopy(owned, 0, dialogs, 1, owned.length);
		for (int i = 0; i < dialogs.length; i++) {
			Window dialog = dialogs[i];
			if (dialog.isShowing()) {
				String dialogName;
				//See if this is a JFrame or a JDialog
				if (dialog instanceof JFrame) {
					dialogName = ((JFrame) dialog).getTitle();
				} else if (dialog instanceof JDialog) {
					dialogName = ((JDialog) dialog).getTitle();
				} else {
					dialogName = null;
				}

				if (dialogName == null) {
					// Windows share map keys by title, so a window whose title matches an earlier
					// one replaces its entry.
					dialogName = "Unknown Window";
				}

				// The portal's main window holds its object in the current context, while dialogs
				// hold it themselves.
				if (dialog == SwingPortal.getWindow()) {
					SwingInteractionContext interactionContext = SwingPortal.getCurrentContext();
					if (interactionContext != null && interactionContext.getWorkingBusinessObject() != null) {
						boMap.put(dialogName, interactionContext.getWorkingBusinessObject());
					}
				} else if (dialog instanceof SwingInteractionContextDialog) {
					if (((SwingInteractionContextDialog) dialog).getWorkingBusinessObject() != null) {
						boMap.put(dialogName, ((SwingInteractionContextDialog) dialog).getWorkingBusinessObject());
					}
				}
			}
		}

		return boMap;
	}

	/**
	 * Manual demo: the button throws a nested exception so this dialog shows up with one meta data
	 * entry.
	 */
	public static void main(String[] args) {
		// Without activating the profiler the meta data button would be hidden.
		Profiler.activate();

		SwingInteractionContext context = new SwingInteractionContext() {
			public Container initializeContext() {
				JPanel p = new JPanel();
				JButton tst = new JButton("TEST ME");
				p.add(tst);
				tst.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						throw new PortalFrameworkRuntimeException("Sample error with another error as well!", new IllegalArgumentException("Test ME!"));
					}
				});
				return p;
			}

			public void doAfterBusinessObjectSet() {}
			public void doBeforeBusinessObjectSet() {}
		};

		Conversation c;
		JFrame win;
		c = ConversationStarter.start();
		win = SwingPortal.startAsJFrame(context, c);
		BusinessObject o = SwingPortal.getConversation().makeAdHocBusinessObject("AdHocObject");
		o.addPrivateField(new StringFieldDefinition("testField", "testValue"));
		// Setting a working object makes the window appear in the meta data map.
		context.setWorkingBusinessObject(o);
		win.setSize(300, 200);

		win.show();

	}
}
