/*
 * Starts the program, chooses the licence screen's decline command, and passes once the emulator's
 * launcher is current, failing after Phone's 15-second wait.
 */
package com.galletix.worldmate;

import org.junit.Test;

import unnamed.SettingsStore;

public class DeclineTest {

    @Test
    public void decliningTheLicenceEndsTheProgram() throws Exception {
        Phone.start();
        Phone.choose(SettingsStore.getString(106));
        // MicroEmulator shows its launcher once the MIDlet has ended.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return "Launcher".equals(Phone.current().getTitle());
            }
        });
    }
}
