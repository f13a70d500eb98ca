/*
 * A Prevayler command that replaces the cached values held under one identity; execute casts the
 * prevalent system to BOValuesCache, so it can only run against that type, and it returns null.
 */
package com.talnonor.conversation.bocache;

import com.talnonor.businessobject.BusinessObjectValues;

import java.io.Serializable;

import org.prevayler.PrevalentSystem;

public class ReplaceCommand extends BOCacheCommand {
	public final BusinessObjectValues values;
	public final String identity;

	public ReplaceCommand(String identity, BusinessObjectValues values) {
		super();
		this.identity = identity;
		this.values = values;
			
	}

	public Serializable execute(PrevalentSystem boValuesCache) throws Exception {
		synchronized (boValuesCache) {
		((BOValuesCache)boValuesCache).replace(identity,values);
		}
		return null;
	}
}
