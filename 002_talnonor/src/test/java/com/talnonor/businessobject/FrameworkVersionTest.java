/*
 * Checks the exact text FrameworkVersion.main prints, by capturing System.out in a buffer and
 * restoring it afterwards.
 */
package com.talnonor.businessobject;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FrameworkVersionTest {

    @Test
    public void mainPrintsBuildNumberAndClassId() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer before the compare.
        System.setOut(new PrintStream(buf, true));
        try {
            FrameworkVersion.main(new String[0]);
        } finally {
            // Restored in finally, so a throwing main does not leave later tests writing into the
            // buffer.
            System.setOut(old);
        }
        assertEquals("Build Number: 320\nClassID: " + FrameworkVersion.classID + "\n", buf.toString());
    }
}
