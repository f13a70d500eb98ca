package com.talnonor.businessobject;

import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.NumberFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.field.validators.NumberPrecisionValidator;
import com.talnonor.businessobject.field.validators.StringMinMaxLengthValidator;
import com.talnonor.businessobject.util.CSVRow;
import com.talnonor.businessobject.util.CSVUtil;
import com.talnonor.businessobject.util.StringUtil;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.Bin;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;
import com.talnonor.warehouse.sql.Shelf;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Behaviors, assemblies, CSV rows, private fields and observers are cached in static maps keyed by
 * the builder's class name. Each is built at most once per class for the life of the JVM.
 */
public abstract class BusinessObjectBuilder {

	/** list of the loaded behaviors */
	private static Map loadedBehaviors = Collections.synchronizedMap(new HashMap());
	
	/** list of loaded assemblies, keyed by business object name */
	private static Map loadedAssemblies = Collections.synchronizedMap(new HashMap());
	
	/** parsed CSV rows, keyed by business object name */
	private static Map loadedCSVFiles = Collections.synchronizedMap(new HashMap());
	
	private static Map loadedPrivateFieldsLists = Collections.synchronizedMap(new HashMap());
	
	private static Map loadedObserverLists = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Gets the behavior for this object
	 */
	public final synchronized BusinessObjectBehavior getBehavior() {
		
		// The methods are synchronized on the instance, but the maps are static and shared, so
		// each map is itself synchronized for access from different builder instances.
		BusinessObjectBehavior behavior = (BusinessObjectBehavior)loadedBehaviors.get(getName());
		
		if (behavior != null) return behavior;
		
		// This always builds the base BusinessObjectBehavior class, whatever getBehaviorType
		// returns. Accumulator and aggregator subclasses are not chosen here.
		behavior = new BusinessObjectBehavior(getBehaviorType(), getName());
		
		// add field definitions to behavior
		behavior.addFields(getBehaviorFieldDefintions());
		
		// add validators to behavior
		behavior.addBusinessObjectValidators(getBehaviorValidators());
		
		// add service to behavior
		behavior.addServices(getBehaviorServices());
		
		// set identity fields
		behavior.setIdentityFields(getBehaviorIdentityFields());
		
		// save behavior into loaded map so we don't have to recompute 
		// the behavior every time
		loadedBehaviors.put(getName(), behavior);
		
		// The cached behavior is shared by every object of this class, so changes made to it later
		// are seen everywhere.
		return behavior;

	}
	
	/**
	 * Caches the private field definitions of this business object when they
	 * are first created and reuses them on subsequent calls.
	 */
	protected final synchronized List getPreCreatedPrivateFieldDefinitions() {
		
		List privateFieldsList = (List)loadedPrivateFieldsLists.get(getName());
		
		// A null result from getPrivateFieldDefintions is never cached, so that method is called
		// again on each request.
		if (privateFieldsList != null) return privateFieldsList;
		
		privateFieldsList = getPrivateFieldDefintions();
		
		loadedPrivateFieldsLists.put(getName(), privateFieldsList);
		
		return privateFieldsList;
	}
	
	/**
	 * Similar to above method.  Saves the list of observers in the builder.
	 */
	protected final synchronized List getPreCreatedObservers() {
		
		List observerList = (List)loadedObserverLists.get(getName());
		
		if (observerList != null) return observerList;
		
		// The same observer instances are returned to every caller, so they are shared across all
		// objects built from this builder.
		observerList = getBusinessObjectObservers();
		
		loadedObserverLists.put(getName(), observerList);
		
		return observerList;
	}
	
	/**
	 * Gets the warehouse assembly for this builder.
	 */
	public final synchronized BusinessObjectAssembly getAssembly() {
		
		BusinessObjectAssembly assembly = (BusinessObjectAssembly)loadedAssemblies.get(getName());
		
		if (assembly != null) return assembly;
		
		assembly = new BusinessObjectAssembly(getName());
		
		try {
			buildAssembly(assembly);
		} catch (WarehouseException e) {
			// Failure is rethrown unchecked and nothing is cached, so a later call tries the build
			// again.
			throw new PortalFrameworkRuntimeException("Unable to set up businessobject "+getName()+" in warehouse.", e);
		}
		
		loadedAssemblies.put(getName(), assembly);
				
		return assembly;
	}
	
	/**
	 * Gets the behavior type, such as Conventional, Transaction, etc.
	 */
	protected abstract int getBehaviorType();
	
	/**
	 * Gets the fully qualified name of this business object, which is
	 * the name of this builder class.
	 */
	public final String getName() {
		return this.getClass().getName();
	}
	
