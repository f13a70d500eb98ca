package com.talnonor.warehouse.sql;

/**
 * This type of bin has a formula instead of a simple bin name in its
 * <code>getSelectionName()</code> implementation. This is used, for example,
 * to ask the database to perform a function such as <code>SUM()</code> or
 * <code>MAX()</code> before returning the value.
 */
public class FormulaBin extends Bin {

  /**
   * the String representation of the formula to be performed on the bin
   */
  protected final String formula;

  /**
   * constructor
   * 
   * @param binName
   *          name to be mapped to the bin
   * @param formula
   *          String representation of formula to perform on the bin<br>
   *          example:<br>
   *          "SUM(SHELFNAME.DOLLAR_VOLUME)"
   */
  public FormulaBin(String binName, String formula) {
    super(binName);
    // The formula is stored exactly as given. Parentheses are only added when getFormula() is
    // called.
    this.formula = formula;
  }

  /**
   * getter method for this bins formula String. Puts parenthesis around the
   * formula.
   * 
   * @return String representation of formula to be preformed on the bin
   */
  public String getFormula() {
    // Parentheses are added so that an operator inside the formula stays grouped when the SQL is
    // built. For example, "SUM(S.X)" becomes "(SUM(S.X))".
    return new StringBuffer("(").append(formula).append(")").toString();
  }

  /**
   * Returns the result of calling FormulaBin.getFormula() followed by the bin
   * name, e.g. (SUM(SHELFNAME.DOLLAR_VOLUME)) BINNAME for the example above.
   * 
   * @return String sql to place formula on bin
   */
  public String getSelectionName() {
    // The bin name follows the formula and acts as a column alias. Since the selection name also
    // drives compareTo(), two FormulaBins with the same formula and name are equal keys.
    return new StringBuffer(String.valueOf(this.getFormula())).append(" ")
        .append(this.getName()).toString();
  }
}
