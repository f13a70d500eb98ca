package com.talnonor.conversation;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectNames;
import com.talnonor.businessobject.BusinessObjectServiceException;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.ReadOnlyBusinessObject;
import com.talnonor.businessobject.ServiceableBusinessObject;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.FormulaFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.field.SummaryFieldDefinition;
import com.talnonor.businessobject.util.Profiler;
import com.talnonor.exception.PortalFrameworkNamedException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.framefactory.FrameFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  ClientConversation represents a conversation, or session, between a Java
 *  client and a server.  It handles the mechanics of connecting to the server and
 *  negotiating communication, and also disconnecting from the server when the
 *  conversation is over.
 *
 *
 */


public class ClientConversation implements Conversation
{

	private BusinessObject user;

	private FrameFactory factory;

	private Assembler assembler;

	private ServiceManagerConnector serviceManagerConnector;

	Runnable serviceManagerPinger;

	/**
	 * Obtains a new connector from the ConversationStarter on a separate
	 * thread, terminating it if the caller gave up waiting.
	 */
	static class NewConnectorCreeator extends Thread
	{
		public ServiceManagerConnector connector;

		public Exception caughtException;

		public boolean destroyConnector;

		final ClientConversation conversation;

		NewConnectorCreeator( ClientConversation conversation )
		{
			this.conversation = conversation;
			destroyConnector = false;
		}

		public void run()
		{
			try
			{
				// Runs on the helper thread; connect() may already have stopped waiting when this
				// returns.
				connector = ConversationStarter.getConnector();

				if ( destroyConnector )
					connector.terminate();
			}

			catch ( Exception e )
			{
				caughtException = e;
			}
		}
	}

	/**
	 * Constructor
	 */
	public ClientConversation()
	{
		this( null );
	} // ------------------------------------------


	/**
	 * Constructor
	 */
	public ClientConversation( ServiceManagerConnector serviceManagerConnector )
	{
		this.serviceManagerConnector = serviceManagerConnector;
		setUserFromConnector( serviceManagerConnector );
	} // ------------------------------------------


	private void setUserFromConnector( ServiceManagerConnector serviceManagerConnector )
	{
		if ( serviceManagerConnector != null )
		{
			if ( serviceManagerConnector.getUserValues() != null )
			{
				BusinessObject user = getAssembler().makeBusinessObjectFromValues(
						serviceManagerConnector.getUserValues() );
				this.user = user;
			}
		}
	}

	static class ServiceManagerPinger extends Thread
	{
		Exception trappedException;

		final ClientConversation conversation;

		ServiceManagerPinger( ClientConversation conversation )
		{
			this.conversation = conversation;
		}

		public void run()
		{
			try
			{
				// Any exception from checkAlive is kept for caughtException() instead of escaping
				// the thread.
				conversation.getServiceManagerConnector().checkAlive();
			}

			catch ( Exception e )
			{
				trappedException = e;
			}
		}

		public boolean caughtException()
		{
			if ( trappedException != null )
				return true;

			return false;
		}
	}

	public String getAppHomeURLString()
	{
		return getServiceManagerConnector().getAppHomeURLString();
	} // ------------------------------------------


