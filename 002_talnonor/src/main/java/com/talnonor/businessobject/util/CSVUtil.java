package com.talnonor.businessobject.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utility methods for working with CSV (Comma Seperated Value) files.  Refer to the RFC
 * for details on the file format.  This class can bu used to parse CSV files into Maps
 * and represents column names as keys and the column data as values.  It also contains
 * a method to write single strings into the CSV format, escaping imbedded quotes and
 * commas.
 */
public class CSVUtil
{

   /**
	 * This is a hint that this class can't be instantiated
	 */
	private CSVUtil()
	{
	}

    /**
     * Takes the Strings that represent a CSV formatted string and cleans them
     * into acceptable native Java Strings. My assumption is that one element of line
     * is already split out. 
	 * 
     * For the most part CSV strings are separated by commas and by
     * definition if they have a comma in between a set of double-quotes that 
     * space should be disregarded. However to get a quote in you must do two
     * strokes of the double-quote in CSV. This method removes the beginning
     * and ending double-quotes and changes sets of two double-quotes to a single
     * double-quote. It we specify it correctly that is. 
     * 
     * @param csvString The CSV string to clean.
     * @return	The string version that is not formatted for CSV.
     */
	private static String cleanCSVString(String csvString)
	{
		if (csvString == null)
			return null; // er do nothing

		String trimmedString = csvString.trim();
		if (!trimmedString.startsWith("\""))
			return trimmedString;
		
		StringBuffer assemble = new StringBuffer(trimmedString);
		
		// first lets get rid of that first and last "
		assemble.replace(0, 1, ""); // remove first "
		// A value that is only a single quote character becomes empty after the first removal, so
		// there is then no closing quote left to remove.
		if (assemble.length() > 0)
			assemble.replace(assemble.length() - 1, assemble.length(), "") ;	// remove last "
		// once this is done lets clean up any instances of using two " to get one
		// ok will replace them if we can find '""' instances in the text
		for (int i = 0; i < assemble.length() - 1; i++)
		{
			// can only check if there are at least two chars left in the text
			if (assemble.substring(i,i+2).equals("\"\""))
				assemble.replace(i, i+2, "\""); // replace this last two with one
		}
		
		// Leading and trailing spaces inside the quotes are removed as well.
		return assemble.toString().trim();	// well we know neither of the first and last are the " anymore so lets trim it.

    }
    
    /**
     * Convert a List of Strings in comma seperated values format into a List of
     * Maps. The Strings may be valid as CSV data or the escaping characters mey
     * be stripped off.
     * 
     * The first line is assumed to be a list of the column names of the values
     * in the other lines.
     * Every String in the first line is used as a key in each Map.
     * The strings in each successive line are used as the values in the Map
     * for the keys of that position. This assumes that the number of items
     * will always be the same in each line of data, but will deal gracefully
     * with lines with less values, and will ignore extra values in lines which
     * have more values than the first line of tokens.
     * Note that blank fields in a line of data will be entered as null or empty
     * Strings in the corresponding Map.
     *
     * @param Lines  List of comma seperated lines with the first list of data
     * always being those strings used as keys for sequestial values.
     * @return A List of Maps, each Map containing the string token keys that
     * were specified in the first line used as keys to the data in that line
     * of tokens.
     */
     public static List convertCSVFileLinesToListOfMaps(List Lines)
     {
        // A null or empty list gives an empty result, and the header line itself is never returned
        // as a row.
        if ((Lines == null) || (Lines.size() == 0)) return new ArrayList(0);
        List keyTokens = convertCSVLineToList((String)Lines.get(0));
        String[] keyTokenStrings = new String[keyTokens.size()];
        keyTokens.toArray(keyTokenStrings);
        
        // The rows are a subList view, backed by the caller's list.
        return convertCSVFileLinesToListOfMaps(Lines.subList(1,Lines.size()),keyTokenStrings);
     }
     
    /**
     * Convert a List of Strings in comma seperated values format into a List of
     * Maps. The Strings may be valid as CSV data or the escaping characters mey
     * be stripped off.
     * 
     * The keyTokenStrings parameter is assumed to be a list of the column names
     * of the values in the lines.
     * Every String in the keyTokenStrings array is used as a key in each Map.
     * The strings in each iteration of the List are used as the values in the Map
     * for the keys of that position. This assumes that the number of items
     * will always be the same in each line of data, but will deal gracefully
     * with lines with less values, and will ignore extra values in lines which
     * have more values than the first line of tokens.
     * Note that blank fields in a line of data will be entered as null or empty
     * Strings in the corresponding Map.
     *
     * @param Lines  List of comma seperated lines 
     * @param keyTokenStrings The names to be used as the keys.
     * @return A List of Maps, each Map containing the string token keys
     * used as keys to the data in that line of tokens.
     */
     public static List convertCSVFileLinesToListOfMaps(List Lines, String[] keyTokenStrings)
     {
        if ((Lines == null) || (Lines.size() == 0)) return new ArrayList(0);
        // walk through lines converting each line into a Map and add to master List
        List resultList = new ArrayList(Lines.size());
        for (int i=0; i < Lines.size(); i++)
        {
            List lineData = convertCSVLineToList((String)Lines.get(i));
            Map keyValueMap = makeValueMap(lineData,keyTokenStrings);
            resultList.add(keyValueMap);
        }
        return resultList; 
     }

