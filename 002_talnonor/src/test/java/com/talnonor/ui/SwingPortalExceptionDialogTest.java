package com.talnonor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ui.swing.BOPanelQuickRun;

import javax.swing.Timer;

import org.junit.Test;

/**
 * Needs a display (run under Xvfb): the dialog is a modal JDialog owned by the portal frame.
 */
public class SwingPortalExceptionDialogTest {

  @Test
  public void detailsShowTheNestedException() throws Exception {
    if (!SwingPortal.isRunning()) SwingPortal.startAsJFrame(new BOPanelQuickRun(), null);
    // The portal's own listener ends the program when the dialog closes.
    SwingPortal.setExceptionDialogListener(null);

    final SwingPortalExceptionDialog dialog = new SwingPortalExceptionDialog();
    // handle shows the modal dialog and returns once it is closed.
    Timer closer = new Timer(100, e -> { if (dialog.isShowing()) dialog.dispose(); });
    closer.start();
    dialog.handle(new PortalFrameworkRuntimeException("Sample error", new IllegalArgumentException("Test ME!")));
    // Stopped after handle returns, so it cannot close a later dialog.
    closer.stop();

    assertEquals("Error Message: Sample error", dialog.errorMessageLabel.getText());
    String details = dialog.textArea.getText();
    // The details begin with the outer exception's class and message, and the cause follows.
    assertTrue(details, details.startsWith(PortalFrameworkRuntimeException.class.getName() + ": Sample error"));
    assertTrue(details, details.contains("Caused by: java.lang.IllegalArgumentException: Test ME!"));
  }
}
