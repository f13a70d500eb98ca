package com.talnonor.businessobject;

/**
 * Contains the default constant String values for all BusinessObject definition class names. Used by interface
 * definitions that display data for a variety of business object definitions. A central place for defining these
 * business objects is valuable in cases where an interface is copied (interface inheritance) and deployed across
 * multiple applications.
 */
public interface BusinessObjectNames {  
	/**
	 * Unlike the literal names below, this is resolved by loading the class when the interface
	 * initializes, so a missing user class fails every use of these constants.
	 */
	public static final String USER = loadUserName();
	/**
	 * Also loaded at interface initialization; a missing class surfaces as NoClassDefFoundError
	 * from the first access to any constant here.
	 */
	public static final String ANONYMOUSUSER = loadAnonymousUserName(); 
	
	public static final String SITE = "com.talnonor.site.SiteDefinition";
	public static final String VENDOR = "com.talnonor.vendor.VendorDefinition";
	public static final String SALES_TRANSACTION = "com.talnonor.salestransaction.SalesTransactionDefinition";
	public static final String SKINNY_ITEM = "com.talnonor.item.SkinnyItemDefinition";
	public static final String SKINNY_ITEM_BY_SITE = "com.talnonor.item.SkinnyItemBySiteDefinition";
	public static final String SIMPLE_EMPLOYEE = "com.talnonor.employee.SimpleEmployeeDefinition";
	public static final String EMPLOYEE = "com.talnonor.employee.EmployeeDefinition";
	public static final String EMPLOYEE_BY_SITE = "com.talnonor.employee.EmployeeBySiteDefinition";
	public static final String SALES_ADJUSTMENT = "com.talnonor.inventoryadjustment.SalesAdjustmentDefinition";
	public static final String SKINNY_SALES_ADJUSTMENT = "com.talnonor.inventoryadjustment.SkinnySalesAdjustmentDefinition";
	public static final String APPTDTLADJUSTINTERSECT = "com.talnonor.inventoryadjustment.ApptDtlAdjustIntersectDefinition";
	public static final String DOMAIN_CODE = "com.talnonor.codesandattributes.DomainCodeDefinition";
	public static final String DOMAIN_CODE_USAGE = "com.talnonor.codesandattributes.DomainCodeUsageDefinition";
	public static final String DOMAIN_CODE_VALUE = "com.talnonor.codesandattributes.DomainCodeValueDefinition";
	public static final String ITEM_STATUS_CODE = "com.talnonor.codesandattributes.ItemStatusCode";
	public static final String REASON_CODE = "com.talnonor.codesandattributes.ReasonCode";

	/**
	 * Loads the UserBusinessObject class and returns its name.
	 * Throws NoClassDefFoundError if the class is not on the classpath.
	 */
	public static String loadUserName() {
		Class<?> c = null;
		try{
			c = Class.forName("com.talnonor.user.UserBusinessObject");
		}catch(ClassNotFoundException e){
			// The checked exception is rethrown as an Error because a static field initializer
			// cannot throw checked exceptions.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return c.getName();
	}
	
	/**
	 * @return name of AnonymousUserDefinition in the ConversationFramework
	 */
	public static String loadAnonymousUserName(){
		Class<?> c = null;
		try{
			c = Class.forName("com.talnonor.conversation.AnonymousUserDefinition");
		}catch(ClassNotFoundException e){
			// Same rethrow as for the user name; a static initializer cannot declare checked
			// exceptions.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return c.getName();
	}
}
