/*
 * Builds a Swing screen that lets the user pick a schedule, loads that schedule's employees and
 * shifts, and posts them to a Kronos WFC server as XML requests. main shows a placeholder frame,
 * starts the conversation and then shows this context. initializeContext reads the config flags,
 * creates the data gatherer and the KronosXML helper, builds the named child components and loads
 * the first schedule's shifts. An export sends one schedule-delete request, then schedule requests
 * in batches of employees. Each response goes through reportKronosXMLError, which either stops the
 * export or records missing employees in the shared missingEmployees list for the closing summary.
 */
package com.talnonor.ssw.kronos;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.ssw.kronos.businessobjects.Employee;
import com.talnonor.ssw.kronos.businessobjects.Schedule;
import com.talnonor.ssw.kronos.xml.KronosXML;
import com.talnonor.ssw.kronos.xml.KronosXMLError;
import com.talnonor.ssw.kronos.xml.KronosXMLException;
import com.talnonor.ssw.kronos.xml.KronosXMLMissingEmployeesException;
import com.talnonor.ssw.kronos.xml.KronosXMLRequestFailedException;
import com.talnonor.ui.PortalPleaseWaitDialog;
import com.talnonor.ui.SwingInteractionContext;
import com.talnonor.ui.SwingPortal;
import com.talnonor.ui.swing.BOPanel;
import com.talnonor.ui.swing.BusinessObjectJComboBox;
import com.talnonor.ui.swing.TextAreaDialog;
import com.talnonor.ui.swing.table.BOTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SSWExportToKronosUI extends SwingInteractionContext
{
   private SSWDataObjectGatherer sswData;
   private KronosXML kronosXML;
   private JLabel descriptorLabel;
   /**
    * When false (the default), missing-employee errors from Kronos are collected and the export
    * goes on; when true, they are shown in the error dialog and the export stops.
    */
   private boolean stopOnMissingEmployees = false;
   /**
    * When true (the default), each employee's availability is fetched and sent with the schedule
    * request; when false, the empty list is sent instead.
    */
   private boolean payCodeSend = true;
   /**
    * Holds KronosXMLError entries gathered while an export runs; the same person number can appear
    * more than once and is de-duplicated only when the summary dialog is built.
    */
   private List missingEmployees = new ArrayList();
   private boolean sendXMLToScreen = false;
   private JProgressBar progressBar;
   private JLabel progressBarLabel;
   /**
    * Number of employees packed into one sendXML call; it is both the step of the export loop and
    * the divisor for the progress bar size.
    */
   private int employeesToSendInTransmission = 1;

   public SSWExportToKronosUI()
   {
      super();
   }

   public void doAfterBusinessObjectSet()
   {
      //no op
   }

   public void doBeforeBusinessObjectSet()
   {
      // no op
   }

   /**
    * Order matters here: loadConfig sets the flags first, sswData must exist before the drop-down
    * asks it for schedules, and both the drop-down and descriptorLabel must exist before
    * loadShiftDataForSelectedSchedule reads the selection and writes the counts.
    */
   public Container initializeContext()
   {
      // Initialize the data
      loadConfig();
      sswData = new SSWDataObjectGatherer(SwingPortal.getConversation());
      kronosXML = new KronosXML();

      // Set so the frame takes its title from the context
      setTitle("Export Data to Kronos WFC Server");

      // Create the screen's GUI components
      createWeekEndingDateDropDown();
      createMainPanel();
      createButtons();

      // Read the shift data
      loadShiftDataForSelectedSchedule();

      // Create the application's tabbed pane which will hold the export and employee panels
      JTabbedPane tabPane = new JTabbedPane() {
         public boolean isFocusTraversable()
         {
            return false; 
         }
      };
      tabPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

      // Add the panels to the application's tabbed pane
      tabPane.addTab("Export", createExportPanel());
      // The employees tab is added only when the config value is a Boolean equal to true; a
      // missing key or any other type hides it unless debug mode is on.
      ConfigSet config = ExportConfigUtils.getExportConfig();
      // Only show the employees tab in debug mode or when the config asks for it
      if(ExportConfigUtils.isDebugMode() || 
         ((config.get("showEmployeesTab") instanceof Boolean) && 
            ((Boolean)config.get("showEmployeesTab")).booleanValue() == true))
      {
         tabPane.addTab("Employees", createEmployeesPanel());
      }
      return tabPane;
   }
   
   /**
    * Also runs from the drop-down listener whenever the selection changes. The schedule is final
    * so the anonymous dialog can use it.
    */
   private void loadShiftDataForSelectedSchedule()
   {
      BusinessObjectJComboBox combobox = (BusinessObjectJComboBox)getChildComponent("weekEndingDateDropDown");
      final Schedule schedule = (Schedule) combobox.getSelectedItemActual();
      // Show the wait cursor
      SwingPortal.setWindowCursor(Cursor.WAIT_CURSOR);
      // Once this context is the current one, the load runs inside a please-wait dialog whose
      // execute() does the work. During initializeContext it is not yet current, so the load runs
      // directly.
      if(SwingPortal.getCurrentContext() == this)
      {
         JLabel pleaseWait = new JLabel("Loading shift data...");
         pleaseWait.setBackground(Color.gray);
         pleaseWait.setFont(SwingPortal.getFont("Arial",Font.BOLD,16));
         pleaseWait.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
         try {
         PortalPleaseWaitDialog waitDialog = new PortalPleaseWaitDialog("", pleaseWait) {
            public void execute()
            {
               sswData.loadShiftDataForSchedule(schedule);
            }
         };
         waitDialog.setSize(300, 60);
         waitDialog.show();
         } catch (ClassNotFoundException e) {
            // The checked exception is passed on unwrapped; the throw keyword only tells the
            // compiler this path does not continue.
            throw sneakyThrow(e);
         }
      }
      else
      {
         sswData.loadShiftDataForSchedule(schedule);
      }
      // The counts come from the gatherer after the load, so they always describe the schedule
      // that is now selected.
      descriptorLabel.setText(sswData.getAllEmployees().length + " active employees, " + sswData.getAllShifts().length + " shifts");

      // Reset the mouse pointer
      SwingPortal.setWindowCursor(Cursor.DEFAULT_CURSOR);
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * The bar runs from 0 to maxCount, and each updateProgressBar call adds one step.
    * paintImmediately is used because the export runs inside a button listener, so queued repaints
    * would not show until it returned.
    */
   private void initProgressBar(int maxCount)
   {
      progressBarLabel.setText("Initializing...");
      progressBarLabel.setVisible(true);
      progressBar.setMinimum(0);
      progressBar.setMaximum(maxCount);
      progressBar.setValue(0);
      progressBar.setVisible(true);
      progressBar.paintImmediately(0, 0, progressBar.getSize().width, progressBar.getSize().height);
      progressBarLabel.paintImmediately(0, 0, progressBarLabel.getSize().width, progressBarLabel.getSize().height);
   }
   

   private void removeProgressBar()
   {
      progressBarLabel.setVisible(false);
      progressBar.setVisible(false);
   }

    /** ### loadConfig
   * Loads the configuration that will be used to control the app 
   * 
   */
   private void loadConfig()
   {
      // Each value is used only when it has the expected type. payCodeSend falls back to true,
      // stopOnMissingEmployees to false, and the batch size keeps its field default of 1.
      ConfigSet config = ExportConfigUtils.getExportConfig();
      this.payCodeSend = (config.get("payCodeSend") instanceof Boolean ? 
                          ((Boolean)config.get("payCodeSend")).booleanValue() :
                          true);
      this.stopOnMissingEmployees = (config.get("stopOnMissingEmployees") instanceof Boolean &&
                                     ((Boolean)config.get("stopOnMissingEmployees")).booleanValue() == true);
      if(config.get("employeesToSendInTransmission") instanceof Integer)
      {
         employeesToSendInTransmission = ((Integer)config.get("employeesToSendInTransmission")).intValue();
      }
      if(ExportConfigUtils.isDebugMode())
      {
         System.out.println("SSWExportToKronosUI: sending " + employeesToSendInTransmission + " employees in each transmission");
      }
   }

   private Component createEmployeesPanel()
   {
      // Two equal rows: employees on top and the selected employee's shifts below.
      JPanel panel = new JPanel(new GridLayout(2,1,0,10));
      panel.setBackground(SwingPortal.getColor(0xd4d0c8));
      panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

      // Set up the employee table
      final BOTable employeeTable = new BOTable();
      employeeTable.setLayoutXML(SwingPortal.getTextResource("/xml/EmployeesTable.xml"));
      // The employee table is filled once, from whatever schedule is loaded when the panel is
      // built.
      employeeTable.setBusinessObjectData(sswData.getAllEmployees());
      employeeTable.setTableReadOnly(true);
      panel.add(new JScrollPane(employeeTable));

      final BOTable shiftTable = new BOTable();
      shiftTable.setLayoutXML(SwingPortal.getTextResource("/xml/EmployeesShiftTable.xml"));
      shiftTable.setTableReadOnly(true);
      shiftTable.setShowRowSelectionBorder(false);

      // Add a listener that updates the shift table when the employee is changed
      panel.add(new JScrollPane(shiftTable));
      employeeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e)
         {
            Employee employee = (Employee) employeeTable.getBusinessObjectAtSelectedRow();
            if(employee == null)
            {
               // A cleared selection gives a null employee, so the shift table gets an empty array
               // rather than keeping the old rows.
               shiftTable.setBusinessObjectData(new BusinessObject[0]);;
            }
            else
            {
               shiftTable.setBusinessObjectData(sswData.getShiftsForEmployee(employee));
            }
         }
      } );
      // Select first row which will update the shift table
      employeeTable.setRowSelectionInterval(0,0);

      return panel;
   }
   
   private Component createExportPanel()
   {
      // Set up the export panel
      BOPanel exportPanel = createBOPanelForMainContainer();
      // Lays the panel out from the ExportPanel.xml resource in place of code-built layout.
      exportPanel.setLayoutXML(SwingPortal.getTextResource("/xml/ExportPanel.xml"));
      exportPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      return exportPanel;
   }
   
   /**
    * ### createMainPanel creates the descriptor label and the progress bar components
    * 
    */
   private void createMainPanel()
   {
      // The components are registered by name so the layout XML and getChildComponent can find
      // them. The progress bar and its label stay hidden until an export starts.
      this.descriptorLabel = new JLabel("");
      descriptorLabel.setFont(SwingPortal.getFont("Arial",Font.BOLD,12));
      descriptorLabel.setHorizontalAlignment(SwingConstants.CENTER);
      addChildComponent("descriptorLabel", descriptorLabel);
      
      this.progressBar = new JProgressBar(SwingConstants.HORIZONTAL);
      progressBar.setVisible(false);
      addChildComponent("progressBar", this.progressBar);
      this.progressBarLabel = new JLabel();
      progressBarLabel.setFont(SwingPortal.getFont("Arial",Font.BOLD,12));
      progressBarLabel.setHorizontalAlignment(SwingConstants.CENTER);
      progressBarLabel.setVisible(false);
      addChildComponent("progressBarLabel", progressBarLabel);
     
   }

   /**
    * The method moves the bar one step and shows the percent; it does nothing once the maximum is
    * reached, so extra calls cannot overrun. Example: maximum 5, value 2 becomes 3, 3/5*100 = 60,
    * and the label reads "Sending employee schedules... 60%".
    */
   private void updateProgressBar(String message)
   {
      if(progressBar.getValue() == progressBar.getMaximum()) return;
      progressBar.setValue(progressBar.getValue() + 1);
      String msg = "";
      if(message != null) msg += message + "... ";
      double value = (new Integer(progressBar.getValue())).doubleValue();
      double max = (new Integer(progressBar.getMaximum())).doubleValue();
      double percent = (value / max)*100;
      // At the last step the label is forced to 100 so it cannot show a truncated value below 100.
      int percentInt = (progressBar.getValue() == progressBar.getMaximum()?100:(int)percent);
      msg += percentInt + "%";
      progressBarLabel.setText(msg);
      progressBar.paintImmediately(0, 0, progressBar.getSize().width, progressBar.getSize().height);
      progressBarLabel.paintImmediately(0, 0, progressBarLabel.getSize().width, progressBarLabel.getSize().height);
      return;

   }
   
   private void createWeekEndingDateDropDown()
   {
      BusinessObjectJComboBox combobox = new BusinessObjectJComboBox();
      addChildComponent("weekEndingDateDropDown", combobox);
      List scheduleList = sswData.getPossibleSchedules();

      // With no schedules the screen cannot work, so the user is told and the JVM exits.
      if(scheduleList.size() == 0)
      {
         JOptionPane.showMessageDialog(SwingPortal.getWindow(),
                                       "There are no valid schedules available for export.",
                                       "Unable to export",
                                       JOptionPane.INFORMATION_MESSAGE);
         System.exit(0);
      }

      Object schedules[] = new Object[scheduleList.size()];
      String scheduleNames[] = new String[scheduleList.size()];
      for(int i = 0; i < scheduleList.size(); i++)
      {
         schedules[i] = scheduleList.get(i);
         // The drop-down shows each schedule's documentName and returns the schedule object itself
         // as the selected item.
         scheduleNames[i] = ((BusinessObject)scheduleList.get(i)).getFieldDisplayValue("documentName");
      }
      combobox.setListItems(schedules, scheduleNames);   
      combobox.setSelectedItemActual(schedules[0]);
      
      // The listener is added after the first item is selected, so that selection does not trigger
      // a load; initializeContext runs the first load itself.
      combobox.addActionListener(new ActionListener(){
      
         public void actionPerformed(ActionEvent e)
         {
            loadShiftDataForSelectedSchedule();
         }
      });

   }
      
   private void createButtons()
   {
      JButton actionButton = new JButton("Post Schedule to Kronos");
      actionButton.setMnemonic(KeyEvent.VK_P);
      addChildComponent("actionButton", actionButton);
      actionButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {

            JButton button = (JButton)e.getSource();
            // The button chooses its action by its current label: the original text starts an
            // export, and any other text cancels.
            if(button.getText().equals("Post Schedule to Kronos"))
            {
               doStartExport();
            }
            else
            {
               doCancelExport();
            }
         }
      }
      );

      JButton exitButton = new JButton("Exit");
      exitButton.setMnemonic(KeyEvent.VK_X);
      addChildComponent("exitButton", exitButton);
      exitButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            System.exit(0);
         }
      }
      );
   }
      

   private void doCancelExport()
   {
      ((JButton)getChildComponent("actionButton")).setText("Send Export Data");
      ((JButton)getChildComponent("exitButton")).setEnabled(true);
   }
     
   /**
    * Both buttons stay disabled while the requests run, and the missing-employee list is cleared
    * so each run reports only its own errors.
    */
   private void doStartExport()
   {
      ((JButton)getChildComponent("actionButton")).setEnabled(false);
      ((JButton)getChildComponent("exitButton")).setEnabled(false);
      SwingPortal.setWindowCursor(Cursor.WAIT_CURSOR);
      missingEmployees.clear();
      
      try{
         // Process each employee
         BusinessObject[] allEmployees  = sswData.getAllEmployees();
         // Integer division by the batch size, plus one step each for the delete and the Complete.
         // Example: 10 employees in batches of 3 gives 10/3 = 3, plus 2 = 5. The loop below makes
         // four batch updates and one Complete update, reaching 5.
         int maxCount = (allEmployees.length / employeesToSendInTransmission);
         maxCount++; // for schedule delete above
         maxCount++; // for the Complete
         initProgressBar(maxCount);

         // First delete each scheduled employee
         progressBarLabel.setText("Sending schedule delete... 0%");
         List requests = new ArrayList(1);
         // One delete request covering every employee for the schedule week is sent on its own,
         // before any schedule is posted. A null response skips processing.
         requests.add(this.kronosXML.getScheduleDeleteRequest(sswData.getScheduleWeekStartingDate(), 
                                                              sswData.getScheduleWeekEndingDate(), 
                                                              sswData.getAllEmployees()));
         String responseXML = this.kronosXML.sendXML(requests);
         try
         {
            if(responseXML != null) this.kronosXML.processResponseXML(responseXML);
         }
         catch(KronosXMLException e)
         {
            // A plain return still passes through finally, which hides the progress bar and
            // restores the buttons and cursor.
            if(reportKronosXMLError(e)) return; // error is reported so just quit here.
         }

         // Now send the schedules, a group of employees per transmission
         List shifts;
         // Availability stays the empty list for every employee when payCodeSend is false, because
         // it is only reassigned inside the payCodeSend check.
         List availability = Collections.EMPTY_LIST;
         // The outer loop steps by the batch size. The inner guard keeps the last batch short
         // instead of indexing past the array; with 10 employees in batches of 3, the batch at i =
         // 9 holds one employee.
         for(int i = 0; i < allEmployees.length; i += this.employeesToSendInTransmission)
         {
            updateProgressBar("Sending employee schedules");
            // The same list is reused for each transmission, so it is emptied before the batch is
            // filled.
            requests.clear();
            for(int k = 0; k < this.employeesToSendInTransmission; k++)
            {
               if(i+k < allEmployees.length)
               {
                  shifts = sswData.getShiftsForEmployee((Employee)allEmployees[i+k]);
                  if(payCodeSend) availability = sswData.getAvailabilityForEmployee((Employee)allEmployees[i+k]);
                  requests.add(this.kronosXML.getScheduleRequest(sswData.getScheduleWeekStartingDate(), 
                                                                 sswData.getScheduleWeekEndingDate(), 
                                                                 allEmployees[i+k], 
                                                                 shifts, availability));
               }
            }
            responseXML = this.kronosXML.sendXML(requests);
            try
            {
               if(responseXML != null) this.kronosXML.processResponseXML(responseXML);
            }
            catch(KronosXMLException e)
            {
               if(reportKronosXMLError(e)) return; // error is reported so just quit here.
            }
         }

         updateProgressBar("Complete");

         // Missing employees recorded during the run replace the success message with the list
         // dialog. The application exits after either one.
         if(missingEmployees.size() > 0)
         {
            giveMissingEmployeesDialog();
         }
         else
         {
            JOptionPane.showMessageDialog(SwingPortal.getWindow(), 
                                          "Schedule posted successfully", 
                                          "", 
                                          JOptionPane.INFORMATION_MESSAGE);
         }
         System.exit(0);
      }
      catch(IOException e)
      {
         e.printStackTrace();
         JOptionPane.showMessageDialog(SwingPortal.getWindow(),
                                       "Error in communicating with server.\n" +
                                       "Please validate the network connection and try again.\n\n" +
                                       "Error Message: " + e.getMessage(),
                                       "Network Communication Error",
                                       JOptionPane.ERROR_MESSAGE);
         
      }
      finally
      {
         removeProgressBar();
         ((JButton)getChildComponent("actionButton")).setEnabled(true);
         ((JButton)getChildComponent("exitButton")).setEnabled(true);
         SwingPortal.setWindowCursor(Cursor.DEFAULT_CURSOR);
      }
   }

   private void giveMissingEmployeesDialog()
   {
      // First format the message
      StringBuffer buffer = new StringBuffer();

      buffer.append("The schedule posted successfully, except for the following\n");
      buffer.append("employees who where not found in the Kronos system:\n\n");
      // Person numbers already written are tracked so that repeated errors for one employee give
      // one line. Example: errors for A, B, A produce two lines.
      List personNumbersAlreadyReported = new ArrayList(missingEmployees.size());
      for(int i = 0; i < missingEmployees.size(); i++)
      {
         KronosXMLError xmlError = (KronosXMLError)missingEmployees.get(i);
         String personNumber = xmlError.propertyValue;
         if(personNumbersAlreadyReported.contains(personNumber) == false)
         {
            // The person number comes from the error's propertyValue and is matched against the
            // loaded employees. An employee who cannot be matched is listed as unknown rather than
            // skipped.
            Employee employee = sswData.getEmployeeByEmpNumber(personNumber);
            if(employee == null)
            {
               buffer.append(personNumber + " (Unknown Employee)\n");
            }
            else
            {
               buffer.append(personNumber + " (" + employee.getFieldDisplayValue("lastName") + ", " + 
                             employee.getFieldDisplayValue("firstName") + ")\n");
            }
            personNumbersAlreadyReported.add(personNumber);
         }
      }

      TextAreaDialog.showDialog(buffer.toString(), "");
   }
   
   /** * ### reportKronosXMLError 
      * This method reports the Kronos exception appropriately and returns true if the export 
      * should stop.  If false is returned, then the export can proceed.
      * 
      * @param e 
      * 
      * @return true to tell the program to quit 
   */
   private boolean reportKronosXMLError(KronosXMLException e)
   {
      if((e instanceof KronosXMLRequestFailedException) != false)
      {
         if("Logon".equals(((KronosXMLRequestFailedException)e).failedRequestAction) != false)
         {
            reportLoginError((KronosXMLRequestFailedException)e);
            return true;
         }
         else
         if("Logoff".equals(((KronosXMLRequestFailedException)e).failedRequestAction) != false)
         {
            reportLogoffError((KronosXMLRequestFailedException)e);
            return true;
         }
      }
      if((e instanceof KronosXMLMissingEmployeesException) != false && this.stopOnMissingEmployees != true)
      {
         KronosXMLMissingEmployeesException missEmpEx = (KronosXMLMissingEmployeesException)e;
         for(int i = 0; i < missEmpEx.getPersonNumberErrors().length; i++)
         {
            missingEmployees.add(missEmpEx.getPersonNumberErrors()[i]);
         }
         return false;
      }
      SSWExportErrorDialog.showDialog(e);
      return true;
   }
      
   private void reportLoginError(KronosXMLRequestFailedException e)
   {
      JOptionPane.showMessageDialog(SwingPortal.getWindow(), 
                                    "Error in attempting logon with Kronos server.\n" +
                                    "If problem persists, contact the Help Desk.\n\n" +
                                    "Error Message: " + e.getMessage(),
                                    "Kronos Server Logon Failed",
                                    JOptionPane.ERROR_MESSAGE);
   }
   
   private void reportLogoffError(KronosXMLRequestFailedException e)
   {
      JOptionPane.showMessageDialog(SwingPortal.getWindow(), 
                                    "Error in attempting logoff with Kronos server.\n" +
                                    "If problem persists, contact the Help Desk.\n\n" +
                                    "Error Message: " + e.getMessage(),
                                    "Kronos Server Logoff Failed",
                                    JOptionPane.ERROR_MESSAGE);
   }

    /**
     * A placeholder context is shown first so the user sees a frame while the conversation starts
     * and schedules load. The real context then replaces it.
     */
    public static void main(String[] args)
    {
        final SwingInteractionContext waitContext = new SwingInteractionContext()
        {
            public void doAfterBusinessObjectSet()
            {
            };

            public void doBeforeBusinessObjectSet()
            {
            };

            public Container initializeContext()
            {
                JLabel label = new JLabel("Loading schedules. . .");
                label.setHorizontalAlignment(SwingConstants.CENTER);
                label.setFont(new Font("Arial", Font.BOLD, 18));

                return label;
            }
        };

        JFrame frame = SwingPortal.startAsJFrame(waitContext, null);
        frame.setSize(450, 300);
        frame.setTitle("Export Data to Kronos WFC Server");
        
        // Center the frame
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the frame; on a 1920-pixel-wide screen, a 450-pixel frame gets x = (1920 - 450)
        // / 2 = 735.
        frame.setLocation((screenSize.width - frame.getSize().width) / 2,
                          (screenSize.height - frame.getSize().height) / 2);

        frame.show(); // Show the waiting frame

        // Display the application
        SwingPortal.setWindowCursor(Cursor.WAIT_CURSOR);
        Conversation conv = ConversationStarter.start();
        // The conversation is set before the context is created because initializeContext reads it
        // through SwingPortal.getConversation().
        SwingPortal.setConversation(conv);
        SwingInteractionContext context = new SSWExportToKronosUI();
        SwingPortal.showAsCurrentContext(context);
        SwingPortal.setWindowCursor(Cursor.DEFAULT_CURSOR);
    }    
}