	/**
	 * Gets the short (unqualified) name of this business object, which is
	 * the unqualified name of this builder class.
	 */
	public final String getShortName() {
		// For example, "com.a.FooBuilder" gives "FooBuilder". A name with no dot is returned
		// whole, because lastIndexOf gives -1 and -1 + 1 is 0.
		return getName().substring(getName().lastIndexOf('.')+1);
	}	
	
	/**
	 * Gets the list of the field defintions associated with this business object.
	 */
	protected abstract List getBehaviorFieldDefintions();
	
	/**
	 * Gets the list of the private field definitions of this business object.
	 */
	protected abstract List getPrivateFieldDefintions();
	
	/**
	 * Gets the list of the BusinessObjectObservers to be attached to instances of this
	 * BusinessObject.  This is so fancy event handlers can be stored in the builder and
	 * attached to instantiations of the BO.
	 */
	protected abstract List getBusinessObjectObservers();
	
	protected abstract String[] getBehaviorIdentityFields();
	
	/**
	 * Gets the list of BusinessObjectValidators for this object.
	 */
	protected abstract List getBehaviorValidators();
	
	/**
	 * Gets the list of services for this behavior
	 * 
	 * @return list of BusinessObjectService
	 */
	protected abstract List getBehaviorServices();
	
	/**
	 * sets up the warehouse assembly
	 * @param assembly
	 * @throws WarehouseException
	 */
	protected abstract void buildAssembly(BusinessObjectAssembly assembly)
		throws WarehouseException;
		
	/**
	 *  Creates a map of FieldDefinition instances from a serverside resource CSV file.
	 *  The field instances are keyed by the field name.
	 * 
	 * @param csvRows
	 * @param behaviorFields - true to build the persistable fields, false for the private ones
	 */
	private Map buildFieldsMapFromServersideCSV(List csvRows, boolean behaviorFields) {
		Map fieldDefinitionsMap = new HashMap();
		
		for(int i=0; i<csvRows.size(); i++ ){
			
			CSVRow row = (CSVRow)csvRows.get(i);
			
			// behavior fields are the persistable ones, private fields the rest
			if(behaviorFields && fieldIsPersistable(row) || !behaviorFields && !fieldIsPersistable(row)) {
				
				// Nullable is true unless the column is exactly "N", ignoring case. A blank or
				// missing value therefore means the field is nullable.
				FieldDefinition def = FieldDefinition.create(row.getColumnValue("fieldName"), row.getColumnValue("fieldType"), !"N".equalsIgnoreCase(row.getColumnValue("nullable")), row.getColumnValue("default"), row.getColumnValue("formatMask"));
				
				if(def instanceof StringFieldDefinition && row.getColumnValue("stringSize") != null){
					try {
						// A size that is not a valid number is silently ignored, and the field
						// then gets no length validator.
						int size = Integer.parseInt(row.getColumnValue("stringSize").toString());
						def.addCustomValidator(new StringMinMaxLengthValidator(size));
					} catch(Exception exp) {}//Ignore
				}

				if(def instanceof NumberFieldDefinition && row.getColumnValue("numericPrecision") != null) {
					try{
						// precision is given as "whole,fraction", e.g. "5,0"
						String precisionString = row.getColumnValue("numericPrecision");
						// For "5,0" this gives whole 5 and fraction 0. A value with no comma fails
						// to parse and is skipped silently, leaving no precision validator.
						int wholePrecision =  Integer.parseInt(precisionString.substring(0, precisionString.indexOf(",")));
						int fractionPrecision = Integer.parseInt(precisionString.substring(precisionString.indexOf(",")+1));
						def.addCustomValidator(new NumberPrecisionValidator(wholePrecision, fractionPrecision));
					} catch(Exception exp) {}//Ignore
				}
				
				// Rows with the same fieldName overwrite each other, so the last such row wins.
				fieldDefinitionsMap.put(def.getName(), def);
			}
		}

		return fieldDefinitionsMap;
	}

	/**
	 * A field is persistable if it maps to a table column or to an attribute.
	 */
	private boolean fieldIsPersistable(CSVRow row) {

		// A row needs both table and column, or an attribute. A row with only one of table and
		// column counts as private.
		if((row.getColumnValue("table") != null && row.getColumnValue("column") != null)
				|| (row.getColumnValue("attribute") != null)) {
			return true;
		}
		
		return false;
	}
		
	/**
	 * Returns a map of business object private Field Definitions built from a CSV in the resource
	 * directory.
	 * 
	 * @param resourcePath - full resource path to the csv file
	 */
	protected Map buildPrivateFieldsMapFromServersideCSV(String resourcePath) {
		List csvRows = getCSVRowsFromServerSideResource(resourcePath);
		return buildFieldsMapFromServersideCSV(csvRows, false);
	}
	
