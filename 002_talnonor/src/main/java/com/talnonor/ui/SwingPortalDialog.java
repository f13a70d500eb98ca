package com.talnonor.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//--------------------------------------------------------------------------
/**
 * <b>Warning: This class should be treated as an internal structure. Only
 * developers of the Portal Framework should call its methods directly.</b> A
 * modal JDialog for the Tomax Portal GUI with header, center and footer
 * content panes. It re-centers itself on the screen each time it is shown
 * and can be closed with the escape key.
 *
 * @see    SwingPortal
 */
public class SwingPortalDialog
  extends JDialog
{
  //**************************************************************************
  //** FIELDS ****************************************************************
  //**************************************************************************
  //--------------------------------------------------------------------------
  /**
   * container at the CENTER of this dialog.
   */
  private Container containerCenter;
  
  //--------------------------------------------------------------------------
  /**
   * container at the NORTH of this dialog
   */
  private Container containerNorth;
  
  //--------------------------------------------------------------------------
  /**
   * container at the SOUTH of this dialog.
   */
  private Container containerSouth;
  
  //--------------------------------------------------------------------------
  /**
   * was the last dialog exited, or canceled out of?
   */
  private boolean wasCancelled = true;
  
  //--------------------------------------------------------------------------
  /**
   * Closes this JDialog by pressing escape.
   */
  public KeyListener keyListenerEscClosesWindow = new KeyAdapter()
  {
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      {
        // Escape follows the dialog's own default close operation; with DO_NOTHING_ON_CLOSE it
        // does nothing.
        if (getDefaultCloseOperation() == JDialog.DISPOSE_ON_CLOSE)
        {
          dispose();
        }
        else if (getDefaultCloseOperation() == JDialog.HIDE_ON_CLOSE)
        {
          hide();
        }
      }
    }
  };
  
  //**************************************************************************
  //** CONSTRUCTORS **********************************************************
  //**************************************************************************
  //--------------------------------------------------------------------------
  /**
   * Creates the dialog given the title parameter.
   *
   * @param      title  The title of this dialog
   */
  public SwingPortalDialog(String title)  throws ClassNotFoundException
  {
    // The owner is computed before construction, so a dialog cannot be made before the portal has
    // started; getWindow throws otherwise.
    super(
      getOwnerFrame(),
      title,
      true);

    setSize(400, 400);
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    
    // make sure we have a JPanel as the SuperDialog main content pane
    JPanel panel = new JPanel(new BorderLayout());
    // This call runs before the center container exists, so it installs the BorderLayout panel
    // through the overridden setContentPane, which adds it to the real content pane and makes it
    // the center container.
    setContentPane(panel);
    
    // allow the ESC key to close the window
    addKeyListener(keyListenerEscClosesWindow);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Obtain the parent Frame for this JDialog.
   */
  private static java.awt.Frame getOwnerFrame()
  {
    // first check whether the portal window is itself a Frame
    if (SwingPortal.getWindow() instanceof Frame)
      return (Frame)SwingPortal.getWindow();
    
    // For a JDialog portal the owner is the nearest Frame ancestor, which may be null if the
    // dialog has no Frame owner.
    Class c = frameClass;
    if ( c == null )
    {
      try
      {
        c = Class.forName( "java.awt.Frame" );
      }
      catch( ClassNotFoundException e )
      {
        throw new NoClassDefFoundError( e.getMessage() );
      }
      frameClass = c;
    }

    // obtain the frame of interest
    return ( Frame )
        SwingUtilities.getAncestorOfClass( c, SwingPortal.getWindow() );
  }
  
  //**************************************************************************
  //** METHODS ***************************************************************
  //**************************************************************************
  //--------------------------------------------------------------------------
  /**
   * Obtains the JDialog's center content pane, that has been previously set
   * via {@link #setContentPane}.
   */
  public Container getContentPane()
  {
    // Returns the center container, not the real content pane, so code adding to getContentPane
    // lands in the center region.
    return containerCenter;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Obtains the content pane at the SOUTH (footer) of this JDialog.
   */
  public Container getContentPaneFooter()
  {
    return containerSouth;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Obtains the content pane at the NORTH (header) of this JDialog.
   */
  public Container getContentPaneHeader()
  {
    return containerNorth;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Returns the Natural JPanel!
   */
  private JPanel getSuperJPanel()
  {
    // The real content pane is a JPanel only after the constructor sets one; the
    // super-constructor's own pane is a JPanel too, so the cast holds.
    return ( JPanel )( super.getContentPane() );
  }

  //--------------------------------------------------------------------------
  /**
   * Sets the content pane at the CENTER this JDialog. Previous content pane,
   * if any, is replaced by the new set container.
   *
   * @param      contentPane  the new container to be used
   */
  public void setContentPane(Container contentPane)
  {
    if (containerCenter != null)
      getSuperJPanel().remove(containerCenter);
    containerCenter = contentPane;
    // The previous center component is removed from the panel before the new one is added at
    // CENTER.
    getSuperJPanel().add(contentPane, BorderLayout.CENTER);
    getSuperJPanel().revalidate();
    if (getSuperJPanel().isVisible())
      getSuperJPanel().repaint();
  }

  //--------------------------------------------------------------------------
  /**
   * Sets the content pane at the SOUTH (footer) of this JDialog.
   *
   * @param  contentPane  the new container to be used
   */
  public void setContentPaneFooter(Container contentPane)
  {
    containerSouth = contentPane;
    getSuperJPanel().add(contentPane, BorderLayout.SOUTH);
    getSuperJPanel().revalidate();
    if (getSuperJPanel().isVisible())
      getSuperJPanel().repaint();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Sets the content pane at the NORTH (header) of this JDialog.
   *
   * @param  contentPane  the new container to be used
   */
  public void setContentPaneHeader(Container contentPane)
  {
    containerNorth = contentPane;
    getSuperJPanel().add(contentPane, BorderLayout.NORTH);
    getSuperJPanel().revalidate();
    if (getSuperJPanel().isVisible())
      getSuperJPanel().repaint();
  }

  //--------------------------------------------------------------------------
  /**
   * Changes the state of this dialog's state given the user answered it.
   */
  public final void setDialogAnswered()
  {
    wasCancelled = false;
  }

  //--------------------------------------------------------------------------
  /**
   * Shows this window!
   */
  public void show()
  {
    // Each show resets to cancelled; callers must call setDialogAnswered before hiding for
    // wasCancelled to report false.
    wasCancelled = true;
    // Centering runs on every show, so any position set before show is overwritten.
    centerTheDialog();
    super.show();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Forces the center of the dialog to redisplay within the center of the
   * screen.
   */
  protected void centerTheDialog()
  {
    Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screenSize.width - getSize().width) / 2,
              (screenSize.height - getSize().height) / 2);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Checks to see if this dialog was only canceled.
   *
   * @return  <code>true</code> if the dialog was canceled.
   */
  public final boolean wasCancelled()
  {
    return wasCancelled;
  }

  /**
   * Lazily filled cache for the java.awt.Frame Class object used by getOwnerFrame.
   */
  static Class frameClass;
}
