/*
 * Wraps a Conversation so that each remote operation is retried after reconnecting. Most
 * overridden methods run the same loop: they call the wrapped operation up to retries times and,
 * after each ConversationDisconnectedException or RuntimeException, call reconnect, which
 * disconnects and connects again with the timeout, itself up to retries times. When the operation
 * loop runs out, the last caught exception becomes the cause of a
 * ConversationDisconnectedWithRetriesException. When reconnect runs out, its own exception, which
 * has no cause, ends the operation at once. Any other exception type from the wrapped call leaves
 * the loop uncaught.
 */
package com.talnonor.conversation.resilient;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.ReadOnlyBusinessObject;
import com.talnonor.conversation.AbstractConversationDecorator;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationDisconnectedException;
import com.talnonor.conversation.ConversationLocateException;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.conversation.ConversationRemoveException;
import com.talnonor.conversation.ConversationStoreException;
import com.talnonor.conversation.ServersideResource;
import com.talnonor.conversation.ServersideResourceException;

public class RetryingConversation extends AbstractConversationDecorator {
	/**
	 * Serves both as the number of attempts per operation and as the number of connect attempts
	 * inside each reconnect.
	 */
	final int retries;
	/**
	 * Passed to connect and to setConnectionCheckTimeout, and reported as milliseconds in failure
	 * messages.
	 */
	final int timeout;
	
	/**
	 * Incremented once per reconnect call, so once per failed operation attempt, whether or not
	 * the reconnect then succeeds.
	 */
	public int retryCount = 0;
	/**
	 * Incremented once per failed disconnect/connect attempt inside reconnect.
	 */
	public int reconnectectCount = 0;

	public RetryingConversation(Conversation conversation, int retries, int timeout) {
		super(conversation);
		this.retries = retries;
		this.timeout = timeout;
		// The wrapped conversation's connection check uses the same timeout as reconnects do.
		this.getConversation().setConnectionCheckTimeout(timeout);
	}

