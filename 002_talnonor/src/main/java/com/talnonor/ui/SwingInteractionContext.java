/*
 * Holds the state of one UI interaction without tying it to a particular window. This state is
 * made up of named child components, named child contexts that each have a single parent, and a
 * working business object. The main container is built lazily by the subclass's initializeContext
 * on the first getMainContainer call and stored in the component map under "mainContainer". Most
 * methods go through getMainContainer, so they trigger that build. Setting the working object
 * walks the container tree and passes the object to each BusinessObjectComponent, skipping child
 * contexts. BOPanels created here report XML reloads to xmlUpdated, which merges their named
 * components into the map and reapplies the working object.
 */
package com.talnonor.ui;

import com.talnonor.businessobject.util.Profiler;
import com.talnonor.ui.swing.BOPanel;
import com.talnonor.ui.swing.BusinessObjectComponent;
import com.talnonor.ui.swing.XMLComponentListener;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Abstract class that defines the context of a specific user interface interaction task. 
 * This class is used as the state holder for an interaction.
 * <p>
 * Basically, this class is used to prevent the need for a discrete Container or JFrame/JDialog in order to perform an action within 
 * the framework.  The interaction context provides an abstraction that allows for context definitions that are container-agnostic.
 *
 * @see javax.swing.JFrame
 * @see javax.swing.JDialog
 * @see javax.swing.JPanel
 */


public abstract class SwingInteractionContext implements XMLComponentListener {
 
 /**
  * Null until setTitle is called; getTitle then falls back to getName.
  */
 private String contextTitle;
 
 /**
  * Keyed by each child's getName(), which defaults to the simple class name, so two children with
  * the same name overwrite each other.
  */
 private Map childContexts;
 /**
  * A later entry with the same name replaces the earlier one.
  */
 private Map childComponents;
 
 /**
  * Set once by addChildContext; null for a top-level context.
  */
 private SwingInteractionContext parentContext;
 
 private com.talnonor.businessobject.BusinessObject workingBusinessObject;
 /**
  * Panels whose XML updates this context follows; getMainContainer replays xmlUpdated for each of
  * them when it first builds the container.
  */
 private List boPanelsToWatch;
 

 
 public SwingInteractionContext() {
  childContexts = new HashMap(10);
  childComponents = new HashMap(10);
  
  boPanelsToWatch = new java.util.ArrayList(5);
  
 }
 

 /**
  * A component that already has a non-empty name keeps it, so the map key and getName() can
  * differ.
  */
 public final void addChildComponent(String name, java.awt.Component component) {
  if (component.getName() == null || component.getName().length() == 0) {
   component.setName(name);
  }
  childComponents.put(name, component);
 }
 
 /**
  * setParentContext runs first and throws if the child already has a parent, before anything is
  * stored. The child's main container is built if needed and is named after the child, which lets
  * the business-object walk recognize and skip it.
  */
 public final void addChildContext(SwingInteractionContext context) {
  context.setParentContext(this);
  childContexts.put(context.getName(), context);
  addChildComponent(context.getName(), context.getMainContainer());
 }
 
 public final void containerAddChild(String componentName) {
  containerAddChild(componentName, null);
 }
 
 public final void containerAddChild(String componentName, Object constraints) {
  // The component must already be registered under componentName, and the main container is built
  // first if needed.
  getMainContainer().add(getChildComponent(componentName), constraints);
  
  // Only a visible container is laid out again here. revalidate is called only for a JPanel; other
  // containers are just repainted.
  if (getMainContainer().isVisible()) {
   if (getMainContainer() instanceof javax.swing.JPanel) {
    ((javax.swing.JPanel)getMainContainer()).revalidate();
   }
   
   getMainContainer().repaint();
  }
 }
 
 public final void containerRemoveAll() {
  getMainContainer().removeAll();
  
  if (getMainContainer().isVisible()) {
   if (getMainContainer() instanceof javax.swing.JPanel) {
    ((javax.swing.JPanel)getMainContainer()).revalidate();
   }
   
   getMainContainer().repaint();
  }
  
 }
 
