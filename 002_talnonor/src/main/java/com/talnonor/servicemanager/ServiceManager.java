/*
 * Acts as a process-wide singleton that sends business-object reads, writes, removals and activity
 * calls to the warehouses set up at startup. The first static call builds the instance through
 * getSelf. Building it loads a startup ConfigSet from disk or the classpath, starts each
 * configured warehouse, and then builds the Assembler over an internal conversation. Each data
 * call finds the one warehouse holding the object's assembly and forwards to it. It wraps
 * WarehouseException in a conversation exception and passes runtime failures to
 * handleWarehouseRuntime, which may shut the whole manager down. Registered connectors sit in a
 * shared set that keeps its own lock and survives restart; activities are cached by class name
 * after first use.
 */
package com.talnonor.servicemanager;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectDefinition;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.FrameworkVersion;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.ServiceableBusinessObject;
import com.talnonor.businessobject.util.FileUtil;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.Assembler;
import com.talnonor.conversation.ClientConversation;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationDisconnectedException;
import com.talnonor.conversation.ConversationLocateException;
import com.talnonor.conversation.ConversationLocateUniqueFailed;
import com.talnonor.conversation.ConversationRemoveException;
import com.talnonor.conversation.ConversationStoreException;
import com.talnonor.conversation.ServiceManagerConnector;
import com.talnonor.conversation.serverside.ServersideServiceManagerConnector;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.framefactory.FrameFactory;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.Warehouse;
import com.talnonor.warehouse.WarehouseAssemblyInstructions;
import com.talnonor.warehouse.WarehouseException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Service Manager - This class is the java interface to the
 * service manager. This class should always be used for interface to
 * a business object repository.
 */

public final class ServiceManager {
  /**
   * The single live instance. It is read by getSelf and isRunning, is replaced by restart, and is
   * set to null by shutdown, so the next getSelf call builds a fresh manager.
   */
  private static ServiceManager self = null;

  /**
   * Warehouses in the order setupWarehouses started them; a config entry that failed to start is
   * left out.
   */
  private List warehouses;
  private ConfigSet startupConfig;
  /**
   * Activity instances keyed by fully qualified class name; reads and writes happen while holding
   * this manager's lock.
   */
  private HashMap activities;
  private FrameFactory frameFactory;
  private ClientConversation internalConversation;
  /**
   * Connectors added by registerConversation; each access locks on the set itself rather than on
   * the manager.
   */
  private HashSet connectors;
  private Assembler assembler;
  private AssemblyManager assemblyManager;
  private ResourceManager resourceManager;
  /**
   * Canonical path of the tomax directory whose default.xml was loaded. It stays null when a
   * custom config was passed in.
   */
  private String tomaxHomeDirectory = null;

  private ServiceManager() {
    this(null);
  }

  /**
   * creates a new service manager with the specified config set
   * @param startupConfigToUse the config set to use, null searches
   * default.xml according to the following criteria
   * First: ${user.dir}/tomax;
   * Second: ${java.home}/tomax;
   * Thrid (only if configset can't be found in file system):
   * the directory getResource("tomax");
   *
   */
  private ServiceManager(ConfigSet startupConfigToUse) { 
    // self must be set before initialize runs. setupWarehouses and setupAssembler reach back
    // through getSelf, and with self still null getSelf would build another ServiceManager and
    // recurse without end.
    self = this;
    initialize(startupConfigToUse);
  }

