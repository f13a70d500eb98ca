package com.talnonor.ui.swing.table;

import java.util.EventObject;

/**
 * Tells a BOTableColumnListener which property of a BOTableColumn changed; the property names are
 * the PROPERTY_ constants of BOTableColumnListener.
 */
public class BOTableColumnChangeEvent extends EventObject {

	private final String propertyName;

	/**
	 * @param source the column that changed
	 * @param propertyName name of the changed property
	 */
	public BOTableColumnChangeEvent(BOTableColumn source, String propertyName) {
		// EventObject throws IllegalArgumentException for a null source, so an event always names
		// its column.
		super(source);
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