 /**
  * The entry stays in childComponents, so the component can be added back by name later.
  */
 public final void containerRemoveChild(String componentName) {
  getMainContainer().remove(getChildComponent(componentName));
  
  if (getMainContainer().isVisible()) {
   if (getMainContainer() instanceof javax.swing.JPanel) {
    ((javax.swing.JPanel)getMainContainer()).revalidate();
   }
   
   getMainContainer().repaint();
  }
 }
 
 /**
  * If the panel reports an XML update before the main container exists, xmlUpdated ignores it.
  * Keeping the panel in boPanelsToWatch lets getMainContainer run that update later.
  */
 public final BOPanel createBOPanelForMainContainer() {
  com.talnonor.ui.swing.BOPanel panel = new BOPanel();
  panel.addXMLComponentListener(this);
  
  boPanelsToWatch.add(panel);
  return panel;
 }
 
 
 
 /**
  * Called by setWorkingBusinessObject after the components have received the new object.
  */
 public abstract void doAfterBusinessObjectSet();

 
 /**
  * Called after the main container exists but before the working object changes, so
  * getWorkingBusinessObject still returns the old one.
  */
 public abstract void doBeforeBusinessObjectSet();
 
 
 public final java.awt.Component getChildComponent(String componentName) {
  return (java.awt.Component)childComponents.get(componentName);
 }
 
 /**
  * Throws instead of returning null when no child has this name.
  */
 public final SwingInteractionContext getChildContext(String contextName) {
  SwingInteractionContext child = (SwingInteractionContext)childContexts.get(contextName);
  if (child == null) {
   throw new com.talnonor.exception.PortalFrameworkRuntimeException("Unable to retrieve child context " + contextName + ": It does not currently exist in parent context " + getName());
  }
  
  return child;
 }
 
 /**
  * Subclass instances count as matches. With several matches, which one is returned depends on
  * HashMap iteration order.
  */
 public final SwingInteractionContext getChildContext(Class contextClass) {
  Iterator allContexts = childContexts.values().iterator();
  
  while (allContexts.hasNext()) {
   SwingInteractionContext context = (SwingInteractionContext)allContexts.next();
   if (contextClass.isInstance(context)) {
    return context;
   }
  }
  
  throw new com.talnonor.exception.PortalFrameworkRuntimeException("Unable to retrieve child context of class " + contextClass.getName() + ": It does not currently exist in parent context " + getName());  
 }
 
 
 
 /**
  * Shared by all contexts and filled on first use by getDialogForContext or isInDialogBox.
  */
 static Class dialogClass = null; 
 public final javax.swing.JDialog getDialogForContext() {
  if (dialogClass == null) {
   try {
          dialogClass = Class.forName("javax.swing.JDialog");
   } catch (ClassNotFoundException e) {
          NoClassDefFoundError ncdfe = new NoClassDefFoundError(e.getMessage());
          throw ncdfe;        
   }
  }
        
  // Returns the nearest JDialog enclosing the main container, or null if there is none; the
  // container is built first if needed.
  JDialog dialog = (JDialog)SwingUtilities.getAncestorOfClass(dialogClass, getMainContainer());
        
  return dialog;
 }

