package com.talnonor.businessobject.util;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationDisconnectedException;
import com.talnonor.conversation.ConversationException;
import com.talnonor.conversation.ConversationLocateException;
import com.talnonor.conversation.ConversationLocateUniqueFailed;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to provide a method of loading
 * data (use CSV format) into BusinessObject one or more BusinessObjects at a time.
 */
public class BOLoader{

  /**
   * The conversation that's used for various methods
   */
  protected final Conversation conversation;

  /**
   * The list of valid BusinessObjects that can be inserted
   * This is ONLY filled after one of the readCSV methods
   * has been called
   */
  private List insertBOs;

  /**
   * Determines if the BOLoader should insert ANY new items
   */
  private boolean allowInserts=false;
  /**
   * Determines if the BOLoader should store updated items
   * Defaults to true
   */
  private boolean allowUpdates=true;

 /**
  * The list of valid BusinessObjects that can be updated
  * This is ONLY filled after one of the readCSV methods
  * has been called
  */
  private List updateBOs;

  /**
   * The list of valid BusinessObjects whose keyfields matched
   * multiple existing entries
   * This is ONLY filled after one of the readCSV methods
   * has been called
   */
  private List multipleEntryBOs;

  /**
   * The list of BusinessObjects that are invalid
   * They failed validation after their values were set.
   * All objects have errors that are associated with
   * them and can be retrieved.
   */
  private List invalidBOs;

  /**
   * The name of the BusinessObject type we are processing with
   * This string is necessary since we may or may not actually
   * know what BusinessObject type we are using (if we have zero
   * records) in the BO file
   */
  protected String businessObjectName;

  /**
   * Private field used to designate that the
   * BusinessObject is to be updated,
   * correlates with the boLoaderObjectType BO private field
   */
  public static final String OBJECTFORUPDATE="U";
  /**
   * Private field used to designate that the
   * BusinessObject is to be inserted,
   * correlates with the boLoaderObjectType BO private field
   */
  public static final String OBJECTFORINSERT="I";
  /**
   * Private field used to designate that the
   * BusinessObject had multiple business objects returned
   * correlates with the boLoaderObjectType BO private field
   */
  public static final String OBJECTHASMULTIPLEENTRIES="E";

  /**
   * Constructor which uses the default conversation
   */
  public BOLoader(String bo_name){
    // ConversationStarter.start() supplies the conversation used for every locate, make and store
    // of this loader.
    this(bo_name,ConversationStarter.start());
  }

  /**
   * Constructor.  In order to do any actual work,
   * first call either readCSVResource or readCSVFile to fill
   * in the Insert/Update BO arrays and then call the store()
   * method to commit them
   *
   * @param bo_name business object name
   * @param conv    conversation to use
   */
  public BOLoader(String bo_name, Conversation conv){
    // The name is kept separately because it is needed to make and locate objects even when the
    // file has no data rows.
    businessObjectName = bo_name;
    conversation=conv;
  }

  /**
   * Loads the resource from the classpath
   * @param fileLoc the absolute path to the
   * the file within the classpath
   * @param idFields the array of fieldnames that are used
   *                 to locate the BusinessObjects
   */
  public void readCSVResource(String fileLoc, String[] idFields){
    BufferedReader in = null;

    try{
      in = FileUtil.getTextResourceAsBufferedReader(fileLoc);
      generateBOListsFromBufferedReader(in,idFields);
    }
    catch(IOException e){
      throw new PortalFrameworkRuntimeException(e);
    }
    finally{
      if(in!=null){
        try{
          in.close();
        }
        catch(IOException closeEx){
          //Not really a huge deal since we're done anyway at this point.
        }

      }
    }
  }

  public void readCSVString(String csvString, String[] idFields){
    BufferedReader in = null;
    try{
      // wrap a StringReader in a BufferedReader
      in = new BufferedReader( new StringReader(csvString));

      generateBOListsFromBufferedReader(in,idFields);
    }
    finally{
      if(in!=null){
        try{
          in.close();
        }
        catch(IOException closeEx){
          //Not really a huge deal since we're done anyway at this point.
        }

      }
    }
  }


