package com.talnonor.ui;

import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.ValidationError;
import com.talnonor.businessobject.util.FileUtil;
import com.talnonor.businessobject.util.Profiler;
import com.talnonor.conversation.Conversation;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.print.PDFPrinter;
import com.talnonor.ui.swing.BusinessObjectMultilineLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

//--------------------------------------------------------------------------
/**
 * <b>Warning: This class should be treated as an internal structure. Only
 * developers of the Portal Framework should call its methods directly.</b> It
 * is used to store global information about the currently executing portal.
 * The only time calls to this class should be made explicitely are when a
 * "global" function like {@link #setWindowCursor setWindowCursor()} needs to
 * be accessed. Otherwise no methods of the Portal should be called
 * explicitely.
 * <p>
 * The portal literally acts as a large bridge connecting all of the various
 * Swing components to the underlying Tomax Application. If there is anything
 * that needs to persist within the application, then it can probably be
 * stored here. Like the current Tomax Conversation, or any images that were
 * loaded from JAR files. The portal only holds ONE conversation at a time.
 * <p>
 * Can be also used to start the application. In order for your application
 * to show off it's Look and Feel, you'll need to use this (or call the
 * appropriate methods yourself) to kick off the app.
 *
 * @see    SwingPortalDialog
 */
public final class SwingPortal
{
  //--------------------------------------------------------------------------
  /**
   * Cache of loaded Colors.
   */
  private final Map loadedColors = new HashMap(30);
  
  //--------------------------------------------------------------------------
  /**
   * Cache of loaded fonts.
   */
  private final Map loadedFonts = new HashMap(30);

  //--------------------------------------------------------------------------
  /**
   * Cache of all images we've loaded.  Internal only.
   */
  private final Map loadedImages;
  
  //--------------------------------------------------------------------------
  /**
   * The <code>Window</code> that represents the root window in which 
   * this portal instance is embedded. Can be a <code>JDialog</code> or
   * a <code>JFrame</code>.
   */
  private final Window window;
  
  //--------------------------------------------------------------------------
  /**
   * Our current online conversation.
   */
  private Conversation conversation;

  //--------------------------------------------------------------------------
  /**
   * Our invalid field panel.
   */
  private JPanel invalidFieldPanel;
  
  //--------------------------------------------------------------------------
  /**
   * We reference ourselves statically. This makes us more of a "Singleton"
   * class.
   */
  private static SwingPortal self;
  
  //--------------------------------------------------------------------------
  /**
   * The <code>SwingInteractionContext</code> that is currently being show.
   */
  private SwingInteractionContext currentContext;
  
  //--------------------------------------------------------------------------
  /**
   * Our ConversationCreator to create a conversation when one is needed.
   */
  private ConversationCreator conversationCreator;


  //--------------------------------------------------------------------------
  /**
   * The exception dialog listener for the portal.
   */
  private ExceptionDialogListener exceptionDialogListener;

  //--------------------------------------------------------------------------
  /**
   * The <code>SwingInteractionContext</code> at the root of the portal.
   */
  private final SwingInteractionContext rootContext;
  
  //**************************************************************************
  //** INNER CLASSES *********************************************************
  //**************************************************************************
  //--------------------------------------------------------------------------
  /**
   * Used during exception display in
   * <code>SwingPortalExceptionDialog</code>.
   *
   * @see SwingPortalExceptionDialog
   */
  public interface ExceptionDialogListener
  {
    //------------------------------------------------------------------------
    /**
     * Executes code that needs to be ran when the exception dialog is
     * closed.
     *
     * @param     dialog  the exception dialog that is being closed
     */
    public void doThisOnClose(SwingPortalExceptionDialog dialog);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Creates a conversation when the portal has none. The callee is
   * responsible to pop up any dialogs to make this happen.
   */
  public interface ConversationCreator
  {
    //------------------------------------------------------------------------
    /**
     * Return a new conversation.
     *
     * @param      existingConversation  The existing conversation
     */
    public Conversation createConversation(Conversation existingConversation);
  }
  
