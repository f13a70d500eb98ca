/*
 * Aggregates and rewrites one named field across a list of business objects. The read helpers
 * count distinct display values, or compute the average, maximum, minimum and total of numeric
 * values, skipping elements that are not BusinessObjects or lack the field. The write helpers push
 * one value down: pushDownString copies a string into each field, pushDownAverage turns an average
 * into a total, and pushDownTotal scales the current values in proportion. The total path converts
 * values to integers scaled by 10^accuracy with getIntArray, marks unusable entries with
 * Integer.MIN_VALUE, adjusts the array, spreads rounding leftovers, and writes back through
 * setIntArray in the same sorted order.
 */
package com.talnonor.businessobject.util;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.NumberFieldDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtilities {

    /**
     * Private constructor, because the class only holds static helpers.
     */
    private CollectionUtilities() {
    }

    /**
     * Returns the distinct display values, most frequent first. When includeNulls is false, null
     * and empty values are skipped. When it is true, they are counted as keys like any other
     * value.
     */
    public static final List allDistinctStringFieldValues(List objects,
            String fieldname,
            boolean includeNulls) {
        if (objects == null || objects.size() == 0) {
            return new ArrayList(0);
        }
        // Maps each distinct display value to its occurrence count, held as an Integer.
        Map distinctItems = new HashMap();
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof BusinessObject) {
                BusinessObject obj = (BusinessObject)objects.get(i);
                if (obj.hasField(fieldname)) {
                    String value = obj.getFieldDisplayValue(fieldname);
                    if (!includeNulls && (value == null || value.equals("")))
                        continue;
                    if (distinctItems.containsKey(value)) {
                        int cnt = ((Integer)distinctItems.get(value)).intValue();
                        cnt++;
                        distinctItems.put(value, new Integer(cnt));
                    } else {
                        distinctItems.put(value, new Integer(1));
                    }
                }
            }
        }

        // Sort the distinct items by usage count, most frequent first
        List orderedDistinctitems = new ArrayList(distinctItems.keySet());
        // Exchange sort: each outer pass leaves the highest remaining count at position top. For
        // example, counts A=3, B=2 and C=1 end as [A, B, C]. The order among equal counts depends
        // on the HashMap key order.
        for (int top = 0; top < orderedDistinctitems.size() - 1; top++) {
            for (int bottom = top + 1; bottom < orderedDistinctitems.size(); bottom++) {
                String topItem = (String)orderedDistinctitems.get(top);
                int topItemUsageCnt = ((Integer)
                        distinctItems.get(topItem)).intValue();

                String bottomItem = (String)orderedDistinctitems.get(bottom);
                int bottomItemUsageCnt = ((Integer)
                    distinctItems.get(bottomItem)).intValue();

                if (bottomItemUsageCnt > topItemUsageCnt) {
                    orderedDistinctitems.set(top, bottomItem);
                    orderedDistinctitems.set(bottom, topItem);
                }
            }
        }

        return orderedDistinctitems;
    }

    /**
     * Divides only by the number of values that were Numbers, so missing or non-numeric fields do
     * not pull the result down: [2, null, 4] gives 3.0. Returns 0.0 for an empty list or when no
     * value is numeric.
     */
    public static final double allFieldAverage(List objects, String fieldname) {
        if (objects == null || objects.size() == 0) {
            return 0.0;
        }
        double total = 0.0;
        int count = 0;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof BusinessObject) {
                BusinessObject obj = (BusinessObject)objects.get(i);
                if (obj.hasField(fieldname)) {
                    Object value = obj.getFieldValue(fieldname);
                    if(value != null && value instanceof Number) {
                        total += ((Number)value).doubleValue();
                        count++;
                    }
                }
            }
        }

        if (count == 0) {
            return 0.0;
        }
        return (total / count);
    }

    public static final double allFieldMaximum(List objects, String fieldname) {
        if (objects == null || objects.size() == 0) {
            return 0.0;
        }
        // Starts at the most negative finite double so any numeric value replaces it. If no
        // element holds a Number, this starting value is returned unchanged.
        double maximum = -Double.MAX_VALUE;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof BusinessObject) {
                BusinessObject obj = (BusinessObject)objects.get(i);
                if (obj.hasField(fieldname)) {
                    Object value = obj.getFieldValue(fieldname);
                    if(value != null && value instanceof Number)
                    if (((Number)value).doubleValue() > maximum) {
                        maximum = ((Number)value).doubleValue();
                    }
                }
            }
        }
        return maximum;
    }

    public static final double allFieldMinimum(List objects, String fieldname) {
        if (objects == null || objects.size() == 0) {
            return 0.0;
        }
        // Starts at Double.MAX_VALUE, which is returned as is when no numeric value is found.
        double minimum = Double.MAX_VALUE;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof BusinessObject) {
                BusinessObject obj = (BusinessObject)objects.get(i);
                if (obj.hasField(fieldname)) {
                    Object value = obj.getFieldValue(fieldname);
                    if(value != null && value instanceof Number)
                    if (((Number)value).doubleValue() < minimum) {
                        minimum = ((Number)value).doubleValue();
                    }
                }
            }
        }
        return minimum;
    }

    /**
     * Non-numeric and missing fields add nothing, and an empty or null list gives 0.0.
     */
    public static final double allFieldTotal(List objects, String fieldname) {
        if (objects == null || objects.size() == 0) {
            return 0.0;
        }
        double total = 0.0;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof BusinessObject) {
                BusinessObject obj = (BusinessObject)objects.get(i);
                if (obj.hasField(fieldname)) {
                    Object value = obj.getFieldValue(fieldname);
                    if(value != null && value instanceof Number)
                    total += ((Number)value).doubleValue();
                }
            }
        }
        return total;
    }

    /**
     * Builds one int per list element: the value times 10^accuracy, floored. With accuracy 2,
     * 12.345 becomes 1234 and -0.5 becomes -50. Missing, invalid or non-numeric fields get
     * Integer.MIN_VALUE, and array index i always matches list index i.
     */
    public static final int[] getIntArray(int accuracy,
                                          List objects,
                                          String fieldname) {
        // Define the integer value of the constant Accuracy
        int accuracyAdjust = (int)Math.pow(10, accuracy);
        // Elements that are not BusinessObjects keep the array default of 0.
        int[] returnList = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
          if (objects.get(i) instanceof BusinessObject) {
            Field field = ((BusinessObject)objects.get(i)).getField(fieldname);
            if (field != null && field.isValid() &&
                field.getValue() instanceof Number) {
              returnList[i] = (int)Math.floor(accuracyAdjust *
                                ((Number)field.getValue()).doubleValue());
            } else {
              returnList[i] = Integer.MIN_VALUE;
            }
          }
        }
        return returnList;
    }

    /**
     * Averages the entries that are not the marker using integer division, which truncates: [5,
     * MIN_VALUE, 6] gives 11 / 2 = 5. An empty array, or one holding only markers, gives 0.
     */
    public static final int getIntArrayAverage(int[] intArray) {
        int total = 0;
        int count = 0;
        for (int i = 0; i < intArray.length; i++) {
          if (intArray[i] != Integer.MIN_VALUE) {
            total += intArray[i];
            count++;
          }
        }
        if (count == 0) {
            return 0;
        }
        return total / count;
    }

    /**
     * Sums the entries that are not the marker, in int arithmetic.
     */
    public static final int getIntArrayTotal(int[] intArray) {
        int total = 0;
        for (int i = 0; i < intArray.length; i++) {
          if (intArray[i] != Integer.MIN_VALUE) {
            total += intArray[i];
          }
        }
        return total;
    }

    /**
     * Scales each non-marker entry in place by (1 + percentage) and floors the result. A
     * percentage of 0.5 turns 10 into 15, and -0.25 turns 10 into 7 (7.5 floored).
     */
    private static final void intArrayChangeByPercentage(double percentage,
      int[] intArray) {
        for (int i = 0; i < intArray.length; i++) {
            if (intArray[i] != Integer.MIN_VALUE) {
              intArray[i] = (int)Math.floor(intArray[i] * (1 + percentage));
            }
        }
    }

    /**
     * True when the array is empty or every entry is the marker. pushDownTotal returns early on
     * true and leaves every field untouched.
     */
    private static final boolean isIntArrayAllInvalid(int[] intArray) {
        boolean result = true;
        for (int i = 0; i < intArray.length; i++) {
          if (intArray[i] != Integer.MIN_VALUE) {
            result = false;
            break;
          }
        }
        return result;
    }

    /**
     * True when every non-marker entry is 0, which also holds for an array of only markers. It
     * decides whether leftover rounding units may land on zero entries.
     */
    private static final boolean isIntArrayAllZeros(int[] intArray) {
        boolean result = true;
        for (int i = 0; i < intArray.length; i++) {
          if (intArray[i] != Integer.MIN_VALUE && intArray[i] != 0) {
            result = false;
            break;
          }
        }
        return result;
    }

    // Average will be pushed down as a Total
    public static final void pushDownAverage(double newAverage,
      int accuracy,
      List objects,
      String fieldname,
      BusinessObjectObserver observerToIgnore) {
        // Counts fields that have a non-null value, a NumberFieldDefinition and pass isValid. The
        // target total is newAverage times that count: an average of 2.5 over 4 such fields calls
        // pushDownTotal with 10.0.
        int numValidItems = 0;
        for (int i = 0; i < objects.size(); i++) {
          if (objects.get(i) instanceof BusinessObject) {
            Field field = ((BusinessObject)objects.get(i)).getField(fieldname);
            if (field != null && field.getValue() != null &&
                field.getFieldDefinition() instanceof NumberFieldDefinition &&
                field.isValid()) {
              numValidItems++;
            }
          }
        }
        pushDownTotal(newAverage * numValidItems, accuracy, objects, fieldname, observerToIgnore);
    }

    public static final void pushDownString(String newString,
      List objects,
      String fieldname,
      BusinessObjectObserver observerToIgnore) {
        // Sets newString into the named field of every BusinessObject that has it, passing
        // observerToIgnore to each setValue.
        for (int i = 0; i < objects.size(); i++) {
          if (objects.get(i) instanceof BusinessObject) {
            Field field = ((BusinessObject)objects.get(i)).getField(fieldname);
            if (field != null) {
              field.setValue(newString, observerToIgnore);
            }
          }
        }
    }

    // Total will be pushed down and scaled according to Accuracy
    public static final void pushDownTotal(double newTotal,
            int accuracy,
            List objects,
            String fieldname,
            BusinessObjectObserver observerToIgnore) {

      // Work on a sorted copy of the original list of objects
      ArrayList objectsInOrder = new ArrayList(objects.size());
      // Copies the list so sorting leaves the caller's list order alone. Values are later written
      // back through this same copy, which keeps it aligned with intValues.
      objectsInOrder.addAll(objects);
      // The order given by BusinessObjectComparator for this field with argument -1 decides which
      // items receive rounding units first.
      BusinessObjectComparator comparator =
            new BusinessObjectComparator(fieldname, -1);
      Collections.sort(objectsInOrder, comparator);

      int[] intValues = getIntArray(accuracy, objectsInOrder, fieldname);
      if (isIntArrayAllInvalid(intValues)) {
        return;
      }
      int oldTotal = getIntArrayTotal(intValues);
      // Scales the target the same way getIntArray scales values: newTotal 10.0 with accuracy 1
      // gives 100.
      int newTotalWithAccuracy =
                (int)Math.floor(newTotal * (int)Math.pow(10, accuracy));
      // Relative change as a fraction: an old total of 9 and a new total of 10 give 0.111...
      double percentDif = 1.0 * (newTotalWithAccuracy - oldTotal) / oldTotal;
      intArrayChangeByPercentage(percentDif, intValues);
      int afterComputeTotal = getIntArrayTotal(intValues);
      // Now handle rounding by spreading the difference one unit at a time
      // across the valid items in sorted order, skipping zeros unless all
      // items are zero
      if (afterComputeTotal != newTotalWithAccuracy) {
        // Example with accuracy 0, values [3, 3, 3] and newTotal 10: scaling by 1.111 floors each
        // value back to 3, the total is 9, and the leftover is 1, so the first eligible item
        // becomes 4, giving [4, 3, 3]. The increment is +1 when flooring fell short and -1 when it
        // overshot.
        int leftover = newTotalWithAccuracy - afterComputeTotal;
        int increment = 1;
        if (leftover < 0) {
          increment = -1;
          leftover = leftover * -1;
        }
        int index = 0;
        // Computed once, before distributing. If every valid value is 0, zeros may receive units.
        // Otherwise zeros are skipped, so items without a value stay at zero.
        boolean allZeros = isIntArrayAllZeros(intValues);
        for (int i = 0; i < leftover; i++) {
            // Steps past marker entries, and past zero entries unless allZeros, wrapping to index
            // 0 after the last element.
            while(intValues[index] == Integer.MIN_VALUE || (!allZeros &&
                  intValues[index] == 0)) {
                // Start back at beginning of array
                if (index == intValues.length - 1) {
                  index = 0;
                } else {
                  index++;
                }
            }
            // The index moves on after each unit, so leftovers are dealt round-robin: a leftover
            // of 4 over three eligible items gives two to the first and one to each of the others.
            intValues[index] = intValues[index] + increment;
            // Start back at beginning of array
            if (index == intValues.length - 1) {
              index = 0;
            } else {
              index++;
            }
        }
      }

      // Writes back through the sorted copy so each array position matches its object.
      setIntArray(intValues, accuracy, objectsInOrder, fieldname, observerToIgnore);
    }

    public static final void setIntArray(int[] intArray,
      int accuracy,
      List objects,
      String fieldname,
      BusinessObjectObserver observerToIgnore) {
        // Divides each entry by 10^accuracy and stores it as a Double: 1234 with accuracy 2
        // becomes 12.34. Marker entries are skipped. intArray must line up index by index with
        // objects and hold at least objects.size() entries.
        double accuracyAdjust = Math.pow(10, accuracy);
        for (int i = 0; i < objects.size(); i++) {
            if (intArray[i] != Integer.MIN_VALUE) {
              Field field = ((BusinessObject)objects.get(i)).getField(fieldname);
              field.setValue(new Double(intArray[i]/accuracyAdjust), observerToIgnore);
            }
        }
    }

}
