package com.talnonor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.Conversation;
import com.talnonor.servicemanager.ServiceManager;
import com.talnonor.ui.swing.BOPanelQuickRun;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import oraemu.OracleServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Needs a display (run under Xvfb). Logs in through the portal's login dialog against the
 * RetailNet warehouse on the Oracle stand-in (stubs: oraemu), whose sample user is ADMIN/foo.
 */
public class SwingPortalLoginTest {

  private static final String INVALID = "Invalid Username or Password";

  private static Connection database;

  @BeforeClass
  public static void startWarehouse() throws Exception {
    // The name must match mem:logintest in the connection URL below. This connection stays open
    // until stopWarehouse.
    database = OracleServer.createDatabase("logintest");
    ServiceManager.restart(new ConfigSet("<tmx-config><db-connection><name>Primary</name>"
        + "<class>com.talnonor.warehouse.rnet.RnetWarehouse</class><user>base2</user>"
        + "<password>base2</password><connection-url>jdbc:oraemu:jdbc:h2:mem:logintest</connection-url>"
        + "</db-connection></tmx-config>"));
  }

  @AfterClass
  public static void stopWarehouse() throws Exception {
    // The portal may stay running for later tests in this JVM, so its conversation is cleared
    // before the warehouse shuts down.
    if (SwingPortal.isRunning())
      SwingPortal.setConversation(null);
    ServiceManager.shutdown();
    database.close();
  }

  /** A wrong password is refused with the dialog's warning; the right one gives ADMIN's conversation. */
  @Test(timeout = 60000)
  public void loginDialogGivesConversationForTheRightPasswordOnly() throws Exception {
    // The portal is one per VM: another portal test of this JVM may have started it already.
    if (!SwingPortal.isRunning())
      SwingPortal.startAsJFrame(new BOPanelQuickRun(), null);
    // The portal's own listener ends the program when an exception dialog closes.
    SwingPortal.setExceptionDialogListener(null);
    final SwingPortalLoginDialog dialog = (SwingPortalLoginDialog) SwingPortal.getConversationCreator();

    // The dialog is modal: getConversation blocks in it, so the user is played by another thread.
    Thread user = new Thread(() -> {
      try {
        // First a wrong password. The match-anything predicate only waits for the dialog to show.
        login(dialog, "admin", "bar", c -> true);
        // This waits for the refusal's warning, so it types into the dialog shown again after the
        // failed attempt.
        login(dialog, "admin", "foo", c -> c instanceof JLabel && INVALID.equals(((JLabel) c).getText()));
      } catch (Exception stopped) {
        // the test times out and reports it
      }
    });
    // Daemon, so a thread stuck in its wait loop does not keep the JVM alive.
    user.setDaemon(true);
    user.start();

    // This blocks until a login succeeds, which only the second attempt can do.
    Conversation conversation = SwingPortal.getConversation();

    assertNotNull(find(dialog, c -> c instanceof JLabel && INVALID.equals(((JLabel) c).getText())));
    assertTrue(conversation.isConnected());
    assertEquals("ADMIN", conversation.getUser().getFieldValue("uid"));
    // A second call gives the same conversation, not a new login.
    assertSame(conversation, SwingPortal.getConversation());
  }

  /** Waits for the dialog to show with a component matching shown, types user and password, presses Login. */
  private static void login(SwingPortalLoginDialog dialog, String name, String password,
      Predicate<Component> shown) throws Exception {
    // This polls every 50 ms with no limit of its own. The test's timeout bounds it.
    while (!dialog.isShowing() || find(dialog, shown) == null)
      Thread.sleep(50);
    // The fields and button are changed only on the event thread.
    SwingUtilities.invokeAndWait(() -> {
      dialog.txtUsername.setText(name);
      ((JPasswordField) find(dialog, c -> c instanceof JPasswordField)).setText(password);
      ((JButton) find(dialog, c -> c instanceof JButton && "Login".equals(((JButton) c).getText()))).doClick();
    });
  }

  /**
   * Depth first, with a parent tried before its children. The first match wins, and the result is
   * null when nothing matches.
   */
  private static Component find(Container container, Predicate<Component> matches) {
    for (Component child : container.getComponents()) {
      if (matches.test(child))
        return child;
      if (child instanceof Container) {
        Component found = find((Container) child, matches);
        if (found != null)
          return found;
      }
    }
    return null;
  }
}