	/**
	 * Computes formula fields of read-only values on the client. The behavior of the first entry
	 * is used for every entry, so all entries must belong to the same business object type.
	 */
	private void computeFormulasForReadOnlyObjects( Set fieldnames, List businessObjectValues )
	{
		if ( businessObjectValues == null || businessObjectValues.size() == 0 )
			return;

		BusinessObjectValues zerothValues = ( BusinessObjectValues )businessObjectValues.get( 0 );
		BusinessObjectBehavior behavior = zerothValues.getBehavior();
		if ( behavior == null )
			return;

		List formulaFieldNames = new ArrayList( 5 );

		// Only requested field names that the behavior defines as formulas are collected; with
		// none of them there is nothing to compute.
		for ( Iterator fieldnamesIt = fieldnames.iterator(); fieldnamesIt.hasNext(); )
		{
			String fieldname = ( String )fieldnamesIt.next();
			if ( behavior.getField( fieldname ) instanceof FormulaFieldDefinition )
				formulaFieldNames.add( fieldname );
		}

		if ( formulaFieldNames.size() == 0 )
			return;

		BusinessObject prototype;

		try
		{
			// One prototype object is reused for every row and formula. If it cannot be made, the
			// formula fields are left as the server returned them.
			prototype = make( behavior.getName() );
		}

		catch ( ConversationMakeException e )
		{
			return;
		}

		for ( int i = 0; i < businessObjectValues.size(); i++ )
		{
			BusinessObjectValues values = ( BusinessObjectValues )businessObjectValues.get( i );

			for ( int j = 0; j < formulaFieldNames.size(); j++ )
			{
				FormulaFieldDefinition formula = ( FormulaFieldDefinition )behavior.getField( ( String )formulaFieldNames
						.get( j ) );

				List participatingFieldNames = formula.getFormula().getParticipatingFieldNames();
				// A formula without declared participating fields cannot be computed here and
				// keeps its returned value.
				if ( participatingFieldNames == null )
					continue;

				// Participating fields are copied onto the prototype before the formula field is
				// read, so the prototype computes the formula from this row's values. Values left
				// over from earlier rows are overwritten only for the fields a formula names.
				for ( int k = 0; k < participatingFieldNames.size(); k++ )
				{
					String participantField = ( String )participatingFieldNames.get( k );
					prototype.setFieldValue( participantField, values.getFieldValue( participantField ) );
				}

				values.setFieldValue( formula.getName(), prototype.getFieldValue( formula.getName() ) );
			}
		}
	} // ------------------------------------------


	/**
	 * Do a service manager activity
	 */
	public BusinessObject doServiceManagerActivity( String activityName, BusinessObject context )
			throws ConversationServiceManagerActivityException, ConversationDisconnectedException
	{
		// The context is cast to ServiceableBusinessObject, so it must implement that type.
		BusinessObjectValues values = getAssembler().pullAllValues( ( ServiceableBusinessObject )context );
		BusinessObjectValues returnedValues = null;

		ServiceManagerConnector connector = getServiceManagerConnectorForUse();

		Profiler.start( "SERVICEMANAGERACTIVITY", activityName );
		// Each call through the connector holds the connector's lock, so calls from different
		// threads over one connector never interleave.
		synchronized ( connector )
		{
			returnedValues = connector.doServiceManagerActivityWithValues( activityName, values );
		}
		Profiler.finish( "SERVICEMANAGERACTIVITY", activityName );

		BusinessObject serviceReturn = getAssembler().makeBusinessObjectFromValues( returnedValues );
		return serviceReturn;
	} // ------------------------------------------


	/**
	 * Get access to the Assembler object used by this conversation, creating
	 * it on first use.
	 */
	public Assembler getAssembler()
	{
		if ( assembler == null )
			assembler = new Assembler( this, getFrameFactory() );

		return assembler;
	} // ------------------------------------------


	/**
	 * Get access to the FrameFactory object used by this conversation,
	 * creating it on first use.
	 */
	public FrameFactory getFrameFactory()
	{
		if ( factory == null )
			factory = new FrameFactory();

		return factory;
	} //----------------------------------------


	/**
	 * Get the buildNumber of the server that this conversation is connected to.
	 */
	public String getServerBuildNumber()
	{
		ServiceManagerConnector connector = getServiceManagerConnector();

		// connector may be null because the conversation may not be
		// connected to the server.
		if ( connector == null )
			return "N/A - Conversation not connected to server";

		// The connector is fetched again here, so a connector cleared by another thread between
		// the check and this line is not covered by the null check.
		return getServiceManagerConnector().getServerBuildNumber();
	}

	/**
	 * Retrieve a resource file from the server using a path name that is
	 * relative to the root of the server.
	 */
	public ServersideResource getServersideResource( String resourcePath ) throws ConversationDisconnectedException,
			ServersideResourceException
	{
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();

		ServersideResource resource;

		Profiler.start( "GET_SERVERSIDE_RESOURCE", resourcePath );
		synchronized ( connector )
		{
			resource = connector.getServersideResource( resourcePath );
		}
		Profiler.finish( "GET_SERVERSIDE_RESOURCE", resourcePath );
		return resource;
	}

	//----------------------------------------

