package com.talnonor.conversation;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.ReadOnlyBusinessObject;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.framefactory.FrameFactory;

/**
 * <p>Title: AbstractConversationDecorator</p>
 * <p>Description: This class provides a default pattern for Conversation
 * Decorators.  Conversation implementations that need to be decorated can
 * extend this class.  This class wraps a conversation and works as a pass
 * through for all conversation functions.  It provides a full set of overridable
 * methods that can be overridden for limited functionality decorators, and this
 * class also provides a getConversation() method that allows any decorator
 * to get through multiple layers of decorators to obtain the root conversation
 * directly.</p>
 */

public abstract class AbstractConversationDecorator implements Conversation {

  /***********************************************************************************************
   * CLASS PROPERTIES
   **********************************************************************************************/

  private final Conversation conversation;

  /***********************************************************************************************
   * PUBLIC METHODS
   **********************************************************************************************/

  /**
   * Constructs a new AbstractConversationDecorator wrapping the given Conversation.
   *
   * @param conversation the Conversation to be wrapped.
   */
  public AbstractConversationDecorator(Conversation conversation) {
    // The wrapped conversation is fixed for the life of this decorator. Every pass-through method
    // below calls it directly, so a null here surfaces as a NullPointerException on the first call
    // rather than at construction.
    this.conversation = conversation;
  }

  /**
   * This method is invoked by implementors to synchronously connect to
   * an Application Server's BusinessObject Warehouse. Application developers are <B>not</B>
   * expected to call this method directly.
   *
   * @throws ConversationDisconnectedException is thrown when the conversation could not be connected.
   */
  public void connect() throws ConversationDisconnectedException {
    // Pure pass-through: connection state lives in the wrapped conversation, and this decorator
    // keeps none of its own.
    conversation.connect();
  }

  /**
   * This method is invoked by implementors to synchronously connect to
   * an Application Server's BusinessObject Warehouse using the given timeout.
   * Application developers are <B>not</B> expected to call this method directly.
   *
   * @throws ConversationDisconnectedException is thrown when the conversation could not be connected.
   */
  public void connect(int connectionTimeout)
      throws ConversationDisconnectedException {
    // The timeout is handed on unchanged; its units and meaning are whatever the wrapped
    // conversation gives them.
    conversation.connect(connectionTimeout);
  }

  /**
   * This method is invoked to disconnect from an Application Server's BusinessObject Warehouse.
   */
  public void disconnect() {
    // Disconnects the wrapped conversation itself, so every other decorator sharing that inner
    // conversation sees the disconnect too.
    conversation.disconnect();
  }

  /**
   * Performs the named service manager activity on the wrapped conversation.
   *
   * @param serviceManagerName The name of the activity
   * @param activityContext The context BusinessObject for the activity
   * @return The result of the activity
   * @throws ConversationDisconnectedException When the conversation with the server is broken.
   * @throws ConversationServiceManagerActivityException When the activity fails.
   */
  public BusinessObject doServiceManagerActivity(String serviceManagerName, BusinessObject activityContext)
      throws ConversationServiceManagerActivityException,
        ConversationDisconnectedException {
    // Exceptions from the wrapped activity propagate unchanged; this layer adds no handling or
    // translation.
    return conversation.doServiceManagerActivity(serviceManagerName, activityContext);
  }

  /**
   * Identifies the parent application's URL.
   *
   * @return The URL (as a String) for the parent application.
   */
  public String getAppHomeURLString() {
    // Delegates to the wrapped conversation. A subclass overrides this only when it must present a
    // different home URL.
    return conversation.getAppHomeURLString();
  }

  /**
   * Returns the Assembler that this Conversation uses to assemble its BusinessObject instances. The Assembler is
   * mostly for use by Conversation Implementors.
   *
   * @return the conversation's Assembler.
   */
  public Assembler getAssembler() {
    // The Assembler comes from the wrapped conversation, not from this decorator. Objects it
    // assembles are tied to that conversation unless a subclass overrides this.
    return conversation.getAssembler();
  }

