/*
 * Prompts for a username and password and turns them into a connected Conversation, giving the
 * user up to three tries. The dialog is hidden by pressing Enter in either field, pressing Enter
 * on the Login button, or clicking Login. After each hide, createConversation reads the fields and
 * calls ConversationStarter.start. A rejected login puts a red message in the header before the
 * next try. initializeMe builds the header, the two-row field grid and the button row once, from
 * the constructor, then sizes the dialog from its content and centres it on screen.
 */
package com.talnonor.ui;

import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.conversation.InvalidUserOrPasswordException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * <p>
 * A simple dialog to prompt the user for their username and password. If a login error occurs, an
 * error message will be displayed.
 * </p>
 */
public class SwingPortalLoginDialog extends SwingPortalDialog implements SwingPortal.ConversationCreator {

  /**
   * Package-private, unlike the other fields; the window listener focuses it and selects its text
   * on every activation.
   */
  JTextField txtUsername;
  private JPasswordField txtPassword;
  private JLabel warnLabel;

  public SwingPortalLoginDialog() throws ClassNotFoundException {
    super("Authentication Required");
    initializeMe();
  }

  public Conversation createConversation(Conversation existingConversation) {
    int count = 0;
    Conversation conv = null;
    // Counts attempts, not failures: after the third pass without a connected conversation the
    // loop ends and null is returned.
    while (count < 3) {
      show();
      count++;

      // The finally block restores the default cursor even if start throws something other than
      // InvalidUserOrPasswordException, which is not caught here and leaves the method.
      SwingPortal.setWindowCursor(Cursor.WAIT_CURSOR);
      try {
        // The username is upper-cased before it is sent, so "smith" and "SMITH" log in alike; the
        // password is passed unchanged.
        conv = ConversationStarter.start(getUsername().toUpperCase(), getPassword());
      } catch (InvalidUserOrPasswordException userExc) {
        // The text stays set when the dialog is shown again, telling the user why they are being
        // asked again.
        warnLabel.setText("Invalid Username or Password");
        conv = null;
      } finally {
        SwingPortal.setWindowCursor(Cursor.DEFAULT_CURSOR);
      }

      // A conversation that comes back but is not connected counts as a failed attempt without
      // setting the warning.
      if (conv != null && conv.isConnected()) {
        break;
      }
    }

    // Repeats the check because the loop can also end by running out of attempts rather than by
    // the break.
    return (conv != null && conv.isConnected()) ? conv : null;
  }

  public String getPassword() {
    // Builds a new String from the field's char array on each call.
    return new String(txtPassword.getPassword());
  }

  public String getUsername() {
    return txtUsername.getText();
  }


  private void initializeMe() {
    JPanel contentPane = new JPanel(new BorderLayout(0, 10));
    contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    setContentPane(contentPane);

    //Create the Header Panel
    JPanel headerPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    headerPane.add(new JLabel(SwingPortal.getImageIcon("/images/PortalFrameworkLogo.gif")));
    JPanel tmpPanel = new JPanel(new GridLayout(2, 1, 2, 2));
    warnLabel = new JLabel("");
    warnLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
    warnLabel.setForeground(Color.red);
    tmpPanel.add(warnLabel);
    tmpPanel.add(new JLabel("Please enter your username and password"));
    headerPane.add(tmpPanel);


    //Create the TextFields Panel
    JPanel centerPane = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.EAST;
    // Labels sit in column 0 anchored east and fields in column 1 anchored west, so each label
    // lines up against its field; gridy then moves to row 1 for the password.
    centerPane.add(new JLabel("Username:  "), gbc);
    gbc.gridx++;
    gbc.anchor = GridBagConstraints.WEST;
    txtUsername = new JTextField(13);
    txtUsername.requestDefaultFocus();
    txtUsername.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Hiding the dialog is the only way the prompt ends; createConversation then reads both
        // fields and tries to log in.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          hide();
      }
    });

    txtUsername.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        ((JTextField) e.getSource()).selectAll();
      }
    });
    centerPane.add(txtUsername, gbc);
    gbc.gridx = 0;
    gbc.gridy++;

    gbc.anchor = GridBagConstraints.EAST;
    centerPane.add(new JLabel("Password:  "), gbc);
    gbc.gridx++;
    gbc.anchor = GridBagConstraints.WEST;
    txtPassword = new JPasswordField(20);
    txtPassword.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          hide();
      }
    });

    txtPassword.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        ((JPasswordField) e.getSource()).selectAll();
      }
    });

    centerPane.add(txtPassword, gbc);

    //Create the Buttons Panel
    JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    JButton btnLogin = new JButton("Login");
    btnLogin.setBackground(contentPane.getBackground());
    btnLogin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hide();
      }
    });
    btnLogin.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          hide();
      }
    });
    buttonPane.add(btnLogin);

    //Build the Main Panel
    contentPane.add(headerPane, BorderLayout.NORTH);
    contentPane.add(centerPane, BorderLayout.CENTER);
    contentPane.add(buttonPane, BorderLayout.SOUTH);

    //Set the Size of the Dialog
    setSize(contentPane.getPreferredSize().width + 8, contentPane.getPreferredSize().height + 28);

    //Set the Location of the Dialog
    Dimension best = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the dialog: on a 1024x768 screen a 400x300 dialog is placed at (312, 234).
    setLocation((best.width - getSize().width) / 2, (best.height - getSize().height) / 2);

    //Add the Window Listener Here
    addWindowListener(new WindowAdapter() {
      // Runs on each activation, so every retry starts with the previous username selected and
      // ready to be typed over.
      public void windowActivated(WindowEvent e) {
        txtUsername.requestFocus();
        txtUsername.selectAll();
      }
    });

  }

}
