package com.talnonor.conversation.serverside;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.FrameworkVersion;
import com.talnonor.businessobject.Locator;
import com.talnonor.conversation.ConversationDisconnectedException;
import com.talnonor.conversation.ConversationLocateException;
import com.talnonor.conversation.ConversationRemoveException;
import com.talnonor.conversation.ConversationServiceManagerActivityException;
import com.talnonor.conversation.ConversationStoreException;
import com.talnonor.conversation.ServersideResource;
import com.talnonor.conversation.ServersideResourceException;
import com.talnonor.conversation.ServiceManagerConnector;
import com.talnonor.exception.PortalFrameworkNamedException;
import com.talnonor.servicemanager.ResourceManager;
import com.talnonor.servicemanager.ServiceManager;
import com.talnonor.servicemanager.ServiceManagerException;

import java.util.List;
import java.util.Set;

// This class represents a non-irf (unwrapped) connection to the Service 
// Manager. It is useful in several situations:

// - When the portal is embeded into a j2ee container
// - When the portal is having the serverside activities run locally
//    for development purposes
// - Startup internally to the servicemanager


public class ServersideServiceManagerConnector implements ServiceManagerConnector {

    /**
     * Set by setUserValues; stays null until then.
     */
    protected BusinessObjectValues userValues;

    /**
     * Constructor for ServersideServiceManagerConnector.
     */
    public ServersideServiceManagerConnector() {
        super();
        // Registration happens during construction, so even an unused connector is known to the
        // ServiceManager until terminate is called.
        ServiceManager.registerConversation(this);
    }

	private void addBehaviorToValues(BusinessObjectValues values) {
		 ServiceManager.getAssembler().addBehaviorToValues(values);
	}


    /**
     * Do an activity via the ServiceManager
     * @param activityName name of the activity to perform
     * @param values values to pass to the activity
     * @return results BusinessObjectValues
     * @throws ConversationDisconnectedException
     * @throws ConversationServiceManagerActivityException
     */
    public BusinessObjectValues doServiceManagerActivityWithValues(String activityName, BusinessObjectValues values)
    throws ConversationServiceManagerActivityException, ConversationDisconnectedException {
        // Inner catch converts ServiceManagerException to the conversation exception; the outer
        // catch logs runtime exceptions and rethrows them unchanged.
        try {
            try {
                // Behavior is attached to the passed values in place before the activity runs.
                addBehaviorToValues(values);
                BusinessObjectValues returnValues = ServiceManager.doActivityWithValues
                    (this, activityName, values);
                return returnValues;
            } catch (ServiceManagerException e) {
                throw new ConversationServiceManagerActivityException(e.getMessage(), e);
            }
        } catch (RuntimeException re) {
            reportRuntimeException(re);
            throw re;
        }
    }

    /**
     * Get the URL for the application.
     * (useful for web applications that may need to redirect back to themselves)
     *
     * @return String name
     */
    public String getAppHomeURLString() {
        // Returns null when the startup config has no apphomeurl entry.
        return (String) ServiceManager.getStartupConfig().get("tmx-config.apphomeurl");
    }

    /**
     * Check that the ServiceManager is alive and that this ServiceManagerConnector 
     * is still running in it. If not an exception is thrown
     *
     * @throws PortalFrameworkNamedException if not connected
     */
    public void checkAlive() throws Exception {
        // Fails once terminate has removed this connector or when the ServiceManager no longer
        // holds it.
        if(!ServiceManager.hasConnector(this))
            throw new PortalFrameworkNamedException("ServiceManager is not running or does not contain corresponding ServiceManagerConnector");
    }

    /**
     * Get a count of the Business Objects matching the specified
     * Locator.
     *
     * @param locator Locator
     * @return number of matching objects found
     * @throws ConversationLocateException
     * @throws ConversationDisconnectedException
     */
    public int locateCount(Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
        try {
            return ServiceManager.locateCount(locator);
        } catch (RuntimeException e) {
            reportRuntimeException(e);
            throw e;
        }
    }
    

    /**
     * Locate readOnly values for all business objects matching the Locator
     * @param locator a Locator
     * @param fieldnames names of the fields to read
     * @return List of BusinessObjectValues matching the Locator
     * @throws ConversationLocateException
     * @throws ConversationDisconnectedException
     */
    public List locateReadOnlyValues(Locator locator, Set fieldnames)
    throws ConversationLocateException, ConversationDisconnectedException {
        try {
            return ServiceManager.locateReadOnlyValues(this, locator, fieldnames);
        } catch (RuntimeException e) {
            reportRuntimeException(e);
            throw e;
        }
    }