	/**
	 * Retrieve a resource file from the server, based on the given
	 * businessObjectClass's root path, with a .csv extension appended.
	 */
	public ServersideResource getServersideResource( Class businessObjectClass ) throws ConversationDisconnectedException,
			ServersideResourceException
	{
		String resourceName = businessObjectClass.getName();
		// A class named com.a.B maps to the resource path "com/a/B.csv".
		return getServersideResource( resourceName.replace( '.', '/' ) + ".csv" );
	}

	//----------------------------------------

	/**
	 * Get the ServiceManagerConnector that this conversation is connected
	 * through.
	 * 
	 * @return the ServiceManagerConnector
	 */
	
	public final ServiceManagerConnector getServiceManagerConnector()
	{
		return serviceManagerConnector;
	} //----------------------------------------

	/**
	 * Get the ServiceManagerConnector, after you tell it that you want to use
	 * it. This will reconnect the conversation if it is not connected.
	 * 
	 * @return the ServiceManagerConnector
	 * @throws ConversationDisconnectedException
	 *             if the conversation cannot find a valid ServiceManagerConnect
	 *             or the existing ServiceManagerConnector cannot be reconnected
	 */
	public final ServiceManagerConnector getServiceManagerConnectorForUse() throws ConversationDisconnectedException
	{
		// A failed liveness check triggers a reconnect. On success the connector field holds the
		// new connector, and connect() throws if it cannot get one.
		if ( !isConnected() )
			connect();

		return getServiceManagerConnector();
	} //----------------------------------------



	public Object getSite()
	{
		// Building an anonymous user on first access can contact the server, so this can throw a
		// PortalFrameworkRuntimeException.
		return getUser().getFieldValue( "siteNo" );
	}

	//----------------------------------------

	/**
	 * Get the user object associated with this conversation.
	 * 
	 * @return the user object
	 */
	public BusinessObject getUser()
	{
		// The anonymous user is created lazily and goes through setUser, so it must pass the same
		// field and service checks as any other user.
		if ( user == null )
		{
			try
			{
				BusinessObject user = make( BusinessObjectNames.ANONYMOUSUSER );
				setUser( user );
			}
			catch ( ConversationDisconnectedException exception )
			{
				throw new PortalFrameworkRuntimeException( "Conversation: Unable to reconnect the conversation",
						exception );
			}

			catch ( ConversationMakeException exception )
			{
				throw new PortalFrameworkRuntimeException(
						"Conversation: Unable to make an anonymous user object for the conversation", exception );
			}
		}
		return user;
	} //----------------------------------------

	/**
	 * Set the user object associated with this conversation.
	 */
	public void setUser( BusinessObject user ) throws ConversationDisconnectedException
	{
		// A user must have a non-empty uid, isAuthenticated and password fields, and an
		// authenticate service; otherwise it is rejected before any state changes.
		if ( user == null )
			throw new IllegalArgumentException( "Conversation: setUser cannot be given null" );

		if ( !user.hasField( "uid" ) || user.getFieldDisplayValue( "uid" ).equals( "" ) )
			throw new IllegalArgumentException( "Conversation: user object must have a uid field" );

		if ( !user.hasField( "isAuthenticated" ) )
			throw new IllegalArgumentException( "Conversation: user object must have an isAuthenticated field" );

		if ( !user.hasField( "password" ) )
			throw new IllegalArgumentException( "Conversation: user object must have a password field" );

		if ( !user.hasService( "authenticate" ) )
			throw new IllegalArgumentException( "Conversation: user object must have a service called authenticate" );

		// siteNo is optional on the user's type. It is added as a private empty string field so
		// the lookup below always has a field to fill.
		if ( !user.hasField( "siteNo" ) )
			user.addPrivateField( new StringFieldDefinition( "siteNo", "" ) );

		// An empty site number is replaced by the headquarters site number from the server. Named
		// framework failures of that lookup are ignored and leave siteNo empty.
		if ( user.getFieldDisplayValue( "siteNo" ).equals( "" ) )
		{
			BusinessObject hqSite = null;
			try
			{
				hqSite = doServiceManagerActivity( "com.talnonor.servicemanageractivities.LocateHqSiteNumber", null );

				user.setFieldValue( "siteNo", hqSite.getFieldValue( "hqSiteNo" ) );
			}
			catch ( PortalFrameworkNamedException ignored )
			{}

		}

		// The user is stored locally before being sent, so a disconnect while sending still leaves
		// this user in place locally.
		this.user = user;

		BusinessObjectValues userValues = getAssembler().pullAllValues( ( ServiceableBusinessObject )user );

		// Getting the connector may reconnect, and a reconnect applies the connector's own user
		// values before this user's values are pushed to it.
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();
		this.user = user;

		synchronized ( connector )
		{
			connector.setUserValues( userValues );
		}
	} //----------------------------------------