  public void store(){
    // The capacity is sized for the case where both updates and inserts are allowed. Either may be
    // left out below.
    List mainList = new ArrayList(getUpdateBOs().size()+getInsertBOs().size());
    // Updates are allowed by default. Inserts must be switched on with setAllowInserts.
    if(isAllowingUpdates()){
      mainList.addAll(getUpdateBOs());
    }

    if(isAllowingInserts()){
      mainList.addAll(getInsertBOs());
    }
    else{
      // This message repeats the one printed below when inserts are off and updates are on.
      System.out.println("\nBOLoader: Preparing to update "+updateBOs.size()+" business objects "+
        "("+insertBOs.size()+" objects for insert will be skipped). . .");
    }


    if(isAllowingInserts()&&isAllowingUpdates()){
      System.out.println("\nBOLoader: Preparing to store "+(insertBOs.size()+updateBOs.size())+" business objects "+
      "("+insertBOs.size()+" insert, "+updateBOs.size()+" update). . .");
    }
    else{
      if(!isAllowingInserts()&&!isAllowingUpdates()){
  	    System.out.println("\nBOLoader:Store has nothing to do, Insert and Update not allowed, business objects "+
      	  "("+insertBOs.size()+" insert, "+updateBOs.size()+" update). . .will not be stored");
  	  }
      else{
        if(!isAllowingInserts()&&isAllowingUpdates()){
          System.out.println("\nBOLoader: Preparing to update "+updateBOs.size()+" business objects "+
          "("+insertBOs.size()+" objects for insert will be skipped). . .");
        }
        else{
          if(isAllowingInserts()&&!isAllowingUpdates()){
            System.out.println("\nBOLoader: Preparing to insert "+insertBOs.size()+" business objects "+
              "("+updateBOs.size()+" objects for update will be skipped). . .");
          }
        }
      }
    }

    // Return early so that storeAsTransaction is never called with an empty array.
    if(mainList.size()==0){
    	System.out.println("BOLoader: Store has nothing to do, no items available for update/insert");
    	return;
    }

    BusinessObject[] bos = new BusinessObject[mainList.size()];
    mainList.toArray(bos);

    try{
      // All selected objects go in one transaction. Per the message below, a failure rolls back
      // every one of them, not just the failing object.
      conversation.storeAsTransaction(bos);
    }
    catch(ConversationException e){
      throw new PortalFrameworkRuntimeException("Unable to store all businessobjects.  Transaction rolled back",e);
    }
    System.out.println("    Store completed");
  }

  /**
   * Loads and fills in the Insert/Update BO arrays
   * @param fileLoc the absolute path to the
   * the file to load
   * @param idFields the array of fieldnames that are used
   *                 to locate the BusinessObjects
   */
  public void readCSVFile(String fileLoc, String[] idFields) {
    BufferedReader in = null;

    try{
      in = FileUtil.getTextFileAsBufferedReader(fileLoc);
      generateBOListsFromBufferedReader(in,idFields);
    }
    catch(IOException e){
      throw new PortalFrameworkRuntimeException(e);
    }
    finally{
      if(in!=null){
        try{
          in.close();
        }
        catch(IOException closeEx){
          //Not really a huge deal since we're done anyway at this point.
        }
      }
    }
  }

