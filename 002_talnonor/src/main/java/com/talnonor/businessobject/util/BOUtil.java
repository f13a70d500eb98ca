package com.talnonor.businessobject.util;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.ServiceableBusinessObject;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.conversation.Assembler;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility methods that manipulate BusinessObjects.
 */
public class BOUtil
{
	/** Don't allows instances of this class. */
	private BOUtil()
	{
	}

	/**
	 * This method will test if all fields in two BusinessObjects are equivalent
	 * and if they arent it will add the names of the fields that are not
	 * equivalent to a List and return it.  The major difference between this method
	 * and BusinessObject.equals(Object o) method other than this method will tell you
	 * the specific fields that are not equivalent, is that this method uses the display
	 * values and BusinessObject.equals(Object) uses the values. As a result, we can
	 * test BusinessObject's tied to a live database independant of there values. 
	 *
	 * @param bo1 The first BusinessObject.
	 * @param bo2 The second BusinessObject.
	 * @param noncheckedFields A List of fields that should not be included in the 
	 * comparison test.
	 * @return A List of fields that are different in the two BusinessObjects.
	 */
	public static List compareFieldValues(BusinessObject bo1, BusinessObject bo2, List noncheckedFields)
	{
		// This list will hold the names of fields that are different in the two BusinessObjects.
		List differentFields = new ArrayList();

		// Step through all of the fields in the first BusinessObject.
		List bo1Fields = bo1.getAllFields();
		// Names found in nested child objects are added to the same list, so a name can appear
		// more than once and cannot tell which level it came from.
		for (int i = 0; i < bo1Fields.size(); i++)
		{
			Field fd1 = (Field)bo1Fields.get(i);

			// Exclusion is by field name only and the same list is passed down to every child
			// object, so excluding a name skips it at every depth.
			if(noncheckedFields.contains(fd1.getName()))
				continue; // Skip this field altogether.

			// If the current BusinessObject does not have this field, then add its name to the list.
			if (!bo2.hasField(fd1.getName()))
			{
				// Only bo1's fields are walked; a field present in bo2 alone is never reported.
				differentFields.add(fd1.getName());

				continue;
			}

			if(fd1 instanceof CollectionField)
			{
				CollectionField cfd1 = (CollectionField)fd1;
				Field f2 = bo2.getField(fd1.getName());
				// A collection field in bo1 whose counterpart is a plain field counts as a
				// difference, without looking at either value.
				if(!(f2 instanceof CollectionField))
				{
					differentFields.add(fd1.getName());
					continue; // Different type of fields.
				}
				CollectionField cfd2 = bo2.getCollectionField(fd1.getName());
				// Equal sizes are checked first because the pairwise loop below indexes bo2's
				// items with bo1's positions.
				if(cfd1.size() != cfd2.size())
				{
					differentFields.add(fd1.getName());
					continue; // different sizes.
				}
				// Collections of anything other than child BusinessObjects fall through to the
				// display-value comparison at the end.
				if(cfd1.getCollectionType() instanceof BusinessObjectFieldDefinition &&
						cfd2.getCollectionType() instanceof BusinessObjectFieldDefinition)
				{
					// Compare the child BusinessObjects of both collections pairwise.
					List bo1Children = cfd1.getAllItems();
					List bo2Children = cfd2.getAllItems();
					// Items are matched by position, so the same children in another order are
					// reported as differences.
					for(int j = 0; j < bo1Children.size(); j++)
					{
						BusinessObject bochild1 = (BusinessObject)bo1Children.get(j);
						BusinessObject bochild2 = (BusinessObject)bo2Children.get(j);
						differentFields.addAll(compareFieldValues(bochild1, bochild2, noncheckedFields));
					}
					// Ok we have taken care of this, continue onto the next field.
					continue;
				}
			}

			if (fd1.getFieldDefinition() instanceof BusinessObjectFieldDefinition)
			{
				if(!(bo2.getField(fd1.getName()).getFieldDefinition() instanceof BusinessObjectFieldDefinition))
				{
					differentFields.add(fd1.getName());

					continue;
				}

				// If either child value is null or not a BusinessObject, the field falls through
				// to the display-value comparison instead of recursing.
				if(fd1.getValue() != null &&
						fd1.getValue() instanceof BusinessObject &&
						bo2.getFieldValue(fd1.getName()) != null &&
						bo2.getFieldValue(fd1.getName()) instanceof BusinessObject)
				{
					BusinessObject bochild1 = (BusinessObject)fd1.getValue();
					BusinessObject bochild2 = (BusinessObject)bo2.getFieldValue(fd1.getName());
					differentFields.addAll(compareFieldValues(bochild1, bochild2, noncheckedFields));

					continue;
				}
			}

			// Now test if the values of the field are the same.
			if (!fd1.getDisplayValue().equals(bo2.getFieldDisplayValue(fd1.getName())))
			{
				differentFields.add(fd1.getName());
			}
		}
		return differentFields;
	}

