package com.talnonor.warehouse.sql;

import java.util.TreeMap;

/**
 * @see                Bin
 */
public class Shelf implements Comparable {

	/** TreeMap containing all of the bins in this shelf */
	TreeMap bins = new TreeMap();

	/** TreeMap containing just the primary key bins of this shelf */
	TreeMap primaryKeyBins = new TreeMap();

	/** String containing the name of this shelf */
	String name;

	/** Constructor, creates shelf with unqualified name */
	public Shelf(String newName) {
		name = newName;
	}

	/**
	 * Adds a bin that is not part of the primary key.
	 */
	public void addBin(String newBinName,
					   int newBinType,
					   String newBinDataDefault,
					   boolean nullable) {
		addBin(newBinName, newBinType, newBinDataDefault, nullable, false);
	}

	public void addBin(String newBinName,
					   int newBinType,
					   String newBinDataDefault,
					   boolean nullable,
					   boolean primaryKey) {
		StorageBin newBin = new StorageBin(this, newBinName, newBinType,
				newBinDataDefault, nullable, primaryKey);
		// A second bin with the same name replaces the first in bins; in primaryKeyBins it stays
		// unless the new one is also a key.
		bins.put(newBin.getName(), newBin);
		if (primaryKey)
			primaryKeyBins.put(newBin.getName(), newBin);
	}

	/**
	 * Orders shelves by their toString text, which is "Shelf: " plus the name, so sorting matches
	 * sorting by name.
	 */
	public int compareTo(Object comparedObject) {
		return toString().compareTo(comparedObject.toString());
	}

	/** Gets the bin attribute of the Shelf object */
	public Bin getBin(String binName) {
		// Lookup upper-cases the name, but addBin stores it under whatever getName returns, so a
		// bin is found only if its stored name is upper case.
		return (Bin) bins.get(binName.toUpperCase());
	}

	/** Gets the bins attribute of the Shelf object */
	public TreeMap getBins() {
		// Returns the live map, so callers' changes alter this shelf.
		return bins;
	}

	/** Gets the name attribute of the Shelf object */
	public String getName() {
		return name;
	}

	/** Gets the primaryKeyBins attribute of the Shelf object */
	public TreeMap getPrimaryKeyBins() {
		return primaryKeyBins;
	}

	public String toString() {
		return new StringBuffer("Shelf: ").append(name).toString();
	}
}