  public static ServiceableBusinessObject doActivity(ServiceManagerConnector conversation, String activity, ServiceableBusinessObject context) throws ServiceManagerException, ConversationDisconnectedException {
    BusinessObject returnContext = null;
    // The lookup runs outside the try, so an unknown activity reaches the caller as the
    // ServiceManagerException from getActivity rather than being wrapped again.
    ServiceManagerActivity activityInstance = getSelf().getActivity(activity);

    try {
      Conversation conv = new ClientConversation(conversation);
      returnContext = activityInstance.execute(conv, context);
    }
    catch(PortalFrameworkRuntimeException e) {
      // handleWarehouseRuntime throws on every branch, so the return below only satisfies the
      // compiler.
      getSelf().handleWarehouseRuntime(e, null);
      return null;
    }
    catch(Exception e) {
      // Any other failure from execute, checked or unchecked, is wrapped with its message kept.
      throw new ServiceManagerException(e.getMessage(), e);
    }
    return (ServiceableBusinessObject)returnContext;
  }


  public static BusinessObjectValues doActivityWithValues(ServiceManagerConnector conversation, String activity, BusinessObjectValues values) throws ServiceManagerException, ConversationDisconnectedException {
    // Builds a live object from the plain values, runs the activity on it, and flattens the
    // returned object back into values.
    ServiceableBusinessObject context = (ServiceableBusinessObject)getAssembler().makeBusinessObjectFromValues(values);

    ServiceableBusinessObject returnContext = doActivity(conversation, activity, context);

    return getAssembler().pullAllValues(returnContext);
  }

  private ServiceManagerActivity getActivity(String activity) throws ServiceManagerException {
    ServiceManagerActivity activityInstance;

    synchronized(this) {
      // Cached case: a name seen before gets back the same shared instance, so an activity must be
      // usable by concurrent callers.
      activityInstance = (ServiceManagerActivity)activities.get(activity);
    }

    if(activityInstance != null) {
      return activityInstance;
    }

    try {
      // Passing false loads the class without running its static initializers; they run later,
      // when newInstance first creates an object.
      Class activityClass = Class.forName(activity, false, Thread.currentThread().getContextClassLoader());
      // A class that loads but does not implement ServiceManagerActivity falls through to the
      // exception below, as do the three caught loading failures after they are logged.
      if(ServiceManagerActivity.class.isAssignableFrom(activityClass)) {
        Object testActivity = activityClass.newInstance();
        // Stored under the class name, which is the same string used to look it up, so later calls
        // take the cached path.
        publishActivitiy((ServiceManagerActivity)testActivity);
        return (ServiceManagerActivity)testActivity;
      }
    }
    catch(ClassNotFoundException e) {
      System.out.println("ServiceManager: attempt to retrieve ServiceManagerActivity for "+activity+" failed: ClassNotFoundException");
    }
    catch(InstantiationException e) {
      System.out.println("ServiceManager: attempt to retrieve ServiceManagerActivity for "+activity+" failed: InstantiationException");
    }
    catch(IllegalAccessException e) {
      System.out.println("ServiceManager: attempt to retrieve ServiceManagerActivity for "+activity+" failed: IllegalAccessException");
    }

    throw new ServiceManagerException("ServiceManagerActivity "+activity+" is not defined");

  }

  public static Assembler getAssembler() {
    return getSelf().assembler;
  }

  public static AssemblyManager getAssemblyManager() {
    return getSelf().assemblyManager;
  }

  public static BusinessObjectBehavior getBusinessObjectBehavior(String name) {
    return ServiceManager.getFrameFactory().getBehavior(ServiceManager.getInternalConversation(), name);
  }

  public static BusinessObjectDefinition getBusinessObjectDefinition(String name) {
    return ServiceManager.getFrameFactory().getDefinition(ServiceManager.getInternalConversation(), name);
  }

  public static ConfigSet getStartupConfig() {
    return getSelf().startupConfig;
  }

  public static String getTomaxHomeDirectory() {
    return getSelf().tomaxHomeDirectory;
  }

  public synchronized static ResourceManager getResourceManager() {
    ServiceManager sm = (ServiceManager.getSelf());
    // Created lazily on first request. The class lock keeps two callers from each creating one.
    if (sm.resourceManager == null) {
      sm.resourceManager = new ResourceManager();
    }

    return sm.resourceManager;
  }

  public static FrameFactory getFrameFactory() {
    return getSelf().frameFactory;
  }

