/*
 * Describes how an employee is stored and which fields it carries. buildAssembly ties each field
 * to a column of the employee table in the MS Access warehouse and hands id assignment to a
 * NextIdGenerator. getBehaviorFieldDefintions adds typed field definitions to those of the
 * superclass, with "T" defaults for active and fullTime. The formula field employeeNumberString
 * has no column of its own; its value is computed from employeeNumber and ssn.
 */
package com.talnonor.ssw.kronos.businessobjects;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.AbstractBusinessObjectFormula;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.FormulaFieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.msaccess.MSAccessWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;

import java.util.List;

/**
 * An employee of the SSW schedule database ("employee" table), identified by employeeId.
 * Active and fullTime hold "T" or "F". Employees with an employeeNumber are known to Kronos by
 * the formula field employeeNumberString.
 */
public class Employee extends AbstractBusinessObject {

    public Employee(Conversation conversation) {
        super(conversation);
    }

    protected int getBehaviorType() {
        return 2;
    }

    protected String[] getBehaviorIdentityFields() {
        return new String[] {"employeeId"};
    }

    /**
     * The casts assume the MS Access instructions are SQLWarehouseAssemblyInstructions over an
     * SQLWarehouse; anything else fails here with a ClassCastException.
     */
    protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
        SQLWarehouseAssemblyInstructions assembly = (SQLWarehouseAssemblyInstructions)
            businessObjectAssembly.getAssemblyInstructionsForWarehouseType(MSAccessWarehouse.class);
        SQLWarehouse warehouse = (SQLWarehouse) assembly.getWarehouse();

        assembly.setPrimaryStorageShelf(warehouse.buildShelf("employee"));
        assembly.mapFieldToBin("employeeId", "employee_id");
        assembly.mapFieldToBin("employeeNumber", "employee_number");
        assembly.mapFieldToBin("firstName", "first_name");
        assembly.mapFieldToBin("lastName", "last_name");
        assembly.mapFieldToBin("ssn", "ssn");
        assembly.mapFieldToBin("active", "active");
        assembly.mapFieldToBin("fullTime", "full_time");

        // employeeId is filled only when it is null, with one more than the greater of
        // MAX(employee_id) and the last id this generator gave. With 41 in the table, two new
        // employees get 42 and 43 even before either row is written.
        assembly.setShelfIdGenerator(new NextIdGenerator("employeeId", "employee", "employee_id"));
    }

    protected List getBehaviorFieldDefintions() {
        // Adds to the inherited list rather than replacing it, so the superclass's fields stay
        // defined.
        List fields = super.getBehaviorFieldDefintions();
        FieldDefinition def;

        fields.add(new IntegerFieldDefinition("employeeId"));
        fields.add(new IntegerFieldDefinition("employeeNumber"));
        fields.add(new StringFieldDefinition("firstName"));
        fields.add(new StringFieldDefinition("lastName"));
        fields.add(new StringFieldDefinition("ssn"));

        // Not nullable and defaults to "T", so an employee made without a value starts as "T".
        def = new StringFieldDefinition("active", "T");
        def.setNullable(false);
        fields.add(def);

        def = new StringFieldDefinition("fullTime", "T");
        def.setNullable(false);
        fields.add(def);

        // The person number sent to Kronos: the SSN's digits when they are the employee number
        // (keeping the SSN's leading zeros, e.g. 11223333 and "011-22-3333" give "011223333"),
        // else the employee number itself; null without an employee number.
        fields.add(new FormulaFieldDefinition("employeeNumberString",
            new AbstractBusinessObjectFormula(new String[] {"employeeNumber", "ssn"}) {
                // A second trace: number 42 with ssn "123-45-6789" gives the digits "123456789",
                // which differ from "42", so "42" is returned. A null ssn skips straight to the
                // number.
                public Object getValue(BusinessObject employee) {
                    Object number = employee.getFieldValue("employeeNumber");
                    if (number == null) {
                        return null;
                    }
                    Object ssn = employee.getFieldValue("ssn");
                    if (ssn != null) {
                        String digits = ssn.toString().replaceAll("[^0-9]", "");
                        // The lookahead keeps the last character, so "000" becomes "0" and an
                        // all-zero ssn still matches an employee number of 0.
                        if (digits.replaceFirst("^0+(?=.)", "").equals(number.toString())) {
                            return digits;
                        }
                    }
                    return number.toString();
                }
            }));

        return fields;
    }
}
