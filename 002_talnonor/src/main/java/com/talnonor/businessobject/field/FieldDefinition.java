package com.talnonor.businessobject.field;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.util.Profiler;
import com.talnonor.codesandattributes.DomainCodeFieldDefinition;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Definitions sort by their string form, which is the field name, so ordering is by name.
 */
public class FieldDefinition implements Serializable, Comparable {

  /**
   * this class is used for identifying known FieldDefintion
   * types from Strings and vice versa.
   * 
   */
  public final static class NAMES {

    /**
     * Use this constant to create, and always when refering to
     * booleans during typename lookup
     */
    public static final String BOOLEAN = "boolean";

    /**
     * Use this constant if you need to get the Class for booleans
     */
    public static final Class BOOLEAN_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * dates during typename lookup
     */
    public static final String DATE = "date";

    /**
     * Use this constant if you need to get the Class for dates
     */
    public static final Class DATE_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * Strings during typename lookup
     */
    public static final String STRING = "string";

    /**
     * Use this constant if you need to get the Class for Strings
     */
    public static final Class STRING_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * decimals during typename lookup
     */
    public static final String DECIMAL = "decimal";

    /**
     * Use this constant if you need to get the Class for decimals
     */
    public static final Class DECIMAL_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * integers during typename lookup
     */
    public static final String INTEGER = "integer";

    /**
     * Use this constant if you need to get the Class for integers
     */
    public static final Class INTEGER_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * site definition during typename lookup
     */
    public static final String SITE = "site";

    /**
     * Use this constant if you need to get the definition for Sites
     */
    public static final Class SITE_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * money during typename lookup
     */
    public static final String MONEY = "money";

    /**
     * Use this constant if you need to get the Class for Money
     * fields
     */
    public static final Class MONEY_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * Percentages during typename lookup
     */
    public static final String PERCENTAGE = "percentage";

    /**
     * Use this constant if you need to get the Class for Percentage
     * fields
     */
    public static final Class PERCENTAGE_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * Formulas during typename lookup
     */
    public static final String FORMULA = "formula";

    /**
     * Use this constant if you need to get the Class for formulas
     * fields
     */
    public static final Class FORMULA_CLASS;

    /**
     * Use this constant to create, and always when refering to
     * BusinessObjects during typename lookup
     */
    public static final String BUSINESSOBJECT = "businessobject";

    /**
     * Use this constant if you need to get the Class for businessobjects
     * fields
     */
    public static final Class BUSINESSOBJECT_CLASS;


     /**
     * Use this constant to create, and always when refering to
     * DomainCodes during typename lookup
     */
    public static final String DOMAINCODE = "domaincode";

    /**
     * Use this constant if you need to get the Class for domainCodes
     * fields
     */
    public static final Class DOMAINCODE_CLASS;

    /**
     * This is a Lookup Table that returns the FieldDefinition Class
     * when passed its corresponding name.
     */
    public static final Map typeNamesToClasses;

    /**
     * This is a Lookup Table that returns the name of a predefined
     * FieldDefinition Class, when passed the Class.
     */
    public static final Map classToTypeNames;

    // cached Class lookups for the predefined definition types
    static Class BOOLEAN_CLASS_LOCAL, DATE_CLASS_LOCAL,
      STRING_CLASS_LOCAL, DECIMAL_CLASS_LOCAL, INTEGER_CLASS_LOCAL,
      SITE_CLASS_LOCAL, MONEY_CLASS_LOCAL, PERCENTAGE_CLASS_LOCAL,
      FORMULA_CLASS_LOCAL, BUSINESSOBJECT_CLASS_LOCAL,
      DOMAINCODE_CLASS_LOCAL;

