package com.talnonor.ui.swing.table;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.codesandattributes.Attribute;
import com.talnonor.codesandattributes.AttributeValue;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.resilient.RetryingConversation;
import com.talnonor.site.SiteDefinition;
import com.talnonor.ui.SwingInteractionContext;
import com.talnonor.ui.SwingPortal;
import com.talnonor.ui.SwingSingleSelectionDialog;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;

/**
 * Description: The framework used as a library, against RetailNet: the portal asks for a login,
 * the sites are shown in a BOTable ("edit" opens its design editor), an attribute is stored, a
 * site is picked, and a PDF file given as the argument is printed on the default printer.
 */
public class BOTableQuickRun extends SwingInteractionContext {

    private final BOTable sitesTable = new BOTable();

    /**
     * Both hooks are empty because the table is filled from main, not from a business object.
     */
    public void doAfterBusinessObjectSet() {
    }

    public void doBeforeBusinessObjectSet() {
    }

    /**
     * The frame shows this container, so it must wrap the same table that main fills later.
     */
    public Container initializeContext() {
        return new BOTableContainer(sitesTable);
    }

    public static void main(String[] args) throws Exception {
        BOTableQuickRun context = new BOTableQuickRun();
        // No conversation is passed, so the first getConversation() shows the login dialog.
        JFrame frame = SwingPortal.startAsJFrame(context, null);
        frame.show();

        // Wrapped only after the login, because the first getConversation() is what shows the
        // login dialog. The portal then uses the wrapper too.
        Conversation conversation = new RetryingConversation(SwingPortal.getConversation(), 3, 5000);
        SwingPortal.setConversation(conversation);

        // Fields and titles are matched by index and reused for the picker, so both arrays must
        // keep the same length and order.
        String[] fields = new String[] {"siteNumber", "name", "city", "state"};
        String[] titles = new String[] {"Site", "Name", "City", "State"};
        BusinessObject[] sites = conversation.locate(new Locator(SiteDefinition.class));
        context.sitesTable.setLayoutColumns(fields, titles);
        context.sitesTable.setBusinessObjectData(sites);

        // An attribute with a single list value. store returns the stored object, and its
        // attributeId is what gets printed.
        BusinessObject attribute = conversation.make(Attribute.class);
        attribute.setFieldValue("attributeName", "COLOR");
        attribute.setFieldValue("typeCode", "LIST");
        attribute.setFieldValue("functionalArea", "SITE");
        BusinessObject value = conversation.make(AttributeValue.class);
        value.setFieldValue("codeValue", "R");
        value.setFieldValue("codeMeaning", "Red");
        attribute.addItemToCollection("values", value);
        System.out.println("Stored attribute " + conversation.store(attribute).getFieldValue("attributeId"));

        SwingSingleSelectionDialog picker = new SwingSingleSelectionDialog("Pick a site", sites, fields, titles);
        picker.show();
        // Nothing is printed when no site was selected.
        if (picker.getSelectedBusinessObject() != null)
            System.out.println("Picked site " + picker.getSelectedBusinessObject().getFieldValue("name"));

        // Printing is optional. Without an argument no file is read, and a failed read passes out
        // of main.
        if (args.length > 0)
            SwingPortal.printPDFToDefaultPrinter(Files.readAllBytes(Paths.get(args[0])));
    }
}