 /**
  * Reads the map directly so that, unlike getMainContainer, it never calls initializeContext.
  */
 private boolean isMainContainerInitialized() {
   Container mainContainer = (Container)childComponents.get("mainContainer");
   if( mainContainer != null )
      return true;
    return false;
  } 
 public final java.awt.Container getMainContainer() {
    Container mainContainer = (Container)childComponents.get("mainContainer");
    
    // Only the first call builds the container; later calls return the stored one.
    if (mainContainer == null) {
      com.talnonor.businessobject.util.Profiler.start("INTERACTION CONTEXT - getMainContainer-initializeContext",getName());
  mainContainer = initializeContext();
 
  mainContainer.setName(getName());
  // Stored before the replay below, because xmlUpdated does nothing until
  // isMainContainerInitialized finds this entry.
  addChildComponent("mainContainer", mainContainer);

  // Trigger any pending XMLComponentListeners awaiting the last steps of initialization
  for(int i = 0; i < this.boPanelsToWatch.size(); i++) {
      // Each panel created so far is merged now, including panels whose earlier updates were
      // ignored.
      xmlUpdated((BOPanel)boPanelsToWatch.get(i));
  }

  Profiler.finish("INTERACTION CONTEXT - getMainContainer-initializeContext",getName());
   return mainContainer;
  }
    else{
       return mainContainer;
    }
 }

 /**
  * For a class named a.b.OrderContext this returns "OrderContext". A class with no package has no
  * dot, so lastIndexOf gives -1 and the whole name is kept.
  */
 public String getName() {
  String className = getClass().getName();
  className = className.substring(className.lastIndexOf(".")+1);
  return className;
 }
 
 public final SwingInteractionContext getParentContext() {
  return this.parentContext;
 }
 
 public final String getTitle() {
  if (contextTitle == null) {
   return getName();
  }
  
  return contextTitle;
 }
 
 /**
  * Follows parent links to the root and returns this context itself when it has no parent.
  */
 public final SwingInteractionContext getTopLevelContext() {
  SwingInteractionContext workContext = this;
  
  while(workContext.getParentContext() != null) {
   workContext = workContext.getParentContext();
  }
  
  return workContext;
 }
 
 public final com.talnonor.businessobject.BusinessObject getWorkingBusinessObject() {
  return this.workingBusinessObject;
 }
 
 public abstract java.awt.Container initializeContext();
 
 /**
  * True only when an enclosing JDialog exists and it is not the window returned by
  * SwingPortal.getWindow().
  */
 public final boolean isInDialogBox() {
  if (dialogClass == null) {
   try {
          dialogClass = Class.forName("javax.swing.JDialog");
   } catch (ClassNotFoundException e) {
          NoClassDefFoundError ncdfe = new NoClassDefFoundError(e.getMessage());
          throw ncdfe;        
   }
  }
  
  JDialog dialog = (JDialog)SwingUtilities.getAncestorOfClass(dialogClass, getMainContainer());
  if (dialog != null && dialog != SwingPortal.getWindow()) {
   return true;
  }
  
  return false;
 }
 
 /**
  * Depth-first walk over the children of givenComponent, not givenComponent itself. Every
  * BusinessObjectComponent receives busObject, even when it is null. Any JComponent is walked
  * further, including BusinessObjectComponents themselves, unless its name matches a child context
  * key.
  */
 private void recursiveUpdateBusinessObjectInContainer(com.talnonor.businessobject.BusinessObject busObject, JComponent givenComponent) {
  java.awt.Component[] childComponents = givenComponent.getComponents();
  
  for (int i=0; i < childComponents.length; i++) {
   java.awt.Component component = childComponents[i];
  
   // Components of child contexts are left to those contexts
   if (component.getName() == null || !childContexts.containsKey(component.getName())) {
    if (component instanceof com.talnonor.ui.swing.BusinessObjectComponent) {
     ((com.talnonor.ui.swing.BusinessObjectComponent)component).setObservedBusinessObject(busObject);
    }

    if (component instanceof javax.swing.JComponent) {
     recursiveUpdateBusinessObjectInContainer(busObject, (JComponent)component);
    }
   }
  }
 }
 
 /**
  * Only addChildContext calls this, and a second call throws, so a context cannot be nested under
  * two parents.
  */
 private void setParentContext(SwingInteractionContext context) {
  if (parentContext != null) {
   throw new com.talnonor.exception.PortalFrameworkRuntimeException("Unable to set parent on context " + getName() + " to context " + context.getName() + ": Parent context has already been set.");
  }
  
  this.parentContext = context;
 }
 
