package com.talnonor.ui.swing;

import com.talnonor.ui.SwingInteractionContext;
import com.talnonor.ui.SwingPortal;

import java.awt.Container;

import javax.swing.JFrame;

/**
 * Description: This class is a quick way to test the BOPanel layout, with
 * no business object or action, just plain old Java + BOPanel
 */
public class BOPanelQuickRun extends SwingInteractionContext {

 	public void doAfterBusinessObjectSet() {
 	}

 	public void doBeforeBusinessObjectSet() {
 	}

    /**
     * Returns an empty BOPanel, so the frame shows the layout with no business object behind it.
     */
    public Container initializeContext() {
        // Create Main Panel Object
        BOPanel mainPanel = new BOPanel();

        return mainPanel;
    }

    public static void main(String[] args) {
        SwingInteractionContext context = new BOPanelQuickRun();
        // No business object is passed, so the context starts unbound.
        JFrame frame = SwingPortal.startAsJFrame(context, null );

        // Show it!
        frame.show(); 
 

    }
}
