package com.talnonor.ui;

import static org.junit.Assert.assertEquals;

import com.talnonor.ui.swing.BOPanelQuickRun;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * Needs a display (run under Xvfb): the dialog is a modal JDialog owned by the portal frame.
 */
public class PortalPleaseWaitDialogTest {

  /**
   * The timeout turns a show that never returns into a failure rather than a hang.
   */
  @Test(timeout = 30000)
  public void showReturnsWhenTheTaskEndsAtOnce() throws Exception {
    if (!SwingPortal.isRunning()) SwingPortal.startAsJFrame(new BOPanelQuickRun(), null);

    final int[] runs = {0};
    // A task that ends before the modal show is entered used to leave show() blocked for good.
    for (int i = 0; i < 20; i++) {
      // An empty task ends at once, which is the case where show must still return.
      new PortalPleaseWaitDialog("", new JPanel()) {
        public void execute() {
          runs[0]++;
        }
      }.show();
    }
    assertEquals(20, runs[0]);
  }
}
