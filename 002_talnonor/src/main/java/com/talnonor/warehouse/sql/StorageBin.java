package com.talnonor.warehouse.sql;

/**
 * A bin tied to its shelf, carrying the column's JDBC type, default, nullability and key flag, all
 * fixed at construction.
 */
public class StorageBin extends Bin {

	private final Shelf parentShelf;

	private final int jdbcDataType;

	private final String dataDefault;

	private final boolean primaryKey;

	private final boolean nullable;

	/**
	 * Constructor for the StorageBin object
	 *
	 * @param parentShelf
	 * @param newBinName
	 * @param newBinType
	 * @param newBinDataDefault
	 * @param nullable
	 * @param primaryKey
	 */
	public StorageBin(Shelf parentShelf,
			String newBinName,
			int newBinType,
			String newBinDataDefault,
			boolean nullable,
			boolean primaryKey) {
		// The name is handled by the parent; Shelf keys its maps by getName, so that value decides
		// lookups.
		super(newBinName);
		this.parentShelf = parentShelf;
		this.jdbcDataType = newBinType;
		this.dataDefault = newBinDataDefault;
		this.nullable = nullable;
		this.primaryKey = primaryKey;
	}

	/**
	 * Gets the dataDefault attribute of the StorageBin object
	 *
	 * @return   The dataDefault value
	 */
	public final String getDataDefault() {
		return this.dataDefault;
	}

	/**
	 * Gets the parentShelf attribute of the StorageBin object
	 *
	 * @return The parentShelf value
	 */
	public final Shelf getParentShelf() {
		return this.parentShelf;
	}

	/**
	 * Gets the parentShelfName attribute of the StorageBin object
	 *
	 * @return   The parentShelfName value
	 */
	public final String getParentShelfName() {
		// Fails with a NullPointerException if the shelf passed in was null.
		return this.parentShelf.getName();
	}

	/**
	 * Gets the selectionName attribute of the StorageBin object
	 *
	 * @return   The selectionName value
	 */
	public String getSelectionName() {
		// Qualifies the bin with its shelf name, e.g. shelf ORDERS and bin ID give "ORDERS.ID", so
		// join clauses stay unambiguous between shelves.
		return new StringBuffer()
				.append(this.parentShelf.getName())
				.append(".")
				.append(this.getName())
				.toString();
	}

	/**
	 * Gets the jDBCDataType attribute of the StorageBin object
	 *
	 * @return   The jDBCDataType value
	 */
	public int getJDBCDataType() {
		return this.jdbcDataType;
	}

	/**
	 * Gets the nullable attribute of the StorageBin object
	 *
	 * @return   The nullable value
	 */
	public final boolean isNullable() {
		return this.nullable;
	}

	/**
	 * Gets the primaryKey attribute of the StorageBin object
	 *
	 * @return   The primaryKey value
	 */
	public final boolean isPrimaryKey() {
		return this.primaryKey;
	}
}
