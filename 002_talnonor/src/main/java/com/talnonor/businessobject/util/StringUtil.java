package com.talnonor.businessobject.util;

import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

 /**
 *
 * Defines a set of utility methods for common operations that must be performed
 * on strings, but that aren't part of the framework per se.
 *
 */
public class StringUtil {

	private StringUtil(){
		
	}
	
	/**
	 * Accepts a list of Strings, each representing a set of fixed-width data, and converts
	 * each fixed-width string into a Map of field names to values.  Returns these as a List.
	 * 
	 * @param lines List from which each entry is an individual line from a fixed-width file.
	 * @param fieldNames String array with the name of each field, one per width
	 * @param widths the lengths of the fields contained in the lines
	 * @return a List which contains Maps, each corresponding to one line from the fixed-width file.
	 */
	public static List convertFixedWidthFileLinesToListOfMaps(List lines, 
														String[] fieldNames, 
														int[]widths){
		
		if (lines == null || lines.size() == 0){
			// A null or empty input gives a new empty list rather than null, so callers can
			// iterate without a check.
			return new ArrayList(0);
		}
		
		// A null fieldNames or widths array throws NullPointerException here, but only once lines
		// is non-empty, because the empty check above returns first.
		if (fieldNames.length != widths.length){
			throw new PortalFrameworkRuntimeException("Unable to convert fixed-width lines: number of fieldnames is not the same as the number of widths");
		}
		
		List mapList = new ArrayList(lines.size());
		for (int i=0; i < lines.size(); i++){
			//make a list
			List values = convertFixedWidthLineToList((String)lines.get(i), widths);
			
			//covert to a Map
			Map keyValueMap = new HashMap();
			// Each line yields exactly widths.length values, so the equal-length check above keeps
			// values.get(j) in range. If a field name repeats, the later column overwrites the
			// earlier one in the map.
			for (int j=0; j < fieldNames.length; j++){
				keyValueMap.put(fieldNames[j],values.get(j));	
			}
			//add to the list
			mapList.add(keyValueMap);
		}
		return mapList;
	}

	/**
	 * Accepts one line of fixed-width line data and converts it into a 
	 * list of strings.  Empty fields in the fixed-width data become null Strings
	 * in the Strig list. 
	 * 
	 * @param line String line from fixed-width file
	 * @param widths int[] containing the lengths of the fields contained in the line
	 * @return list of strings
	 */
	 public static List convertFixedWidthLineToList(String line, int[]widths){
	
	    List values = new ArrayList(widths.length);
	    // A null line gives a list of nulls the same size as widths, so callers indexing by field
	    // position never go out of range.
	    if (line == null){
	    	for (int i=0; i< widths.length; i++){
	    		values.add(null);
	    	}
	    	return values;
	    }
		int beginIndex=0;
		int endIndex = 0;

		// Fields are consumed left to right. With widths {3,2} and line "ab  cd", field one is
		// "ab" and field two is null, because "  " trims to empty.
		for (int i=0; i < widths.length; i++){
			endIndex = beginIndex+widths[i];
			String result;
			// A line shorter than the layout still yields one entry per width, and the missing
			// trailing fields are null.
			if (beginIndex >= line.length()){
				values.add(null); //empty field, the line ended before this one
			} else {
				// A field that runs past the end of the line takes whatever remains. Using
				// substring(beginIndex, endIndex) here would throw when endIndex exceeds the
				// length.
				if (endIndex >= line.length()){
					result = line.substring(beginIndex).trim();
				} else {
					result = line.substring(beginIndex, endIndex).trim();
				}
				if (result.length() == 0){
					values.add(null);
				} else {
					values.add(result);
				}
			}
			 
			// The offset always advances by the declared width, even when a field was cut short or
			// missing.
			beginIndex = beginIndex+widths[i];
		}
		return values;
	}
	
    	/**
    	 * Takes an array of String objects and returns a single, comma delimited String
    	 * @return the "list" as a single String, with each item separated by a comma
    	 * @see #convertListToDelimitedString(Collection, String)
    	 * @param arrayOfStrings to be converted to a delimited list as a single String
    	 */
	public static String convertListToCommaDelimitedString(String[] arrayOfStrings){
		ArrayList stringList = new ArrayList(arrayOfStrings.length);
		for (int i=0; i < arrayOfStrings.length; i++){ 
			stringList.add(arrayOfStrings[i]);
		}
		// Uses ", ", a comma plus a space, as the separator, the same as the Collection overload.
		return convertListToDelimitedString(stringList, ", ");
	}

    /**
     * Takes a <code>byte[]</code> and splits the bytes into a List of Strings containing
     * the individial lines.  Any lines with zero characters are omitted from this list
     * 	<P>This method uses <code>new String(bytes)</code> to convert the bytes to a String,
     * 	so the platform's default charset is used.</P>
     * @param bytes to be split into lines and stored in a List
     * @return List <code>String</code> objects, one for each line that was in the byte[]
     * @see StringTokenizer
    */
    public static List convertBytesToListOfStrings(byte[] bytes) {
        //separate the lines
        List lineList = new ArrayList();
        // new String(bytes) decodes with the platform default charset, so the same bytes can give
        // different text on different machines.
        String stringToLookAt = new String(bytes);
        // Both \n and \r are delimiters and runs of them are collapsed, so CRLF endings and blank
        // lines produce no empty entries.
        StringTokenizer lines = new StringTokenizer(stringToLookAt, "\n\r");
        while(lines.hasMoreElements()){
            String thing = lines.nextToken();
            lineList.add(thing);
        }
        return lineList;
    }