	/**
	 * This method will test if all fields in two BusinessObjects are equivalent
	 * and if they arent it will add the names of the fields that are not
	 * equivalent to a List and return it.
	 *
	 * @param bo1 The first BusinessObject.
	 * @param bo2 The second BusinessObject.
	 * @param noncheckFieldNames A Arrays of field names that should not be included in the 
	 * comparison test.
	 * @return A List of fields that are different in the two BusinessObjects.
	 */
	public static List compareFieldValues(BusinessObject bo1, BusinessObject bo2, String[] noncheckFieldNames)
	{
		// A null array throws NullPointerException here; an empty array checks every field.
		List noncheckedList = new ArrayList(noncheckFieldNames.length);

		for(int i = 0; i < noncheckFieldNames.length; i++)
			noncheckedList.add(noncheckFieldNames[i]);

		return BOUtil.compareFieldValues(bo1, bo2, noncheckedList);
	}

	/**
	 * Creates a new BusinessObject that is a duplicate of the one passed in by name.
	 * In other words, BusinessObject.getName().equals(returnedBO.getName()) == true.
	 *
	 * @param objectToDuplicate The BusinessObject to copy.
     * @param fieldsToAssign Map of field-value pairs to assign in the duplicate.  Can be null.
	 * @return The newly created BusinessObject.
	 */
	public static BusinessObject duplicate(BusinessObject objectToDuplicate, Map fieldsToAssign)
	{
        Conversation conv = objectToDuplicate.getConversation();

        BusinessObject newObject = null;

        try
        {
            // The duplicate is created with the same name in the same Conversation as the source.
            newObject = conv.make(objectToDuplicate.getName());
        }
        catch (ConversationMakeException ex)
        {
            throw new PortalFrameworkRuntimeException("unable to create a new duplcate BusinessObject in BOUtil.duplicate.",ex);
        }

        Assembler assembler = conv.getAssembler();
        // Only persistable values are copied into the new object.
        BusinessObjectValues values = assembler.pullPersistableValues((ServiceableBusinessObject) objectToDuplicate);

        // Clearing the stored flag lets the copy be treated as never saved rather than as the
        // source's stored record.
        values.setHasBeenStored(false);

        // now blast in any fields that you want
        if (fieldsToAssign != null)
        {
            Iterator fieldNamesToAssign = fieldsToAssign.keySet().iterator();
            while (fieldNamesToAssign.hasNext())
            {
                String fieldName = (String)fieldNamesToAssign.next();
                // Overrides are applied after the copy and win over copied values; the Map's keys
                // must be Strings or the cast fails.
                values.setFieldRecursively(fieldName, fieldsToAssign.get(fieldName));
            }
        }
        // newObject must be a ServiceableBusinessObject for this cast to succeed.
        assembler.putValues((ServiceableBusinessObject) newObject, values);

        return newObject;
	}