    static {
      // Loads each predefined definition class by name once. The _LOCAL fields start out null
      // here, so each Class.forName call runs exactly once.
      try {
        BOOLEAN_CLASS_LOCAL = BOOLEAN_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.BooleanFieldDefinition") :
          BOOLEAN_CLASS_LOCAL;
        DATE_CLASS_LOCAL = DATE_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.DateFieldDefinition") :
          DATE_CLASS_LOCAL;
        STRING_CLASS_LOCAL = STRING_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.StringFieldDefinition") :
          STRING_CLASS_LOCAL;
        DECIMAL_CLASS_LOCAL = DECIMAL_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.DecimalFieldDefinition") :
          DECIMAL_CLASS_LOCAL;
        INTEGER_CLASS_LOCAL = INTEGER_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.IntegerFieldDefinition") :
          INTEGER_CLASS_LOCAL;
        SITE_CLASS_LOCAL = SITE_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.SiteFieldDefinition") :
          SITE_CLASS_LOCAL;
        MONEY_CLASS_LOCAL = MONEY_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.MoneyFieldDefinition") :
          MONEY_CLASS_LOCAL;
        PERCENTAGE_CLASS_LOCAL = PERCENTAGE_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.PercentageFieldDefinition") :
          PERCENTAGE_CLASS_LOCAL;
        FORMULA_CLASS_LOCAL = FORMULA_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.FormulaFieldDefinition") :
          FORMULA_CLASS_LOCAL;
        BUSINESSOBJECT_CLASS_LOCAL = BUSINESSOBJECT_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.businessobject.field.BusinessObjectFieldDefinition") :
          BUSINESSOBJECT_CLASS_LOCAL;
        DOMAINCODE_CLASS_LOCAL = DOMAINCODE_CLASS_LOCAL == null ?
          Class.forName("com.talnonor.codesandattributes.DomainCodeFieldDefinition") :
          DOMAINCODE_CLASS_LOCAL;
      }
      catch(java.lang.ClassNotFoundException e) {
        // A static initializer cannot throw the checked exception, so a missing class becomes an
        // Error. NAMES then fails to initialize, and so does every lookup that goes through it.
        throw new NoClassDefFoundError(e.getMessage());
      }

      //cache classes
      BOOLEAN_CLASS = BOOLEAN_CLASS_LOCAL;
      DATE_CLASS    = DATE_CLASS_LOCAL;
      STRING_CLASS = STRING_CLASS_LOCAL;
      DECIMAL_CLASS = DECIMAL_CLASS_LOCAL ;
      INTEGER_CLASS = INTEGER_CLASS_LOCAL;
      SITE_CLASS = SITE_CLASS_LOCAL;
      MONEY_CLASS = MONEY_CLASS_LOCAL;
      PERCENTAGE_CLASS = PERCENTAGE_CLASS_LOCAL;
      FORMULA_CLASS = FORMULA_CLASS_LOCAL;
      BUSINESSOBJECT_CLASS = BUSINESSOBJECT_CLASS_LOCAL;
      DOMAINCODE_CLASS = DOMAINCODE_CLASS_LOCAL;

      // This must run after the public Class constants are assigned above, or both maps would hold
      // null entries.
      typeNamesToClasses = createTypeNamesToClassesMap();
      classToTypeNames = createClassToTypeNamesMap();
    }

    private static Map createTypeNamesToClassesMap() {
      Map map = new HashMap();

      map.put(BOOLEAN, BOOLEAN_CLASS);
      map.put(DATE, DATE_CLASS);
      map.put(STRING, STRING_CLASS);
      map.put(DECIMAL, DECIMAL_CLASS);
      map.put(INTEGER, INTEGER_CLASS);
      map.put(SITE, SITE_CLASS);
      map.put(MONEY, MONEY_CLASS);
      map.put(PERCENTAGE, PERCENTAGE_CLASS);
      map.put(FORMULA, FORMULA_CLASS);
      map.put(BUSINESSOBJECT, BUSINESSOBJECT_CLASS);
      map.put(DOMAINCODE, DOMAINCODE_CLASS);

      return map;
    }