	/**
	 * Returns a map of business object private Field Definitions built from a CSV in the resource
	 * directory.  The resource is derived from the class of this builder.
	 */
	protected Map buildPrivateFieldsMapFromServersideCSV() {
		List csvRows = getCSVRowsFromServerSideResource(this.getClass());
		return buildFieldsMapFromServersideCSV(csvRows, false);
	}
	
	/**
	 * Look up a field definition by name in the given list and return
	 * it if it exists.
	 * @param fieldname
	 * @param listofFieldDefinitions
	 */
	protected FieldDefinition getFieldDefinitionFromList(String fieldname,List listofFieldDefinitions){
		for(int i=0; i<listofFieldDefinitions.size(); i++){
			// This does a linear scan, and the first match wins. A list entry with a null name
			// would throw.
			if(((FieldDefinition)listofFieldDefinitions.get(i)).getName().equals(fieldname)){
				return (FieldDefinition)listofFieldDefinitions.get(i);
			}
		}
		
		return null;	
	}

	/**
	 * Returns a map of business object public, behavior Field Definitions
	 * built from a CSV in the resource directory.
	 *  
	 * @param resourcePath - full resource path to the csv file
	 * 
	 * @return Map of field definitions
	 */
	protected Map buildBehaviorFieldsMapFromServersideCSV(String resourcePath) {
		List csvRows = getCSVRowsFromServerSideResource(resourcePath);
		return buildFieldsMapFromServersideCSV(csvRows, true);
	}
	
	/**
	 * Returns a map of business object public, behavior Field Definitions
	 * built from a CSV in the resource directory.  The resource is derived
	 * from the class of this builder.
	 *  
	 * @return Map of field definitions
	 */	
	protected Map buildBehaviorFieldsMapFromServersideCSV() {
		List csvRows = getCSVRowsFromServerSideResource(this.getClass());
		return buildFieldsMapFromServersideCSV(csvRows, true);
	}

	/**
	 * Returns the CSV rows as a List of CSVRow objects.  Argument can be either a String (the full resource path)
	 * or a Class in which case the resource path is derived from the class. 
	 */
	private List getCSVRowsFromServerSideResource(Object resourcePath) {

		// check to see if these rows have already been loaded
		List csvRows = (List)loadedCSVFiles.get(getName());
		
		// The cache is keyed by builder name, not by path. After the first load, every other
		// resourcePath is ignored and the first file's rows are returned.
		if (csvRows != null) return csvRows;
		
		// get the file form the server
		byte[] simpleBOCSV;
		
		try {
			if( resourcePath instanceof Class ) {
				simpleBOCSV = getConversation().getServersideResource((Class)resourcePath).getResource();
			} else {
				simpleBOCSV = getConversation().getServersideResource(resourcePath.toString()).getResource();
			}
		} catch (ConversationException e) {
			// The error message includes the resource, which is either a path or a Class depending
			// on which overload was called.
			throw new PortalFrameworkRuntimeException("Unable to create a new "+getName()+", error retrieving field map: "+resourcePath,e);
		}

		List lines = StringUtil.convertBytesToListOfStrings(simpleBOCSV);
		
		csvRows =  CSVUtil.convertCSVFileLinesToListOfMaps(lines);
		
		// add these rows to the loaded list so they won't have to 
		// be reloaded and reparsed 
		loadedCSVFiles.put(getName(), csvRows);

		return csvRows;
		
	}

	/**
	 * Supplies the conversation used to load serverside resources.
	 */
	abstract Conversation getConversation();
	
