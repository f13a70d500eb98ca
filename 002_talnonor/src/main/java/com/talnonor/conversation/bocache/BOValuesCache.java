package com.talnonor.conversation.bocache;

import com.talnonor.businessobject.BusinessObjectValues;

import java.util.HashMap;
import java.util.Map;

import org.prevayler.PrevalentSystem;

/**
 * Business object values by identity. Callers lock the cache around each change.
 */
public class BOValuesCache implements PrevalentSystem {

	private final Map valuesByIdentity = new HashMap();

	/**
	 * Overwrites any values already held under the identity. HashMap is unsynchronized, hence the
	 * callers' lock.
	 */
	public void replace(String identity, BusinessObjectValues values) {
		valuesByIdentity.put(identity, values);
	}
}