    /**
     * This is the inverse of typeNamesToClasses and is what getTypeName reads. A class that is not
     * listed here has no type name.
     */
    private static Map createClassToTypeNamesMap() {
      Map map = new HashMap();

      map.put(BOOLEAN_CLASS, BOOLEAN);
      map.put(DATE_CLASS, DATE);
      map.put(STRING_CLASS, STRING);
      map.put(DECIMAL_CLASS, DECIMAL);
      map.put(INTEGER_CLASS, INTEGER);
      map.put(SITE_CLASS, SITE);
      map.put(MONEY_CLASS, MONEY);
      map.put(PERCENTAGE_CLASS, PERCENTAGE);
      map.put(FORMULA_CLASS, FORMULA);
      map.put(BUSINESSOBJECT_CLASS, BUSINESSOBJECT);
      map.put(DOMAINCODE_CLASS, DOMAINCODE);

      return map;
    }

    private NAMES() {
      //do not let anybody instantiate an instance of this
      //class.
    }

  }

  /**
   * use this to create a concrete instance of a FieldDefinition
   * by passing the type
   * See the static NAMES.* members of type string for a list
   * of supported types for the typeName arguement. If you
   * need specialized sublcasses of FieldDefinition,
   * construct them maunally.
   */
  public static FieldDefinition create(String fieldName, String typeName) {
    // Type names are matched trimmed and lower-cased, and anything after the first comma is
    // ignored. For example, " DomainCode , T , C" looks up "domaincode". A null typeName throws
    // NullPointerException.
    Class defClass;
    String actualTypeName;

    if (typeName.indexOf(',') == -1) {
      actualTypeName = typeName.trim().toLowerCase();
    } else {
      // maybe the type token was of the
      // form "type,args". if so, take just
      // the "type" portion.
      actualTypeName = typeName.substring(0, typeName.indexOf(',')).
        trim().toLowerCase();
    }

    defClass = (Class)NAMES.typeNamesToClasses.get(actualTypeName);

    // An unknown type name fails fast rather than returning null.
    if (defClass == null) {
      throw new PortalFrameworkRuntimeException(
          "unable to create FieldDefintion \"" + fieldName +
          "\" of type: " + actualTypeName);
    }

    try {
      // The target class must have a public constructor taking a single String. Any reflection or
      // constructor failure is wrapped in the runtime exception below.
      Constructor defConstructor = defClass.
        getConstructor(new Class[]{String.class});
      FieldDefinition createdDefinition =
        (FieldDefinition)defConstructor.newInstance(new Object [] {fieldName});

      return createdDefinition;
    }
    catch(Exception e) {
      throw new PortalFrameworkRuntimeException(
        "unable to create FieldDefintion \"" + fieldName +
        "\" of type: " + actualTypeName + " - error instantiating."
        , e);
    }
  }

  /**
   * The type string's first token, the type name itself, is args[0]. So "domaincode,TABLE,COL"
   * gives three args, with table and column at indexes 1 and 2. StringTokenizer skips empty
   * tokens, so "domaincode,,COL" gives only two args and the table/column setter is not called.
   */
  public static FieldDefinition create(String fieldName, String typeName, boolean nullable, Object defaultValue, String formatMask) {
    // create field definition via name and type
    FieldDefinition fieldDef = FieldDefinition.create(fieldName, typeName);
    String[] args;
    int idx = 0;

    // parse extra args from type string
    StringTokenizer argsST = new StringTokenizer(typeName, ",");

    args = new String[argsST.countTokens()];
    while(argsST.hasMoreTokens()) {
      args[idx] = argsST.nextToken().trim();
      idx++;
    }

    // Set args for domainCode
    if( fieldDef.getTypeName().equals( NAMES.DOMAINCODE ) && args.length == 3 ) {
      ((DomainCodeFieldDefinition)fieldDef).setTableAndColumnName( args[1], args[2]);
    }

    // set default value if it's not null
    if(defaultValue != null) {
      // The default passes through convertValueToCorrectType, so a String default may be stored as
      // another type.
      fieldDef.setDefaultValue(defaultValue);
    }

    // Set fieldDef formatMask if it's not null
    if(formatMask != null) {
      // This runs after the default is set. FormulaFieldDefinition rebuilds its formula from a
      // String default when the mask changes, so this order leaves the formula using the given
      // mask.
      fieldDef.setFormatMask(formatMask);
    }

    // set nullable
    fieldDef.setNullable(nullable);

    // return final field definition
    return fieldDef;
  }


