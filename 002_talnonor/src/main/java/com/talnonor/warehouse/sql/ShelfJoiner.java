/*
 * Builds the SQL condition that joins one shelf to a base shelf, for use as a join clause. Callers
 * register bin pairs through joinBin, and buildSQLJoinClause then turns them into equality terms.
 * When no pair was registered, it falls back to matching the joined shelf's primary-key bins by
 * name in the base shelf. The joinedBins map is public and final, so it is shared state that
 * outside code can also change.
 */
package com.talnonor.warehouse.sql;

import com.talnonor.warehouse.WarehouseException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ShelfJoiner {

	public final Shelf joinedShelf;
	public final Shelf baseShelf;

	/**
	 * This map maps the bins of the joined shelf to the bins of the base shelf
	 * they are joined to.
	 */
	public final Map joinedBins;


	public ShelfJoiner(Shelf joinedShelf, Shelf baseShelf) {
		this.joinedShelf = joinedShelf;
		this.baseShelf = baseShelf;
		this.joinedBins = new TreeMap();
	}

	/**
	 * Joins the pairs in map order with " AND ", giving for example "(A.ID = B.ID AND A.K = B.K)".
	 */
	private String buildBinSpecificJoinClause(boolean outerJoin) {

		StringBuffer joinClause = new StringBuffer();
		Bin joinedBin;
		Bin parentBin;
		for (Iterator joinedBinIt = joinedBins.keySet().iterator(); joinedBinIt.hasNext(); ) {
			joinedBin = (Bin) joinedBinIt.next();
			parentBin = (Bin) joinedBins.get(joinedBin);
			if (parentBin != null) {
				if (joinClause.length() > 0)
					joinClause.append(" AND ");
				joinClause.append(new StringBuffer()
								.append(parentBin.getSelectionName())
								.append(" = ")
								.append(joinedBin.getSelectionName())
								.toString());
				// The outer marker follows the joined bin's side of each term, as in "A.ID =
				// B.ID(+)".
				if (outerJoin)
					joinClause.append("(+)");
			}
		}

		// With no usable pair, an empty string is returned rather than "()".
		if (joinClause.length() == 0)
			return "";

		return
				new StringBuffer("(").append(joinClause.toString()).append(")").toString();
	}

	/**
	 * Each primary-key bin is looked up by its own name in the base shelf, and bins with no
	 * counterpart there are skipped.
	 */
	private String buildPKJoinClause(boolean outerJoin) {

		StringBuffer joinClause = new StringBuffer();
		Bin pkBin;
		Bin parentBin;
		for (Iterator pkBins = joinedShelf.getPrimaryKeyBins().values().iterator(); pkBins.hasNext(); ) {
			pkBin = (Bin) pkBins.next();
			parentBin = baseShelf.getBin(pkBin.getName());
			if (parentBin != null) {
				if (joinClause.length() > 0)
					joinClause.append(" AND ");

				joinClause.append(new StringBuffer()
								.append(parentBin.getSelectionName())
								.append(" = ")
								.append(pkBin.getSelectionName())
								.toString());
				if (outerJoin)
					joinClause.append("(+)");
			}
		}

		if (joinClause.length() == 0)
			return "";
		return
				new StringBuffer("(").append(joinClause.toString()).append(")").toString();
	}

	/** Returns a SQLJoinClause string representing held joins */
	public String buildSQLJoinClause(boolean outerJoin) {
		// Explicit pairs take priority, so the primary-key fallback is used only while the map is
		// empty.
		if (joinedBins.size() == 0) {
			return buildPKJoinClause(outerJoin);
		} else {
			return buildBinSpecificJoinClause(outerJoin);
		}
	}

	/** Add a join between the two specified bins in their respective shelves */
	public void joinBin(String joinBinName, String baseBinName) throws WarehouseException {

		// A null name is ignored without error, while a name not found in its shelf throws.
		if (joinBinName == null || baseBinName == null) {
			return;
		}

		// Verify we have both bins
		if (joinedShelf.getBin(joinBinName) == null) {
			throw new WarehouseException(
					new StringBuffer("Unable to join Bins in ShelfJoiner.  Bin: ")
							.append(joinBinName)
							.append(" does not exist in Shelf: ")
							.append(joinedShelf.getName())
							.toString()
			);
		}
		if (baseShelf.getBin(baseBinName) == null) {
			throw new WarehouseException(
					new StringBuffer("Unable to join Bins in ShelfJoiner.  Bin: ")
							.append(baseBinName)
							.append(" does not exist in Shelf: ")
							.append(baseShelf.getName())
							.toString()
			);
		}

		// Store bins
		joinedBins.put(joinedShelf.getBin(joinBinName), baseShelf.getBin(baseBinName));
	}
}