 public void setTitle(String newTitle) {
  this.contextTitle = newTitle;
 }
 
 /**
  * The dialog constructor declares ClassNotFoundException. sneakyThrow rethrows it unchanged and
  * unwrapped, even though this method declares no checked exception.
  */
 public SwingInteractionContextDialog makeDialogForContext() {
  try {
         return new SwingInteractionContextDialog(this);
  } catch (ClassNotFoundException e) {
         throw sneakyThrow(e);
  }
 }
 
 // Rethrows a checked exception without declaring it
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
  // The cast to the type variable is unchecked and erased, so nothing is checked at run time and
  // the original throwable propagates. The RuntimeException return type lets callers write "throw
  // sneakyThrow(e)".
  throw (T) thrown;
 }
 
 public final void setWorkingBusinessObject(com.talnonor.businessobject.BusinessObject newObject) {
  // Builds the main container first, so the hook and the component walk see the finished tree.
  getMainContainer();
  
  doBeforeBusinessObjectSet();
  
  this.workingBusinessObject = newObject;
  // Stored before the walk, so the hooks and later xmlUpdated calls use the new object.
  updateComponentsWithBusinessObject(this.workingBusinessObject);
  
  doAfterBusinessObjectSet();
 }
 
 public final void updateComponentsWithBusinessObject(com.talnonor.businessobject.BusinessObject businessObject) {
  // A main container that is not a JComponent gets no updates.
  if (this.getMainContainer() instanceof JComponent) {
   recursiveUpdateBusinessObjectInContainer(businessObject, (JComponent)this.getMainContainer());
  }
 }



  /**
   * Sets the business object on the given component and its descendants.
   */
  public final void updateBusinessObjectInComponent(JComponent component, com.talnonor.businessobject.BusinessObject businessObject) {
     // Leaves the working object unchanged and sets only the descendants of component, not
     // component itself.
     recursiveUpdateBusinessObjectInContainer(businessObject, component);
  }

  /**
   * The component is cast to BOPanel, so any other type causes a ClassCastException. Before the
   * main container exists this method does nothing, and getMainContainer replays it later.
   */
  public final void xmlUpdated( Component component ) {
   if ( childComponents != null && isMainContainerInitialized() ) {
		BOPanel panel = (BOPanel)component;
		Component[] allComponentsInPanel = panel.getComponents();
        
		for( int i = 0; i < allComponentsInPanel.length; i++ ) {
         Component componentInPanel = allComponentsInPanel[i];
	         // Unnamed components in the panel are ignored.
	         if( componentInPanel.getName()!=null && componentInPanel.getName().length() > 0 ) {
			 Component componentInContext = getChildComponent( componentInPanel.getName() );
			 // A name new to the context is registered pointing at the panel's component.
			 if( componentInContext == null ) {
				 addChildComponent( componentInPanel.getName(), componentInPanel );
			 }
			 else{
				 // For a filler, the map keeps the context's existing component.
				 if( componentInPanel instanceof javax.swing.Box.Filler ) {
					 // replace filler of BOPanel with original in context
					 panel.setComponentNamed(componentInPanel.getName(), componentInContext );
				 } else {
					 // When both are BusinessObjectComponents, the new panel component takes over
					 // the old one's observed object and then replaces it in the map. In every
					 // other case the map keeps the old component.
					 if( componentInPanel instanceof BusinessObjectComponent &&
						 componentInContext instanceof BusinessObjectComponent ) {

						 // Copy the business object for an existing component.
						 ((BusinessObjectComponent)componentInPanel).setObservedBusinessObject(
								 ((BusinessObjectComponent)componentInContext).getObservedBusinessObject() );

						 addChildComponent( componentInPanel.getName(), componentInPanel );
					 }
				 }
			 }
		 }
		}
          // Walks the whole main container with the working object, which overrides the copied
          // objects for any of those components that sit outside child contexts.
          updateComponentsWithBusinessObject( getWorkingBusinessObject() );
        }
  }  
}