  protected Object defaultValue;
  protected final String name;
  /**
   * New definitions are nullable and editable until told otherwise.
   */
  protected boolean nullable = true;
  protected boolean editable = true;

  /**
  * A default format mask for the Field Definition.
  * This will be used when transforming the data to a localized or standard
  * format
  */
  private String formatMask = null;

  protected List setValueEventHandlers;
  protected List customValidators;

  /**
   * Create a FieldDefinition with the specified name and no default
   * value.
   */
  public FieldDefinition(String name) {
    this(name, null);
  }


  /**
   * Create a FieldDefinition with the specified name and default
   * value.
   */
  public FieldDefinition(String name, Object defaultValue) {
    this.name = name;
    this.defaultValue = defaultValue;
  }

  /**
   * This method adds a CustomValidator to the FieldDefinition that will be
   * used in the validation of each Value (FieldValue) for that Field(Field)
   * @return void
   * @param newCustomValidator CustomValidator
   */
  public final void addCustomValidator(CustomValidator newCustomValidator) {
    // The list is created on first use. Getters return a fresh empty list while it is still null.
    if (customValidators == null) {
      customValidators = new java.util.ArrayList();
    }

    customValidators.add(newCustomValidator);
  }


  public void addSetValueEventHandler(SetValueEventHandler newSetValueEventHandler) {
    if (setValueEventHandlers == null) {
      setValueEventHandlers = new java.util.ArrayList();
    }

    setValueEventHandlers.add(newSetValueEventHandler);
  }

  /**
   *Cycles through the CustomValidator's for this field, checks to see if
   *any validation errors occured, if so adds them to the FieldValue.
   * @return void
   * @param fieldValue FieldValue
   */
  public final void checkCustomValidation(FieldValue fieldValue) {
    String errorMessage = null;
    CustomValidator customValidator = null;
    String customValidatorClassName = null;
    // Both branches of getCustomValidators yield an ArrayList, so the cast holds for lists created
    // in this class.
    ArrayList customValidators = (ArrayList) this.getCustomValidators();

    for (int i = 0; i < customValidators.size(); i++) {
      customValidator = (CustomValidator) customValidators.get(i);

      customValidatorClassName = customValidator.getClass().getName();
      // Keeps only the simple class name for the profiler label, so "a.b.MaxLength" becomes
      // "MaxLength".
      customValidatorClassName = customValidatorClassName.substring(customValidatorClassName.lastIndexOf(".") + 1);

      Profiler.start("CUSTOM VALIDATORS (fieldname:validator class)",
                     this.getName() + ":" + customValidatorClassName);

      errorMessage = customValidator.checkForValidationError(fieldValue);

      Profiler.finish("CUSTOM VALIDATORS (fieldname:validator class)",
                      this.getName() + ":" + customValidatorClassName);

      // Every validator runs even after one fails, so the errors accumulate on the FieldValue.
      if (errorMessage != null) {
        fieldValue.addValidationError(errorMessage);
      }
    }
  }

  public void checkFieldSpecificValidation(FieldValue fieldValue) {}

  /**
   * Adds a validation error if the field is not nullable and the
   * FieldValue holds a null value
   * @return void
   * @param fieldValue FieldValue
   */
  public void checkIsNullable(FieldValue fieldValue) {
    if (!this.isNullable()) {
      if (fieldValue.getValue() == null) {
        fieldValue.addValidationError("Field: " + this.getName() + " must have a value");
      }
    }
  }

  /**
   * The stages run in order: null check, then field-specific checks, then custom validators. A
   * later stage runs only if no errors exist so far. The valid flag is recomputed from the error
   * list on every path.
   */
  protected final boolean checkValidationRules(FieldValue fieldValue) {
    this.checkIsNullable(fieldValue);
    if (fieldValue.hasFailedValidation()) {
      return fieldValue.updateAndReturnValidFlag();
    }

    this.checkFieldSpecificValidation(fieldValue);
    if (fieldValue.hasFailedValidation()) {
      return fieldValue.updateAndReturnValidFlag();
    }

    this.checkCustomValidation(fieldValue);
    return fieldValue.updateAndReturnValidFlag();
  }