  public static ServiceManagerConnector getInternalConnector() {
    return getInternalConversation().getServiceManagerConnector();
  }

  public static synchronized ClientConversation getInternalConversation() {
    ServiceManager self = getSelf();
    if(self.internalConversation == null) {
      // Created lazily; during initialize this runs from setupAssembler, after initialize has
      // reset the field to null.
      self.internalConversation = new ClientConversation(new ServersideServiceManagerConnector());
    }
    return self.internalConversation;
  }

  private static synchronized ServiceManager getSelf() {
    // The null check runs under the class lock, so other threads wait until startup has finished;
    // startupServiceManager checks again so only one instance is created.
    if(self == null) {
      startupServiceManager(null);
    }

    return self;
  }

  private static synchronized void startupServiceManager(ConfigSet config) {
    if(self == null) {
      self = new ServiceManager(config);
    }
  }

  public static boolean isRunning() {
    // Reads the field directly so that asking does not start the manager the way getSelf would.
    if(self == null) {
      return false;
    }
    return true;
  }

  public static Warehouse getWarehouseByType(Class warehouseType) {
    for(int i=0;i<getSelf().warehouses.size();i++) {
      Warehouse warehouse = (Warehouse)getSelf().warehouses.get(i);
      // Needs an exact class match: a subclass of warehouseType is not returned. The first match
      // in startup order wins, and null means none matched.
      if(warehouse.getClass().equals(warehouseType)) {
        return warehouse;
      }
    }
    return null;
  }

  public static List getAllConnectors() {
    Set connectors = getSelf().connectors;
    if(connectors == null) {
      // The set is null only after shutdown cleared it on an instance still held here. Callers
      // then get an empty list instead of null.
      return new ArrayList(0);
    }
    else {
      synchronized(connectors) {
        // Returns a copy made under the set's lock, so callers can iterate it while other threads
        // register or end conversations.
        return new ArrayList(connectors);
      }
    }
  }

  public static int locateCount(Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
    Warehouse warehouse = null;
    try {
      warehouse = getSelf().getUniqueWarehouseForBusinessObject(locator.getBusinessObjectName());
      return warehouse.locateCount(locator);
    }
    catch (WarehouseException e) {
      throw new ConversationLocateException(e);
    }
    catch(PortalFrameworkRuntimeException e) {
      // handleWarehouseRuntime always throws, so the 0 here is never returned.
      getSelf().handleWarehouseRuntime(e, warehouse);
      return 0;
    }
  }

  private Warehouse getUniqueWarehouseForBusinessObject(String boLogicalName)
  throws WarehouseException {
    WarehouseAssemblyInstructions warehouseAssembly = null;
    Warehouse warehouse = null;
    // A business object must have exactly one warehouse assembly. For example, zero instructions
    // or two instructions each give a WarehouseException, which the public callers turn into their
    // own conversation exception.
    BusinessObjectAssembly assembly = getAssemblyManager().getBusinessObjectAssembly(boLogicalName);
    if(assembly == null) {
       throw new WarehouseException("Unable to determine warehouse for businessobject "+
                boLogicalName + ": No assembly exists");
    }

    List warehouseAssemblies = assembly.getAllWarehouseAssemblyInstructions();
    if (warehouseAssemblies.size() == 1) {
      warehouseAssembly = (WarehouseAssemblyInstructions)warehouseAssemblies.get(0);

      // find the warehosue instance that holds this business obj.
      warehouse = warehouseAssembly.getWarehouse();
    }
    else if (warehouseAssemblies.size() == 0) {
       throw new WarehouseException(boLogicalName + " has no "
                                    + "assemblies/warehouses defined");
    }
    else { // warehouseAssemblies.size() > 1
       throw new WarehouseException("Multiple warehouses found for "
                                    + "businessobject " + boLogicalName);
    }
    return warehouse;
  }

