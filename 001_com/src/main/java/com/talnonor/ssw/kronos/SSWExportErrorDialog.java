package com.talnonor.ssw.kronos;

import com.talnonor.businessobject.util.FileUtil;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ssw.kronos.xml.KronosXML;
import com.talnonor.ssw.kronos.xml.KronosXMLException;
import com.talnonor.ssw.kronos.xml.KronosXMLMissingEmployeesException;
import com.talnonor.ssw.kronos.xml.KronosXMLRequestFailedException;
import com.talnonor.ui.SwingInteractionContext;
import com.talnonor.ui.SwingPortal;
import com.talnonor.ui.SwingPortalDialog;
import com.talnonor.ui.swing.BusinessObjectMultilineLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Pop up an error dialog displaying error message, plus optional details
 * (when appropriate) from the Kronos server.
 *
 */
public class SSWExportErrorDialog extends SwingPortalDialog {

    /**
     * The text area displaying optional error details (not the entire error
     * message but the error details below that).
     */
    protected JTextArea textArea;

    /**
     * The "show details/hide details" button
     */
    protected JButton detailsButton;

    /**
     * The "copy to clipboard" button
     */
    protected JButton copyToClipboardButton;

    /**
     * The "show details" boolean. Whether or not the panel displaying
     * optional detailed information should be shown.
     */
    private boolean showDetails = true;

    /**
     * The details panel holds the text area displaying the optional details
     */
    protected JPanel detailsPanel;

    /**
     * The panel that displays the icon next to the text
     */
    protected JPanel topPanel;

    /**
     * The "Close" button
     */
    protected JButton closeButton;

    /**
     * The {@link BusinessObjectMultilineLabel} that displays the
     * header text of the error message. It is made a member variable so
     * that it can be updated with appropriate errors for each export
     * method that fails.
     */
    protected BusinessObjectMultilineLabel errorMessageLabel;

    /**
     * The window size
     */
    private static Dimension windowSize = new Dimension(550,400);

