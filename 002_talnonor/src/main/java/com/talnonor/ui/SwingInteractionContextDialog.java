package com.talnonor.ui;

/**
 * A SwingInteractionContextDialog is a JDialog that is constructed such that it can
 * contain any valid SwingInteractionContext.  It provides basic methods for setting and 
 * retrieving the context and managing the business objects associated with that context. 
 * <br>
 * APIs in this dialog delegate all functionality to the backing context.
 *
 */
public class SwingInteractionContextDialog extends SwingPortalDialog {
 
 /**
  * The interaction context held by this dialog; all interactions, state and management are ultimately delegated to this context.
  */
 protected final SwingInteractionContext context;
 
 /**
  * Creates a new SwingInteractionContextDialog with the specified interaction context.
  * @param contextToUse The context that will be used as the context for this dialog.
  * @throws ClassNotFoundException if thrown by the SwingPortalDialog constructor
  */
 
 public SwingInteractionContextDialog(SwingInteractionContext contextToUse) throws ClassNotFoundException {
  // The title is read from the context before the context's container is built.
  super(contextToUse.getTitle());
  
  this.context = contextToUse;
  
  // This builds the context's main container if needed. The context is expected to be shown in
  // only one place at a time, because a Swing component can have only one parent.
  setContentPane(this.context.getMainContainer());
  
  // The preferred size of the interaction context is used as the size of the dialog.
  setSize(context.getMainContainer().getPreferredSize());
  
 }
 
 /**
  * Returns the interaction context that provides this dialog's context.
  * @return The interaction context that provides this dialog's context.
  */
 public final SwingInteractionContext getContext() {
  return this.context;
 }
 
 /**
  * Returns the working business object held by this dialog.
  * @return The working business object held by this dialog.
  */
 public final com.talnonor.businessobject.BusinessObject getWorkingBusinessObject() {
  return context.getWorkingBusinessObject();
 }
 
 /**
  * Sets the working business object held by this dialog.
  * @param newObject The working business object held by this dialog.
  */
 public final void setWorkingBusinessObject(com.talnonor.businessobject.BusinessObject newObject) {
  context.setWorkingBusinessObject(newObject);
 }
 
 
 /**
  * Sets the title of the dialog; the interaction context held by this dialog has its title set to the specified value.
  * @param title The new title for the dialog, and its context.
  */
 
 public synchronized void setTitle(String title) {
     super.setTitle(title);
     getContext().setTitle(title);
 }

}