    /**
     * Locate a "unique" BusinessObject using the supplied Locator. If the Locator 
     * does not specify a Locator that guarantee uniqueness the first matching object 
     * is returned.
     * @param locator a Locator
     * @return BusinessObjectValues matching the Locator
     * @throws ConversationLocateException
     * @throws ConversationDisconnectedException
     */
    public BusinessObjectValues locateUniqueObjectValues(Locator locator)
    throws ConversationLocateException, ConversationDisconnectedException {
        try {
            return ServiceManager.locateUniqueObjectValues(this, locator);
        } catch (RuntimeException e) {
            reportRuntimeException(e);
            throw e;
        }
    }

    /**
     * Locate values for all business objects matching the Locator
     * @param locator a Locator
     * @return List of BusinessObjectValues matching the Locator
     * @throws ConversationLocateException
     * @throws ConversationDisconnectedException
     */
    public List locateValues(Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
        try {
            return ServiceManager.locateValues(this, locator);
        } catch (RuntimeException e) {
            reportRuntimeException(e);
            throw e;
        }
    }

    /**
     * Remove a persistent object via a set of BusinessObjectValues
     * @param values the values for the object to remove, 
     *                      must include business object name
     * @throws ConversationRemoveException
     * @throws ConversationDisconnectedException
     */
    public void removeValues(BusinessObjectValues values)
    throws ConversationRemoveException, ConversationDisconnectedException {
        try {
			// Behavior must be attached before the removal so the ServiceManager can act on the
			// values.
			addBehaviorToValues(values);
            ServiceManager.removeValues(this, values);
        } catch (RuntimeException e) {
            reportRuntimeException(e);
            throw e;
        }
    }

    /**
     * Remove all persistent objects that match the Locator
     * @param locator a Locator
     * @throws ConversationRemoveException
     * @throws ConversationDisconnectedException
     */
    public void removeValues(Locator locator)
    throws ConversationRemoveException, ConversationDisconnectedException {
        try {
            ServiceManager.removeValues(this, locator);
        } catch (RuntimeException e) {
            reportRuntimeException(e);
            throw e;
        }
    }


    /** Prints a runtime exception and its stack trace to standard out. **/
    private void reportRuntimeException(Throwable t) {
       System.out.println("ServiceManagerConnector Runtime Exception:");
       t.printStackTrace(System.out);
    }


    /**
     * Stores a persistent object via a set of BusinessObjectValues
     * @param values the values for the object to store, returned with any ids
     * @throws ConversationStoreException
     * @throws ConversationDisconnectedException
     */
    public BusinessObjectValues storeValues(BusinessObjectValues values)
    throws ConversationStoreException, ConversationDisconnectedException {
        try {
			addBehaviorToValues(values);
            return ServiceManager.storeValues(this, values);
        } catch (RuntimeException e) {
            reportRuntimeException(e);
            throw e;
        }
    }

    /**
     * Stores multiple persistent objects as a transaction via a set of 
     * BusinessObjectValues. If an error occurs, all successfully stored objects 
     * are rolled back.
     * 
     * @param values the values for the objects to store
     * @throws ConversationStoreException
     * @throws ConversationDisconnectedException
     */
    public void storeValuesAsTransaction(BusinessObjectValues[] values)
    throws ConversationStoreException, ConversationDisconnectedException {
        try {
            // Every element gets behavior before the single transactional store; a null array
            // throws a NullPointerException, which is logged and rethrown.
            for (int k = 0; k < values.length; ++k) {
				addBehaviorToValues(values[k]);
            }
            ServiceManager.storeValuesAsTransaction(this, values);
        } catch (RuntimeException e) {
            reportRuntimeException(e);
            throw e;
        }
    }

    /**
     * Insure that this ServiceManagerConnector relinquishes its presence on the ServiceManager.
     */
    public void terminate() {
        // After this, checkAlive throws, since the ServiceManager no longer holds this connector.
        ServiceManager.terminateConversation(this);
    }

    /**
     * Get the Site for the currently logged in user
     * @return Site id
     */
    public Object getSite() {
        // Throws a NullPointerException if no user values have been set yet.
        return userValues.getFieldValue("siteNo");
    }

    /**
     * Get the login user's 'user' object values
     * @return BusinessObjectValues for user logged in
     */
    public BusinessObjectValues getUserValues() {
        return userValues;
    }

    /**
     * Get the ServiceManager build number, to use to verify that the ServiceManager
     * and btf PCProfile files are generated from compatible builds
     *
     * @return the ServiceManager build number as a String
     */
    public String getServerBuildNumber() {
        return FrameworkVersion.getBuildNumber();
    }

    /**
     * Get a ServersideResource object interface for a given resource path
     * @param resourcePath complete path 
     * @return the ServersideResource for the path
     */
    public ServersideResource getServersideResource(String resourcePath)
    throws ServersideResourceException {
        // Not wrapped in the runtime logging used by the other calls, so runtime failures here are
        // not printed.
        ResourceManager resourceManager = ServiceManager.getResourceManager();
        return resourceManager.getResource(this, resourcePath);
    }


	public void setUserValues(BusinessObjectValues userValues) {
		this.userValues = userValues;
	}
}
