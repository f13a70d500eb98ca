/*
 * Loads an interface by name and uses reflection to collect its public static final String
 * constants. The constants are held in two tables, field name to value and value to field name;
 * getIDs hands out a copy of the second, keyed by the constant values that Concordance matches
 * against bundle keys.
 */
package torvatec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Get the resource identifiers from the DEXW gui interface to
 * compare with the language resources.
 */
class DexwResources {

    DexwResources(String rclass)
    {
    System.out.println("    Resource interface " + rclass);

    clname = rclass;

    try {
        res = Class.forName(rclass);

        // A class that is not an interface is reported but leaves good at its default false,
        // because findIdentifiers is never run.
        if (!res.isInterface()) {
        System.out.println("Class '" + res.getName() + "' is not an interface.");
        } else {
        findIdentifiers();
        }

    } catch (ClassNotFoundException e) {

        System.out.println("Cannot load class '" + rclass + "'.");
        good = false;

    }

    }


    boolean	isGood()
    {
	return	good;
    }


    /**
     * Returns a copy of the list of keys.
     */
    Hashtable	getIDs()
    {
	Hashtable copy = new Hashtable(ids.size());
	Enumeration ev = vals.keys();
	while (ev.hasMoreElements()) {
	    Object key = ev.nextElement();
	    Object val = vals.get(key);
	    copy.put(key, val);
	}
	return copy;
    }


    /*
     * Returns true on success.
     */
    private boolean 
    findIdentifiers()
    {
	Field fields[] = res.getFields();
	ids = new Hashtable(fields.length);
	vals = new Hashtable(fields.length);
	
	for (int i = 0; i < fields.length; i++) {

	    Class type = fields[i].getType();
	    int imods = fields[i].getModifiers();

	    // Only String constants count; other field types and non-final or instance fields are
	    // skipped. getFields already limits the array to public fields.
	    if (type.getName().equals("java.lang.String") &&
		Modifier.isFinal(imods) &&
		Modifier.isPublic(imods) &&
		Modifier.isStatic(imods)) {

		try {
		    // Static fields are read with a null instance. If two fields hold the same string,
		    // vals keeps only the field name put last.
		    Object val = fields[i].get(null);

		    String name = fields[i].getName();

		    ids.put(name, val);
		    vals.put(val, name);

		} catch (IllegalAccessException e) {
		}
	    }

        }

	
	if (ids.size() > 0) {
	    good = true;
	} else {
	    System.out.println("The class '" + clname + "' has no identifiers.");
	    good = false;
	}

	return good;
    }


    private boolean		good = false;

    private String		clname;
    private Class		res;

    private Hashtable		ids;
    private Hashtable		vals;

}
