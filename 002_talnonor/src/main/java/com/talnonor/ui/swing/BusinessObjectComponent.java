/*
 * Lets a Swing widget report and replace the business object it is bound to.
 */
package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;

public interface BusinessObjectComponent {
	public BusinessObject getObservedBusinessObject();
	public void setObservedBusinessObject(BusinessObject newBusinessObject);
}
