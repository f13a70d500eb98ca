package com.talnonor.warehouse.sql;

import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.Warehouse;
import com.talnonor.warehouse.WarehouseAssemblyInstructions;
import com.talnonor.warehouse.WarehouseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * <code>SQLWarehouseAssemblyInstructions</code> provides the rules for
 * assembling <code>BusinessObject</code> entities from one or more shelves in
 * a specific <code>SQLWarehouse</code>. It also builds the sql join clause
 * for the joined shelves of the assembly.
 */
public class SQLWarehouseAssemblyInstructions extends
        WarehouseAssemblyInstructions {

    protected final TreeMap binNameToValueMap;

    protected final TreeMap binToValueMap;

    protected Shelf storageShelf;

    protected final TreeMap retrieveOnlyShelves = new TreeMap();

    protected final List joinedShelves = new ArrayList();

    protected final TreeMap fieldToBinMap = new TreeMap();

    protected final TreeMap binNameToFieldMap = new TreeMap();

    protected final TreeMap binToFieldMap = new TreeMap();

    protected ShelfIdGenerator shelfIdGenerator;

    protected String selectionWhereClauseModifier;

    /**
     * constructor for a SQLWarehouseAssemblyInstructions object for use by
     * <code>SQLWarehouse</code> when assembling business objects
     * 
     * @param businessObjectName
     *            name of the business object
     * @param warehouse
     *            the warehouse instance this set of instructions applies to
     */
    public SQLWarehouseAssemblyInstructions(String businessObjectName,
            Warehouse warehouse) {
        super(businessObjectName, warehouse);

        // Both value maps are kept in step by mapValueToBin(). One is keyed by Bin, ordered
        // through Bin.compareTo(), and the other by the upper-case bin name.
        this.binNameToValueMap = new TreeMap();
        this.binToValueMap = new TreeMap();

    }

    /**
     * This method maps an object field name in a businessobject to the given
     * bin. Field names must be unique as each one ensures that values placed
     * in the value element of a query row will be mapped to one getter method
     * of the business object later and not more than one.
     * 
     * @param objectFieldName
     *            the field name to be mapped to a specific bin
     * @param mapToBin
     *            the bin that will now be mapped to a field
     * @throws PortalFrameworkRuntimeException
     *             if the bin is null or if the bin or the field is already
     *             mapped
     */
    public void mapFieldToBin(String objectFieldName, Bin mapToBin) {

        // first make sure parameters are valid
        //
        // make sure the caller did not pass us a null bin
        if (mapToBin == null) {
            throw new PortalFrameworkRuntimeException(new StringBuffer(
                    "Error mapping field: ").append(objectFieldName).append(
                    " in assembly.  Bin passed passed in as null.").toString());
        }
        // make sure the bin has not already been mapped to a field
        if (binToFieldMap.containsKey(mapToBin)) {
            // A bin can map to only one field. Duplicates are found through Bin ordering, so a
            // different bin with the same selection name also counts as already mapped.
            throw new PortalFrameworkRuntimeException(new StringBuffer("Bin: ")
                    .append(mapToBin.getName()).append(
                            " is already mapped to field: ").append(
                            binToFieldMap.get(mapToBin)).append(
                            " in assembly for: ").append(
                            this.getBusinessObjectName()).toString());
        }
        // make sure the caller has not previously mapped a field with the same
        // name
        if (fieldToBinMap.containsKey(objectFieldName)) {
            // A field can map to only one bin. The check is case-sensitive on the field name.
            throw new PortalFrameworkRuntimeException(new StringBuffer("Field: ")
                    .append(objectFieldName).append(
                            " is already mapped to bin: ").append(
                            fieldToBinMap.get(objectFieldName)).append(
                            " in assembly for: ").append(
                            this.getBusinessObjectName()).toString());
        }

        // now add them
        binToFieldMap.put(mapToBin, objectFieldName);
        // If two different bins have the same name, the later one overwrites this name-keyed
        // entry, while binToFieldMap keeps both.
        binNameToFieldMap.put(mapToBin.getName(), objectFieldName);
        fieldToBinMap.put(objectFieldName, mapToBin);

    }

    /**
     * This version of mapFieldToBin() maps an object field name in a
     * businessobject to the first bin with the given name found in the
     * shelves that have already been used to make up this assembly.
     * 
     * @param objectFieldName
     *            the field name to be mapped to a specific bin
     * @param mapToBinInShelf
     *            the name of the bin from previously added shelves that will
     *            now be mapped to a field
     * @throws WarehouseException
     *             if no shelf of the assembly contains a bin with the given
     *             name
     */
    public void mapFieldToBin(String objectFieldName, String mapToBinInShelf)
            throws WarehouseException {

        // make sure the referenced binName has aready been added to any of
        // the shelves
        Iterator shelfList = this.getAllShelves().iterator();
        int mapCount = 0;
        while (shelfList.hasNext()) {
            Shelf shelf = (Shelf) shelfList.next();
            Bin bin = shelf.getBin(mapToBinInShelf);
            if (bin != null) {
                // okay, we can add the mapping
                this.mapFieldToBin(objectFieldName, bin);
                mapCount++;
                // The loop stops at the first match, so only one bin is mapped. This differs from
                // mapValueToBin(), which maps every match.
                break;
            }
        }
        if (mapCount < 1) {
            throw new WarehouseException(new StringBuffer("This bin: ").append(
                    mapToBinInShelf).append(" is not in any assembly shelves: ")
                    .append(this.getAllShelfNames()).toString());
        }

    }

    /**
     * This method maps the given bin to the particular value.
     * 
     * @param value
     *            the Field containing the value to be in the mapped to bin
     * @param mapToBin
     *            the bin that will now be mapped to a value
     */
    public void mapValueToBin(Field value, Bin mapToBin) {
        this.binToValueMap.put(mapToBin, value);
        this.binNameToValueMap.put(mapToBin.getName(), value);
    }

    /**
     * This method maps every bin with the given name in the assembly shelves
     * to the particular value.
     * 
     * @param value
     *            the Field containing the value to be in the mapped to bin
     * @param mapToBinInShelf
     *            the name of the bin that will now be mapped to a value
     * @throws WarehouseException
     *             if no shelf of the assembly contains a bin with the given
     *             name
     */
    public void mapValueToBin(Field value, String mapToBinInShelf)
            throws WarehouseException {
        // now make sure the referenced binName has aready been added to any of
        // the shelves
        Iterator shelfList = this.getAllShelves().iterator();
        int mapCount = 0;
        while (shelfList.hasNext()) {
            Shelf shelf = (Shelf) shelfList.next();
            Bin bin = shelf.getBin(mapToBinInShelf);
            if (bin != null) {
                // okay, we can add the mapping
                this.mapValueToBin(value, bin);
                mapCount++;
            }
        }
        if (mapCount < 1) {
            throw new WarehouseException(new StringBuffer("This bin: ").append(
                    mapToBinInShelf).append(" is not in any assembly shelves: ")
                    .append(this.getAllShelfNames()).toString());
        }
    }

    /**
     * getter method to return all names of shelves that are part of this
     * assembly.<br>
     * 
     * @return Collection containing shelf names
     */
    public Collection getAllShelfNames() {
        ArrayList shelves = new ArrayList();
        // This requires storageShelf to be set, otherwise it throws a NullPointerException. The
        // storage shelf is always the first entry.
        shelves.add(this.storageShelf.getName());
        shelves.addAll(retrieveOnlyShelves.keySet());
        return shelves;
    }

    /**
     * getter method to return all shelves that are part of this assembly.<br>
     * 
     * @return Collection containing shelves
     */
    public Collection getAllShelves() {
        ArrayList shelves = new ArrayList();
        shelves.add(this.storageShelf);
        shelves.addAll(retrieveOnlyShelves.values());
        return shelves;
    }

    /**
     * method that will get the bin matching the provided field name
     * 
     * @param fieldName
     *            name of field we want to retrieve bin for
     * @return the bin or null if field name cannot be matched
     */
    public Bin getBinForFieldName(String fieldName) {
        return (Bin) this.fieldToBinMap.get(fieldName);
    }

    /**
     * getter method for a collection of bins.
     * 
     * @return Bin[] array containing all mapped bins for this assembly
     */
    public Bin[] getBins() {
        Set binSet = this.binToFieldMap.keySet();
        Bin[] binArray = new Bin[binSet.size()];
        // The array follows Bin sort order, which is the selection-name text, not the order in
        // which mappings were added.
        binArray = (Bin[]) binSet.toArray(binArray);
        return binArray;
    }

    /**
     * getter method for bins that have values mapped to them.<br>
     * 
     * @return Collection containing bins
     */
    public Collection getBinsMappedToValues() {
        return this.binToValueMap.keySet();
    }

    /**
     * method that will get the field matching the provided bin
     * 
     * @param bin
     *            the bin we want to retrieve field for
     * @return the field the bin is mapped to or null if bin has not been mapped
     *         to any fields
     */
    public String getFieldNameForBin(Bin bin) {
        return (String) this.binToFieldMap.get(bin);
    }

    /**
     * method that will get the field matching the provided bin
     * 
     * @param binName
     *            name of the bin we want to retrieve field for
     * @return the field the bin is mapped to or null if bin has not been mapped
     *         to any fields
     */
    public String getFieldNameForBinName(String binName) {
        // The argument is upper-cased to match the keys, which come from Bin.getName() and are
        // always upper case.
        return (String) this.binNameToFieldMap.get(binName.toUpperCase());
    }

    /**
     * Returns a Set that contains all non-primary key bins currently in the
     * assembly.
     * 
     * @return the Set containing all the mapped non-primaryKey bins
     */
    public Set getNonPrimayKeyBins() {
        // The set is copied so that removing the key bins does not change binToFieldMap. HashSet
        // uses equals() and hashCode(), not compareTo().
        Set allAssemblyBins = new HashSet(this.binToFieldMap.keySet());
        Collection primaryKeyBins = this.getPrimayKeyBins();
        allAssemblyBins.removeAll(primaryKeyBins);
        return allAssemblyBins;
    }

    /**
     * Returns a Set that contains all primary key bins of the storage shelf.
     * 
     * @return the Set containing all the primaryKey bins
     */
    public Set getPrimayKeyBins() {
        // This requires storageShelf to be set. Only the storage shelf's keys count, not those of
        // the retrieve-only shelves.
        return new HashSet(storageShelf.getPrimaryKeyBins().values());
    }

    /**
     * getter method for the selection names of all mapped bins in this
     * assembly.
     * 
     * @return List of Strings with each list entry representing the selection
     *         name of a retrievable bin
     */
    public List getRetrievableBinSelectionNames() {
        return this.getRetrievableBinSelectionNames(null);
    }

    /**
     * This version of getRetrievableBinSelectionNames() limits the returned
     * list to only those bins mapped to the fields specified in the provided
     * Set of field names. Field names without a mapped bin are skipped. If the
     * Set is null, the selection names of all mapped bins are returned.
     * 
     * @param requestedFieldNames
     *            Set of Strings representing field names a user should be
     *            allowed to retrieve
     * @return List of Strings with each list entry representing the selection
     *         name of a retrievable bin
     */
    public List getRetrievableBinSelectionNames(Set requestedFieldNames) {
        List shelfDotBinList = new ArrayList();

        // if user did not request any specific field names just build list from
        // all bins
        if (requestedFieldNames == null) {
            Bin[] allBins = this.getBins();
            for (int i = 0; i < allBins.length; i++) {
                Bin bin = allBins[i];
                shelfDotBinList.add(bin.getSelectionName());
            }
            return shelfDotBinList;
        }

        // build list representing user requested bins
        Iterator fieldnames = requestedFieldNames.iterator();
        while (fieldnames.hasNext()) {
            // Get fields get the corresponding bin selection name and
            // add it onto the list
            String fieldname = (String) fieldnames.next();
            // Fields with no mapped bin are skipped without notice, so the list can be shorter
            // than the request.
            Bin bin = getBinForFieldName(fieldname);
            if (bin != null) {
                shelfDotBinList.add(bin.getSelectionName());
            }
        }
        return shelfDotBinList;

    }

    /**
     * method for retrieving from the Collection of RetrieveOnly shelves a
     * specific shelf given the name
     * 
     * @param shelfName
     *            name of shelf to return
     * @return shelf object for the named shelf is it exists in this assembly or
     *         null if it does not
     * 
     */
    public Shelf getRetrieveOnlyShelf(String shelfName) {
        return (Shelf) this.retrieveOnlyShelves.get(shelfName);
    }

    /**
     * method for getting the names of all shelves in this assembly that are
     * marked retrieveonly
     * 
     * @return Collection containing shelf names
     */
    public Collection getRetrieveOnlyShelfNames() {
        return this.retrieveOnlyShelves.keySet();
    }

    /**
     * method for getting all shelves in this assembly that are marked
     * retrieveonly
     * 
     * @return Collection containing shelves
     */
    public Collection getRetrieveOnlyShelves() {
        return this.retrieveOnlyShelves.values();
    }

    /**
     * @return Returns the shelfIdGenerator.
     */
    protected ShelfIdGenerator getShelfIdGenerator() {
        return shelfIdGenerator;
    }

    /**
     * This methods retrieves all mapped StorageBins that belong to the storage
     * shelf. If no such StorageBins exist in this assembly an empty array is
     * returned.
     * 
     * @return StorageBin[] array containing all StorageBins for this assembly
     *         or an empty array if none exist
     */
    public StorageBin[] getStorageBins() {
        ArrayList storageBinList = new ArrayList();
        Iterator binList = this.binToFieldMap.keySet().iterator();
        while (binList.hasNext()) {

            // checking to see if the currentBin is a StorageBin
            Bin currentBin = (Bin) binList.next();
            if (currentBin instanceof StorageBin) {
                StorageBin currentStorageBin = (StorageBin) currentBin;
                // check to see if the StorageBin belongs to the main
                // StorageShelf
                if (currentStorageBin.getParentShelf() == this.storageShelf) {
                    //add the StorageBin to the bins list
                    storageBinList.add(currentBin);
                }
            }
        }
        //create a StorageBin array to return
        StorageBin[] binArray = new StorageBin[storageBinList.size()];

        return (StorageBin[]) storageBinList.toArray(binArray);
    }

    /**
     * getter method for the storage parentShelf of this assembly
     * 
     * @return primary storage shelf object for the assembly
     */
    public Shelf getStorageShelf() {
        return storageShelf;
    }

    /**
     * This method determines if the passed-in String represents the name of one
     * of the shelves in this assembly. It checks for matches against the
     * name of the storage shelf and of all the retrieve only shelves
     * currently in the assembly.
     * 
     * @param shelfAPI
     *            the shelf name we are looking for
     * @return true if there is a shelf in the assembly with the given name,
     *         false if there is not
     */
    public boolean hasShelf(String shelfAPI) {
        if (this.getShelf(shelfAPI) != null) {
            return true;
        }
        return false;
    }

    /**
     * method for retrieving a specific shelf based on the provided shelf name.<br>
     * 
     * @param shelfAPI
     *            the shelf name we are looking for
     * @return shelf with matching name or null if shelf not part of this
     *         assembly
     * 
     */
    public Shelf getShelf(String shelfAPI) {

        // first see if this is the storage shelf
        if (storageShelf != null
                && storageShelf.getName().equalsIgnoreCase(shelfAPI)) {
            return storageShelf;
        }

        // otherwise look the name up in the retrieve only shelves map
        return (Shelf) this.retrieveOnlyShelves.get(shelfAPI);
    }

    /**
     * method for retrieving a value given a bin
     * 
     * @param bin
     *            spcific bin for which we want to retrieve a value
     * @return Object containing the value mapped to this bin
     */
    public Object getValueForBin(Bin bin) {
        return this.getValueForBinName(bin.getName());
    }

    /**
     * method for retrieving a value given a bin name
     * 
     * @param binName
     *            name of the bin for which we want to retrieve a value
     * @return Object containing the value mapped to this bin name
     */
    public Object getValueForBinName(String binName) {
        // If no value is mapped to this name, the cast result is null and getValue() throws a
        // NullPointerException. The lookup is case-sensitive, but the keys are upper case.
        Object binValue = this.binNameToValueMap.get(binName);
        return ((Field) binValue).getValue();
    }

    /**
     * @param joinedShelf
     *            shelf to join, must be part of this assembly
     * @param baseShelf
     *            shelf to join to, must be either a retrieveonlyShelf or the
     *            storage shelf
     * @throws PortalFrameworkRuntimeException
     *             if either shelf is not part of this assembly
     */
    public void joinShelves(Shelf joinedShelf, Shelf baseShelf) {

        // check to make sure the baseShelf is part of this assembly
        if ((baseShelf != this.storageShelf)
                && (baseShelf != (Shelf) this.retrieveOnlyShelves.get(baseShelf
                        .getName()))) {
            throw new PortalFrameworkRuntimeException(
                    new StringBuffer(
                            "Unable to join shelves in assembly: ").append(
                            baseShelf.getName()).append(
                            " is not part of the assembly.").toString());
        }

        // check to make sure the joinedShelf is part of this assembly
        if ((joinedShelf != this.storageShelf)
                && (joinedShelf != (Shelf) this.retrieveOnlyShelves
                        .get(joinedShelf.getName()))) {
            throw new PortalFrameworkRuntimeException(new StringBuffer(
                    "Unable to join shelves in assembly: ").append(
                    joinedShelf.getName()).append(
                    " is not part of the assembly.").toString());
        }

        // call the more generic joinShelves method and create the joiner from
        // the given shelves
        this.joinShelves(new ShelfJoiner(joinedShelf, baseShelf));

    }

    /**
     * method for adding a joiner to the list of joins for this assembly
     * 
     * @param shelfJoiner
     *            a ShelfJoiner object containing information about the join
     */
    public void joinShelves(ShelfJoiner shelfJoiner) {
        // add it to joinedShelves list
        this.joinedShelves.add(shelfJoiner);

    }

    /**
     * Sets the primary StorageShelf.
     * 
     * @param shelfForStorage
     *            Shelf to be used to store data for a business object
     */
    public void setPrimaryStorageShelf(Shelf shelfForStorage) {
        this.storageShelf = shelfForStorage;
    }

    /**
     * @param newShelfIdGenerator
     *            The shelfIdGenerator to set.
     */
    public void setShelfIdGenerator(ShelfIdGenerator newShelfIdGenerator) {
        shelfIdGenerator = newShelfIdGenerator;
    }

    /**
     * Adds a retrieve only shelf and joins it with the given base shelf.
     * 
     * @param newShelf
     * @param baseShelfToJoinWith
     */
    public void addAndJoinRetriveOnlyShelf(Shelf newShelf,
            Shelf baseShelfToJoinWith) {
        // The shelf has to be added before the join, because joinShelves() rejects shelves that
        // are not yet part of the assembly.
        addRetriveOnlyShelf(newShelf);
        joinShelves(newShelf, baseShelfToJoinWith);
    }

    /**
     * method for adding a shelf to the list of retrieveonly shelves for this
     * assembly
     * 
     * @param newShelf
     *            shelf
     */
    public void addRetriveOnlyShelf(Shelf newShelf) {
        // add it to retrieveOnlyShelves map
        this.retrieveOnlyShelves.put(newShelf.getName(), newShelf);
    }

    /**
     * @return Returns the selectionWhereClauseModifier.
     */
    public String getSelectionWhereClauseModifier() {
        return selectionWhereClauseModifier;
    }

    /**
     * @param selectionWhereClauseAddition
     *            The selectionWhereClauseModifier to set.
     */
    public void setSelectionWhereClauseModifier(
            String selectionWhereClauseAddition) {
        this.selectionWhereClauseModifier = selectionWhereClauseAddition;
    }

    /**
     * Builds a locator from the primary key fields of the given values.
     * 
     * @param valuesObject
     * @return locator keyed by the primary key field values
     */
    public Locator getDistinctObjectLocator(BusinessObjectValues valuesObject) {

        Locator primaryKeyLocator = new Locator(valuesObject.getName());
        BusinessObjectBehavior behavior = valuesObject.getBehavior();

        // add a key for every primary key bin of the storage shelf that is
        // mapped to a known field
        Shelf shelf = this.getStorageShelf();
        Iterator primaryKeyBins = shelf.getPrimaryKeyBins().values().iterator();
        while (primaryKeyBins.hasNext()) {
            Bin currentBin = (Bin) primaryKeyBins.next();
            // A primary key bin with no mapped field gives a null name. The lookups then give a
            // null definition, and that key is skipped.
            String primayKeyFieldName = this.getFieldNameForBin(currentBin);
            FieldDefinition fieldDef = behavior.getField(primayKeyFieldName);
            Object value = valuesObject.getFieldValue(primayKeyFieldName);
            if (fieldDef != null) {
                primaryKeyLocator.addKey(fieldDef, value);
            }
        }
        return primaryKeyLocator;
    }

    public Shelf buildShelf(String shelfName) throws WarehouseException {
        return ((SQLWarehouse) this.getWarehouse()).buildShelf(shelfName);
    }

    /**
     * @return the SQL join clause for all joined shelves of this assembly, or
     *         an empty String if there are none
     */
    public String createShelfJoinClause() {
        // if there are no joinedShelves, just return empty to get past this
        if (this.joinedShelves.size() < 1) {
            return "";
        }

        // get all unique parent shelves in join list
        Set joinees = new HashSet();
        // These are the shelves that appear as a base in at least one join.
        for (int i = 0; i < this.joinedShelves.size(); i++) {
            ShelfJoiner joiner = (ShelfJoiner) this.joinedShelves.get(i);
            joinees.add(joiner.baseShelf);
        }

        // build join clause from all joinedshelves
        StringBuffer joinClause = new StringBuffer("");
        for (int i = 0; i < this.joinedShelves.size(); i++) {
            ShelfJoiner joiner = (ShelfJoiner) this.joinedShelves.get(i);
            // if shelf is not found in set of parent shelves then join must be
            // an outer join
            boolean outerJoin = !joinees.contains(joiner.joinedShelf);
            // add additional joins with AND
            if (joinClause.length() > 0) {
                joinClause.append(" AND ");
            }
            joinClause.append(joiner.buildSQLJoinClause(outerJoin));
        }
        // wrap in parens
        if (joinClause.length() > 0) {
            joinClause.append(") ");
            // The result looks like " (join1 AND join2) ", with leading and trailing spaces so it
            // can be appended into the surrounding SQL as it is.
            joinClause.insert(0, " (");
        }

        return joinClause.toString();
    }

    /*
     * @see com.talnonor.warehouse.WarehouseAssemblyInstructions#generateAndSetId()
     */
    public void generateAndSetId(BusinessObjectValues values) {
        // Without a generator nothing happens, so the id is left as it is.
        if (shelfIdGenerator != null) {
            shelfIdGenerator.generateAndSetId(values, this);
        }
    }

}