  /**
   * Returns the build number of the server this Conversation is connected to.
   *
   * @return the build number of the server this Conversation is connected to.
   */
  public String getServerBuildNumber() {
    // Reports the build number of whatever server the wrapped conversation is connected to.
    return conversation.getServerBuildNumber();
  }

  /**
   * Retrieves a ServersideResource from the warehouse.
   *
   * @param path a String appropriate to the remote data warehouse accessed that is used to locate and return
   * a ServersideResource.
   * @return a ServersideResource based on the requested path.
   * @throws ConversationDisconnectedException is thrown if the conversation is no longer connected to the
   * Server.
   * @throws ServersideResourceException is thrown if a problem occurred attempting to get the requested
   * ServersideResource
   */
  public ServersideResource getServersideResource(String path)
      throws ConversationDisconnectedException, ServersideResourceException {
    // The path is passed on as given; any path interpretation happens in the wrapped conversation.
    return conversation.getServersideResource(path);
  }

  /**
   * Retrieves a ServersideResource from the warehouse.  This method uses a BusinessObject
   * class to retrieve the ServersideResource instead of simply a String path.
   *
   * @param businessObjectClass the Class representing the BusinessObject that owns the ServersideResource.
   * @return a ServersideResource for the given class.
   * @throws ConversationDisconnectedException is thrown if the conversation is no longer connected to the
   * Server.
   * @throws ServersideResourceException is thrown if a problem occurred attempting to get the requested
   * ServersideResource
   */
  public ServersideResource getServersideResource(Class businessObjectClass)
      throws ConversationDisconnectedException, ServersideResourceException {
    // The Class overload is delegated separately from the String overload, so overriding one does
    // not affect the other.
    return conversation.getServersideResource(businessObjectClass);
  }

  /**
   * Identifies the site that "owns" this Application.
   *
   * @return The site identifier.
   */
  public Object getSite() {
    // The site is whatever the wrapped conversation reports; this layer does not cache it.
    return conversation.getSite();
  }

  /**
   * Identifies the current active user for this conversation. This user identification may not have been yet
   * authenticated or verified.
   *
   * @return The current active User BusinessObject.
   */
  public BusinessObject getUser() {
    // The user is read from the wrapped conversation each time, so a setUser on any layer of the
    // chain is visible here.
    return conversation.getUser();
  }

  /**
   * Returns true if the conversation is connected to a remote BusinessObject Warehouse.
   *
   * @return true if the conversation is connected to a remote BusinessObject Warehouse.
   */
  public boolean isConnected() {
    // Connection checks always reflect the wrapped conversation's state, since no state is held
    // here.
    return conversation.isConnected();
  }

  /**
   * Returns true if the conversation is connected to a remote BusinessObject Warehouse using a specified connection timeout.
   *
   * @return true if the conversation is connected to a remote BusinessObject Warehouse.
   */
  public boolean isConnected(int timeoutMS) {
    // The timeout overload delegates separately; overriding isConnected() alone does not change
    // this one.
    return conversation.isConnected(timeoutMS);
  }

  /**
   * Returns true if the current User has been authenticated.
   *
   * @return true if the current user has been authenticated.
   */
  public boolean isUserAuthenticated() {
    // Authentication state belongs to the wrapped conversation; this decorator only forwards the
    // query.
    return conversation.isUserAuthenticated();
  }

  /**
   * This method is used to locate an array of BusinessObjects available through the current conversation's
   * remote BusinessObject Warehouse.
   *
   * @param locator the Locator that defines the search parameters.
   * @return an array of BusinessObjects representing each matching object.
   * @throws ConversationLocateException is thrown when an error occurs locating the BusinessObject instances.
   * @throws ConversationDisconnectedException is thrown if the conversation had disconnected before or during the event.
   */
  public BusinessObject[] locate(Locator locator)
      throws ConversationLocateException, ConversationDisconnectedException {
    // The returned array comes straight from the wrapped conversation, so results are not filtered
    // or copied here.
    return conversation.locate(locator);
  }

