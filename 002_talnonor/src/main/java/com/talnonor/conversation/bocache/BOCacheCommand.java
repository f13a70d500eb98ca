package com.talnonor.conversation.bocache;

import java.io.Serializable;

import org.prevayler.PrevalentSystem;

/**
 * A serializable command on a BOValuesCache, so it can be logged and replayed.
 */
public abstract class BOCacheCommand implements Serializable {

	/**
	 * Must give the same result on every replay of the logged command, or the rebuilt state
	 * differs.
	 */
	public abstract Serializable execute(PrevalentSystem system) throws Exception;
}