  /**
   * Handle an exception thrown from below
   * @throws ConversationDisconnectedException
   */
  private void handleWarehouseRuntime(
    PortalFrameworkRuntimeException e,
    Warehouse offender) throws ConversationDisconnectedException {

    // The first branch applies when the root cause's message has "Network Adapter" after its first
    // character. It shuts down the whole manager, not just the offending warehouse, before
    // signalling disconnection.
    if(e.getRootException() != null
    && e.getRootException().getMessage() != null
    && (e.getRootException().getMessage().indexOf("Network Adapter") > 0)) {
      //warehouse connector is offline
      System.out.println("ServiceManager: Warehouse is offline, ServiceManager will be shut down");
      // After this, self is null. The next static call such as getSelf builds a new manager from
      // the default startup config.
      shutdown();

      throw new ConversationDisconnectedException("Warehouse is currently off line.", e);
    }
    else if(e.getRootException() != null
    && e.getRootException() instanceof NoSuchElementException) {
      throw new ConversationDisconnectedException("Warehouse connection not available",e);
    }
    else {
      // Any other runtime failure is rethrown unchanged to the caller.
      throw e;
    }
  }

  public static List locateReadOnlyValues(ServiceManagerConnector conversation, Locator locator, Set fieldnames) throws ConversationLocateException, ConversationDisconnectedException {
    Warehouse warehouse = null;
    try {
      warehouse = getSelf().getUniqueWarehouseForBusinessObject(locator.getBusinessObjectName());
      return warehouse.locateReadOnlyValues(locator, fieldnames);
    }
    catch (WarehouseException e) {
      throw new ConversationLocateException(e);
    }
    catch(PortalFrameworkRuntimeException e) {
      getSelf().handleWarehouseRuntime(e, warehouse);
      return new ArrayList(0);
    }
  }

  public static BusinessObjectValues locateUniqueObjectValues(ServiceManagerConnector conversation, Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
    Warehouse warehouse = null;
    try {
      warehouse = getSelf().getUniqueWarehouseForBusinessObject(locator.getBusinessObjectName());
      List values = warehouse.locateValues(locator);

      // A unique locate fails when the match count is not one. For example, 0 or 3 matches each
      // throw ConversationLocateUniqueFailed, which carries that count.
      if(values.size()!=1) {
        throw new ConversationLocateUniqueFailed("Unable to retrieve a unique businessobject of type "+locator.getBusinessObjectName()+": locate returned "+values.size()+" entries", values.size());
      }

      return (BusinessObjectValues)values.get(0);
    }
    catch (WarehouseException e) {
      throw new ConversationLocateException(e);
    }
    catch(PortalFrameworkRuntimeException e) {
      getSelf().handleWarehouseRuntime(e, warehouse);
      return null;
    }
  }

  public static List locateValues(ServiceManagerConnector conversation, Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
    Warehouse warehouse = null;

    try {
      warehouse = getSelf().getUniqueWarehouseForBusinessObject(locator.getBusinessObjectName());
      return warehouse.locateValues(locator);
    }
    catch(WarehouseException e) {
      throw new ConversationLocateException(e);
    }
    catch(PortalFrameworkRuntimeException e) {
      getSelf().handleWarehouseRuntime(e, warehouse);
      return new ArrayList(0);
    }
  }

  private synchronized void publishActivitiy(ServiceManagerActivity activity) {
    // Keyed by the runtime class name, matching the string getActivity looks up.
    activities.put(activity.getClass().getName(), activity);
  }

  public static void registerConversation(ServiceManagerConnector conversation) {
    ServiceManager sm = getSelf();
    synchronized(sm.connectors) {
      // Locks the set itself, the same lock that getAllConnectors, terminateConversation and
      // hasConnector use.
      sm.connectors.add(conversation);
    }
  }

