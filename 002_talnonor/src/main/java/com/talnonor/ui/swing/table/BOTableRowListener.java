package com.talnonor.ui.swing.table;

import com.talnonor.businessobject.BusinessObject;

import java.util.EventListener;

/**
 * An interface which listens for rows being added or deleted to a BOTable.
 * This allows a controller to be notified when a row is added or deleted from
 * the table. It also allows the controller to not allow the row to change.
 */
public interface BOTableRowListener extends EventListener {
	/**
	 * Notifies the controller that a new row has been added.
	 *
	 * @param newRow the new BusinessObject that was just added.
	 * @return true if this new row should remain; false if the
	 * new row should not be allowed.
	 */
	public boolean rowAdded(BusinessObject newRow);
	/**
	 * Notifies the controller that a row is being deleted.
	 *
	 * @param rowToRemove the row about to get deleted.
	 * @return true if this row actually should be deleted; false
	 * if the row should not be allowed to be deleted.
	 */
	public boolean rowDeleted(BusinessObject rowToRemove);
}