    /**
     * Splits one CSV formatted line into a List of cleaned field values.
     */
    public static List convertCSVLineToList(String line)
    {
        List values = new ArrayList();
        // my primitive version of a really complicated tokenized file of values
        // written asuming the 'convertStringToCSVString(*)' method goes along with it
        StringTokenizer cvsTokens = new StringTokenizer(line, ",", true);
        String rebuiltString = null; // no field value collected yet
        String cvsToken = null;
		while (cvsTokens.hasMoreTokens())
		{
            cvsToken = cvsTokens.nextToken();
            if (cvsToken.equals(","))
            {
                // Back-to-back commas produce a null value, not an empty string.
                if (rebuiltString == null) // no text before this comma meaning an empty thing
                {
                    values.add(cleanCSVString(rebuiltString));
                    rebuiltString = null;
                    continue;
                }
                // a quoted field ending with an escaped quote followed by the
                // closing quote, so the field is complete
                if (rebuiltString != null && rebuiltString.startsWith("\"") && rebuiltString.endsWith("\"\"\""))
                {
                    values.add(cleanCSVString(rebuiltString));
                    rebuiltString = null;
                    continue;
                }
                // other rules for this situation ...
                if (rebuiltString != null && rebuiltString.length() > 2 && rebuiltString.startsWith("\"") && rebuiltString.endsWith("\"\""))
                {
                    // ok we know that it really is a '""' and not an actual marker
                    // so the comma is part of the field; add it to the buffer.
                	rebuiltString = rebuiltString + cvsToken;
                	continue;
                }
                // a starting " with a balancing ending one ends the field
                if (rebuiltString != null
                	&& rebuiltString.startsWith("\"") 
                	&& rebuiltString.endsWith("\""))
                {
                	// ok we are at the end of the field so clean it and go
                	values.add(cleanCSVString(rebuiltString));
                	rebuiltString = null;
                	continue;
                }
                
                // An opening quote with no closing one takes in every following comma up to the
                // end of the line.
                if (rebuiltString != null && rebuiltString.startsWith("\""))
                {
                    // ok we know that it might be part of the string ... or
                    // it might be an unbalanced " thing, either way we just
                    // add both to the string and go without getting the next
                    // token.
                    rebuiltString = rebuiltString + cvsToken;
                	continue;
                }
                // ok it is not against "" and still not against " ... so its
                // a TRUE comma, time to wrap up the token and push it on
                values.add(cleanCSVString(rebuiltString));
                rebuiltString = null;
            }
            else
            {
                // not a comma, so just build the field string up
                rebuiltString = (rebuiltString == null) ? cvsToken : rebuiltString+cvsToken;
                
            }

        }
        // ok , lets make the last token ...
        values.add(cleanCSVString(rebuiltString));
        return values;
    }

    /**
	 * Convert a Java String to a string suitable for a
	 * field within a CSV file. It doubles embedded double quotes and encloses
	 * the whole string in double quotes if the string contains a double quote
	 * or comma.
	 *
	 * @param value The String to convert.
	 * @return The String converted to quoted string suitable for a field within a CSV file.
	 */
	public static String convertStringToCSVString(String value)
	{
		if (value == null)
			return "";
			
        String csvString = value;
        // is there a valid format cvs value
        if (value.indexOf("\"") >= 0 || value.indexOf(",") >= 0)
        {
            // ok we have some sort of doubling of the double quote to do
            if (value.indexOf("\"") >= 0)
            {
                StringBuffer internalString = new StringBuffer();
                // walk string and replace " with ""
                for (int stringCount = 0; stringCount < csvString.length(); stringCount++)
                {
                    char character = csvString.charAt(stringCount);
                    if (character == '"') internalString.append("\"\"");
                    else internalString.append(character);
                }
                csvString = internalString.toString();
            }
            // need to add the double quotes around the string
            csvString = "\"" + csvString + "\"";
        }  
        return csvString;
    }
    
    /**
     * Builds a CSVRow mapping each key to the value at the same position,
     * or null where the line has fewer values.
     */
    public static Map makeValueMap(List tokenList, String[] keyTokenStrings)
    {
        // Keys beyond the line's values map to null; extra values beyond the keys are dropped.
        Map keyValueMap = new CSVRow();
        for (int i = 0; i < keyTokenStrings.length; i++)
        {
            // Duplicate header names keep only the last column's value.
            if (i >= tokenList.size()) keyValueMap.put(keyTokenStrings[i],null); // ha BLANK
            else keyValueMap.put(keyTokenStrings[i],tokenList.get(i)); // otherwise some data   
        }
        return keyValueMap;
    }
}