  private void generateBOListsFromBufferedReader(BufferedReader in, String[] idFields){
    String[] fieldNames;

    try{
      System.out.println("\nBOLoader: Reading .csv file information. . .");

      String currentLine;
      List tempList, tempFields;

      // The first line is the header. Its column names map each later value to a field in
      // makeValueMap.
      currentLine = in.readLine();
      tempList = CSVUtil.convertCSVLineToList(currentLine);

      fieldNames = new String[tempList.size()];
      tempList.toArray(fieldNames);

      // Determine which of the id fields are not contained by the BO
      tempFields = getFieldNamesNotInBusinessObject(idFields);

      // The load stops before any data row is read if even one key field is unknown. The message
      // lists all unknown key fields, separated by commas.
      if(tempFields.size()>0){
      	StringBuffer fieldsString = new StringBuffer();
	      for(int i=0;i<tempFields.size();i++){
	        fieldsString.append(tempFields.get(i));
	        if(i!=tempFields.size()-1){
	          fieldsString.append(", ");
	        }
	      }
      	throw new PortalFrameworkRuntimeException("Key field(s) "+fieldsString.toString()+" do not exist "+
      	        " in businessobject "+businessObjectName);
      }
      // This prints after the key-field check, so every name listed here exists in the BO.
      System.out.print("    Key field(s): ");
      for(int i=0;i<idFields.length;i++){
        System.out.print(idFields[i]);
        if(i==idFields.length-1){
          System.out.println();
        } else {
          System.out.print(", ");
        }
      }

      // Determine which of the field names read in from the file are not contained
      //  by the BO
      tempFields = getFieldNamesNotInBusinessObject(fieldNames);

      // Each accepted field is followed by ", ", so the printed list ends with a trailing
      // separator.
      System.out.print("    Insert/Update Fields: ");
      for(int i=0; i<fieldNames.length; i++) {
        if (!tempFields.contains(fieldNames[i])) {
          System.out.print(fieldNames[i]);
          System.out.print(", ");
        }
      }

      System.out.println();

      if (tempFields.size() > 0) {
        System.out.print("    Skipped Fields: ");
        for (int i=0; i<tempFields.size(); i++) {
          System.out.print(tempFields.get(i));
          if (i == tempFields.size() - 1) {
            System.out.println();
          } else{
            System.out.print(", ");
          }
        }
      }
      System.out.println();

      // Read the first line of data in the CSV file
      currentLine = in.readLine();

      // The lists are recreated on every read, so a second readCSV call replaces the earlier
      // results instead of adding to them.
      insertBOs=new ArrayList();
      updateBOs=new ArrayList();
      invalidBOs=new ArrayList();
      multipleEntryBOs=new ArrayList();

      // Process each line in the CSV file
      while(currentLine!=null){
        // skip blank lines
        if(currentLine.trim().length()!=0){

          // Turn value line into a List
          List tempValues = CSVUtil.convertCSVLineToList(currentLine);

          // Turn field name and value lines into a Map, that
          //   maps field names to values
          Map fieldName2ValueMap = CSVUtil.makeValueMap(tempValues, fieldNames);

          // getBusinessObjectsAndSetValues always returns a one-element array. The loop below
          // still handles any length.
          BusinessObject[] tempBOs = getBusinessObjectsAndSetValues(idFields, fieldName2ValueMap);

          for(int i=0;i<tempBOs.length;i++){
            // Validity is checked after the values are set. An invalid row goes to invalidBOs
            // whatever its type tag, so it is never stored until it is revalidated.
            if(tempBOs[i].isValid()){
              // The private boLoaderObjectType field set during lookup decides the list. Anything
              // that is neither insert nor update falls through to the multiple-entry list.
              if(tempBOs[i].getFieldValue("boLoaderObjectType").equals(OBJECTFORINSERT)){
                insertBOs.add(tempBOs[i]);
              }
              else{
                if(tempBOs[i].getFieldValue("boLoaderObjectType").equals(OBJECTFORUPDATE)){
                  updateBOs.add(tempBOs[i]);
                }
                else{
                  multipleEntryBOs.add(tempBOs[i]);
                }
              }
            }
            else{
              invalidBOs.add(tempBOs[i]);
            }
          }
        }
        //Read next line
        currentLine = in.readLine();
      }

      System.out.println("\nBOLoader: Total of "+(insertBOs.size()+updateBOs.size()+invalidBOs.size()+
                          multipleEntryBOs.size())+" rows processed");
      if(invalidBOs.size()>0){
        System.out.println("\t"+invalidBOs.size()+" object(s) were invalid\n");
        Iterator it = invalidBOs.iterator();
        BusinessObject invalidBO;
        while(it.hasNext()){
          invalidBO=(BusinessObject)it.next();
          System.out.println(invalidBO.getShortName()+" had the following errors: \n"+invalidBO.getValidationErrorsForDisplay());
        }
      }

      if(multipleEntryBOs.size()>0){
          System.out.println("\t"+multipleEntryBOs.size()+" object(s) have multiple entries that matched the key");
      }

      if(insertBOs.size()>0){
        System.out.println("\t"+insertBOs.size()+" object(s) for insert");
      }

      if(updateBOs.size()>0){
        System.out.println("\t"+updateBOs.size()+" object(s) for update");
      }
      System.out.println();
    }
    catch(IOException e){
      throw new PortalFrameworkRuntimeException("Error in reading from file",e);
    }
    finally{

        // The reader is closed here and again by the calling readCSV method. Closing a
        // BufferedReader a second time has no effect, so the callers' close is harmless.
        try{
          in.close();
        }
        catch(IOException closeEx){
          throw new PortalFrameworkRuntimeException("Unable to close file reader object",closeEx);
        }
    }
  }