	/**
	 * Locate some business objects, given a locator.
	 * 
	 * @return a BusinessObject array that fulfills the locator
	 */
	public BusinessObject[] locate( Locator locator ) throws ConversationLocateException,
			ConversationDisconnectedException
	{
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();

		List locatedValues = locateValuesUsingConnector( locator, connector );

		return convertValuesListToBOArray( getAssembler(), locatedValues );
	} //----------------------------------------

	public static List locateValuesUsingConnector( Locator locator, ServiceManagerConnector connector )
			throws ConversationLocateException, ConversationDisconnectedException
	{
		List locatedValues;

		Profiler.start( "LOCATE", locator.getBusinessObjectName() );
		synchronized ( connector )
		{
			locatedValues = connector.locateValues( locator );
		}
		// The located count is recorded with the profile entry; locateValues must not return null.
		Profiler.finish( "LOCATE", locator.getBusinessObjectName(), locatedValues.size() );

		return locatedValues;
	}

	//----------------------------------------

	public static BusinessObject[] convertValuesListToBOArray( Assembler assembler, List locatedValues )
	{
		// An empty result yields an empty array, never null.
		if ( locatedValues.size() == 0 )
			return new BusinessObject[0];

		BusinessObject[] objects = new BusinessObject[locatedValues.size()];
		for ( int i = 0; i < locatedValues.size(); i++ )
			objects[i] = assembler.makeBusinessObjectFromValues( ( BusinessObjectValues )locatedValues.get( i ) );

		return objects;
	}

	//----------------------------------------

	public int locateCount( Locator locator ) throws ConversationLocateException, ConversationDisconnectedException
	{
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();
		int count = 0;
		Profiler.start( "LOCATECOUNT", locator.getBusinessObjectName() );
		synchronized ( connector )
		{
			count = connector.locateCount( locator );
		}
		Profiler.finish( "LOCATECOUNT", locator.getBusinessObjectName() );
		return count;
	}

	//----------------------------------------

	/**
	 * Locate some read-only business objects, given a locator. Throws a
	 * ConversationLocateException if an error occurs during the processing of
	 * the locator
	 * 
	 * @return a ReadOnlyBusinessObject array that fulfills the locator
	 */
	public ReadOnlyBusinessObject[] locateReadOnly( Locator locator, String[] fieldNames )
			throws ConversationLocateException, ConversationDisconnectedException
	{
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();
		Profiler.start( "LOCATEREADONLY", locator.getBusinessObjectName() );
		// The server is asked only for the completed field set, which includes identity fields and
		// the inputs of requested formulas.
		Set fieldSet = makeCompletedFieldListFor( locator.getBusinessObjectName(), fieldNames );
		List locatedValues;

		synchronized ( connector )
		{
			locatedValues = connector.locateReadOnlyValues( locator, fieldSet );
		}
		Profiler.finish( "LOCATEREADONLY", locator.getBusinessObjectName() );

		// With no rows there is nothing to compute, so formula handling is skipped.
		if ( locatedValues.size() == 0 )
			return new ReadOnlyBusinessObject[0];

		Profiler.start( "LOCATEREADONLYCONVERT", locator.getBusinessObjectName() );
		computeFormulasForReadOnlyObjects( fieldSet, locatedValues );
		ReadOnlyBusinessObject[] objects = new ReadOnlyBusinessObject[locatedValues.size()];

		// The connector's values are placed directly into the result array. Every element must
		// therefore be a ReadOnlyBusinessObject, or toArray throws ArrayStoreException.
		locatedValues.toArray( objects );
		Profiler.finish( "LOCATEREADONLYCONVERT", locator.getBusinessObjectName() );

		return objects;
	} //----------------------------------------

