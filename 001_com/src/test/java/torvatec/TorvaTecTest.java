/*
 * Runs TorvaTec.main on a small id interface and two ListResourceBundles, capturing its console
 * output. A bundle with exactly the interface's ids must be reported ok. A bundle that lacks an id
 * and has an extra key must list both. A single argument must print only the usage line and no
 * concordance.
 */
package torvatec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ListResourceBundle;

import org.junit.Test;

public class TorvaTecTest {

    public interface Ids {
        String HELLO = "hello";
        String BYE = "bye";
    }

    public static class Matching extends ListResourceBundle {
        protected Object[][] getContents() {
            // The keys equal the values of HELLO and BYE, so the report finds nothing missing or
            // extra.
            return new Object[][] {{"hello", "Hallo"}, {"bye", "Tschuess"}};
        }
    }

    public static class Mismatched extends ListResourceBundle {
        protected Object[][] getContents() {
            return new Object[][] {{"hello", "Bonjour"}, {"extra", "en plus"}};
        }
    }

    private static String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The capture stream flushes automatically. System.out is restored in finally even if main
        // throws, so later tests print normally.
        System.setOut(new PrintStream(buf, true));
        try {
            TorvaTec.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void concordanceReportsMissingIdsExtraKeysAndOk() {
        String out = run(Ids.class.getName(), Matching.class.getName(), Mismatched.class.getName());
        // Output is split where the Mismatched class name first appears, so Matching's report has
        // to be printed before it.
        String matching = out.substring(0, out.indexOf(Mismatched.class.getName()));
        String mismatched = out.substring(out.indexOf(Mismatched.class.getName()));
        assertTrue(matching, matching.contains("      ok"));
        assertTrue(matching, matching.contains("2 resource identifiers."));
        assertTrue(mismatched, mismatched.contains("Resource ids not in language:\n          BYE (bye)"));
        assertTrue(mismatched, mismatched.contains("Language resources not in resource id interface:\n          extra"));
        assertFalse(mismatched, mismatched.contains("ok"));
    }

    @Test
    public void fewerThanTwoArgumentsPrintsUsage() {
        String out = run(Ids.class.getName());
        assertTrue(out, out.contains("TorvaTec <Res interface> <language class>+"));
        assertFalse(out, out.contains("Concordance"));
    }
}