    /**
     * Constructs a new SSWExportErrorDialog.
     */
    private SSWExportErrorDialog() throws ClassNotFoundException {
        super("Kronos XML Response Error");

        // Dispose the dialog when the window is closed
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Initialize the size
        setSize(windowSize);

        // Main window panel
        JPanel contentPane = new JPanel(new BorderLayout());

        // North panel
        contentPane.add(createTopPanel(), BorderLayout.NORTH);

        // Center panel
        contentPane.add(createDetailsPanel(), BorderLayout.CENTER);

        setContentPane(contentPane);

        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // showDetails starts true, so this first toggle on open flips it to false and
                // collapses the dialog; changing the initial value of showDetails would open it
                // expanded instead.
                toggleShowDetails();
                // Focus is requested after the window opens, because before that the button is not
                // yet displayable.
                closeButton.requestFocus();
            }
        });
    }


    /**
     * Creates the panel at the top of this dialog, which contains the
     * error icon and the multi-line text describing the problem.
     */
    protected JPanel createTopPanel() {

        topPanel = new JPanel(new BorderLayout(10,10));
        // Non-opaque panels let the dialog background show through behind the icon and message.
        topPanel.setOpaque(false);
        topPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // Uses the look and feel's standard option-pane error icon, so it matches the error icons
        // in JOptionPane dialogs.
        JLabel icon = new JLabel((Icon)UIManager.get("OptionPane.errorIcon"));
        topPanel.add(icon, BorderLayout.WEST);

        topPanel.add(createMessagePanel(), BorderLayout.CENTER);
        topPanel.add(createDetailsButtonPanel(), BorderLayout.SOUTH);

        return topPanel;
    }


    /**
     * Creates the panel below the message text, which contains
     * various buttons relevant to our text.
     */
    protected JPanel createDetailsButtonPanel() {

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,0));
        buttonPanel.setOpaque(false);

        copyToClipboardButton =  new JButton("Copy to Clipboard");
        buttonPanel.add(copyToClipboardButton);
        copyToClipboardButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                textArea.setSelectionStart(0);
                // The end offset is far past any likely text length so the selection reaches the
                // last character; the copy only includes the details text, not the header or
                // message labels.
                textArea.setSelectionEnd(999999); // make sure we get the last character.
                // Copies whatever is selected to the system clipboard, even while the details
                // panel is collapsed.
                textArea.copy();
            }
        });

        detailsButton =  new JButton("Show Details");
        buttonPanel.add(detailsButton);

        detailsButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleShowDetails();
            }
        });

        closeButton =  new JButton("Close");
        buttonPanel.add(closeButton);

        closeButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closing disposes the dialog; each call to showDialog creates a new instance, so
                // nothing is reused.
                dispose();
            }
        });

        // the next focusable components
        copyToClipboardButton.setNextFocusableComponent(detailsButton);
        // Tab order cycles copy, details, close and back to copy.
        detailsButton.setNextFocusableComponent(closeButton);
        closeButton.setNextFocusableComponent(copyToClipboardButton);

        return buttonPanel;
    }

    /**
     * Builds a fresh dialog for each error and shows it; the message label and the details text
     * are both filled before show, so the first paint already has them.
     */
    public static void showDialog(KronosXMLException error) {

        try {
        //create the dialog
        SSWExportErrorDialog errorDialog = new SSWExportErrorDialog();

        //set the message of the dialog
        errorDialog.errorMessageLabel.setText(error.getMessage());

        //check to see if the error has detailed response XML that needs to be
        //displayed.  if so, set the text area, otherwise, set the stack trace
        //of the exception
        if ( (error instanceof KronosXMLRequestFailedException)
             || (error instanceof KronosXMLMissingEmployeesException) ) {
            // These two exception types carry the server's response in their string form, so that
            // text is shown instead of a stack trace.
            errorDialog.textArea.setText(error.toString());
        } else {
            // Any other KronosXMLException gets its full stack trace written into the text area.
            StringWriter sw = new StringWriter();
            error.printStackTrace(new PrintWriter(sw));
            errorDialog.textArea.setText(sw.toString());
        }

        //finally, show the dialog
        errorDialog.show();
        } catch (ClassNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }


    /**
     * Invoked to run this dialog code. 
     */
    public static void main(String[] args) {
        
        // This is a semi-automatic test to make sure the error dialog works. A pseudo-error response
        // XML file is tested to make sure we get the right kind of error back and decoded properly.
        // See the testfiles directory for files used in this manual test case. 
        SwingInteractionContext context = new SwingInteractionContext() {

            public void doAfterBusinessObjectSet() {
                
            }

            public void doBeforeBusinessObjectSet() {
                
            }

            public Container initializeContext() {
                JPanel mainPanel = new JPanel();
                JButton testMe = new JButton("TEST ME");
                mainPanel.add(testMe);
                testMe.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // mimic the input file...
                        try {
                            // Reads a sample error response from the classpath; processResponseXML
                            // is expected to throw a KronosXMLException for it, which opens the
                            // dialog.
                            StringBuffer buf = FileUtil.getTextResourceAsStringBuffer("/testfiles/errorPersonNumber.xml");                            
                            KronosXML kXML = new KronosXML();
                            kXML.processResponseXML(buf.toString());
                        }
                        catch (IOException ex) {
                            // A missing test file is turned into an unchecked framework exception,
                            // since actionPerformed cannot throw checked ones.
                            throw new PortalFrameworkRuntimeException("Unable to find test error file: " + ex.getMessage());
                        }
                        catch (KronosXMLException ex) {
                            SSWExportErrorDialog.showDialog(ex);
                        }
                    }
                });
                return mainPanel;
            }
            
        };
        // A conversation must be started before the portal frame can be created around the test
        // context.
        Conversation c = ConversationStarter.start();
        JFrame testFrame = SwingPortal.startAsJFrame(context,c);
        testFrame.setSize(300,200);
        testFrame.show();
    }
    
    /**
     * Toggle the 'show details' value
     */
    private void toggleShowDetails() {

        showDetails = !showDetails;

        if (showDetails) {
            // Expanding restores the full 550 by 400 size, which leaves room for the details panel
            // in the center.
            setSize(windowSize);
            detailsButton.setText("Hide Details");
        } else {
            // Collapsed height is the top panel's preferred height plus 27 pixels of room for the
            // window frame, so only the message and buttons stay visible while the width stays at
            // windowSize.width.
            setSize(windowSize.width, topPanel.getPreferredSize().height + 27);
            detailsButton.setText("Show Details");
        }
    }

    /**
     * Create the panel displaying the first part of the error message
     */
    protected JPanel createMessagePanel() {

        JPanel messagePanel = new JPanel(new BorderLayout(0,10));
        messagePanel.setOpaque(false);

        // header text: "The Kronos server has returned the following error condition:"
        BusinessObjectMultilineLabel label = new BusinessObjectMultilineLabel(
                "The Kronos server has returned the following error condition:");
        label.setFont(SwingPortal.getFont("Arial", Font.PLAIN, 12));
        messagePanel.add(label, BorderLayout.NORTH);

        // Starts empty and is kept as a field so showDialog can set the error text after
        // construction.
        errorMessageLabel = new BusinessObjectMultilineLabel("");
        errorMessageLabel.setFont(SwingPortal.getFont("Arial", Font.BOLD, 12));
        messagePanel.add(errorMessageLabel, BorderLayout.CENTER);

        // footer text (2 sentences):
        // "The export has been aborted. Please correct the problem and run the export again.
        // If the problem persists, contact the Help Desk for assistance."
        label = new BusinessObjectMultilineLabel(
                "The export has been aborted. Please correct the problem and run the export again.\n"
                +"If the problem persists, contact the Help Desk for assistance.");
        label.setFont(SwingPortal.getFont("Arial", Font.PLAIN, 12));
        messagePanel.add(label, BorderLayout.SOUTH);

        return messagePanel;
    }

    /**
     * Creates the center panel, which holds the text area.
     */
    protected JPanel createDetailsPanel() {

        detailsPanel = new JPanel(new BorderLayout(10,10));
        detailsPanel.setOpaque(false);

        textArea = new JTextArea();
        textArea.setEditable(false);
        // Line wrapping is off so XML and stack trace lines keep their layout; long lines scroll
        // horizontally instead.
        textArea.setLineWrap(false);
        textArea.setTabSize(4);
        textArea.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        // Six rows set the preferred height of the scrolling details area.
        textArea.setRows(6);
        JScrollPane scrollPane = new JScrollPane(textArea);
        detailsPanel.add(scrollPane, BorderLayout.CENTER);

        return detailsPanel;
    }

}