	/**
	 * With retries 3 and a call that fails every time, the operation runs 3 times with a reconnect
	 * after each one, including the last. That makes up to 9 connect attempts before the throw,
	 * which carries the third failure as its cause.
	 */
	public BusinessObject[] locate(Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.locate(locator);
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				// If reconnect itself gives up, its exception escapes here and no further attempts
				// are made.
				reconnect();
			} catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}

	/**
	 * Same loop as locate; the int result is returned from the first successful attempt.
	 */
	public int locateCount(Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.locateCount(locator);
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}


	public ReadOnlyBusinessObject[] locateReadOnly(Locator locator, String[] fieldList)
	throws ConversationLocateException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.locateReadOnly(locator,fieldList);
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}

	 /**
	  * The three locateUniqueObject overloads differ only in the arguments they forward to the
	  * wrapped conversation.
	  */
	 public BusinessObject locateUniqueObject(Class businessObjectClass, String keyField, Object fieldValue)
	 throws ConversationLocateException, ConversationDisconnectedException {
		 Exception lastException = null;
		 for (int i = 0; i < retries; ++i) {
			 try {
				 return super.locateUniqueObject(businessObjectClass,keyField,fieldValue);
			 } catch ( ConversationDisconnectedException e ) {
				 lastException = e;
				 reconnect();
			 }
			 catch ( RuntimeException e) {
				 lastException = e;
				 reconnect();
			 }
		 }
		 throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	 }


	public BusinessObject locateUniqueObject(Locator locator)
	throws ConversationLocateException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.locateUniqueObject(locator);
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}


	public BusinessObject locateUniqueObject(String businessObjectName, String keyField, Object fieldValue)
	throws ConversationLocateException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.locateUniqueObject(businessObjectName,keyField,fieldValue);
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}

	/**
	 * Each attempt disconnects before it connects, so an attempt that follows a failed connect
	 * also starts by closing. It returns as soon as one connect succeeds.
	 */
	private void reconnect() throws ConversationDisconnectedException {
		++retryCount;
		
		// Now reconnect
		for (int i = 0; i < retries; ++i) {
			try {
				disconnect();
				connect(timeout);
				return;  // Connect success exits method
			} catch ( ConversationDisconnectedException e ) {
				++reconnectectCount;
			} catch (RuntimeException e) {
				++reconnectectCount;
			}
		}
		// Thrown with no cause; the individual connect failures are only counted in
		// reconnectectCount.
		throw new ConversationDisconnectedWithRetriesException(retries,timeout);
	}

	/**
	 * Only ConversationDisconnectedException triggers a reconnect here, so runtime exceptions pass
	 * straight through, and the final exception carries no cause.
	 */
	public ServersideResource getServersideResource(String resourcePath) throws ConversationDisconnectedException, ServersideResourceException {
		for (int i = 0; i < retries; ++i) {
			try {
				return super.getServersideResource(resourcePath);
			} catch ( ConversationDisconnectedException e ) {
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout);
	}

	/**
	 * make declares only ConversationMakeException, so both a failed reconnect and running out of
	 * attempts are wrapped in one. Only RuntimeException is caught by this loop.
	 */
	public BusinessObject make(Class businessObjectClass) throws ConversationMakeException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.make(businessObjectClass);
			} catch ( RuntimeException e) {
				lastException = e;
				try {
					reconnect();
				} catch (ConversationDisconnectedException e1) {
					throw new ConversationMakeException(new ConversationDisconnectedWithRetriesException(retries,timeout));
				}
			}
		}
		throw new ConversationMakeException(new ConversationDisconnectedWithRetriesException(retries,timeout,lastException));
	}

	/**
	 * Same handling as make(Class), but the object type is looked up by name.
	 */
	public BusinessObject make(String businessObjectName) throws ConversationMakeException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.make(businessObjectName);
			} catch ( RuntimeException e)
			{
				try {
					lastException = e;
					reconnect();
				} catch (ConversationDisconnectedException e1) {
					throw new ConversationMakeException(new ConversationDisconnectedWithRetriesException(retries,timeout));
				}
			}
		}
		throw new ConversationMakeException(new ConversationDisconnectedWithRetriesException(retries,timeout,lastException));
	}

	/**
	 * Returns the wrapped conversation's relocated object from the first attempt that succeeds.
	 */
	public BusinessObject relocate(BusinessObject object) throws ConversationLocateException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.relocate(object);
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}

	/**
	 * Returns as soon as one removal attempt completes without an exception.
	 */
	public void remove(BusinessObject objectToRemove) throws ConversationRemoveException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				super.remove(objectToRemove);
				return;
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}

	public void remove(Locator locator) throws ConversationRemoveException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				super.remove(locator);
				return;
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}

	/**
	 * A user that could not be set after all attempts surfaces as the retries exception, with the
	 * last failure as its cause.
	 */
	public void setUser(BusinessObject user) throws ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				super.setUser(user);
				return;
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}

	/**
	 * Each retry resends the same object and returns the result of the first attempt that
	 * succeeds.
	 */
	public BusinessObject store(BusinessObject objectToStore) throws ConversationStoreException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				return super.store(objectToStore);
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}

	/**
	 * The whole array is resent on every attempt.
	 */
	public void storeAsTransaction(BusinessObject[] objectsToStore) throws ConversationStoreException, ConversationDisconnectedException {
		Exception lastException = null;
		for (int i = 0; i < retries; ++i) {
			try {
				super.storeAsTransaction(objectsToStore);
				return;
			} catch ( ConversationDisconnectedException e ) {
				lastException = e;
				reconnect();
			}catch ( RuntimeException e) {
				lastException = e;
				reconnect();
			}
		}
		throw new ConversationDisconnectedWithRetriesException(retries,timeout,lastException);
	}
}
