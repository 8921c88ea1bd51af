/*
 * Walks the first start by hand: the licence Form with its title, acceptance, and confirmation. It
 * then types 5 three times and DOWN in the city picker before confirming, and expects Lagos as the
 * home city in slot 0 with the clocks tab showing.
 */
package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.ClockListScreen;
import unnamed.SettingsStore;
import unnamed.TimeZoneEntry;

public class FirstStartTest {

    @Test
    public void licenceThenHomeCityThenClocks() throws Exception {
        Phone.start();
        assertTrue(Phone.current() instanceof Form);
        assertEquals(SettingsStore.getString(104), Phone.current().getTitle());
        Phone.choose(SettingsStore.getString(105));

        Phone.choose(SettingsStore.getString(79));
        // Each press narrows the picker's letter search before DOWN moves on to Lagos.
        Phone.press('5');
        Phone.press('5');
        Phone.press('5');
        Phone.press(Canvas.DOWN);
        Phone.choose(SettingsStore.getString(79));

        int home = SettingsStore.INSTANCE.getCityIndex(0);
        TimeZoneEntry city = (TimeZoneEntry) SettingsStore.INSTANCE.getCities().elementAt(home);
        assertEquals("Lagos", city.zoneName);
        assertTrue(Phone.screen() instanceof ClockListScreen);
    }
}