	/**
	 * Takes a List of Strings and returns the contents of the List
	 * as a single, comma delimited String.  Note that if any of the items in
	 * the List have commas in them already they will be included in the output.
	 * The set items in the list should be in order for the String returned
	 * from this method 
	 * @param listOfStrings to be turned into a single comma delimited String
	 * @return all of the items in the List <code>listOfStrings</code>
	 * if the List is empty, an empty String ("") is returned.
	 * @see #convertListToDelimitedString(Collection, String)
	 * @see List
	 * @see String
	 */	
    public static String convertListToCommaDelimitedString(Collection listOfStrings) {
    	return convertListToDelimitedString(listOfStrings, ", ");
    }
    
	/**
	 * Takes a List of Strings and returns the contents of the List
	 * as a single, delimited String.  Note that if any of the items in
	 * the List contain the delimiter already it will be included in the output.
	 * The set items in the list should be in order for the String returned
	 * from this method 
	 * @param listOfStrings to be turned into a single delimited String
	 * @param delimeter the value to inserted between the items in the list
	 * @return all of the items in the List <code>listOfStrings</code> separated by the String <code>delimiter</code>
	 * if the List is empty, an empty String ("") is returned.
	 * @see List
	 * @see String
	 */	
    public static String convertListToDelimitedString(Collection listOfStrings, String delimeter) {
    	 
    	// A null collection throws NullPointerException here. An empty one gives "".
    	if (listOfStrings.size() == 0){
    		return "";
    	}

        StringBuffer returnStringList = new StringBuffer("");
        //get my list up there
        Iterator it = listOfStrings.iterator();
        // The first item is appended without a delimiter, so separators appear only between items:
        // [a,b,c] with ", " gives "a, b, c". Items are appended via String.valueOf semantics, so a
        // null item appears as "null".
        returnStringList.append(it.next());
        while (it.hasNext()){
            returnStringList.append(new StringBuffer(String.valueOf(delimeter)).append(it.next()).toString());
        }

        return returnStringList.toString();
    }
    
    /**
     * 
     * Takes a String that is to be inserted as a field value in a SQL Statement
     * and escapes any single quotes that appear in it by adding an extra '
     * as follows: Wil&'h'i'p -> Wil&''h''i''p
     * @param sqlString String that may contain single quotes which need 
     *        to be escaped
     */
   public static String escapeSQLString(String sqlString) {
        
        int startSearchIndex = 0;
        int quoteIndex = 0;
        String inputString = sqlString;
        StringBuffer newString = new StringBuffer(inputString.length());
        // Each quote is copied and then followed by one extra quote: a'b becomes a''b. The search
        // resumes after the original quote, so the added quote is never matched again.
        while ((quoteIndex=inputString.indexOf("'",startSearchIndex)) >= 0) {
        	// copy the text up to and including the quote
        	newString.append(inputString.substring(startSearchIndex,quoteIndex+1));
        	// adjust the new end
        	startSearchIndex = (quoteIndex+1);
        	newString.append("'");
        }
        // Appends the text after the last quote, or the whole input when it has no quotes.
        newString.append(inputString.substring(startSearchIndex));
        return newString.toString();
    }
	 
   
   /**
    * pretty self-explanatory:  replaces each occurrence of a substring within a string 
	* with another substring of the same or a diferent length.
	*
	* @param givenString the string to be analyzed and from which instances of the specified 
 	* 			substring will be replaced, if they exist 
 	 * @param subToReplace the substring to be found and replaced
 	 * @param subToReplaceWith the String to replace the found instances of <code>subToReplace</code>
 	 * @return the new String
 */
 public static String replaceSubstring(String givenString, String subToReplace, String subToReplaceWith){
	 
	 StringBuffer out = new StringBuffer();
	 int index = 0;
	 int prevIndex = 0;
	 // The scan resumes after each replaced occurrence, so text inside subToReplaceWith is never
	 // re-scanned. Replacing "a" with "aa" in "aa" gives "aaaa".
	 while(prevIndex < givenString.length()){ 
   	 	index = givenString.indexOf(subToReplace, prevIndex);
   	 	if (index < 0){
   	 		out.append(givenString.substring(prevIndex));
   	 		break;
   	 	} else {
   	 		out.append(givenString.substring(prevIndex, index));
   	 		out.append(subToReplaceWith);
   	 	}
   	 	prevIndex = index + subToReplace.length();
	 }
	
	return out.toString();
 }
 
 /**
  * Matches ignoring case, for example "abc" matches "ABC". A null array or null value gives false,
  * and null entries in the array never match.
  */
 public static boolean arrayContainsValue(String[] array, String value){
	 if (array == null || value == null){
		 return false;
	 }
	 
	 for (int i=0; i < array.length; i++){
		 if (value.equalsIgnoreCase(array[i])){
			 return true;
		 }
	 }
	 return false;
 }
 
 
} // StringUtil
