/*
 * Declares read-only access to a business object: its identity and names, a by-name field check,
 * and a field's value as an object, display string, boolean, double or int.
 */
package com.talnonor.businessobject;

public interface ReadOnlyBusinessObject {

	public String getIdentity();

	public String getName();

	public String getShortName();

    public boolean hasField(String fieldName);

    public Object getFieldValue(String fieldName);

    public boolean getFieldBooleanValue(String fieldName);

    public String getFieldDisplayValue(String fieldName);

    public double getFieldDoubleValue(String fieldName);

    public int getFieldIntValue(String fieldName);


}