  protected BusinessObject locateBusinessObject(String[] idFields, Map fieldName2ValueMap) throws ConversationLocateException, ConversationDisconnectedException{
    Locator locator = new Locator(businessObjectName);

    for(int i=0; i<idFields.length; i++) {
      locator.addKey(idFields[i], fieldName2ValueMap.get(idFields[i]));
    }

    return conversation.locateUniqueObject(locator);

  }

  /**
   * Loads and sets the appropriate values for the single businessObject designated
   * by the idFields array and the list of values passed in
   * @param idFields the array of fieldnames that are used
   *                 to locate the BusinessObjects
   * @param fieldName2ValueMap a mapping between field names and values
   *        to be put into the created BOs
   */
  protected BusinessObject[] getBusinessObjectsAndSetValues(String[] idFields, Map fieldName2ValueMap){

    //There will only ever be one element within the array that gets returned.
    BusinessObject[] bos = new BusinessObject[1];
    BusinessObject currentBO = null;

    try{
      // locateUniqueObject either returns exactly one match or throws. Reaching the next line
      // means the row refers to a single existing object, so it is tagged for update.
      currentBO=locateBusinessObject(idFields, fieldName2ValueMap);
      currentBO.addPrivateField(new StringFieldDefinition("boLoaderObjectType",OBJECTFORUPDATE));
    }
    catch(ConversationException e){
      // Only a failed unique locate is treated as a normal outcome. Any other conversation error
      // ends the whole load.
      if(e instanceof ConversationLocateUniqueFailed){
        ConversationLocateUniqueFailed ex = (ConversationLocateUniqueFailed)e;

        //If more than one is located, then there will be duplicates involved
        try{
          // A new, empty object is made both when nothing matched and when several matched. Row
          // values are copied onto it below, so it can still be validated and reported.
          currentBO=conversation.make(businessObjectName);
        }
        catch(ConversationMakeException ex1){
          throw new PortalFrameworkRuntimeException("Unable to make businessobject",ex1);
        }

        // A located count above zero means the key matched more than one existing entry. Such rows
        // are never stored. A count of zero means no entry exists, and the row becomes an insert
        // candidate.
        if(ex.getNumberLocated()>0){
          currentBO.addPrivateField(new StringFieldDefinition("boLoaderObjectType",OBJECTHASMULTIPLEENTRIES));
        }
        else{
            currentBO.addPrivateField(new StringFieldDefinition("boLoaderObjectType",OBJECTFORINSERT));
        }
      }
      else{
        throw new PortalFrameworkRuntimeException("Error with locating businessobjects, operation terminated.",e);
      }
    }


    Set idFieldsSet = new HashSet();
    for(int i=0; i<idFields.length; i++) {
      idFieldsSet.add(idFields[i]);
    }

    Iterator keys = fieldName2ValueMap.keySet().iterator();
    while (keys.hasNext()) {
      String fieldName = (String)keys.next();
      Object value = fieldName2ValueMap.get(fieldName);

      // CSV columns that the BO does not have are skipped without error here. They are only
      // reported in the "Skipped Fields" list printed at read time.
      if (currentBO.hasField(fieldName)) {
        // Do not set values if the value is null and is a key field
        if (value != null || !idFieldsSet.contains(fieldName)) {
          currentBO.setFieldValue(fieldName,value);
        }
      }
    }

    bos[0]=currentBO;
    return bos;
  }

  /**
   * Checks to see that a given array of field names to be populated on the BOs
   * are valid field names.
   * @param fieldNames A String[] of field names
   * @return a List of field names that are NOT in the BusinessObject
   */
  public List getFieldNamesNotInBusinessObject(String[] fieldNames){
    BusinessObject tempBO;
    List returnNames;

    try{
      // With no BO name there is nothing to check against, so every name is treated as present and
      // the key-field check passes.
      if (businessObjectName == null) {
        returnNames = new ArrayList(0);
        return returnNames;
      }
      // A throwaway instance is made only to ask hasField. It is not stored.
      tempBO=conversation.make(businessObjectName);
      returnNames = new ArrayList();
      for(int i=0;i<fieldNames.length;i++){
        if(!tempBO.hasField(fieldNames[i])){
          returnNames.add(fieldNames[i]);
        }
      }
      return returnNames;
    }
    catch(ConversationException e){
      throw new PortalFrameworkRuntimeException("Unable to make a businessobject of type "+businessObjectName);
    }
  }