  /**
   * Like locate(Locator), this method is used to locate BusinessObjects. The only
   * difference is that this method returns a count of the matching BusinessObjects, without returning
   * the set of BusinessObjects.
   *
   * @param locator the Locator that defines the search parameters.
   * @return integer value representing the number of found objects.
   * @throws ConversationLocateException is thrown when an error occurs locating the BusinessObject instances.
   * @throws ConversationDisconnectedException is thrown if the conversation had disconnected before or during the event.
   */
  public int locateCount(Locator locator)
      throws ConversationLocateException, ConversationDisconnectedException {
    // Counting is delegated separately from locate, so a subclass that filters locate results must
    // override this too, or the two will disagree.
    return conversation.locateCount(locator);
  }

  /**
   * This method is used to locate an array of read-only BusinessObjects available through the current conversation's
   * remote BusinessObject Warehouse.
   *
   * @param locator  the Locator that defines the search parameters.
   * @param fieldNames the array of field names of which you wish to have the values returned.
   * @return an array of ReadOnlyBusinessObjects representing each matching object.
   * @throws ConversationLocateException is thrown when an error occurs locating the BusinessObject instances.
   * @throws ConversationDisconnectedException is thrown if the conversation had disconnected before or during the event.
   */
  public ReadOnlyBusinessObject[] locateReadOnly(Locator locator, String[] fieldNames)
      throws ConversationLocateException, ConversationDisconnectedException {
    // The fieldNames array is forwarded as given; which fields come back is decided by the wrapped
    // conversation.
    return conversation.locateReadOnly(locator, fieldNames);
  }

  /**
   * This method is used to locate a single "keyed" BusinessObject available through the current conversation's
   * remote BusinessObject Warehouse. The search criteria is
   * defined by the Locator and its named parameters.
   *
   * @param locator the Locator that defines the search parameters to identify the unique object.
   * @return the BusinessObject associated with the conversation and whose state is defined by the search paramters.
   * @throws ConversationLocateException is thrown when an error occurs locating the BusinessObject instances.
   * @throws ConversationDisconnectedException is thrown if the conversation had disconnected before or during the event.
   */
  public BusinessObject locateUniqueObject(Locator locator)
      throws ConversationLocateException, ConversationDisconnectedException {
    // Delegated as-is; any handling of zero or several matches is left to the wrapped
    // conversation.
    return conversation.locateUniqueObject(locator);
  }

  /**
   * This method re-locates a given BusinessObject again, updating the passed in BusinessObject's field
   * values with current values in the warehouse.
   *
   * @throws ConversationLocateException is thrown when an error occurs locating the BusinessObject instances.
   */
  public BusinessObject relocate(BusinessObject businessObject) 
      throws ConversationLocateException, ConversationDisconnectedException {
    // Returns whatever the wrapped relocate returns; this layer does not change which instance
    // comes back.
    return conversation.relocate(businessObject);
  }

  /**
   * This convenience method will behave exactly like locateUniqueObject(Locator), but saves the
   * trouble of creating the Locator and filling in the fields.
   *
   * @param businessObjectName the name of the BusinessObject to be found.
   * @param fieldName the name of the field to be queried.
   * @param value the value of the field to use in the query.
   * @return a BusinessObject matching the search criteria.
   * @throws ConversationLocateException is thrown when an error occurs locating the BusinessObject instances.
   * @throws ConversationDisconnectedException is thrown if the conversation had disconnected before or during the event.
   */
  public BusinessObject locateUniqueObject(String businessObjectName, String fieldName, Object value)
      throws ConversationLocateException, ConversationDisconnectedException {
    // Forwarded directly to the matching overload of the wrapped conversation, not routed through
    // locateUniqueObject(Locator) on this decorator. An override of the Locator form therefore
    // does not apply here.
    return conversation.locateUniqueObject(businessObjectName, fieldName, value);
  }