	/**
	 * Maps fields to table columns in an assembly object based on the
	 * values in a CSV file.
	 * 
	 * @param csvFilePath
	 * @throws WarehouseException
	 */
	protected void modifyAssemblyUsingCSVResource(SQLWarehouseAssemblyInstructions warehouseAssembly, String csvFilePath) throws WarehouseException {
		
		List csvRows = getCSVRowsFromServerSideResource(csvFilePath);
		
		for( int i=0; i<csvRows.size(); i++ ) {
			
			CSVRow row = (CSVRow)csvRows.get(i);
			
			String fieldName = row.getColumnValue("fieldName");
			
			// Rows without a fieldName are skipped.
			if( fieldName == null ) continue;
			
			// check to see if we are mapping to an attribute
			String attributeName = row.getColumnValue("attribute");
			
			if( attributeName != null ) { 
				String functionalArea = null;
				String attributeTable = null;
				String attributeId = null;
				
				try {
					// The attribute must have the form "area.table.id", for example "A.T.X".
					// Anything after the second dot becomes the id. If a dot is missing, substring
					// throws, and that is reported as a bad format.
					int firstDotIndex = attributeName.indexOf('.');
					int secondDotIndex = attributeName.indexOf('.',firstDotIndex+1);
				
					functionalArea = attributeName.substring(0, firstDotIndex);
					 attributeTable = attributeName.substring(firstDotIndex+1, secondDotIndex); 
					 attributeId = attributeName.substring(secondDotIndex+1);
					
				} catch( Exception e ) {
					throw new PortalFrameworkRuntimeException("Unable to map field "+fieldName+" to attribute, attribute value is not valid format");
				}

				mapFieldToAttribute(warehouseAssembly, fieldName, attributeTable, functionalArea, attributeId);
				
			} else {
				
				String shelfName = row.getColumnValue("table");
				String binName = row.getColumnValue("column");
				
				// don't bother with this column if either the shelf or bin value is
				// missing -- indicates this is a private field
				if( shelfName == null || binName == null ) continue;
				
				mapFieldToBin(warehouseAssembly, fieldName, shelfName, binName);
			}
		}
	}

	/**
	 * @param warehouseAssembly
	 * @param fieldName
	 * @param attributeTable
	 * @param functionalArea
	 * @param attributeId
	 * @throws WarehouseException
	 */
	private void mapFieldToAttribute(SQLWarehouseAssemblyInstructions warehouseAssembly, String fieldName, String attributeTable, String functionalArea, String attributeId) throws WarehouseException { 
	
		// Only RnetAssemblyInstructions can take attribute mappings. Any other assembly that
		// reaches here causes an exception.
		if( !(warehouseAssembly instanceof RnetAssemblyInstructions) ) {
			throw new PortalFrameworkRuntimeException("Unable to map fieldname "+fieldName+" to an attribute: Only RnetAssemblyInstructions can handle attributes");
		}
		
		RnetAssemblyInstructions assembly = (RnetAssemblyInstructions)warehouseAssembly;
		
		// An assembly may hold only one functional area. A second, different area is rejected,
		// with the comparison ignoring case.
		if( assembly.getAttributeFunctionalArea() != null && !functionalArea.equalsIgnoreCase(assembly.getAttributeFunctionalArea())) {
			throw new PortalFrameworkRuntimeException("Unable to map fieldname "+fieldName+" to attribute functional area "+functionalArea+": A mapping to area "+assembly.getAttributeFunctionalArea()+" already exists");
		}

		// set up the shelf (or get it if it's already there)
		Shelf shelf = assembly.getShelf(attributeTable);
		
		if( shelf == null ) {
			shelf = ((RnetWarehouse)warehouseAssembly.getWarehouse()).buildShelf(attributeTable);
		}
		
		// The area is stored in upper case, while the check above compares without regard to case.
		assembly.setAttributeLocation(functionalArea.toUpperCase(), shelf);
		assembly.mapFieldToAttribute(fieldName, attributeId);
	}

	/**
	 * @param warehouseAssembly
	 * @param fieldName
	 * @param shelfName
	 * @param binName
	 * @throws WarehouseException
	 */
	private void mapFieldToBin(SQLWarehouseAssemblyInstructions warehouseAssembly, String fieldName, String shelfName, String binName) throws WarehouseException {
		
		// set up the shelf (or get it if it's already there)
		Shelf shelf = warehouseAssembly.getShelf(shelfName.toUpperCase());
		
		// The first shelf built for an assembly becomes its primary storage shelf. Later shelves
		// are joined to it as retrieve-only.
		if( shelf == null ) {
			// The lookup uses the upper-cased name, but the shelf is built from the name as
			// written. The getWarehouse result is cast to RnetWarehouse, so any other warehouse
			// type throws ClassCastException.
			shelf = ((RnetWarehouse)warehouseAssembly.getWarehouse()).buildShelf(shelfName);
			
			// if there's no primary shelf, make this a primary otherwise add as a join
			if( warehouseAssembly.getStorageShelf() == null ) {
				warehouseAssembly.setPrimaryStorageShelf(shelf);
			} else {
				warehouseAssembly.addAndJoinRetriveOnlyShelf(shelf, warehouseAssembly.getStorageShelf());
			}
			
		}
		
		// set up the field map
		Bin bin = shelf.getBin(binName.toUpperCase());

		// Every column named in the CSV must exist in the table. A missing column aborts the whole
		// mapping.
		if( bin == null ) {
			throw new PortalFrameworkRuntimeException("unable to map column: "+binName+" in table: "+shelf.getName()+", column does not exist.");
		}
		
		warehouseAssembly.mapFieldToBin(fieldName, bin);
	}
}
