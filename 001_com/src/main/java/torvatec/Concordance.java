/*
 * Checks one set of resource identifiers against one language bundle's keys and reports
 * differences on standard output. run takes copies of both tables and removes every key found in
 * both; anything left in either copy is printed as missing and makes the result false.
 */
package torvatec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Compare resource identifiers to languages.
 * Resource identifers are defined in an interface,
 * the languages are classes.
 */
public class Concordance {

    public
    Concordance(DexwResources res_, LanguageResource lang_)
    {
        res = res_;
        lang = lang_;

        System.out.println("    Concordance:");
    }

    boolean isGood()
    {
        return good;
    }

    boolean run() {

        Hashtable ids = res.getIDs();
        Hashtable keys = lang.getIDs();

        Enumeration ei;
        Enumeration er;
        Enumeration em;
        Enumeration ef;

        // Matches are collected in found first and removed in a second pass, so ids is not changed
        // while ei is still enumerating it.
        ei = ids.keys();
        Vector found = new Vector();
        // Counted before any removal, so the summary line reports every identifier, not just the
        // unmatched ones.
        int nids = ids.size();

        good = true;

        while (ei.hasMoreElements()) {
            Object key = ei.nextElement();
            Object lid = keys.get(key);
            if (lid != null) {
                found.addElement(key);
            }
        }

        ef = found.elements();
        while (ef.hasMoreElements()) {
            Object key = ef.nextElement();
            ids.remove(key);
            keys.remove(key);
        }

        er = ids.keys();
        if (er.hasMoreElements()) {

            System.out.println("      Resource ids not in language:");
            while (er.hasMoreElements()) {
                Object id = er.nextElement();
                // ids maps each identifier string to its field name, so the printout reads
                // "fieldName (value)".
                Object val = ids.get(id);
                System.out.println("          " + val + " (" + id + ")");
            }

            good = false;
        }

        em = keys.keys();
        if (em.hasMoreElements()) {

            System.out.println("      Language resources not in resource id interface:");
            while (em.hasMoreElements()) {
                Object key = em.nextElement();
                System.out.println("          " + key);
            }

            good = false;
        }

        if (good) {
            System.out.println("      ok");
        }

        System.out.println("      " + nids + " resource identifiers.");

        return good;
    }


    private boolean                 good = false;

    private final DexwResources       res;
    private final LanguageResource    lang;

}
