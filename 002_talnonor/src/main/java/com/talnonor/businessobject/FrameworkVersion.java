package com.talnonor.businessobject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *
 * This class provides access to version information for the
 * framework.
 *
 */
public class FrameworkVersion {

    /**
     * A unique identifier for this class representing the version.
     */
    public static final String classID =
            "$Id: FrameworkVersion.java,v 1.3 2003/03/18 20:11:56 devuser Exp $";


    /**
     * Replaced at build time.  Do NOT edit.
     */
    private static final String buildNumber = "320";



    /**
     * @return the build number, in the form of "176", or "N/A" if
     *         it was not filled in at build time
     */
    public static String getBuildNumber() {
        if (buildNumber.equals("@buildNumber@")) {
            return "N/A";
        }
        else {
            return buildNumber;
        }
    }


    /**
     * Replaced at build time.  Do NOT edit.
     */
    private static final String buildDate = "20030818";


    /**
     * @return the build date formatted as "MMM d, yyyy", or "N/A" if
     *    it was not filled in at build time
     */
    public static String getBuildDateString() {
        if (buildDate.equals("@buildDate@")) {
            return "N/A";
        }
        else {
            int year = Integer.parseInt(buildDate.substring(0, 4));
            // January is zero!
            int month = Integer.parseInt(buildDate.substring(4, 6)) - 1;
            int day = Integer.parseInt(buildDate.substring(6));

            Calendar cal = new GregorianCalendar(year, month, day);

            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyLocalizedPattern("MMM d, yyyy");
            return sdf.format(cal.getTime());
        }
    }


    /**
     * If run from command line, writes the build information to standard
     * out.
     *
     * @param args Is ignored.
     */
    public static void main(String[] args) {

        System.out.println("Build Number: " + getBuildNumber());
        System.out.println("ClassID: " + classID);
    }

}
