/*
 * Builds a BOPanel through an anonymous SwingInteractionContext and reads it back through
 * getMainContainer. The context registers a button under the name actionButton and then applies
 * LAYOUT, which has a component cell of that name. The test checks that lookup by name gives that
 * same button, the generated field and button components, and null for an unknown name. It then
 * builds a second panel from the layout the first one writes back out.
 */
package com.talnonor.ui.swing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talnonor.ui.SwingInteractionContext;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

public class BOPanelTest {

  private static final String LAYOUT = "<configset><padding>2</padding>"
      + "<row><height>24</height><cell><width>90</width><label>Name:</label></cell>"
      + "<cell><width>*</width><fieldinput>name</fieldinput></cell></row>"
      + "<row><cell><width>50%</width><component>actionButton</component></cell>"
      + "<cell><width>50%</width><compsize>70x22</compsize><button>Exit</button></cell></row></configset>";

  @Test
  public void contextPutsItsComponentInPlaceOfTheNamedPlaceholder() {
    final JButton action = new JButton("Post");
    SwingInteractionContext context = new SwingInteractionContext() {
      public Container initializeContext() {
        BOPanel panel = createBOPanelForMainContainer();
        addChildComponent("actionButton", action);
        panel.setLayoutXML(LAYOUT);
        return panel;
      }
      public void doAfterBusinessObjectSet() {}
      public void doBeforeBusinessObjectSet() {}
    };
    BOPanel panel = (BOPanel) context.getMainContainer();

    assertSame(action, panel.getComponentNamed("actionButton"));
    assertTrue(panel.getComponentNamed("name") instanceof BusinessObjectJTextField);
    assertTrue(panel.getComponentNamed("Exit") instanceof JButton);
    assertTrue(panel.getComponent(0) instanceof JLabel);
    assertNull(panel.getComponentNamed("missing"));

    // The layout written back builds the same named components again.
    BOPanel copy = new BOPanel(panel.getLayoutXML());
    assertTrue(copy.getComponentNamed("name") instanceof BusinessObjectJTextField);
    // The copy is built with no context supplying actionButton, so its placeholder comes back as a
    // Box.Filler, not the button.
    assertTrue(copy.getComponentNamed("actionButton") instanceof javax.swing.Box.Filler);
  }
}