  /**
   * will attempt to initialize the ServiceManager using the provided
   * startup configuration.
   * @param startupConfigToUse if null, ServiceManager will use the default
   */
  private synchronized void initialize(ConfigSet startupConfigToUse) {
    System.out.println("ServiceManager: Server Framework Build Number " +
                       FrameworkVersion.getBuildNumber());

    // With no config passed, findDefaultXMLFile searches the file system and then the classpath.
    // Finding nothing aborts startup with a runtime exception.
    if(startupConfigToUse == null) {
      startupConfig = findDefaultXMLFile();
      if (startupConfig == null) {
         PortalFrameworkRuntimeException pfre =
           new PortalFrameworkRuntimeException("ServiceManager: Unable to initialize - " +
           "startup configuration not found");
         throw pfre;
      }
    }
    else {
      startupConfig = startupConfigToUse;
      System.out.println("ServiceManager: Starting using a custom startup configset");
    }

    // The order below matters. Warehouses read startupConfig through getStartupConfig, and the
    // Assembler needs both frameFactory and the lazily created internal conversation, so it comes
    // last.
    internalConversation = null;
    connectors = new HashSet();
    activities = new HashMap();
    frameFactory = new FrameFactory();
    assemblyManager = new AssemblyManager();
    resourceManager = null;
    setupWarehouses();

    setupAssembler();
  }

  /**
   * performs a complete restart of the Service Manager
   */
  public static synchronized void restart(ConfigSet startupConfigToUse) {
    System.out.println("ServiceManager: Restarting...");
    HashSet existingConversations = null;
    // Only the warehouses are shut down here; the old instance's other fields are left as they
    // are.
    if(self != null) {
      synchronized(self) {
        existingConversations = self.connectors;

        for(int i=0;i<self.warehouses.size();i++) {
          Warehouse warehouse = (Warehouse)self.warehouses.get(i);
          System.out.println("ServiceManager: Shutting down warehouse "+warehouse.getName()+"...");
          warehouse.shutdown();
        }
      }
    }

    // Clearing self first makes startupServiceManager build a new instance instead of returning
    // the old one.
    self = null;
    startupServiceManager(startupConfigToUse);

    //Restore conversations
    if(existingConversations != null) {
      // Puts the old connector set onto the new instance so that conversations registered before
      // the restart still pass hasConnector.
      self.connectors = existingConversations;
    }
    System.out.println("ServiceManager: Restart completed.");
  }

  /**
   * Shut down the service manager and warehouse for a clean shutdown
   * DO NOT CALL this method if you don't know what you're doing!!!
   */
  public static synchronized void shutdown() {
    System.out.println("ServiceManager: Shutting down. . .");
    // If no manager is running, getSelf starts one here, and this method then shuts that new one
    // down.
    ServiceManager manager = getSelf();
    synchronized(manager) {
      for(int i=0;i<manager.warehouses.size();i++) {
        Warehouse warehouse = (Warehouse)manager.warehouses.get(i);
        System.out.println("ServiceManager: Shutting down warehouse "+warehouse.getName()+"...");
        warehouse.shutdown();
      }
      // Clearing the fields and self together under the manager's lock makes every later static
      // call build a new instance.
      manager.warehouses = null;
      manager.startupConfig = null;
      manager.activities = null;
      manager.frameFactory = null;
      manager.internalConversation = null;
      manager.connectors = null;
      manager.assembler = null;
      manager.assemblyManager = null;
      self = null;
    }
    manager = null;
    System.out.println("ServiceManager: Shutdown complete.");
  }

  /**
   * @see ServiceManager#restart(ConfigSet)
   */
  public static void restart() {
    restart((ConfigSet)null);
  }

  public static void removeValues(ServiceManagerConnector conversation, BusinessObjectValues objectToRemove) throws ConversationRemoveException, ConversationDisconnectedException {
    Warehouse warehouse = null;
    try {
      // The warehouse is picked by the values' business object name.
      warehouse = getSelf().getUniqueWarehouseForBusinessObject(objectToRemove.getName());

      warehouse.removeValues(objectToRemove);
    }
    catch (WarehouseException e) {
      throw new ConversationRemoveException(e);
    }
    catch(PortalFrameworkRuntimeException e) {
      getSelf().handleWarehouseRuntime(e, warehouse);
    }
  }