  //**************************************************************************
  //** LISTENERS *************************************************************
  //**************************************************************************
  //--------------------------------------------------------------------------
  /**
   * used when closing the portal's parent window
   */
  private static final WindowListener
    thingsToDoOnWindowClose
    = new WindowAdapter()
      {
        //----------------------------------------------------------------------
        public void windowClosed(WindowEvent e)
        {
          // Disconnect the portal's conversation when a window closes.
          if (SwingPortal.getPortal().conversation != null && SwingPortal.getPortal().conversation.isConnected())
          {
            System.out.println("SwingPortal: Disconnecting conversation...");
            // The conversation is read from the singleton on every close, so it disconnects
            // whichever conversation was most recently set, not the one present at start.
            SwingPortal.getPortal().conversation.disconnect();
          }

          if (Profiler.isActivated())
          {
            System.out.println(
              "\n\n----- Final Profiler Statistics -----\n"
              + Profiler.summary());
          }

          // For a JDialog portal this listener is attached to the owner frame, so the event source
          // is the owner and never equals the portal window; no exit happens from here in that
          // case.
          if (e.getSource() == SwingPortal.getWindow())
          {
            // Exits the VM only when the closed window is the portal's own root window; a dialog
            // owner's close still disconnects but leaves the process running.
            System.exit(0);
          }
        }
      };
  
  //**************************************************************************
  //** CONSTRUCTORS **********************************************************
  //**************************************************************************
  //--------------------------------------------------------------------------
  /**
   * Constructor for the Portal.
   * <p>
   * Like all the rest of this portal, operation is singleton ...but not
   * enforced at this level.
   *
   * @param      window       The parent window, a JFrame or JDialog
   * @param      rootContext  The Context at the root of the portal
   *
   * @see        SwingInteractionContext
   */
  private SwingPortal(Window window, SwingInteractionContext rootContext)
  {
    // rootContext is assigned before the window check, but a rejected window throws, so no
    // half-built portal is ever published to self.
    this.rootContext = rootContext;
    
    // Only JFrame and JDialog are accepted because title, size, content pane and state are reached
    // by casting to one of these two types elsewhere.
    if (!(window instanceof javax.swing.JDialog) &&
        !(window instanceof javax.swing.JFrame))
    {
      throw new PortalFrameworkRuntimeException(
          "Unable to instantiate SwingPortal: window must be of type "
          + "JFrame or JDialog"
      );
    }
    
    this.window = window;
    
    loadedImages = new HashMap(50);
    
    try
    {
      ImageIcon image;
      
      // The fallback image must load at construction, because getImageIcon returns the
      // "missingImage" entry when a later load fails; without it that call would return null.
      image = new ImageIcon(getClass().getResource("/images/imageMissing.gif"));
      loadedImages.put("missingImage", image);
    }
    catch (Exception e)
    {
      throw new PortalFrameworkRuntimeException(
          "Unable to load required image /images/imageMissing.gif",
          e
      );
    }
  }

  //**************************************************************************
  //** METHODS ***************************************************************
  //**************************************************************************
  //--------------------------------------------------------------------------
  /**
   * Obtains the Color for the given RGB value. Colors are cached while the
   * portal is running.
   *
   * @param      rgb  The combined RGB value of the color.
   *
   * @see        #getColor(int,int,int)
   */
  public static Color getColor(int rgb)
  {
    Object colorKey = new Integer(rgb);
    Color newColor;
    
    // Colors are cached only while the portal is running; before start every call builds a fresh
    // Color and nothing is stored.
    if (isRunning() && getPortal().loadedColors.containsKey(colorKey))
      return (Color)getPortal().loadedColors.get(colorKey);
    
    newColor = new Color(rgb);
    
    if (isRunning())
      getPortal().loadedColors.put(colorKey, newColor);
    
    return newColor;
  }

  //--------------------------------------------------------------------------
  /**
   * Factory for Colors -- fast way to get a color, 0 - 255 scale for r, g, b.
   *
   * @param      r                    Red
   * @param      g                    Green
   * @param      b                    Blue
   */
  public static Color getColor(int r, int g, int b)
  {
    Color color;
    
    try
    {
      // Each component is padded with "00" and its last two hex digits are kept, so 5 becomes "05"
      // and 200 becomes "c8"; r=5, g=200, b=16 gives "05c810", which is 0x05C810.
      String
        stringR = "00" + Integer.toHexString(r),
        stringG = "00" + Integer.toHexString(g),
        stringB = "00" + Integer.toHexString(b);
      
      // Values above 255 keep only their low two hex digits (256 becomes "00"); negative values
      // produce "ff" from the two's complement hex string, so no exception is thrown and
      // out-of-range input is silently wrapped.
      color = getColor( Integer.parseInt(
        stringR.substring(stringR.length()-2, stringR.length())
        + stringG.substring(stringG.length()-2, stringG.length())
        + stringB.substring(stringB.length()-2, stringB.length()),
        16) );
    }
    catch (Exception e)
    {
      // Any parse failure falls back to black instead of propagating.
      color = Color.black;
    }

    return color;
  }
  