  /**
   * Runs the file through with given parameters
   */
  public static void main(String[] args){
    System.out.println("BOLoader: Northwind Application Framework BusinessObject Loader.");
      //index of the first parameter after the flags
      int paramStartIndex=0;

      boolean doCommit=false;
      boolean doInserts=false;
      // Flags must come before the positional arguments. The first argument not starting with "-"
      // ends flag parsing, and its index marks where the file name starts.
      for(int i=0;i<args.length;i++){
        if (!args[i].startsWith("-")) {
          paramStartIndex = i;
          break;
        }

        // Flags are matched without regard to case, so "-C" and "-I" work too. Unrecognised flags
        // are ignored.
        if (args[i].equalsIgnoreCase("-c")) {
          doCommit=true;
        }
        if (args[i].equalsIgnoreCase("-i")) {
          doInserts = true;
        }
      }

      // Verify the correct number of command line parameters are being used.
      if(args.length < paramStartIndex+3){
         System.out.println("Unable to identify necessary parameters: file name, BusinessObject name and key fields list.");
         System.out.println("Usage:  BOLoader [-c] [-i] csvFileLocation BusinessObjectName IDFields");
         System.out.println("Flags:    -c Execute a commit - without this flag nothing will be stored");
         System.out.println("          -i Insert new items on commit - items with the keyfields not found will be created");
         System.out.println();
         System.out.println("Example: BOLoader -c -i myfile.csv com.talnonor.item.ItemDefinition itemNumber,description");
       return;
      }

      // Use the first command line parameter to get the CSV file name.
      String csvFileLoc=args[paramStartIndex];
      System.out.println("           Using CSV file name: "+csvFileLoc);
      // Use the second command line parameter to get the BO name.
      String businessOName=args[paramStartIndex+1];
      System.out.println("Loading BusinessObject of type: "+businessOName);
      // the third command line parameter is a comma-separated list of key fields.
      List keyFields = CSVUtil.convertCSVLineToList(args[paramStartIndex+2]);
      String keyFieldsArray[] = new String[keyFields.size()];
      keyFields.toArray(keyFieldsArray);
      System.out.println("              Using key fields: "+keyFields.toString());

      if(doCommit){
        System.out.println("BusinessObjects will be COMMITTED.");
      }

      if(doInserts){
        System.out.println("New BusinessObjects will be INSERTED.");
      }


      System.out.println("beginning load process...");
      // Create an instance of the BO loader
      BOLoader loader = new BOLoader(businessOName);
      // Updates stay at their default of allowed, so -i only adds inserts on top of updates.
      loader.setAllowInserts(doInserts);

      //Load the file data into the BusinessObject lists
      System.out.println("Loading CSV file...");
      loader.readCSVFile(csvFileLoc,keyFieldsArray);

      // Without -c the file is only read, classified and reported. Nothing is stored.
      if(doCommit){
          //execute the "store()" call
          System.out.println("Committing BusinessObject Changes...");
          loader.store();
      }
  }

  /**
   * @return the list of BusinessObjects to be inserted
   */
  public List getInsertBOs(){
    // Before any readCSV call, this returns a new empty list that is not kept. Adding to it does
    // not change the loader.
    return insertBOs==null?new ArrayList(0):insertBOs;
  }

  /**
   * @return how many business objects are to be inserted
   */
  public int getInsertCount(){
    return getInsertBOs().size();
  }

  /**
   * @return the list of invalid BusinessObjects
   */
  public List getInvalidBOs(){
    // Like getInsertBOs, this returns a detached empty list until a read has run.
    return invalidBOs==null?new ArrayList(0):invalidBOs;
  }

  /**
   * @return how many invalid business objects are in the list
   */
  public int getInvalidCount(){
    return getInvalidBOs().size();
  }