	/**
	 * Locate a business object, given a locator. Throws a
	 * ConversationLocateException if an error occurs during the processing of
	 * the locator.
	 * 
	 * @return the BusinessObject that fulfills the locator
	 */
	public BusinessObject locateUniqueObject( Locator locator ) throws ConversationLocateException,
			ConversationDisconnectedException
	{
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();
		BusinessObjectValues locatedValues;

		Profiler.start( "LOCATE UNIQUE", locator.getBusinessObjectName() );

		synchronized ( connector )
		{
			locatedValues = connector.locateUniqueObjectValues( locator );
		}
		Profiler.finish( "LOCATE UNIQUE", locator.getBusinessObjectName() );

		BusinessObject returnObject = getAssembler().makeBusinessObjectFromValues( locatedValues );

		return returnObject;
	} //----------------------------------------

	public BusinessObject locateUniqueObject( String businessObjectName, String keyField, Object fieldValue )
			throws ConversationLocateException, ConversationDisconnectedException
	{
		return locateUniqueObject( new Locator( businessObjectName, keyField, fieldValue ) );
	}

	//----------------------------------------

	public BusinessObject locateUniqueObject( Class businessObjectClass, String keyField, Object fieldValue )
			throws ConversationLocateException, ConversationDisconnectedException
	{
		return locateUniqueObject( businessObjectClass.getName(), keyField, fieldValue );
	}

	//----------------------------------------

	/**
	 * Make a new business object of the given type.
	 * 
	 * @return the new business object
	 */
	public BusinessObject make( String businessObjectName ) throws ConversationMakeException
	{
		return make( this, businessObjectName );
	}

	public BusinessObject make( Conversation conversation, String businessObjectName )
			throws ConversationMakeException
	{
		Profiler.start( "MAKE", businessObjectName );
		BusinessObject returnObject = getFrameFactory().make( conversation, businessObjectName );
		Profiler.finish( "MAKE", businessObjectName );
		return returnObject;
	} //----------------------------------------

	/**
	 * Make a new instance of a business object belonging to the provided class
	 * name.
	 * 
	 * @return the new business object
	 */
	public BusinessObject make( Class businessObjectClass ) throws ConversationMakeException
	{
		return make( businessObjectClass.getName() );
	} //----------------------------------------

	/**
	 * Get a business object without a behavior from the frame factory
	 * 
	 * @return the new business object
	 */
	public BusinessObject makeAdHocBusinessObject( String businessObjectName )
	{
		return getFrameFactory().makeAdHocBusinessObject( this, businessObjectName );
	} //----------------------------------------

	/**
	 * Make the set of fields to retrieve for read-only objects of a given
	 * type: the desired fields (or all fields), the identity fields and the
	 * participating fields of desired formulas, without collection, summary
	 * and business object fields.
	 */
	private Set makeCompletedFieldListFor( String businessObjectName, String[] desiredFields )
			throws ConversationLocateException
	{
		BusinessObjectBehavior behavior = getFrameFactory().getBehavior( this, businessObjectName );

		if ( behavior == null )
			throw new ConversationLocateException(
					"Conversation: Unable to assemble a read only field list for BusinessObject " + businessObjectName
							+ ": Behavior not found" );

		// A null desiredFields means all fields of the behavior; identity fields are added in
		// either case so results can be identified.
		HashSet fieldSet = new HashSet( behavior.getFieldNames().size() );
		if ( desiredFields != null )
		{
			for ( int i = 0; i < desiredFields.length; i++ )
				fieldSet.add( desiredFields[i] );
		}

		else
		{
			fieldSet.addAll( behavior.getFieldNames() );
		}
		String[] iFields = behavior.getIdentityFields();
		for ( int i = 0; i < iFields.length; i++ )
			fieldSet.add( iFields[i] );

		// We need to go through the desired field set, and get any of the
		// participating fields of any formulas in our desired fields.

		if ( desiredFields != null )
		{
			for ( int i = 0; i < desiredFields.length; i++ )
			{
				FieldDefinition def = behavior.getField( desiredFields[i] );
				if ( def instanceof FormulaFieldDefinition )
				{
					FormulaFieldDefinition formDef = ( FormulaFieldDefinition )def;
					List formulaFields = formDef.getFormula().getParticipatingFieldNames();
					// Without declared participating fields, a requested formula cannot be
					// computed client-side, so the whole locate fails instead of returning an
					// empty formula.
					if ( formulaFields == null )
						throw new ConversationLocateException( "Conversation: Unable to locate ReadOnly business objects of type " + businessObjectName
								+ ": the formula field " + formDef.getName() + " must have participating "
								+ "fields declared in the BusinessObjectFormula in order to retrieve the field for a "
								+ "ReadOnlyBusinessObject" );

					for ( int k = 0; k < formulaFields.size(); k++ )
						fieldSet.add( formulaFields.get( k ) );
				}
			}
		}

		// Now, subtract out the collection, summary and business object
		// fields from the final set

		Iterator behaviorFields = behavior.getFields().iterator();
		while ( behaviorFields.hasNext() )
		{
			FieldDefinition def = ( FieldDefinition )behaviorFields.next();
			if ( def instanceof CollectionFieldDefinition || def instanceof SummaryFieldDefinition
					|| def instanceof BusinessObjectFieldDefinition )
				fieldSet.remove( def.getName() );
		}

		return fieldSet;
	} //----------------------------------------


