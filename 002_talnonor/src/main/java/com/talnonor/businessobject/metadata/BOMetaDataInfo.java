/*
 * Builds a business object that describes another business object, or a bare behavior, so it can
 * be inspected. The two makeObjectFor factories ask a conversation to make an instance and then
 * call the matching setContext. That method copies the subject's name and state flags into string
 * fields and refills the collection fields with field, service and observer metadata.
 * getBehaviorFieldDefintions declares the fields those setters read and write, plus formula fields
 * that derive a short name, a build version line and a serialized weight. setContext empties each
 * collection it fills before adding, so calling it again replaces those lists rather than
 * appending to them.
 */
package com.talnonor.businessobject.metadata;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.AbstractBusinessObjectFormula;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectFormula;
import com.talnonor.businessobject.FieldSubSystemManager;
import com.talnonor.businessobject.FrameworkVersion;
import com.talnonor.businessobject.ServiceableBusinessObject;
import com.talnonor.businessobject.field.BOFieldMetaData;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FormulaFieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.util.BOUtil;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.framefactory.FrameFactory;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;

import java.io.NotSerializableException;
import java.util.ArrayList;
import java.util.List;

public class BOMetaDataInfo extends AbstractBusinessObject {

	////////////////////////////////////////////////////////////////////////////
	// Static Members                                                         //
	////////////////////////////////////////////////////////////////////////////
	public static BOMetaDataInfo makeObjectFor(BusinessObject object) {
		// The conversation both makes the new object and is the one the source object lives in.
		// Without it there is nothing to make the metadata with, so this fails at once with a
		// runtime exception.
		if (object.getConversation() == null) {
			throw new PortalFrameworkRuntimeException("Cannot make BOMetaDataInfo object" +
					" - BusinessObject's conversation is null");
		}
		try {
			// The Class object is stored in the static field on first use and reused on later
			// calls. A checked make failure is rethrown below as a runtime exception.
			BOMetaDataInfo metadata = (BOMetaDataInfo) object.getConversation().make(boMetaDataInfoClass != null ? boMetaDataInfoClass : ( boMetaDataInfoClass = com.talnonor.businessobject.metadata.BOMetaDataInfo.class) );
			// setContext must run after make, because it fills fields that
			// getBehaviorFieldDefintions declares on the newly made instance.
			metadata.setContext(object);
			return metadata;
		} catch (ConversationMakeException cav) {
			throw new PortalFrameworkRuntimeException(cav);
		}
	}