  /**
   * This convenience method will behave exactly like locateUniqueObject(Locator), but saves the
   * trouble of creating the Locator and filling in the fields.
   *
   * @param cls the Class representing the BusinessObject to be found.
   * @param fieldName the name of the field to be queried.
   * @param value the value of the field to use in the query.
   * @return a BusinessObject matching the search criteria.
   * @throws ConversationLocateException is thrown when an error occurs locating the BusinessObject instances.
   * @throws ConversationDisconnectedException is thrown if the conversation had disconnected before or during the event.
   */
  public BusinessObject locateUniqueObject(Class cls, String fieldName, Object value)
      throws ConversationLocateException, ConversationDisconnectedException {
    // Like the String form, this bypasses this decorator's locateUniqueObject(Locator).
    return conversation.locateUniqueObject(cls, fieldName, value);
  }

  /**
   * This method creates an ad-hoc BusinessObject instance associated with the current conversation's
   * remote BusinessObject Warehouse. Only the field values of the made BusinessObject instance
   * may be set and manipulated.
   *
   * @param businessObjectName the name of the BusinessObject to be created.
   * @return the Made BusinessObject
   */
  public BusinessObject makeAdHocBusinessObject(String businessObjectName) {
    // Ad-hoc objects are made by the wrapped conversation, so they are associated with it rather
    // than with this decorator.
    return conversation.makeAdHocBusinessObject(businessObjectName);
  }

  /**
   * Sets the timeout for connection check attempts.
   *
   * @param timeoutMS the amount of time to wait for a connection check in milliseconds.
   */
  public void setConnectionCheckTimeout(int timeoutMS) {
    // Sets the timeout on the wrapped conversation, which affects every layer that shares it.
    conversation.setConnectionCheckTimeout(timeoutMS);
  }

  /**
   * Allows a user to set a new user into the conversation.
   *
   * @param user The new user.
   *
   * @throws ConversationDisconnectedException when the conversation was disconnected.
   */
  public void setUser(BusinessObject user)
      throws ConversationDisconnectedException {
    // The user is stored in the wrapped conversation, so it becomes visible through all decorators
    // around it.
    conversation.setUser(user);
  }

  /**
   * Used to create an instance the named BusinessObject through the conversation.
   *
   * @param businessObjectName The name of BusinessObject to be created.
   * @return a new instance of the BusinessObject specified by the businessObjectName parameter.
   * @throws ConversationMakeException is thrown when the specified BusinessObject cannot be successfully created.
   */
  public BusinessObject make(String businessObjectName) throws ConversationMakeException {
    // Unlike the other methods, this goes to the root conversation and passes this decorator as
    // the owning conversation. New objects then talk through the full decorator chain instead of
    // the bare root.
    return getConversation().make(this,businessObjectName);
  }

  /**
   * Used to create an instance the named BusinessObject through the conversation.
   *
   * @param clazz the Class of the BusinessObject to be created.
   * @return a new instance of the BusinessObject specified by the parameter.
   * @throws ConversationMakeException is thrown when the specified BusinessObject cannot be successfully created.
   */
  public BusinessObject make(Class clazz) throws ConversationMakeException {
    // Only the class name is used, so make(Class) behaves the same as make(clazz.getName()). A
    // null clazz throws NullPointerException here.
    return getConversation().make(this,clazz.getName());
  }

  /**
   * This method removes the BusinessObject specified in <B>objectToRemove</B> parameter from the remote BusinessObject Warehouse
   * associated with the current conversation.
   *
   * @param objectToRemove is the BusinessObject to be removed from the remote BusinessObject Warehouse.
   * @throws ConversationRemoveException is thrown when the specified BusinessObject cannot be successfully removed.
   * @throws ConversationDisconnectedException is thrown when the conversation is disconnected from the remote warehouse when the
   * method is invoked.
   */
  public void remove(BusinessObject objectToRemove) throws ConversationRemoveException, ConversationDisconnectedException {
    // Removal is forwarded unchanged to the wrapped conversation.
    conversation.remove(objectToRemove);
  }

