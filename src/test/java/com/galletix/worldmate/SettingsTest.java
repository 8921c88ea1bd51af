/*
 * Drives the running program through the Phone harness to check the Settings, Help and About
 * screens and pausing. The settings test opens a command on the clock list tab, makes selections,
 * checks the values SettingsStore holds, then leaves and reads back the "pref" record that leaving
 * writes. The Help and About tests compare what the shown screens hold with SettingsStore strings
 * and the session id. The pause test shows that pauseApp drops the clock ticker's worker and that
 * startApp brings back the same canvas.
 */
package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.AboutScreen;
import unnamed.ClockListScreen;
import unnamed.InfoDialog;
import unnamed.MainScreen;
import unnamed.SettingsStore;

/** Settings, Help, About, and pause and resume. */
public class SettingsTest {

    @Test
    public void chosenSettingsApplyAndAreSavedOnLeaving() throws Exception {
        Phone.firstRun();
        Phone.tab(ClockListScreen.class);
        Phone.choose(SettingsStore.getString(64));
        Phone.select(0);
        // The same first entry is selected twice, and the clock is then in 12-hour mode.
        Phone.select(0);
        assertFalse(SettingsStore.INSTANCE.is24Hour());
        Phone.select(2);
        Phone.select(1);
        assertTrue(SettingsStore.INSTANCE.celsius);
        // Leaving returns to MainScreen and saves the settings, so the record store can only be
        // read after this step.
        Phone.choose(SettingsStore.getString(83));
        assertTrue(Phone.current() instanceof MainScreen);

        // With createIfNecessary false, opening throws if leaving did not create "pref".
        RecordStore pref = RecordStore.openRecordStore("pref", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(pref.getRecord(1)));
        // getRecord hands back the record's bytes, so the store can be closed before they are
        // parsed.
        pref.closeRecordStore();
        assertEquals(8, in.readInt());
        // The second int is only read to move past it, because the fields are read in order and
        // the third one is the one checked.
        in.readInt();
        assertEquals(0, in.readInt());
    }

    @Test
    public void helpShowsTheTabsTextAndBackReturns() throws Exception {
        Phone.firstRun();
        Phone.tab(ClockListScreen.class);
        Phone.choose(SettingsStore.getString(136));
        Form help = (Form) Phone.current();
        assertEquals(SettingsStore.getString(299), ((StringItem) help.get(0)).getText());
        Phone.choose(SettingsStore.getString(82));
        assertTrue(Phone.current() instanceof MainScreen);
    }

    @Test
    public void aboutShowsTheIdOnItsCodeAndBackCloses() throws Exception {
        Phone.firstRun();
        Phone.choose(SettingsStore.getString(77));
        Phone.await(AboutScreen.class);
        // Typing this key sequence on the About screen opens an InfoDialog whose message field
        // holds the session id.
        Phone.press("*#0000#");
        assertEquals(SettingsStore.INSTANCE.sessionId,
                Phone.field(Phone.await(InfoDialog.class), "message"));
        Phone.choose(SettingsStore.getString(79));
        Phone.await(AboutScreen.class);
        Phone.choose(SettingsStore.getString(82));
        Phone.await(null);
    }

    @Test
    public void pauseStopsTheClockAndResumeShowsTheLastScreen() throws Exception {
        Phone.firstRun();
        MainScreen canvas = VodafoneTravelKit.GetCanvas();
        // The ticker is fetched before the pause, because the test checks this same object's
        // worker field afterwards.
        Object ticker = Phone.field(canvas, "clockTicker");
        VodafoneTravelKit.m_aInstance.pauseApp();
        assertNull(Phone.field(ticker, "worker"));
        VodafoneTravelKit.m_aInstance.startApp();
        // Waits for the resume to finish before comparing, then checks that the same canvas
        // instance is shown again and not a new one.
        Phone.settle();
        assertSame(canvas, Phone.current());
    }
}