  /**
   * Compares by name. A null argument throws NullPointerException.
   */
  public int compareTo(Object comparedObject) {
    return this.toString().compareTo(comparedObject.toString());
  }

  /**
   * If there are special rules in the conversion via the
   * FieldDefinition, importers or other setters of field values
   * can call this method to correctly handle the conversion of
   * value objects to the correct type take in a String or
   * Object and return the value converted to the appropriate
   * Object, or value types
   */
  public Object convertValueToCorrectType(Object value) {
    return value;
  }

  /**
   * This method creates FieldDefinition from the initial value Object passed to apply to a Field
   */

  public static final FieldDefinition createDefinitionFromValue(String fieldName, Object initialValue) {
    FieldDefinition def = null;

    if (initialValue instanceof Integer) {
      def = new IntegerFieldDefinition(fieldName, (Integer) initialValue);
    } else if (initialValue instanceof Double) {
      def = new DecimalFieldDefinition(fieldName, (Double) initialValue);
    } else if (initialValue instanceof Boolean) {
      def = new BooleanFieldDefinition(fieldName, (Boolean) initialValue);
    } else if (initialValue instanceof Date) {
      def = new DateFieldDefinition(fieldName, (Date) initialValue);
    } else if (initialValue instanceof String) {
      def = new StringFieldDefinition(fieldName, initialValue);
    } else if (initialValue instanceof BusinessObject || initialValue instanceof BusinessObjectValues) {
      def = new BusinessObjectFieldDefinition(fieldName);
    } else if (initialValue instanceof Collection) {

      // The element definition comes only from the first item. An empty collection recurses with
      // null, which falls through to a plain FieldDefinition with no default.
      List items = new java.util.ArrayList((Collection)initialValue);
      Object firstItem = items.size() > 0 ? items.get(0) : null;

      def = new CollectionFieldDefinition(fieldName ,createDefinitionFromValue(fieldName, firstItem));
    } else {
      def = new FieldDefinition(fieldName, initialValue);
    }

    return def;
  }

  public final List getCustomValidators() {
    if (customValidators == null) {
      // The returned empty list is not stored, so adding to it does not register a validator.
      return new java.util.ArrayList(0);
    }

    return customValidators;
  }

