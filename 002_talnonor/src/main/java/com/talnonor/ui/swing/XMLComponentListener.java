package com.talnonor.ui.swing;

import java.awt.Component;
import java.util.EventListener;

/**
 * Listener interface notified when a component's XML is updated.
 */
public interface XMLComponentListener extends EventListener {

	/**
	 * Called with the component whose XML changed.
	 */
	public void xmlUpdated(Component component);
	
}
