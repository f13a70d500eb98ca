package com.talnonor.user;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectService;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.DateFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.exception.PortalFrameworkNamedException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.FormulaBin;

import java.util.List;

/**
 * User BusinessObject collaborates with the framework
 * to provide User objects for servicemanager.
 *
 * Users are stored in the Rnet "tmxusers" shelf and are
 * identified by their uid.
 */
public class UserBusinessObject extends AbstractBusinessObject {

    /**
     * Constructor
     *
     * @param conversation   Conversation for creating
     *                       values and running services
     */
    public UserBusinessObject(Conversation conversation) {
        super(conversation);
    }

    // *******************************************
    //           SERVICES
    // *******************************************

    /**
     * Attempts to authenticate a user by passing the
     * userBusinessObject to the Authenticate
     * servicemanager activity.
     */
    public static class Authenticator implements BusinessObjectService {
        public String getName() { return "authenticate"; }
        public Object execute(BusinessObject user) {

            // The activity receives this user and returns a separate object; only its
            // isAuthenticated value is copied back onto this user.
            Conversation conversation = user.getConversation();
            try {
                BusinessObject returnUsr =
                    conversation.doServiceManagerActivity(
                        "com.talnonor.servicemanageractivities.Authenticate",
                        user);
                // The copied value is whatever the activity set, so this user's flag always
                // reflects the latest attempt.
                user.setFieldValue(
                    "isAuthenticated",
                    returnUsr.getFieldValue("isAuthenticated"));
            } catch (PortalFrameworkNamedException e) {
                // a failed activity leaves the user unauthenticated
                user.setFieldValue("isAuthenticated", "false");
            }

            // The outcome is reported through the isAuthenticated field, not the return value.
            return null;
        }
    }

    // *******************************************
    //          INITIALIZATION
    // *******************************************

    /**
     * Holds the Class for RnetWarehouse.
     * Created in the first buildAssembly() call,
     * and reused for all subsequent calls.
     */
    static Class rnetWarehouseClass;

    /**
     * Describes the UserBusinessObject to a subclass of Warehouse;
     * the warehouse builds its mapping instructions accordingly.
     */
    protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) {

        // Rnet SQL support
        if (rnetWarehouseClass == null)
            try {
                // Loaded by name once and cached in a static; concurrent first calls may both load
                // it, which yields the same Class.
                rnetWarehouseClass = Class.forName("com.talnonor.warehouse.rnet.RnetWarehouse");
            } catch (ClassNotFoundException e) {
                // A missing warehouse class is reported as a linkage error rather than a checked
                // exception, since buildAssembly declares none.
                throw new NoClassDefFoundError(e.getMessage());
            }

        // Returns the existing instructions for this warehouse type or creates them, so repeated
        // builds reuse one instance.
        RnetAssemblyInstructions assembly = (RnetAssemblyInstructions)
               businessObjectAssembly.getAssemblyInstructionsForWarehouseType(rnetWarehouseClass);

        RnetWarehouse warehouse = assembly.getRnetWarehouse();
        try {
            // The shelf must be set before any field is mapped to its bins.
            assembly.setPrimaryStorageShelf(warehouse.buildShelf("tmxusers"));

            assembly.mapFieldToBin("uid", "USER_ID");
            assembly.mapFieldToBin("fullName", "USER_NAME");
            assembly.mapFieldToBin("expireDate", "EXPIRE_DT");

            // The formula falls back to the headquarters site when the row has no site of its own,
            // which keeps siteNo, declared non-nullable, filled.
            FormulaBin siteBin = new FormulaBin("SITE_BIN","NVL(MY_SITE_NO, TMXGBL.HQ_SITE_NO)");
            assembly.mapFieldToBin("siteNo", siteBin);

            assembly.mapFieldToBin("password", "PASSWORD");
            assembly.mapFieldToBin("passwordChangeDate", "PASSWORD_CHANGE_DT");

            // A constant value rather than a field: every stored user gets "N" in ADMIN_FL.
            Field adminFl = Field.createPortableField(
                new StringFieldDefinition("adminFlagDefault"), "N");
            assembly.mapValueToBin(adminFl, "ADMIN_FL");
        }
        catch (WarehouseException e) {
            throw new PortalFrameworkRuntimeException(
                "Unable to set up businessobject " + getName() +
                " in warehouse " + warehouse.getName(),
                e);
        }
    }


    // *******************************************
    //             REQUIREMENTS
    // *******************************************

    protected String[] getBehaviorIdentityFields() {
        // uid alone identifies a user, matching its mapping to USER_ID.
        return new String[] {"uid"};
    }

    protected int getBehaviorType() {
        return 2;
    }

    protected List getBehaviorFieldDefintions() {

        // Extends the parent's definitions, so inherited fields come first and must not share
        // these names.
        List fieldDefs = super.getBehaviorFieldDefintions();

        FieldDefinition fd;

        // uid
        fd = new StringFieldDefinition("uid");
        fd.setNullable(false);
        fieldDefs.add(fd);

        // siteNo
        fd = new StringFieldDefinition("siteNo");
        fd.setNullable(false);
        fieldDefs.add(fd);

        // isAuthenticated -- transient flag; no db mapping
        fieldDefs.add(new BooleanFieldDefinition("isAuthenticated",false));

        // password
        fieldDefs.add(new StringFieldDefinition("password"));

        // full name
        fieldDefs.add(new StringFieldDefinition("fullName"));

        // date fields
        fieldDefs.add(new DateFieldDefinition("expireDate"));
        fieldDefs.add(new DateFieldDefinition("passwordChangeDate"));

        return fieldDefs;
    }


    /**
     * Define BusinessObjectServices that are available for this BusinessObject
     */
    protected List getBehaviorServices() {

        // Adds to the inherited services rather than replacing them.
        List services = super.getBehaviorServices();

        services.add(new Authenticator());

        return services;
    }

}