  //--------------------------------------------------------------------------
  /**
   * To retrieve the BusinessObject conversation for this portal.  If there
   * is none, a new one is obtained from the ConversationCreator; if that
   * fails the application shuts down.
   *
   * @return     The BusinessObject conversation assigned to this portal
   */
  public static Conversation getConversation()
  {
    SwingPortal portal = getPortal();
    Conversation newConv;
    
    if (portal.conversation != null)
      return portal.conversation;
    
    // A null conversationCreator would throw a NullPointerException here; start always installs a
    // login dialog as creator, but setConversationCreator(null) can remove it.
    newConv = portal.conversationCreator.createConversation(portal.conversation);
    
    if (newConv == null)
    {
      javax.swing.JOptionPane.showMessageDialog(
          portal.window,
          "Unable to obtain a conversation with the server.  The application will shut down." ,
          "Communication Failure",
          javax.swing.JOptionPane.INFORMATION_MESSAGE
      );
      // The process exits when no conversation can be obtained, so callers never receive null from
      // this method.
      System.exit(0);
    }
    else
      setConversation(newConv);
    
    return portal.conversation;
  }
  
  //--------------------------------------------------------------------------
  /**
   * To retrieve the SwingInteractionContext that is currently being shown.
   *
   * @return     The currently shown SwingInteractionContext
   */
  public static SwingInteractionContext getCurrentContext()
  {
    return getPortal().currentContext;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Get a font -- wrapper for new Font(), but keeps a list of fonts
   * created so we don't continually create the same Fonts over and over
   * again.
   *
   * @param      fontName  The font name
   * @param      fontType  The font type (Font.BOLD, Font.PLAIN)
   * @param      fontSize  The font size
   */
  public static Font getFont(
              String fontName,
              int fontType,
              int fontSize)
  {
    // The key lowercases the name, so "Arial" and "arial" with the same style and size share one
    // cached Font built from whichever spelling came first.
    String fontKey =
              fontName.toLowerCase()
              + ","
              + fontType + ","
              + fontSize;
    Font newFont;
    
    if (isRunning() && getPortal().loadedFonts.containsKey(fontKey))
      return (Font)getPortal().loadedFonts.get(fontKey);
    
    newFont = new Font(fontName, fontType, fontSize);
    
    if (isRunning())
      getPortal().loadedFonts.put(fontKey, newFont);
    
    return newFont;
  }

  //--------------------------------------------------------------------------
  /**
   * Retrieves an image given it's relative URL thru the Class.getResource()
   * call.  The image should be contained within a .jar file.
   * <p>
   * If an image fails to load while the portal is running, the "missing
   * image" image is returned instead and the failure is printed to stdout.
   * If the portal is not running, an exception is thrown.
   *
   * @param      imageResourcePath  The relative URL path to the image
   *
   * @return     An ImageIcon loaded from the image or the "missing image" icon
   */
  public static ImageIcon getImageIcon(String imageResourcePath)
  {
    // Before start there is no cache, and failures throw instead of returning the missing-image
    // icon.
    SwingPortal portal = null;
    
    if (isRunning())
    {
      portal = getPortal();
      if (portal.loadedImages.containsKey(imageResourcePath))
        return (ImageIcon)portal.loadedImages.get(imageResourcePath);
    }
    
    ImageIcon returnImage = null;
    
    try
    {
      // A path that does not resolve gives a null URL, and constructing the ImageIcon from it
      // throws, which lands in the catch below.
      returnImage = new ImageIcon(SwingPortal.class.getResource(imageResourcePath));
      
      if (portal != null)
      {
        portal.loadedImages.put(imageResourcePath, returnImage);
      }
      
      return returnImage;
    }
    catch (Exception e)
    {
      System.out.println("SwingPortal: Unable to load image " + imageResourcePath);
      
      if (portal == null)
      {
        throw new PortalFrameworkRuntimeException("SwingPortal: Unable to load image " + 
            imageResourcePath);
      }
      
      // Failed paths are not cached, so each later request for the same path retries the load and
      // prints again.
      return (ImageIcon)portal.loadedImages.get("missingImage");
    }
  }
  
  //--------------------------------------------------------------------------
  /**
   * Retrieves the singleton instance of SwingPortal.
   */
  static private SwingPortal getPortal(
  )
  {
    // self is only set by start, so every accessor that goes through here throws until the portal
    // has been started.
    if ( self != null )
      return self;

    throw new PortalFrameworkRuntimeException("Attempt to retrieve Portal "
        + "failed - Portal has not been started");
  }
  
  //--------------------------------------------------------------------------
  /**
   * To retrieve the SwingInteractionContext at the root of the portal.
   *
   * @return     The root SwingInteractionContext
   */
  public static SwingInteractionContext getRootContext()
  {
    return getPortal().rootContext;
  }

  //--------------------------------------------------------------------------
  /**
   * Get a resource file loaded and then typically stuffed into a
   * JTextArea.  Wrapper for various messy 'read big text files from a jar'
   * crap.
   *
   * @param      resourcePath  The relative path to the *.txt file
   */
  public static String getTextResource(String resourcePath)
  {
    try
    {
      return FileUtil.getTextResourceAsStringBuffer(resourcePath).toString();
    }
    catch (IOException e)
    {
      throw new PortalFrameworkRuntimeException("Unable to read " + resourcePath,
          e);
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Returns the current window Title.
   */
  public static String getTitle(
  )
  {
    SwingPortal portal = getPortal();
    
    // Get the windows title
    if (portal.window instanceof JFrame)
      return ((JFrame)portal.window).getTitle();
    
    if (portal.window instanceof JDialog)
      return ((JDialog)portal.window).getTitle();
    
    // Unreachable in practice, since the constructor only admits JFrame or JDialog windows.
    return "";
  }
  
  //--------------------------------------------------------------------------
  /**
   * To get the portal window.
   *
   * @return     The parent window for the portal.
   */
  public static Window getWindow()
  {
    return getPortal().window;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Hides visibility of the invalid field panel.  Does no harm if none is
   * available.
   */
  public static void hideInvaildFieldPanel()
  {
    SwingPortal portal = getPortal();
    if (portal.invalidFieldPanel == null)
      return;
    
    portal.invalidFieldPanel.setVisible(false);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Used by the various Swing components to determine if the Portal has been
   * started yet. Sometimes the GUI component may be created before the
   * portal is started.
   *
   * @return     TRUE if the portal has been started.
   */
  public static boolean isRunning(
  )
  {
    if ( self != null )
      return true;

    return false;
  }
  
  //--------------------------------------------------------------------------
  /**
   * The "base" JDialog used to contain the rest of the SwingInteractionContext
   * stuff implemented above it.
   *
   * @param      parentForThisDialog  The parent of this dialog
   */
  private static JDialog makeBaseJDialog(java.awt.Frame parentForThisDialog)
  {
    // Create the modal dialog
    javax.swing.JDialog dialog = new javax.swing.JDialog(
        parentForThisDialog,
        "Tomax Retail.net\u00AE",
        true);
    
    dialog.setName("SwingPortal");
    // HIDE_ON_CLOSE keeps the dialog alive after closing, so windowClosed on the portal window
    // never fires from a user close; cleanup is tied to the owner frame instead.
    dialog.setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
    dialog.setSize(950, 700);
    
    ImageIcon bkgrndImage = null;
    
    try
    {
      bkgrndImage = new ImageIcon(
                SwingPortal.class.getResource(
                "/images/tomaxbackground.gif"));
      
      JLabel background = new JLabel(bkgrndImage);
      background.setBounds(0, 0,
                bkgrndImage.getIconWidth(),
                bkgrndImage.getIconHeight());
      // Placing the label at Integer.MIN_VALUE puts it below every other layer, including the
      // content pane, so the background stays behind all components.
      dialog.getLayeredPane().add(background,
                new Integer(Integer.MIN_VALUE));
    }
    catch (Exception e)
    {
      System.out.println("Unable to load background image /images/tomaxbackground.gif");
    }
    
    //Center the window
    Dimension    screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // getSize returns a copy, so clamping frameSize only affects the centering math; an oversized
    // window is placed at the screen edge, not shrunk.
    Dimension    frameSize  = dialog.getSize();
    
    if (frameSize.height > screenSize.height)
    {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width)
    {
      frameSize.width = screenSize.width;
    }
    dialog.setLocation((screenSize.width - frameSize.width) / 2,
              (screenSize.height - frameSize.height) / 2);

    // When closing the parent frame, we want the conversation
    // to go away
    parentForThisDialog.addWindowListener(thingsToDoOnWindowClose);
    
    return dialog;
  }
  
  //--------------------------------------------------------------------------
  /**
   * The "base" JFrame used to contain the rest of the SwingInteractionContext
   * stuff implemented above it.
   */
  private static JFrame makeBaseJFrame()
  {
    // Create the Frame
    javax.swing.JFrame frame = new javax.swing.JFrame("Tomax Retail.net\u00AE");
    
    frame.setName("SwingPortal");
    // DISPOSE_ON_CLOSE is required for windowClosed to fire, which is what triggers disconnect and
    // System.exit.
    frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    frame.setSize(950, 700);
    
    //set the Content pane for the JFrame so we can
    //set the icon background. If we add components
    //to it, the components will overwrite the background.
    javax.swing.JPanel contentPane = new javax.swing.JPanel(new java.awt.BorderLayout());
    // The content pane is transparent so the background label in the lowest layered-pane layer
    // shows through it.
    contentPane.setOpaque(false);
    frame.setContentPane(contentPane);
    
    ImageIcon bkgrndImage = null;
    
    try
    {
      bkgrndImage = new ImageIcon(
                SwingPortal.class.getResource(
                "/images/tomaxbackground.gif"));
      
      JLabel background = new JLabel(bkgrndImage);
      background.setBounds(0, 0,
                bkgrndImage.getIconWidth(),
                bkgrndImage.getIconHeight());
      frame.getLayeredPane().add(background,
                new Integer(Integer.MIN_VALUE));
    }
    catch (Exception e)
    {
      System.out.println("Unable to load background image /images/tomaxbackground.gif");
    }
    
    //Load the Tomax Icon
    try
    {
      ImageIcon iconImage = new ImageIcon(
              SwingPortal.class.getResource(
              "/images/tomaxIcon.gif"));
      
      frame.setIconImage( iconImage.getImage() );
    }
    catch( Exception e )
    {
      System.out.println("Unable to load image /images/tomaxIcon.gif");
    }
    
    //Center the window
    Dimension    screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    Dimension    frameSize  = frame.getSize();
    
    if (frameSize.height > screenSize.height)
    {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width)
    {
      frameSize.width = screenSize.width;
    }
    frame.setLocation((screenSize.width - frameSize.width) / 2,
              (screenSize.height - frameSize.height) / 2);

    // Register the handler that will manage closing the window gracefully
    frame.addWindowListener(thingsToDoOnWindowClose);
    
    return frame;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Call Java Printing to print the pdfBytes array.  We use Java print
   * libraries so you do not need Adobe to print, all you need is a printer
   * installed. Assumes one copy should be printed to the default printer.
   *
   * @param      pdfBytes  The non-null pdf document as byte[]
   *
   * @see        #printPDFToDefaultPrinter(byte[],int)
   */
  public static void printPDFToDefaultPrinter(byte[] pdfBytes)
  {
    printPDFToDefaultPrinter(pdfBytes, 1);
  }

  //--------------------------------------------------------------------------
  /**
   * Call Java Printing to print the pdfBytes array.  We use Java print
   * libraries so you do not need Adobe to print, all you need is a printer
   * installed.
   *
   * @param      pdfBytes  The non-null pdf document as byte[]
   * @param      copies    The number of copies of the pdf to print.
   *
   * @see        #printPDFToDefaultPrinter(byte[])
   */
  public static void printPDFToDefaultPrinter(byte[] pdfBytes, int copies)
  {
    final PDFPrinter pdfPrinter;

    pdfPrinter = new PDFPrinter();

    // The PDF bytes and copy count are passed through unchanged; a new printer object is made per
    // call.
    pdfPrinter.printPDFBytes(pdfBytes, copies);
  }

  //--------------------------------------------------------------------------
  /**
   * Stores the conversation in the portal for later use; the conversation
   * gets disconnected when the portal window closes.
   *
   * @param      newConversation  The newly created conversation
   */
  public static void setConversation(Conversation newConversation)
  {
    // Any previous conversation is replaced without being disconnected.
    getPortal().conversation = newConversation;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Sets the callback object used to obtain a new conversation when the
   * portal has none.
   *
   * @param      conversationCreator  Callback object to create a conversation.
   *
   * @see        ConversationCreator
   */
  public static void setConversationCreator(ConversationCreator conversationCreator)
  {
    getPortal().conversationCreator = conversationCreator;
  }

  //--------------------------------------------------------------------------
  /**
   * Get the ConversationCreator
   */
  public static ConversationCreator getConversationCreator()
  {
    return getPortal().conversationCreator;
  }

  //--------------------------------------------------------------------------
  /**
   * Sets the current window size.
   *
   * @param      width  The new width of the window
   * @param      height The new height of the window
   */
  public static void setSize(
          int width,
          int height)
  {
    SwingPortal portal = getPortal();
    
    // Set the new windows size
    if (portal.window instanceof JFrame)
      ((JFrame)portal.window).setSize(width, height);
    
    if (portal.window instanceof JDialog)
      ((JDialog)portal.window).setSize(width, height);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Sets the current window Title.
   *
   * @param      newTitle  Newly assigned window title
   */
  public static void setTitle(
          String newTitle)
  {
    SwingPortal portal = getPortal();
    
    // Set the new windows title
    if (portal.window instanceof JFrame)
      ((JFrame)portal.window).setTitle(newTitle);
    
    if (portal.window instanceof JDialog)
      ((JDialog)portal.window).setTitle(newTitle);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Changes the cursor of the window that is housing the SwingInteractionContext.
   *
   * @param      cursorType  The type of the Cursor.
   *
   * @see        java.awt.Cursor#getPredefinedCursor
   */
  public static void setWindowCursor(int cursorType)
  {
    getPortal().window.setCursor(Cursor.getPredefinedCursor(cursorType));
  }
  
  //--------------------------------------------------------------------------
  /**
   * Replaces the old context with the new one inside the main portal
   * window.
   *
   * @param      newCurrentContext  The context that is now being displayed
   */
  public static void showAsCurrentContext(SwingInteractionContext newCurrentContext)
  {
    SwingPortal portal = getPortal();
    
    portal.currentContext = newCurrentContext;

    // Content is replaced with "Center", which assumes a BorderLayout content pane as set up by
    // makeBaseJFrame.
    if (getWindow() instanceof JFrame)
    {
      ((JFrame)getWindow()).getContentPane().removeAll();
      ((JFrame)getWindow()).getContentPane().add(newCurrentContext.getMainContainer(), "Center");
    }

    if (getWindow() instanceof JDialog)
    {
      ((JDialog)getWindow()).getContentPane().removeAll();
      ((JDialog)getWindow()).getContentPane().add(newCurrentContext.getMainContainer(), "Center");
    }

    // The title follows each new context, so setTitle on the window is overwritten on the next
    // context switch.
    setTitle(newCurrentContext.getTitle());
    
    if (portal.currentContext.getMainContainer() instanceof JComponent)
    {
      ((JComponent)portal.currentContext.getMainContainer()).revalidate();
      ((JComponent)portal.currentContext.getMainContainer()).repaint();
    }
  }
  
  //--------------------------------------------------------------------------
  /**
   * Used by the various Swing components that have BusinessObject Field
   * objects assigned to them. Whenever a field is not valid, this
   * method is called upon to pop up a box near the GUI component in question
   * that lists the field's validation errors.
   *
   * @param      field     Field object with validation errors
   * @param      component The component that is in question
   * @param      x         The x location where the invalid panel should show up
   * @param      y         The y location where the invalid panel should show up
   */
  public static void showInvaildFieldPanel(
          Field field,
          Component component,
          int x,
          int y)
  {
    // A null field, null component or valid field hides any open panel; this is also how callers
    // dismiss it.
    if (field == null || component == null || field.isValid())
    {
      hideInvaildFieldPanel();
      return;
    }
    
    SwingPortal portal = getPortal();
    RootPaneContainer rp;
    Rectangle bounds;
    Point topLeft;
    List errors;
    
    // create invalid field panel if necessary
    if (portal.invalidFieldPanel == null)
    {
      portal.invalidFieldPanel = new JPanel(null);
      portal.invalidFieldPanel.setVisible(false);
    }
    
    // The RootPaneContainer Class object is resolved lazily once and kept in a static field for
    // reuse.
    Class rootPaneClass = rootPaneContainerClass;
    if (rootPaneClass == null)
    {
      try
      {
        rootPaneClass = Class.forName("javax.swing.RootPaneContainer");
      }
      catch (ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
      rootPaneContainerClass = rootPaneClass;
    }

    rp = (RootPaneContainer)SwingUtilities.getAncestorOfClass(
      rootPaneClass,
      component);

    // A component not yet inside a window has no root pane, so the panel is silently not shown.
    if (rp == null || rp.getLayeredPane() == null)
      return;
      
    bounds = new Rectangle();
    
    // add rendition panel to the portal if not already added.
    if (rp.getLayeredPane().getIndexOf(portal.invalidFieldPanel) == -1)
    {
      // POPUP_LAYER keeps the panel above normal content; it is added only once per layered pane,
      // since the same panel is reused.
      rp.getLayeredPane().add(portal.invalidFieldPanel, JLayeredPane.POPUP_LAYER);
    }
    
    // get the screen location based on the caller's x, y
    topLeft = javax.swing.SwingUtilities.convertPoint(component, x, y, rp.getLayeredPane());
    bounds.x = topLeft.x;
    bounds.y = topLeft.y;
    
    // get all validation errors in a list
    errors = field.getValidationErrors();
    
    // setup the renderer panel
    portal.invalidFieldPanel.removeAll();
    // One row per error; an empty error list would give a zero-row GridLayout, which Swing rejects
    // unless columns are nonzero (here they are 1).
    portal.invalidFieldPanel.setLayout(
      new GridLayout(errors.size(), 1, 1, 1));
    
    // add the error lines as individual renderers on the JPanel
    for (int i = 0; i < errors.size(); i ++)
    {
      String errorMessage = ((ValidationError)errors.get(i)).getMessage();
      
      // strip a leading field name from the message
      if ( errorMessage.length() >= field.getName().length()
        && errorMessage.substring(
        0, field.getName().length()).toLowerCase().equals(
          field.getName().toLowerCase() ) )
      {
        int firstWhitespace = errorMessage.indexOf( ' ' );
        // When the only space is the last character, or there is none, the message is kept whole
        // so no empty line is shown.
        if ( firstWhitespace != -1 && firstWhitespace+1 < errorMessage.length() )
        {
          errorMessage = errorMessage.substring( firstWhitespace + 1 );
        }
      }
        
      BusinessObjectMultilineLabel label = new BusinessObjectMultilineLabel(errorMessage);
      portal.invalidFieldPanel.add(label);
    }
    
    // add custom yellow background to render the tooltip
    portal.invalidFieldPanel.setBackground(Color.yellow);

    // add black border around the rendition panel
    portal.invalidFieldPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));

    // make sure we layout the panel
    portal.invalidFieldPanel.revalidate();
    
    // compute the size of the rendition panel
    bounds.width = portal.invalidFieldPanel.getPreferredSize().width;
    bounds.height = portal.invalidFieldPanel.getPreferredSize().height;

    // A panel wider than the pane minus 20 is clipped to that width and pinned 10 from the pane's
    // left.
    if (bounds.width > rp.getLayeredPane().getWidth() - 20)
    {
      bounds.x = rp.getLayeredPane().getX() + 10;
      bounds.width = rp.getLayeredPane().getWidth() - 20;
    }

    // determine if the rendition panel is off the boundary on the right, if so,
    // shift it left to keep a 10 point margin
    if ((bounds.x + bounds.width) > (rp.getLayeredPane().getWidth() - 10))
    {
      // Keeps a 10-pixel right margin: pane width 800 and panel width 300 give x = 490.
      bounds.x = (rp.getLayeredPane().getWidth() - bounds.width) - 10;
    }

    // finally position and display the tooltip, layout the panel and set size
    portal.invalidFieldPanel.setBounds(bounds);
    portal.invalidFieldPanel.doLayout();
    // Resizing to the preferred size after setBounds can widen the panel again past the clipped
    // width.
    portal.invalidFieldPanel.setSize(portal.invalidFieldPanel.getPreferredSize());
    portal.invalidFieldPanel.setVisible(true);
  }
  
  //--------------------------------------------------------------------------
  /**
   * To flip back to the Context that started this portal.
   */
  public static void showRootContext()
  {

    if (getRootContext() == null)
    {
      // rootContext comes from the starting context passed to start, so a null starting context
      // fails here.
      throw new PortalFrameworkRuntimeException(
              "Unable to show root context - root context is not defined");
    }
    
    showAsCurrentContext(getRootContext());
  }
  
  //--------------------------------------------------------------------------
  /**
   * Starts the portal given a window and a SwingInteractionContext.  Also
   * puts the SwingInteractionContext into view.
   * <p>
   * You may pass in either a JFrame or JDialog!
   *
   * @param      window           The parent window for this portal
   * @param      startingContext  The InteractionContext to show when the portal opens
   * @param      conv             The initial Conversation
   */
  private static void start(Window window, SwingInteractionContext startingContext, Conversation conv)
  {
    // Only one portal can be started per VM; self is never cleared, so a second start always
    // fails.
    if (self != null)
    {
      throw new PortalFrameworkRuntimeException("Attempt to start Portal "
          + "with interaction context "
          + startingContext.getName() + " failed - Portal is already started");
    }
    
    // Switch to the Windows LookAndFeel if not already active
    if (!(UIManager.getLookAndFeel() instanceof com.sun.java.swing.plaf.windows.WindowsLookAndFeel))
    {
      try
      {
        // Look and feel is set before any portal component is built, so the root context is
        // created with it.
        UIManager.setLookAndFeel(new com.sun.java.swing.plaf.windows.WindowsLookAndFeel() );
      }
      catch( Exception e )
      {
        throw new PortalFrameworkRuntimeException("Unable to initiate LookAndFeel",
            e);
      }
    }
    
    self = new SwingPortal(window, startingContext);

    setConversation(conv);
    try {
      setConversationCreator(new SwingPortalLoginDialog());
    } catch (ClassNotFoundException e) {
      throw sneakyThrow(e);
    }
    
    // Set up the exception handler
    setExceptionDialogListener( new ExceptionDialogListener()
      {
        public void doThisOnClose(SwingPortalExceptionDialog dialog)
        {
          Conversation conv = getPortal().conversation;
          
          if (conv != null)
          {
            conv.disconnect();
          }
          // Any exception shown through the dialog ends the application with status 1 after
          // disconnecting.
          System.exit(1);
        }
      });
    // This property names the class AWT instantiates to handle exceptions thrown on the event
    // dispatch thread.
    System.setProperty("sun.awt.exception.handler",
        "com.talnonor.ui.SwingPortalExceptionDialog");
    // Java 7 and later ignore that property; the default handler hands on to the same dialog.
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread thread, Throwable t) {
        try {
          new SwingPortalExceptionDialog().handle(t);
        } catch (ClassNotFoundException e) {
          throw sneakyThrow(e);
        }
      }
    });
    
    // Start the JFrame up!
    if (getWindow() instanceof JFrame)
      ((JFrame)getWindow()).setState(JFrame.ICONIFIED);
    
    showRootContext();
      
    if (getWindow() instanceof JFrame)
      ((JFrame)getWindow()).setState(JFrame.NORMAL);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Starts the portal with the specified JDialog.
   *
   * @param      owner            The parent frame for this portal
   * @param      startingContext  The InteractionContext to show when the portal opens
   * @param      conv             The initial Conversation
   *
   * @see #startAsJFrame
   */
  public static JDialog startAsJDialog(Frame owner, SwingInteractionContext startingContext, Conversation conv)
  {
    start(makeBaseJDialog(owner), startingContext, conv);
    
    // start leaves the passed window in self, so this cast always matches the dialog just made.
    return (JDialog)getWindow();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Starts the portal with a base JFrame.
   *
   * @param      startingContext  The InteractionContext to show when the portal opens
   * @param      conv             The initial Conversation
   *
   * @see #startAsJDialog
   */
  public static JFrame startAsJFrame(SwingInteractionContext startingContext, Conversation conv)
  {
    start(makeBaseJFrame(), startingContext, conv);
    
    // The cast matches the frame just made and handed to start.
    return (JFrame)getWindow();
  }

  /**
   * Getter for the exception dialog listener for the portal.
   */
  public static ExceptionDialogListener getExceptionDialogListener()
  {
    return getPortal().exceptionDialogListener;
  }

  /**
   * Setter for the exception dialog listener for the portal.
   */
  public static void setExceptionDialogListener(ExceptionDialogListener listener)
  {
    getPortal().exceptionDialogListener = listener;
  }

  /**
   * Lazily filled cache for the RootPaneContainer Class object used by showInvaildFieldPanel.
   */
  static Class rootPaneContainerClass;

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