  public static void removeValues(ServiceManagerConnector conversation, Locator locator) throws ConversationRemoveException, ConversationDisconnectedException {
    Warehouse warehouse = null;
    try {
      warehouse = getSelf().getUniqueWarehouseForBusinessObject(locator.getBusinessObjectName());
      warehouse.removeValues(locator);
    }
    catch (WarehouseException e) {
      throw new ConversationRemoveException(e);
    }
    catch(PortalFrameworkRuntimeException e) {
      getSelf().handleWarehouseRuntime(e, warehouse);
    }
  }

  private void setupAssembler() {
    assembler = null;
    // The Assembler gets its own ClientConversation wrapping the internal connector; creating that
    // connector also fills internalConversation.
    assembler = new Assembler(new ClientConversation(this.getInternalConnector()), getFrameFactory());
  }

  private ConfigSet findDefaultXMLFile() {
    StringBuffer buffer = null;
    tomaxHomeDirectory = null;
    String tomaxDirectory;

    //try current path
    if(buffer == null && System.getProperty("user.dir") != null) {
      try {
        // Three places are tried in turn, and a later one is tried only while buffer is still
        // null: user.dir/tomax, then java.home/tomax, then /tomax/default.xml on the classpath. An
        // IOException is swallowed so the search moves on.
        tomaxDirectory = System.getProperty("user.dir") + "/tomax/";
        buffer = FileUtil.getTextFileAsStringBuffer(tomaxDirectory + "default.xml");
        tomaxHomeDirectory = new File(tomaxDirectory).getCanonicalPath();
        System.out.println("ServiceManager: Starting using " + tomaxDirectory + "default.xml");
      }
      catch(IOException e) {
      }
    }

    //try JRE path
    if(buffer == null && System.getProperty("java.home") != null) {
      try {
        tomaxDirectory = System.getProperty("java.home") + "/tomax/";
        buffer = FileUtil.getTextFileAsStringBuffer(tomaxDirectory + "default.xml");
        tomaxHomeDirectory = new File(tomaxDirectory).getCanonicalPath();
        System.out.println("ServiceManager: Starting using " + tomaxDirectory + "default.xml");
      }
      catch(IOException e) {
      }
    }

    //try classpath path
    if(buffer == null) {
      try {
        buffer = FileUtil.getTextResourceAsStringBuffer("/tomax/default.xml");
        // For a classpath config, the home directory is tomax/ resolved against the working
        // directory, not the resource's own location.
        tomaxHomeDirectory = (new File("tomax/")).getCanonicalPath();
        System.out.println("ServiceManager: Starting using resource " + FileUtil.getResourceURL("/tomax/default.xml").getFile());
      }
      catch(IOException e) {
      }
    }

    // Returns null when all three places failed, which initialize treats as fatal.
    if (buffer == null) return null;
    else return new ConfigSet(buffer.toString());
  }

