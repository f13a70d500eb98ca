package com.talnonor.warehouse.sql;

/**
 * This is the abstract base class for classes used to represent bins. A bin
 * is addressed by its name, which is always kept in upper case.
 */
public abstract class Bin implements Comparable {

  /**
   * binName of this bin
   */
  private final String name;

  /**
   * constructor
   * 
   * @param binName
   *          this bin's binName
   */
  public Bin(String binName) {
    // toUpperCase() runs on the argument directly, so a null name throws a NullPointerException
    // here. The upper-casing is what lets getFieldNameForBinName() find a bin no matter how the
    // caller cased its name.
    this.name = binName.toUpperCase();
  }

  /**
   * method to compare this Bin with some other object by comparing their
   * string representations.
   * 
   * @param comparedObject
   *          the object to compare to this Bin
   */
  public int compareTo(Object comparedObject) {
    // Ordering comes from toString(), which is "Bin: " plus the selection name, so two bins with
    // the same selection name compare as equal. The TreeMaps keyed by Bin then treat them as the
    // same key.
    return this.toString().compareTo(comparedObject.toString());
  }

  /**
   * getter method for this bin's binName
   * 
   * @return name of the bin
   */
  public String getName() {
    return name;
  }

  /**
   * getter method for a String representing this bin's fully qualified binName
   * in the database
   * 
   * @return fully qualified binName of the bin
   */
  public abstract String getSelectionName();

  /**
   * used to get a printable version of the bin. It is also used by the
   * compareTo() method to determine sort order.
   * 
   * @return the selection name preceded by a textual title
   */
  public String toString() {
    // compareTo() depends on this text, so changing the prefix or the format changes the sort
    // order of every bin-keyed map.
    return new StringBuffer("Bin: ").append(this.getSelectionName())
        .toString();
  }
}