	/**
	 * Remove an object
	 */
	public void remove( BusinessObject objectToRemove ) throws ConversationRemoveException,
			ConversationDisconnectedException
	{
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();
		ServiceableBusinessObject serviceable = ((ServiceableBusinessObject) objectToRemove);
		// Only persistable values are sent to identify the object for removal.
		BusinessObjectValues objectValues = getAssembler().pullPersistableValues(serviceable);
		
		Profiler.start( "REMOVE (BusinessObject)", objectToRemove.getName() );

		synchronized ( connector )
		{
			connector.removeValues( objectValues );
		}
		Profiler.finish( "REMOVE (BusinessObject)", objectToRemove.getName() );
	} //----------------------------------------

	/**
	 * Remove an object based on its locator
	 */
	public void remove( Locator locator ) throws ConversationRemoveException, ConversationDisconnectedException
	{
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();

		Profiler.start( "REMOVE (Locator)", locator.getBusinessObjectName() );
		synchronized ( connector )
		{
			connector.removeValues( locator );
		}
		Profiler.finish( "REMOVE (Locator)", locator.getBusinessObjectName() );
	} //----------------------------------------

	/**
	 * Store an object
	 * 
	 * @return the stored object, updated with the values returned by the server
	 */
	public BusinessObject store( BusinessObject objectToStore ) throws ConversationStoreException,
			ConversationDisconnectedException
	{
		// Invalid objects never reach the server. The message carries the validation errors for
		// display.
		if ( !objectToStore.isValid() )
			throw new ConversationStoreException( "Unable to store " + objectToStore.getName()
					+ " - it is currently invalid.\n" + objectToStore.getValidationErrorsForDisplay() );

		ServiceableBusinessObject serviceable = ((ServiceableBusinessObject) objectToStore);
        ServiceManagerConnector connector = getServiceManagerConnectorForUse();
        BusinessObjectValues values = getAssembler().pullPersistableValues(serviceable);
		
		Profiler.start( "STORE", objectToStore.getName() );
		synchronized ( connector )
		{
			// The server's returned values replace the sent ones and are written back into the
			// same object instance, which is then returned.
			values = connector.storeValues( values );
		}
		
		Profiler.finish( "STORE", objectToStore.getName() );
		getAssembler().putValues(serviceable, values);
		return serviceable;
	} //----------------------------------------

	/**
	 * Store a bunch of objects but make it is a transaction, and roll the
	 * transaction back on all objects if any fail.
	 */
	public void storeAsTransaction( BusinessObject[] objectsToStore ) throws ConversationStoreException,
			ConversationDisconnectedException
	{
		// The array must hold at least one object, because the first object's name labels the
		// profile entry.
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();
		BusinessObjectValues[] values = new BusinessObjectValues[objectsToStore.length];

		// All values are pulled before the lock is taken, so a failed cast or pull sends nothing
		// to the server.
		for ( int i = 0; i < objectsToStore.length; i++ )
			values[i] = getAssembler().pullPersistableValues( ( ServiceableBusinessObject )objectsToStore[i] );
		Profiler.start( "STOREASTRANSACTION", objectsToStore[0].getName() );
		synchronized ( connector )
		{
			connector.storeValuesAsTransaction( values );
		}

		Profiler.finish( "STOREASTRANSACTION", objectsToStore[0].getName(), objectsToStore.length );
	} //----------------------------------------