  private void setupWarehouses() {
    Warehouse warehouse;

    if(warehouses == null) {
      warehouses = new ArrayList();
    }
    else {
      warehouses.clear();
    }

    ConfigSet config = getStartupConfig();

    List warehouseConfigs = new ArrayList(3);
    // db-connection entries are gathered first, then warehouse entries, and both are started the
    // same way. For example, one db-connection and two warehouse entries give three warehouses,
    // with the db-connection one first.
    int warehouseCount = config.getIndexCount("tmx-config.db-connection");
    for(int i=0;i<warehouseCount;i++) {
      warehouseConfigs.add(config.get("tmx-config.db-connection", i));
    }

    warehouseCount = config.getIndexCount("tmx-config.warehouse");
    for(int i=0;i<warehouseCount;i++) {
      warehouseConfigs.add(config.get("tmx-config.warehouse", i));
    }

    String classname = null;

    for(int i=0;i<warehouseConfigs.size();i++) {
      ConfigSet warehouseConfig = (ConfigSet)warehouseConfigs.get(i);

      String warehouseName = (String)warehouseConfig.get("name");
      if(warehouseName == null) {
        // An entry with no name is started under the name Primary.
        warehouseName = "Primary";
      }

      classname = (String)warehouseConfig.get("class");
      if(classname == null) {
        // An entry with no class gets the RnetWarehouse class.
        classname = "com.talnonor.warehouse.rnet.RnetWarehouse";
      }
      else classname = (String)warehouseConfig.get("class");

      System.out.println("ServiceManager: Starting up warehouse "+warehouseName+" ("+classname+"). . .");
      try {

        // build the constructor
        Class defClass = getClass().getClassLoader().loadClass(classname);
        // Each warehouse class needs a public constructor that takes the warehouse name as its
        // only argument; it is loaded with this class's loader, not the context loader used for
        // activities.
        Constructor constructor = defClass.getConstructor(
                                      new Class[] { String.class });

        Object warehouseObject =
          constructor.newInstance(
            new Object[] { warehouseName });
          if(warehouseObject instanceof Warehouse) {
            warehouse = (Warehouse)warehouseObject;
            ((Warehouse)warehouse).initialize(warehouseConfig);
            warehouses.add(warehouseObject);
          }
          else {
            System.out.println("ServiceManager: Startup of warehouse "+warehouseName+" failed - class "+classname+
              " is not a Warehouse instance");
          }
      }
      catch (Exception e) {
        // A failed warehouse is logged and skipped, so startup finishes with the rest; objects
        // assigned to it will later fail to find a warehouse or to use it.
        System.out.println("ServiceManager: Startup of warehouse "+
          warehouseName+" failed ("+classname+")");
        e.printStackTrace();
      }
    }
  }

  public static BusinessObjectValues storeValues(ServiceManagerConnector connector, BusinessObjectValues values) throws ConversationStoreException, ConversationDisconnectedException {
    Warehouse warehouse = null;

    try {
      warehouse = getSelf().getUniqueWarehouseForBusinessObject(values.getName());
      BusinessObjectValues boValues = warehouse.storeValues(values);
      return boValues;
    }
    catch (WarehouseException e) {
      throw new ConversationStoreException(e);
    }
    catch(PortalFrameworkRuntimeException e) {
      getSelf().handleWarehouseRuntime(e, warehouse);
      return null;
    }
  }

  public static void storeValuesAsTransaction(ServiceManagerConnector connector, BusinessObjectValues[] values)
    throws ConversationStoreException, ConversationDisconnectedException {

    Warehouse warehouse = null;
    try {
      // The warehouse is chosen from the first element only, and all values are sent to it in one
      // call; an empty array throws ArrayIndexOutOfBoundsException before any warehouse is used.
      warehouse = getSelf().getUniqueWarehouseForBusinessObject(
        values[0].getName());
      warehouse.storeValuesAsTransaction(values);
    }
    catch (WarehouseException e) {
      throw new ConversationStoreException(e);
    }
    catch(PortalFrameworkRuntimeException e) {
      getSelf().handleWarehouseRuntime(e, warehouse);
    }
  }

  public static void terminateConversation(ServiceManagerConnector conversation) {
    Set connectors = getSelf().connectors;
    synchronized(connectors) {
      // Removing a connector that was never registered leaves the set unchanged.
      connectors.remove(conversation);
    }
  }

  public static boolean hasConnector(ServiceManagerConnector connector) {
    // Checked first so that asking about a connector never starts a stopped manager.
    if(!isRunning()) {
      return false;
    }
    else {
      Set connectors = getSelf().connectors;
      synchronized(connectors) {
        return connectors.contains(connector);
      }
    }
  }

}