	/**
	 * Inner class to keep track of result from weigh method.
	 */
    public static class BOWeight
	{
		final public int weight;
		final public int compressedWeight;

		public BOWeight(int weight, int compressedWeight)
		{
			this.weight = weight;
			this.compressedWeight = compressedWeight;
		}
	}

	/**
	 * Weighs the specified BusinessObject in terms of the number of bytes it
	 * consumes if converted into a byte array.
	 *
	 * @param object The business object to weigh.
	 * @return A {@link BOWeight BOWeight } object containing both the
	 * actual exploded serial copy and the bytes after being compressed
	 */
	public static BOWeight weigh(BusinessObject object)
	{
		int retVal = 0;
		int compressedSize = 0;
		try
		{
			Conversation conv = object.getConversation();
			Assembler assembler = conv.getAssembler();
			// All values are pulled here, unlike duplicate, which pulls only persistable ones, so
			// the weight covers the full value set.
			BusinessObjectValues values = assembler.pullAllValues((ServiceableBusinessObject) object);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(values);
			// The stream is closed before taking the size so buffered bytes are flushed into baos
			// and counted.
			oos.close();
			retVal = baos.size();

			// get compressed byte counts
			byte[] uncompressed = baos.toByteArray();
			// The weight is the serialized byte count, and the compressed weight is the same bytes
			// after CompressionUtility.compress.
			uncompressed = CompressionUtility.compress(uncompressed);
			compressedSize = uncompressed.length;

			baos.close();
		}
		catch (Exception e)
		{
			// Any failure, including a value that cannot be serialized, is rethrown unchecked with
			// the object's identity in the message.
			throw new PortalFrameworkRuntimeException("unable to weigh businessObject:  "+object.getIdentity(), e);
		}
		return new BOWeight(retVal,compressedSize);
	}

	/**
	 * Copy the field values of the "from" object into the "to" object.
	 *
	 * @param from The businessobject to get values from.
	 * @param to The business object to copy values into.
	 * @param fieldNames The names of the fields to copy.
	 */
	public static void copyFieldValues(BusinessObject from, BusinessObject to, String[] fieldNames)
	{
		// set the undo point in the TO businessobject just in case we have an error
		to.setUndoPoint();
		try
		{
			// Names missing from either object are skipped silently, not treated as errors.
			for(int i = 0; i < fieldNames.length; i++)
			{
				// only take action if both objects have the field
				if(from.hasField(fieldNames[i]) && to.hasField(fieldNames[i]))
					to.setFieldValue(fieldNames[i],from.getFieldValue(fieldNames[i]));
			}
		}
		catch(RuntimeException re)
		{
			// something went wrong copying one of the fields
			to.revertToUndoPoint();
			// Only RuntimeExceptions roll back; the undo point is restored before rethrowing, so a
			// failure leaves no partial copy.
			throw new PortalFrameworkRuntimeException("error copying fields to BusinessObject",re);
		}

	}

	/**
	 * Take an identity from a business object, parses it and retrieves the
	 * name of the type involved. Useful in situations when you often need
	 * to parse the type from an identity in order to determine what type of
	 * immediate relationship exists between those objects to follow.
	 * <p>A null or empty identity string will return a null type string. An identity
	 * string with no blank space in it will be assumed to be a type string
	 * (since these have no identifier component). An identity string with
	 * characters before the first blank character are assumed to be the type
	 * component of the identity.
	 */
	public static String getTypeFromIdentity(String boIdentity)
	{
		if (boIdentity == null)
			return null;

		if (boIdentity.length() == 0)
			return null;
		// Example: "Order 123" gives "Order", and "Order" with no blank is returned as is.
		int firstBlankIdx = boIdentity.indexOf(' ');

		if (firstBlankIdx < 0)
			return boIdentity;  // no ID, so this is just a type string

		// A leading blank yields an empty type string, not null.
		return boIdentity.substring(0,firstBlankIdx);
	}
}