  /**
   * This method removes the BusinessObject specified by the Locator parameter from the remote BusinessObject Warehouse
   * associated with the current conversation.
   *
   * @param locator is the Locator that identifies the specific BusinessObject to be deleted from the remote warehouse.
   * @throws ConversationRemoveException is thrown when the specified BusinessObject cannot be successfully removed.
   * @throws ConversationDisconnectedException is thrown when the conversation is disconnected from the remote warehouse when the
   * method is invoked.
   */
  public void remove(Locator locator) throws ConversationRemoveException, ConversationDisconnectedException {
    // The Locator-based removal is delegated separately from the object-based one.
    conversation.remove(locator);
  }

  /**
   * Stores the <B>objectToStore</B> into the remote BusinessObject Warehouse associated with the current conversation.
   *
   * @param objectToStore is the BusinessObject to be stored in the remote BusinessObject Warehouse.
   * @return the stored BusinessObject instance once the store method has successfully completed.
   * @throws ConversationStoreException is thrown when any kind of error occurs trying to store the BusinessObject to the remote warehouse.
   * @throws ConversationDisconnectedException is thrown when the conversation is disconnected from the remote warehouse when the
   * method is invoked.
   */
  public BusinessObject store(BusinessObject objectToStore) throws ConversationStoreException, ConversationDisconnectedException {
    // Returns the instance given back by the wrapped store, which need not be the argument passed
    // in.
    return conversation.store(objectToStore) ;
  }

  /**
   * Stores the given BusinessObjects in the Warehouse as one transaction.
   *
   * @param objectsToStore a list of BusinessObjects to be stored in the Warehouse as one big atomic operation
   * @throws ConversationStoreException is thrown when any kind of error occurs trying to store the BusinessObject to the remote warehouse.
   * @throws ConversationDisconnectedException is thrown when the conversation is disconnected from the remote warehouse during the method
   * invokation
   */
  public void storeAsTransaction(BusinessObject[] objectsToStore) throws ConversationStoreException, ConversationDisconnectedException {
    // The whole array is forwarded in one call, so any transactional grouping is the wrapped
    // conversation's responsibility.
    conversation.storeAsTransaction(objectsToStore);
  }

  /**
   * This method is really only useful when you're dealing with a chain of Decorators & you need to
   * be able to find the root Conversation.
   *
   * @return the root Conversation, not a Decorator
   */
  public ClientConversation getConversation() {
    //get the inner conversation as a starting point
    Conversation returnConversation = conversation;

    //check whether the inner conversation is a decorator, and keep getting the next
    //decorator until you finally get a Conversation that is NOT a Decorator
    while(returnConversation instanceof AbstractConversationDecorator) {
      // Each wrapped decorator resolves its own chain recursively, so the result is already the
      // root and the loop ends on its first pass.
      returnConversation = ((AbstractConversationDecorator)conversation).getConversation();
    }

    //at this point the root conversation has been found, if it is not a ClientConversation
    //throw a runtime exception
    if(!(returnConversation instanceof ClientConversation)) {
      // The root must be a ClientConversation because make() relies on its make(Conversation,
      // String) form. Any other root fails fast here with its class name in the message.
      throw new PortalFrameworkRuntimeException("root conversation in Abstract Conversation Decorator is not a "+
        	  "ClientConversation.\nwas: "+returnConversation.getClass().getName());
    }

    //return the root Conversation
    return (ClientConversation)returnConversation;
  }

  /**
   * Return the FrameFactory associated with the wrapped conversation.
   *
   * @return the FrameFactory associated with the wrapped conversation
   */
  public FrameFactory getFrameFactory() {
    // The FrameFactory is taken from the wrapped conversation, so all layers share one factory.
    return conversation.getFrameFactory();
  }
}
