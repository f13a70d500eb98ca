/*
 * Instantiates a ResourceBundle class by name and records its keys so Concordance can compare them
 * with the identifier values. getIDs returns a fresh table mapping each key to itself.
 */
package torvatec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Get the language resources, a ResourceBoundle, for use by
 * Concordance for verifications.
 */
class LanguageResource {

    public
    LanguageResource(String rclass)
    {
    System.out.println("    Language resource " + rclass);

    clname = rclass;

    try {
        res = Class.forName(rclass);

        findKeys();

    } catch (ClassNotFoundException e) {

        System.out.println("Cannot load class '" + rclass + "'.");
        good = false;

    }

    }


    boolean	isGood()
    {
	return	good;
    }


    Hashtable	getIDs()
    {
	Hashtable copy = new Hashtable(keys.size());
	Enumeration ev = keys.keys();
	while (ev.hasMoreElements()) {
	    Object key = ev.nextElement();
	    copy.put(key, key);
	}
	return copy;
    }



    private boolean
    findKeys()
    {
    ResourceBundle rb;

	try {
	    // newInstance needs a public no-argument constructor; any failure here or while reading
	    // keys is caught below and leaves good at its default false.
	    rb = (ResourceBundle)res.newInstance();
        Enumeration ek = rb.getKeys();

        keys = new Hashtable();
        while (ek.hasMoreElements()) {
            Object key = ek.nextElement();
            keys.put(key, key);
        }

        // An empty bundle counts as a failure, so TorvaTec skips the concordance for it.
        if (keys.size() > 0) {
            good = true;
        } else {
            System.out.println("The resource bundle '" + clname + "' has no keys.");
            good = false;
        }

	    } catch (Exception e) {
            System.out.println("Cannot make instance of resource bundle '" + clname + "'.");
        }

    return good;

    }


    private boolean		good = false;

    private String		clname;
    private Class		res;

    private Hashtable		keys;

}
