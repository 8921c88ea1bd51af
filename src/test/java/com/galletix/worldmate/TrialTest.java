/*
 * Runs TrialRun twice in separate JVMs that share one user.home, so the record stores written by
 * the first start are still there for the second. Each run's standard output is filtered down to
 * its key=value lines and "ended". The expected output of the second run is a locked splash screen
 * with one command carrying the exit label, and the 12-hour setting kept from the first run.
 */
package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.SettingsStore;

/** Exit, kept settings and the trial lock, over two starts that share their record stores. */
public class TrialTest {

    @Test
    public void secondStartWithoutAValidXVersionIsLockedButKeepsTheSettings() throws Exception {
        // A new temporary directory keeps stores from earlier runs out, while both runs here use
        // the same one.
        File home = Files.createTempDirectory("travelkit").toFile();
        assertEquals("ended\n", run(home, "first"));
        assertEquals("locked=true\ncommands=1 " + exitLabel() + "\n24h=false\nended\n",
                run(home, "again"));
    }

    private static String exitLabel() throws Exception {
        // Starts the program in this JVM so that the label is looked up the same way the child
        // process looks it up.
        Phone.start();
        return SettingsStore.getString(83);
    }

    private static String run(File home, String step) throws Exception {
        // Uses this JVM's java binary and class path, headless, with user.home set to the shared
        // directory; stderr is inherited so that a child's failure appears in the test log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), TrialRun.class.getName(), step)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuilder lines = new StringBuilder();
        for (String line; (line = out.readLine()) != null;) {
            // Other lines the program prints are dropped, so only the values TrialRun reports get
            // compared.
            if (line.equals("ended") || line.contains("=")) {
                lines.append(line).append('\n');
            }
        }
        // stdout is read to its end before waiting, so a full pipe cannot block the child.
        p.waitFor();
        return lines.toString();
    }
}
