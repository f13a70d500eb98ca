package com.talnonor.businessobject;

/**
 * Collection observers receive notice of BusinessObjects being added to or removed
 * from a CollectionField.
 * @see CollectionField#addItem(Object)
 * @see CollectionField#removeItemByKey(Object)
 * @see CollectionField#removeItemByIndex(int)
 * @see CollectionField#removeItem(Object)
 */
public interface CollectionFieldObserver {

	/**
	 * Receive notice for child BusinessObject addition.
	 * 
	 * @param eventField
	 *            The CollectionField that produced the event
	 * @param addition
	 *            The BusinessObject added to the collection
	 */
	public void receiveChildAddedNotification(CollectionField eventField,
			BusinessObject addition);

	/**
	 * Receive notice for child BusinessObject removal.
	 * 
	 * @param eventField
	 *            The CollectionField that produced the event
	 * @param deletion
	 *            The BusinessObject removed from the collection
	 */
	public void receiveChildRemovedNotification(CollectionField eventField,
			BusinessObject deletion);

}
