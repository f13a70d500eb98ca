package com.talnonor.ui;

import com.talnonor.ui.swing.BusinessObjectMultilineLabel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Used to display a &quot;Please Wait&quot; image to  user  while some time
 * intensive process is running.
 * Instead of extending this class directly, create and use an instance of a
 * concrete subclass.
 *
 * The subclass's execute() method runs on a worker thread; once it
 * has finished, this dialog is hidden and disposed.
 **/

public abstract class PortalPleaseWaitDialog extends SwingPortalDialog 
    implements Runnable {

 /**
  * Default constructor which loads the 'standard' Please Wait icon
  */

 public PortalPleaseWaitDialog() throws ClassNotFoundException {
        // The one-argument call is ambiguous because null could be a String or a Container, so the
        // message has to stay null and the icon has to be passed explicitly.
        this("Please Wait.", null, SwingPortal.getImageIcon("/images/pleasewait.gif"));
  }

 /**
  * Allows the caller to specify a custom message.
  */
  
 public PortalPleaseWaitDialog(String title, String message)  throws ClassNotFoundException {
  this(title, message, SwingPortal.getImageIcon("/images/pleasewait.gif"));
 }
  
 /**
  * Allows the caller to supply an arbitrary container for the 'please wait' icon and text.
  */
 public PortalPleaseWaitDialog(String title, Container pleaseWaitPanel)  throws ClassNotFoundException {
  super(title);

  setContentPane(pleaseWaitPanel);
  setResizable(false);
  setSize(220,220);
  // The user cannot close the dialog; it goes away only when run() hides it.
  setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
  
 }
 
 /**
  * The callers is provided control over the please wait icon and a footer message.
  */
 public PortalPleaseWaitDialog(String title, String message, ImageIcon waitIcon)  throws ClassNotFoundException {
  super(title);

  JLabel pleaseWaitSymbol = new JLabel(waitIcon);
  pleaseWaitSymbol.setBackground(Color.white);
  pleaseWaitSymbol.setOpaque(true);

  setContentPane(pleaseWaitSymbol);
  
  if (message != null) {
   BusinessObjectMultilineLabel messageLabel = new BusinessObjectMultilineLabel(message);
   messageLabel.setFont(SwingPortal.getFont("Arial", Font.PLAIN, 20));
   messageLabel.setBackground(Color.white);
   messageLabel.setOpaque(true);
   messageLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
   
   setContentPaneFooter(messageLabel);
  }
  
  setResizable(false);
  setSize(220,220);
  setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
 }
 
 
 /**
  * An exception thrown by our worker thread
  **/

 RuntimeException caughtException = null;

 /**
  * Runs the task on the worker thread, then hides and disposes this dialog.
  **/
  
  public final void run() {
   // A RuntimeException is stored instead of being thrown on the worker thread, so that show() can
   // rethrow it to the caller.
   try{
       execute();
   }catch(RuntimeException e){
       caughtException = e;
   }finally{
    // Hiding and disposing run even after a failure; otherwise a modal show() would never return.
    try{
        hide();
        dispose();
    }catch(RuntimeException e){
        // A failure while closing is only printed, so it cannot replace the task's own exception.
        System.out.println("error hiding and closing pleaseWait dialogue: "+e.getMessage());
    }
   }
  }
 

 /**
  * An extending class will specify the work  which must get done behind the scene.
  **/
 public abstract void execute();

 /**
  * Makes itself visible and, once open, starts our execute() method in a worker thread.
  */

 public void show() {
   // The worker starts once the dialog is open: a modal show blocks this thread until run()
   // hides the dialog, and a hide that came before the show would leave the dialog open for good.
   WindowAdapter startWorker = new WindowAdapter() {
    public void windowOpened(WindowEvent e) {
     removeWindowListener(this);
     Thread executeThread = new Thread( PortalPleaseWaitDialog.this );
     executeThread.setName("PortalPleaseWaitDialog");
     executeThread.setPriority(Thread.NORM_PRIORITY);
     executeThread.start();
    }
   };
   
   try {
    addWindowListener(startWorker);
    super.show();
   }finally{
    // The stored exception is cleared before it is rethrown, so a later show() does not throw it
    // again.
    if (caughtException != null) {
     // The worker thread threw an exception. Rethrow it.

     RuntimeException excep = caughtException;
     caughtException = null;
     throw excep;
    }
   }
 }
}