  public final boolean hasCustomValidator(CustomValidator validator) {
    if (customValidators == null) {
      return false;
    }

    return customValidators.contains(validator);
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  /**
   * This method is responsible for setting the default Value of
   * of the field correctly in an empty FieldValue object
   * @param fieldValue FieldValue
   */
  public void setDefaultValueInFieldValue(FieldValue fieldValue) {
    fieldValue.setValue(this.getDefaultValue());
  }

  public final String getDisplayStringValue(FieldValue fieldValue) {
    if (fieldValue == null) {
      return "";
    }

    return getDisplayStringValue(fieldValue.getValue());
  }


  /**
   * Returns a String representation of the supplied value
   * for this field. For instance, a BooleanFieldDefinitions
   * boolean value would be converted to the "true" or "false"
   * Strings. For most primitive types, the vaue's toString() method
   * is called. For the orginal FieldDefinition, "" is returned
   * if value is null, otherwise value.toString() is invoked.
   */
  public String getDisplayStringValue(Object value) {
    return value == null ?
      "" :
      value.toString();
  }


  /**
   * If this field defintion has some specific meta data information
   * to pass along to any currently constructing arg list (say in an
   * importer), then it may be returned here in the form of an "argList",
   * which will get appended to the typename.
   * 
   * If there is no argList to return, return null
   */
  public String getDefinitionMetaData() {
    return null;
  }

  public final String getName() {
    return name;
  }

  /**
   * Returns a String that can be used to reconstruct an
   * instance of this kind of FieldDefintion with a call to:
   * create(String fieldName, String typeName).
   * If there is no standard name, i.e. this isn't constructable
   * by the create method above, return null
   */
  public final String getTypeName() {
    // This is an exact-class lookup. A subclass of a listed definition class that is not itself
    // listed returns null.
    return (String)NAMES.classToTypeNames.get(getClass());
  }

  public final List getSetValueEventHandlers() {
    if (setValueEventHandlers == null) {
      return new java.util.ArrayList(0);
    }

    return setValueEventHandlers;
  }

  public String getSQLStringValue(FieldValue fieldValue) {
    if (!this.isValid(fieldValue) && fieldValue.getValue() != null) {
      return "\'" + fieldValue.getValue().toString().replace("'", "''") + "\'";
    }

    if (fieldValue.getValue() == null) {
      return "NULL";
    }

    // Single quotes are doubled for SQL literals, so it's becomes 'it''s'.
    return "\'" + fieldValue.getValue().toString().replace("'", "''") + "\'";
  }

  public final String getSQLStringValue(Object value) {
    // The wrapper FieldValue has no parent field, so anything needing the parent sees null.
    return this.getSQLStringValue(new FieldValue(value));
  }

  public ArrayList getValidationErrors(FieldValue fieldValue) {
    if (fieldValue == null) {
      return new java.util.ArrayList(0);
    }

    return fieldValue.getValidationErrors();
  }

  public boolean hasSetValueEventHandlers() {
    if (setValueEventHandlers == null || setValueEventHandlers.size() <= 0) {
      return false;
    }

    return true;
  }

  public boolean isNullable() {
    return nullable;
  }

  public boolean isValid(FieldValue fieldValue) {
    if(fieldValue == null) {
      return false;
    }

    Object value = fieldValue.getValue();

    //I disallow calling fv/field.isValid from the validation rules, but
    //for BusinessObjects, a check of isValid is just checking the tree,
    //which is very handy, but SHOULD NOT be the way valadation errors are propogated.
    //(the user will get localized error messages out of that, etc)
    //Therefore, if we are just checing a BO's isValid, we want to always check validation
    //So we do not trample what the user is requesting
    if(value instanceof BusinessObject) {
      // BusinessObject values are revalidated on every call. Other values reuse the cached flag
      // until setValue or clearValidation resets it to null.
      this.validate(fieldValue);
    }
    //else if validity has not been determined yet, validate
    else if( fieldValue.getValid() == null ) {
      this.validate(fieldValue);
    }

    return fieldValue.getValid();
  }

  public boolean isValueCorrectType(Object value) {
    return true;
  }

  public void removeSetValueEventHandler(SetValueEventHandler setValueEventHandler) {
    if (setValueEventHandlers == null) {
      return;
    }

    setValueEventHandlers.remove(setValueEventHandler);
  }

  /**
   * Sets whether or not the field is nullable
   */
  public void setNullable(boolean newNullable) {
    this.nullable = newNullable;
  }

  /**
   * Sets the default value for this FieldDefinition. The value
   * is converted to the correct type - see the
   * convertValueToCorrectType method and its implementation
   * in subclasses of FieldDefinition for details on converting
   * Strings to the correct Object types.
   */
  public void setDefaultValue(Object defaultValue) {
    // store converted default value
    this.defaultValue = this.convertValueToCorrectType(defaultValue);
  }

  public String toString() {
    return this.getName();
  }

  public final boolean validate(FieldValue value) {
    // Old errors are cleared first. Otherwise hasFailedValidation would see them and stop the rule
    // chain early.
    value.clearValidation();

    return checkValidationRules(value);
  }

  final boolean valueIsInvalidOrNull(FieldValue fieldValue) {
    // A null value is reported without running validation.
    if (fieldValue.getValue() == null || !isValid(fieldValue)) {
      return true;
    }

    return false;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public String getFormatMask() {
    return formatMask;
  }

  public void setFormatMask(String formatMask) {
    this.formatMask = formatMask;
  }

}