	/**
	 * Terminate the conversation. Throws a RuntimeException if termination
	 * fails.
	 */
	public void disconnect()
	{
		// Disconnecting an unconnected conversation does nothing. The check itself may ping the
		// server.
		if ( !isConnected() )
			return;
			
		try
		{
			ServiceManagerConnector serverConv = getServiceManagerConnector();
			synchronized ( serverConv )
			{
				serverConv.terminate();
			}
		}

		catch ( Exception e )
		{
			throw new PortalFrameworkRuntimeException( "Conversation: Termination error", e );
		}
		finally
		{
			// The connector is cleared even when terminate throws, so a later use reconnects
			// instead of reusing a failed connector. Passing null leaves the current user
			// unchanged.
			setServiceManagerConnector( null );
		}
	} //----------------------------------------

	/**
	 * Returns whether or not the user associated with this conversation is
	 * authenticated.
	 */
	public boolean isUserAuthenticated()
	{
		BusinessObject testUser = getUser();
		// A user already flagged as authenticated skips the server call. Otherwise the
		// authenticate service runs once and the flag is read again.
		if ( Boolean.TRUE.equals( testUser.getFieldValue( "isAuthenticated" ) ) )
			return true;

		try
		{
			// After getUser() this field refers to the same object as testUser.
			user.executeService( "authenticate" );
		}

		catch ( BusinessObjectServiceException e )
		{
			throw new PortalFrameworkRuntimeException(
					"Conversation: isUserAuthenticated unable to execute authenticate service", e );
		}
		if ( Boolean.TRUE.equals( testUser.getFieldValue( "isAuthenticated" ) ) )
			return true;

		return false;
	} //----------------------------------------


	/**
	 * Set the ServiceManagerConnector. This connector represents the
	 * ServiceManager on the server which this conversation is communicating
	 * through.
	 */
	public final void setServiceManagerConnector( ServiceManagerConnector serviceManagerConnector )
	{
		this.serviceManagerConnector = serviceManagerConnector;
		// Whenever a connector carrying user values is set, they replace the conversation's user.
		setUserFromConnector( serviceManagerConnector );
	} //----------------------------------------

	/**
	 * Return whether this ClientConversation is connected to its server.
	 * 
	 * @param timeout
	 *            number of millis to wait for a valid checkAlive check on the
	 *            ServiceManagerConnector before you declare "disconnected"
	 */
	public final boolean isConnected( int timeout )
	{
		if ( serviceManagerConnector == null )
			return false;

		// With no check timeout set, the liveness check runs on the calling thread and can block
		// as long as checkAlive does. Otherwise it runs on a helper thread whose wait is bounded
		// by getConnectionCheckTimeout().
		if ( checkAliveTimeoutIsSet() )
			return checkAliveWithTimeout( timeout );
		else
			return checkAliveNoTimeout();
	}

	boolean checkAliveTimeoutIsSet()
	{
		// Zero or negative values disable the timed check.
		if ( timeout > 0 )
			return true;

		return false;
	}

	boolean checkAliveWithTimeout( int timeout )
	{
		boolean result = false;

		try
		{
			ServiceManagerPinger serviceManagerPinger = new ServiceManagerPinger( this );

			// The ping thread runs just below normal priority so polling does not starve the
			// caller.
			serviceManagerPinger.setPriority( Thread.NORM_PRIORITY - 1 );

			long startTime = System.currentTimeMillis();
			serviceManagerPinger.start();

			boolean timedOutWaiting = true;

			// The wait polls every 10 ms. A ping still running at the deadline counts as
			// disconnected and is left to finish on its own.
			while ( System.currentTimeMillis() - startTime < getConnectionCheckTimeout() )
			{
				if ( !serviceManagerPinger.isAlive() )
				{
					timedOutWaiting = false;
					// A finished ping counts as alive only if checkAlive threw nothing.
					result = !serviceManagerPinger.caughtException();
					break;
				}
				Thread.currentThread().sleep( 10 );
			}

			if ( !result && timedOutWaiting )
				System.out.println( "Conversation checkAlive failed after waiting "
						+ getConnectionCheckTimeout()
						+ " ms." );
		}
		catch ( Exception ex )
		{
			result = false;
		}
		return result;
	}

	/**
	 * Return whether this ClientConversation is connected to its server.
	 */
	
	public final boolean isConnected()
	{
		return isConnected( getConnectionCheckTimeout() );
	} //----------------------------------------