	/**
	 * Used when only a behavior is at hand, so the conversation must be passed in rather than read
	 * from an object.
	 */
	public static BOMetaDataInfo makeObjectFor(BusinessObjectBehavior behavior, Conversation conv) {
		if (conv == null) {
			throw new PortalFrameworkRuntimeException("Cannot make BOMetaDataInfo object" +
					" - Given conversation is null");
		}
		try {
			BOMetaDataInfo metadata = (BOMetaDataInfo) conv.make(boMetaDataInfoClass != null ? boMetaDataInfoClass : ( boMetaDataInfoClass = com.talnonor.businessobject.metadata.BOMetaDataInfo.class) );
			metadata.setContext(behavior, conv);
			return metadata;
		} catch (ConversationMakeException cav) {
			throw new PortalFrameworkRuntimeException(cav);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Instance Constructors                                                  //
	////////////////////////////////////////////////////////////////////////////
	public BOMetaDataInfo(Conversation conversation) {
		super(conversation);
	}

	////////////////////////////////////////////////////////////////////////////
	// Instance Methods                                                       //
	////////////////////////////////////////////////////////////////////////////
    private BusinessObjectBehavior behaviorForObject;

	/* (non-Javadoc)
	 * @see com.talnonor.businessobject.AbstractBusinessObject#getBehaviorType()
	 */
	protected int getBehaviorType() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.talnonor.businessobject.AbstractBusinessObject#getBehaviorIdentityFields()
	 */
	protected String[] getBehaviorIdentityFields() {
		return null;
	}

	/**
	 * Fills this object from a live business object. The object must be a
	 * ServiceableBusinessObject, because the field manager is reached through a cast below. Its
	 * behavior is looked up by name through the frame factory so that the services list can be
	 * built.
	 */
	public void setContext(BusinessObject object) {
	    // With no conversation the behavior stays null. makeListOfServices then returns an empty
	    // list, so services comes out empty instead of failing.
	    if (getConversation() != null) {
    		FrameFactory frameFactory = getConversation().getFrameFactory();
    		behaviorForObject = frameFactory.getBehavior(getConversation(), object.getName());
	    } else {
	        behaviorForObject = null;
	    }
		// The flags are stored as the strings Yes and No to match their string field definitions.
		this.setFieldValue("businessObjectName", object.getName());
        this.setFieldValue("hasChanged", (object.hasChanged() ? "Yes" : "No"));
        this.setFieldValue("isValid", (object.isValid() ? "Yes" : "No"));
        this.setFieldValue("objectType", "BusinessObject");
        // Keeps a reference to the described object; the weight formula reads it back to weigh
        // that object.
        this.setFieldValue("boSourceParent", object);
		FieldSubSystemManager fieldMgr = ((ServiceableBusinessObject) object).getFieldSubSystemManager();

		// Each collection is emptied before it is refilled, so a second call replaces the earlier
		// list instead of adding to it. The three field lists come from the defined, private and
		// joined subsystems of the object's field manager.
		this.getCollectionField("definedFieldsMetaData").removeAllItems();
		this.getCollectionField("definedFieldsMetaData").addAllItems(
				BOFieldMetaData.makeFieldMetaDataList(
					fieldMgr.getSubsystem(FieldSubSystemManager.DEFINED_FIELDS)
				)
		);

		this.getCollectionField("privateFieldsMetaData").removeAllItems();
		this.getCollectionField("privateFieldsMetaData").addAllItems(
				BOFieldMetaData.makeFieldMetaDataList(
					fieldMgr.getSubsystem(FieldSubSystemManager.PRIVATE_FIELDS)
				)
		);

		this.getCollectionField("joinedFieldsMetaData").removeAllItems();
		this.getCollectionField("joinedFieldsMetaData").addAllItems(
				BOFieldMetaData.makeFieldMetaDataList(
					fieldMgr.getSubsystem(FieldSubSystemManager.JOINED_FIELDS)
				)
		);

		// Services come from the behavior looked up above, paired with the object's own
		// conversation.
		this.getCollectionField("services").removeAllItems();
		this.getCollectionField("services").addAllItems(
		        BOServiceMetaData.makeListOfServices(
		                behaviorForObject, object.getConversation())
		);

		// Observers can only be listed for a live object, so only this setContext fills this
		// collection.
		this.getCollectionField("observers").removeAllItems();
		this.getCollectionField("observers").addAllItems(
		        BOObserverMetaData.makeListOfObservers(object)
		);
	}

	/**
	 * Fills this object from a behavior alone. With no instance there is no change or validity
	 * state, so both flags are set to N/A. boSourceParent is not set here, so on a fresh object
	 * the weight formula reports N/A.
	 */
	public void setContext(BusinessObjectBehavior behavior, Conversation conv) {
		this.setFieldValue("businessObjectName", behavior.getName());
        this.setFieldValue("hasChanged", "N/A");
        this.setFieldValue("isValid", "N/A");
        this.setFieldValue("objectType", "BusinessObjectBehavior");
		// Field metadata is built from the behavior's own definitions through the conversation,
		// since there is no field manager without an instance.
		this.getCollectionField("definedFieldsMetaData").removeAllItems();
		this.getCollectionField("definedFieldsMetaData").addAllItems(
				BOFieldMetaData.makeFieldMetaDataList(
					behavior, conv
				)
		);

		// Private fields are left empty for a behavior
		this.getCollectionField("privateFieldsMetaData").removeAllItems();
		
		// Joined fields are left empty as well
		this.getCollectionField("joinedFieldsMetaData").removeAllItems();

		this.getCollectionField("services").removeAllItems();
		this.getCollectionField("services").addAllItems(
		        BOServiceMetaData.makeListOfServices(
		                behavior, conv)
		);
	}

	
	/* (non-Javadoc)
	 * @see com.talnonor.businessobject.AbstractBusinessObject#getBehaviorFieldDefintions()
	 */
	protected List getBehaviorFieldDefintions() {
		// Appends this class's fields to the inherited definitions and returns the same list.
		List fieldDefs = super.getBehaviorFieldDefintions();

		fieldDefs.add(new StringFieldDefinition("businessObjectName"));
		fieldDefs.add(new StringFieldDefinition("objectType"));
        fieldDefs.add(new StringFieldDefinition("hasChanged"));
        fieldDefs.add(new StringFieldDefinition("isValid"));
        fieldDefs.add(new BusinessObjectFieldDefinition("boSourceParent"));
        // parentCollectionKey is never set in this class; BOMetaDataTreeNode reads it to prefix a
        // node's label.
        fieldDefs.add(new StringFieldDefinition("parentCollectionKey"));
		// businessObjectShortName is derived from its one participating field, businessObjectName,
		// by dropping everything up to and including the last dot. For example, a.b.Order gives
		// Order. A name with no dot is returned whole, because lastIndexOf gives -1 and substring
		// then starts at 0.
		fieldDefs.add(new FormulaFieldDefinition(
				"businessObjectShortName", new BusinessObjectFormula() {

					public String getDisplayValue(Object value) {
						return (String) value;
					}

					public List getParticipatingFieldNames() {
						List list = new ArrayList(1);
						list.add("businessObjectName");
						return list;
					}

					public Object getValue(BusinessObject object) {
					    String name = object.getFieldDisplayValue("businessObjectName");
					    return name.substring(name.lastIndexOf('.') + 1);
					}

				}
		));

		// frameworkVersionInfo names no participating fields and is built on each evaluation. It
		// joins the client build number and date with the conversation's server build number,
		// giving the form Client Build: vN (D) - Server Build: vM. Without a conversation the
		// server part reads Unknown.
		fieldDefs.add(new FormulaFieldDefinition("frameworkVersionInfo", new BusinessObjectFormula(  
		        ) {

		    public String getDisplayValue(Object value) {
		        return value.toString();
		    }

		    public List getParticipatingFieldNames() {
		        return null;
		    }

		    public Object getValue(BusinessObject object) {
		        StringBuffer buff = new StringBuffer( "Client Build: v" );
		        buff.append( FrameworkVersion.getBuildNumber() );
		        buff.append( 
		                new StringBuffer( " (" )
		                    .append( FrameworkVersion.getBuildDateString() )
		                    .append( ")" ).toString()
		       );
		        
		        if ( object.getConversation() == null ) {
		            buff.append( " - Server Build: Unknown" );
		        } else {
		            buff.append( 
		                    new StringBuffer( " - Server Build: v" )
		                        .append( object.getConversation().getServerBuildNumber() ).toString()
		           );
		        
		        }
		        
		        return buff.toString();
		    }

		}));
        
        // weightCompressed is written as a side effect of evaluating weight, not by setContext.
        fieldDefs.add(new IntegerFieldDefinition("weightCompressed"));

        // weight depends on boSourceParent. It weighs that object with BOUtil.weigh, returns the
        // weight as an Integer and stores the compressed weight next to it. When there is no
        // source parent, both report N/A.
        fieldDefs.add(new FormulaFieldDefinition("weight", new AbstractBusinessObjectFormula(new String[]{"boSourceParent"}) {

            public Object getValue(BusinessObject object) {
                if ( object.getFieldValue( "boSourceParent" ) == null )  {
                    object.setFieldValue("weightCompressed", "N/A" );
                    return "N/A";
                }
                
                try {
                    BOUtil.BOWeight weight = BOUtil.weigh( ((BusinessObject)object.getFieldValue("boSourceParent")) );
                    object.setFieldValue( "weightCompressed", weight.compressedWeight );
                    return new Integer( weight.weight );
                } catch ( PortalFrameworkRuntimeException e ) {
                    // Only a failure whose root cause is NotSerializableException becomes the Not
                    // Serializable result; any other runtime failure is rethrown unchanged.
                    if ( e.getRootException() instanceof NotSerializableException ) {
                        object.setFieldValue("weightCompressed", "N/A" );
                        return "Not Serializable";
                    }
                    
                    throw e;
                }
            }

        }));
        
		// Each of the three field collections holds BOFieldMetaData items keyed by their fieldName
		// field. The element class name comes from a static Class field that is filled on first
		// use.
		CollectionFieldDefinition collection = new CollectionFieldDefinition("definedFieldsMetaData", new BusinessObjectFieldDefinition("definedFieldsMetaData", (boFieldMetaDataClass != null ? boFieldMetaDataClass : ( boFieldMetaDataClass = com.talnonor.businessobject.field.BOFieldMetaData.class )).getName()), "fieldName");
		fieldDefs.add(collection);

		collection = new CollectionFieldDefinition("joinedFieldsMetaData", new BusinessObjectFieldDefinition("joinedFieldsMetaData", (boFieldMetaDataClass != null ? boFieldMetaDataClass : ( boFieldMetaDataClass = com.talnonor.businessobject.field.BOFieldMetaData.class )).getName()), "fieldName");		
		fieldDefs.add(collection);

		collection = new CollectionFieldDefinition("privateFieldsMetaData", new BusinessObjectFieldDefinition("privateFieldsMetaData", (boFieldMetaDataClass != null ? boFieldMetaDataClass : ( boFieldMetaDataClass = com.talnonor.businessobject.field.BOFieldMetaData.class )).getName()), "fieldName");		
		fieldDefs.add(collection);

		// The service and observer collections are declared without a key field.
		collection = new CollectionFieldDefinition("services", new BusinessObjectFieldDefinition("services", (boServiceMetaDataClass != null ? boServiceMetaDataClass : ( boServiceMetaDataClass = com.talnonor.businessobject.metadata.BOServiceMetaData.class )).getName()));
		fieldDefs.add(collection);

		collection = new CollectionFieldDefinition("observers", new BusinessObjectFieldDefinition("observers", (boObserverMetaDataClass != null ? boObserverMetaDataClass : ( boObserverMetaDataClass = com.talnonor.businessobject.metadata.BOObserverMetaData.class )).getName()));
		fieldDefs.add(collection);
		return fieldDefs;
	}

	/* (non-Javadoc)
	 * @see com.talnonor.businessobject.AbstractBusinessObject#buildAssembly(com.talnonor.warehouse.BusinessObjectAssembly)
	 */
	protected void buildAssembly(BusinessObjectAssembly assembly) throws WarehouseException {
	}

    /**
     * These Class references are filled lazily by the expressions above and in the factories. They
     * are shared by every instance and stay null until first needed.
     */
    static Class boMetaDataInfoClass;
    static Class boFieldMetaDataClass;
    static Class boServiceMetaDataClass;
    static Class boObserverMetaDataClass;
}
