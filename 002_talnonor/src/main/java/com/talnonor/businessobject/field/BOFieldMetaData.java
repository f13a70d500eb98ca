/*
 * Builds lists of BOFieldMetaData business objects that describe the fields of a live
 * FieldSubSystem or the field definitions of a behavior. Each entry is a set of string fields plus
 * child BOMetaDataInfo entries. Both list builders go through make, which creates the object in
 * the given conversation and fills in the field name and definition class. The subsystem version
 * then copies each field's display value and state. The behavior version uses the default value
 * and "N/A". The field names set here must match the definitions that getBehaviorFieldDefintions
 * adds.
 */
package com.talnonor.businessobject.field;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.FieldSubSystem;
import com.talnonor.businessobject.metadata.BOMetaDataInfo;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;

import java.util.ArrayList;
import java.util.List;

/**
 * BOFieldMetaData describes one field of a business object (or of a
 * behavior): its name, definition, value and state. "childMetaData" holds
 * the BOMetaDataInfo of the business objects in the field.
 */
public class BOFieldMetaData extends AbstractBusinessObject {

    ////////////////////////////////////////////////////////////////////////////
    // Static Members                                                         //
    ////////////////////////////////////////////////////////////////////////////
    /**
     * One entry per field of the subsystem; an empty list for a missing subsystem.
     */
    public static List makeFieldMetaDataList(FieldSubSystem subsystem) {
        if (subsystem == null) {
            return new ArrayList(0);
        }
        // Metadata objects are made in the parent business object's conversation, so the subsystem
        // must have a parent object.
        Conversation conv = subsystem.getParentBusinessObject().getConversation();
        List fields = subsystem.getAllFields();
        List returnList = new ArrayList(fields.size());
        for (int i = 0; i < fields.size(); i++) {
            Field field = (Field) fields.get(i);
            BOFieldMetaData metadata = make(conv, field.getFieldDefinition());
            metadata.setFieldValue("displayValue", field.getDisplayValue());
            // Flags are stored as "Yes"/"No" text because every flag field is declared as a
            // StringFieldDefinition.
            metadata.setFieldValue("isValid", field.isValid() ? "Yes" : "No");
            metadata.setFieldValue("hasChanged", field.hasChanged() ? "Yes" : "No");
            metadata.setFieldValue("isEditable", field.isEditable() ? "Yes" : "No");
            CollectionField children = metadata.getCollectionField("childMetaData");
            // A business-object value gives one child entry, and an initialized collection gives
            // one entry per business-object item. Any other value leaves childMetaData empty.
            if (field.getValue() instanceof BusinessObject) {
                children.addItem(BOMetaDataInfo.makeObjectFor((BusinessObject) field.getValue()));
            } else if (field instanceof CollectionField && ((CollectionField) field).hasChildrenInitialized()) {
                // items not yet fetched from the server are left out
                CollectionField collection = (CollectionField) field;
                List items = collection.getAllItems();
                for (int k = 0; k < items.size(); k++) {
                    // Items that are not business objects are skipped. Each kept entry records the
                    // collection's key for its item in parentCollectionKey.
                    if (items.get(k) instanceof BusinessObject) {
                        BOMetaDataInfo info = BOMetaDataInfo.makeObjectFor((BusinessObject) items.get(k));
                        info.setFieldValue("parentCollectionKey", collection.getKey(items.get(k)));
                        children.addItem(info);
                    }
                }
            }
            returnList.add(metadata);
        }
        return returnList;
    }

    /**
     * One entry per field definition of the behavior; it has no values, so
     * the display value is the default and there are no children.
     */
    public static List makeFieldMetaDataList(BusinessObjectBehavior behavior, Conversation conv) {
        // Without a conversation nothing can be made, so a null conversation gives an empty list,
        // just as a null behavior does.
        if (behavior == null || conv == null) {
            return new ArrayList(0);
        }
        List definitions = behavior.getFields();
        List returnList = new ArrayList(definitions.size());
        for (int i = 0; i < definitions.size(); i++) {
            FieldDefinition definition = (FieldDefinition) definitions.get(i);
            BOFieldMetaData metadata = make(conv, definition);
            metadata.setFieldValue("displayValue", definition.getDisplayStringValue(definition.getDefaultValue()));
            // isValid and hasChanged are "N/A" rather than "No", showing that there is no instance
            // to check.
            metadata.setFieldValue("isValid", "N/A");
            metadata.setFieldValue("hasChanged", "N/A");
            metadata.setFieldValue("isEditable", definition.isEditable() ? "Yes" : "No");
            returnList.add(metadata);
        }
        return returnList;
    }

    private static BOFieldMetaData make(Conversation conv, FieldDefinition definition) {
        try {
            // ConversationMakeException is checked, so it is wrapped in
            // PortalFrameworkRuntimeException. Callers of the list builders see only an unchecked
            // failure.
            BOFieldMetaData metadata = (BOFieldMetaData) conv.make(BOFieldMetaData.class);
            metadata.setFieldValue("fieldName", definition.getName());
            // definitionClass is the runtime class of the definition, so a subclass such as
            // BooleanFieldDefinition appears under its own name.
            metadata.setFieldValue("definitionClass", definition.getClass().getName());
            return metadata;
        } catch (ConversationMakeException cav) {
            throw new PortalFrameworkRuntimeException(cav);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Instance Constructors                                                  //
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Creates a BOFieldMetaData object
     * @param conversation - The conversation with which this object is associated.
     */
    public BOFieldMetaData(Conversation conversation) {
        super(conversation);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Instance Methods                                                 //
    ////////////////////////////////////////////////////////////////////////////
    protected int getBehaviorType() {
        return 1;
    }

    protected String[] getBehaviorIdentityFields() {
        return null;
    }

    protected void buildAssembly(BusinessObjectAssembly assembly) throws WarehouseException {
        // do nothing
    }

    protected List getBehaviorFieldDefintions() {
        // The list from super is extended, so the inherited field definitions stay and these seven
        // are added after them.
        List fieldDefs = super.getBehaviorFieldDefintions();
        fieldDefs.add(new StringFieldDefinition("fieldName"));
        fieldDefs.add(new StringFieldDefinition("definitionClass"));
        fieldDefs.add(new StringFieldDefinition("displayValue"));
        fieldDefs.add(new StringFieldDefinition("isValid"));
        fieldDefs.add(new StringFieldDefinition("hasChanged"));
        fieldDefs.add(new StringFieldDefinition("isEditable"));
        // Each childMetaData item is defined as a business-object field of BOMetaDataInfo, which
        // matches what the list builders add.
        fieldDefs.add(new CollectionFieldDefinition("childMetaData",
                new BusinessObjectFieldDefinition("childMetaData", BOMetaDataInfo.class.getName())));
        return fieldDefs;
    }
}