	final boolean checkAliveNoTimeout()
	{
		try
		{
			getServiceManagerConnector().checkAlive();
			return true;
		}
		catch ( Exception exception )
		{
			return false;
		}
	}

	/**
	 * Reconnect the conversation using a ServiceManagerConnector obtained from
	 * the ConversationStarter.
	 * 
	 * @throws ConversationDisconnectedException
	 *             if reconnecting fails
	 */

	public void connect() throws ConversationDisconnectedException
	{
		// The reconnect wait is twice the check timeout. With a check timeout of 500 ms, connect
		// waits up to 1000 ms; with 0 it connects on the calling thread with no limit.
		connect( getConnectionCheckTimeout() * 2 );
	}

	/**
	 * Synchronized so concurrent callers do not each open a connector; the second caller finds the
	 * conversation connected and returns.
	 */
	public synchronized void connect( int timeout ) throws ConversationDisconnectedException
	{
		if ( isConnected() )
			return;

		System.out.println( "Conversation: Conversation is disconnected, attempting to reconnect. . ." );

		try
		{
			if ( timeout > 0 )
			{
				NewConnectorCreeator connectorCreator = new NewConnectorCreeator( this );

				connectorCreator.setPriority( Thread.NORM_PRIORITY - 1 );

				long startTime = System.currentTimeMillis();
				connectorCreator.start();

				boolean timedOutWaiting = true;

				while ( System.currentTimeMillis() - startTime < timeout )
				{
					if ( !connectorCreator.isAlive() )
					{
						timedOutWaiting = false;

						break;
					}
					Thread.currentThread().sleep( 10 );
				}

				if ( timedOutWaiting )
				{
					// The creator thread sees this flag only if it has not yet passed its check. A
					// connector obtained later is then terminated by that thread instead of being
					// left open.
					connectorCreator.destroyConnector = true;
					System.out.println( "Reconnecting conversation failed after waiting "
							+ timeout
							+ " ms." );
				}

				// When the wait timed out, the creator's connector field may still be null, which
				// leads to the disconnected exception below.
				setServiceManagerConnector( connectorCreator.connector );
			}

			else
			{
				setServiceManagerConnector( ConversationStarter.getConnector() );
			}
		}

		catch ( Exception e )
		{
			// A failed connect always leaves the conversation with no connector.
			setServiceManagerConnector( null );
			System.out.println( "Conversation: Conversation reconnect failed - " + e.getMessage() );
			throw new ConversationDisconnectedException( "Conversation is in a disconnected state" );
		}

		if ( getServiceManagerConnector() == null )
		{
			System.out.println( "Conversation: Conversation reconnect failed" );
			throw new ConversationDisconnectedException( "Conversation is in a disconnected state" );
		}

		System.out.println( "Conversation: Conversation reconnect succeeded" );
	}

	private int timeout = 0;

	int getConnectionCheckTimeout()
	{
		return timeout;
	}


	/**
	 * Milliseconds; a value above zero enables timed liveness checks and sets the reconnect wait
	 * to twice this value.
	 */
	public void setConnectionCheckTimeout( int timeout )
	{
		this.timeout = timeout;
	}

	/**
	 * Relocate a business object. Loads the latest values from the database
	 * into the existing business object instance.
	 */
	public BusinessObject relocate( BusinessObject object ) throws ConversationLocateException,
			ConversationDisconnectedException
	{
		ServiceManagerConnector connector = getServiceManagerConnectorForUse();
		ServiceableBusinessObject objectToRelocate = (ServiceableBusinessObject) object; 
		// The locator is built from the object's identity fields, so those must be set for the
		// object to be found again.
		Locator relocator = Locator.buildIdentityLocatorForBusinessObject( objectToRelocate );
		BusinessObjectValues relocatedValues = null;

		Profiler.start( "LOCATE UNIQUE", relocator.getBusinessObjectName() );
		synchronized ( connector )
		{
			relocatedValues = connector.locateUniqueObjectValues( relocator );
		}
		Profiler.finish( "LOCATE UNIQUE", relocator.getBusinessObjectName() );

		// The located values are written into the existing instance, so other references to it see
		// the reloaded state.
		getAssembler().putValues(objectToRelocate, relocatedValues);
		return objectToRelocate;
	} //----------------------------------------

}