  /**
   * @return the list of BusinessObjects whose keyfields matched
   *         multiple existing entries
   */
  public List getMultipleEntryBOs(){
    // Like getInsertBOs, this returns a detached empty list until a read has run.
    return multipleEntryBOs==null?new ArrayList(0):multipleEntryBOs;
  }

  /**
   * @return how many business objects are multiple entries
   */
  public int getMultipleEntryCount(){
    return getMultipleEntryBOs().size();
  }

  /**
   * @return the list of BusinessObjects to be updated
   */
  public List getUpdateBOs(){
    // Like getInsertBOs, this returns a detached empty list until a read has run.
    return updateBOs==null?new ArrayList(0):updateBOs;
  }

  /**
   * Returns a new list in the order update, insert, multiple-entry, invalid. Lists not yet filled
   * are skipped.
   */
  public List getAllBOs() {
    List allBOs = new ArrayList();
    if (updateBOs != null) {
      allBOs.addAll(updateBOs);
    }
    if (insertBOs != null) {
      allBOs.addAll(insertBOs);
    }
    if (multipleEntryBOs != null) {
      allBOs.addAll(multipleEntryBOs);
    }
    if (invalidBOs != null) {
      allBOs.addAll(invalidBOs);
    }

    return allBOs;
  }

  /**
   * @return A list of all non-invalid business objects
   */
  public List getAllValidBOs(){
      // Same as getAllBOs but without the invalid objects. Multiple-entry objects are included
      // even though store never writes them.
      List allBOs = new ArrayList();
      if (updateBOs != null) {
        allBOs.addAll(updateBOs);
      }
      if (insertBOs != null) {
        allBOs.addAll(insertBOs);
      }
      if (multipleEntryBOs != null) {
        allBOs.addAll(multipleEntryBOs);
      }

      return allBOs;

  }
  /**
   * @return how many business objects are to be updated
   */
  public int getUpdateCount(){
    return getUpdateBOs().size();
  }

  /**
   * @return if active inserts are allowed
   */
  public boolean isAllowingInserts(){
    return allowInserts;
  }

  /**
   * @param bln if active inserts are allowed
   */
  public void setAllowInserts(boolean bln){
    allowInserts=bln;
  }

  public boolean isAllowingUpdates(){
    return allowUpdates;
  }
  public void setAllowUpdates(boolean bln){
    allowUpdates=bln;
  }

  public Conversation getConversation(){
    return conversation;
  }

  /**
   * This is a convenience method to take and move invalid
   * BusinessObjects to the list that they should belong to.  This is in the
   * case that you fix the problems that might have caused the
   * the business objects to be considered invalid.  This will attempt to
   * reset all of the invalid business objects.
   */
  public void revalidateInvalidBOs(){
    System.out.println("Revalidating invalid Businesss Object(s).....\n");
    BusinessObject currentBO;
    int forInsert=0, forUpdate=0, forMulti=0;

    // Iterate over a copy, because matching objects are removed from invalidBOs inside the loop.
    // Removing from the list being iterated would throw ConcurrentModificationException.
    Iterator it = new ArrayList(invalidBOs).iterator();
    while(it.hasNext()){
      currentBO=(BusinessObject)it.next();
      if(currentBO.isValid()){
        invalidBOs.remove(currentBO);
        // The target list is chosen from the same type tag that was assigned when the row was
        // first read.
        if(currentBO.getFieldDisplayValue("boLoaderObjectType").equals(OBJECTFORINSERT)){
          insertBOs.add(currentBO);
          forInsert++;
        }
        else{
          if(currentBO.getFieldDisplayValue("boLoaderObjectType").equals(OBJECTFORUPDATE)){
            updateBOs.add(currentBO);
            forUpdate++;
          }
          else{
            if(currentBO.getFieldDisplayValue("boLoaderObjectType").equals(OBJECTHASMULTIPLEENTRIES)){
              multipleEntryBOs.add(currentBO);
              forMulti++;
            }
          }
        }
      }
    }
    System.out.println(forInsert+" revalidated for insert");
    System.out.println(forUpdate+" revalidated for update");
    System.out.println(forMulti+" revalidated for multiple entry");
    System.out.println("and "+invalidBOs.size()+" business objects are still invalid!\n");
  }
}
