package com.talnonor.conversation;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectDefinition;
import com.talnonor.businessobject.BusinessObjectService;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.warehouse.BusinessObjectAssembly;

/**
 * <p>Title: AnonymousUserDefinition</p>
 * <p>Description: This is a "hard-coded" BusinessObject that is meant to represent
 * an anonymous user of the system.  This "user" object can come in handy
 * when you have a situation where something has to be "owned" or assigned to
 * a user, but the user may be anonymous to the system.</p>
 *
 */

public class AnonymousUserDefinition extends BusinessObjectDefinition {

	/***********************************************************************************************
	 * PUBLIC METHODS
	 **********************************************************************************************/
	/**
	 * Defines the behavior of the anonymous user business object.
	 * @see: FrameFactory#make(String)
	 *
	 * @return The definition of the object behavior.
	 */
	public BusinessObjectBehavior defineObjectBehavior() {
		// Construct the behavior
		BusinessObjectBehavior userBehavior = createNewBehaviorObject(2);

		// Set up the fields for the userBehavior
		FieldDefinition uid = new StringFieldDefinition("uid","Anonymous");
		// uid defaults to "Anonymous" and may not be null, so every instance carries an
		// identifying value.
		uid.setNullable(false);
		userBehavior.addField(uid);
		// NOTE: the siteNo here is the server-side site No.  This is not the userSpoofed site no.
		//  that is pass on the user definition
		FieldDefinition siteNo = new StringFieldDefinition("siteNo");
		// siteNo has no default but is non-nullable, so it must be supplied before the object is
		// valid.
		siteNo.setNullable(false);
		userBehavior.addField(siteNo);
		// An anonymous user starts out unauthenticated.
		userBehavior.addField(new BooleanFieldDefinition("isAuthenticated",false));
		userBehavior.addField(new StringFieldDefinition("password"));
		//add the authenticate service
		userBehavior.addService(new BusinessObjectService(){
			// This authenticate service does nothing and returns null, so calling it never changes
			// isAuthenticated.
			public Object execute(BusinessObject subject) {
				return null;
			}
			public String getName() {
				// The service is looked up by this name, so it must stay "authenticate".
				return "authenticate";
			}
		});

		// Return the resulting behavior
		return userBehavior;
	}

	/**
	 * Constructs the BusinessObjectAssemblyInstruction object for
	 * Business Objects that support business object warehousing (saving)
	 * operations. <BR/>Must be overriden by each BusinessObject subclass
	 * if that subclass is meant to support warehousing.
	 */
	protected void defineWarehouseAssemblyInstructions(BusinessObjectAssembly businessObjectAssembly) {
		// Do nothing.
	}
}
