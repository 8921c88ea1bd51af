/*
 * Tests the tab ring, the soft keys of each tab, and the clocks on the ClockListScreen, including
 * moving a clock to another city. RIGHT steps from the clocks through the weather, map and
 * converter screens, and SettingsStore.timeZoneMode follows the tab's position. Phone.start
 * launches the program only once per JVM, so each test starts from whatever tab the previous one
 * left showing.
 */
package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.ClockListScreen;
import unnamed.MenuScreen;
import unnamed.ScrollList;
import unnamed.SearchScreen;
import unnamed.SettingsStore;
import unnamed.TimeDifferenceScreen;
import unnamed.TimeZoneEntry;
import unnamed.WeatherScreen;

/** Tabs, soft keys, the Clocks tab and the city picker. The JVM runs in New York time. */
public class ClocksTest {

    @Test
    public void leftAndRightGoThroughTheFourTabsAndWrap() throws Exception {
        Phone.firstRun();
        // Starting on the clocks tab makes the first RIGHT land on the weather screen.
        Phone.tab(ClockListScreen.class);
        Class[] order = {WeatherScreen.class, SearchScreen.class, TimeDifferenceScreen.class,
            ClockListScreen.class};
        for (int i = 0; i < order.length; i++) {
            Phone.press(Canvas.RIGHT);
            assertTrue(i + " " + Phone.screen() + " " + Phone.current(), order[i].isInstance(Phone.screen()));
            // After i+1 presses the mode is (i+1) % 4, giving 1, 2, 3 and then 0 back on the
            // clocks.
            assertEquals((i + 1) % 4, SettingsStore.INSTANCE.timeZoneMode);
        }
        Phone.press(Canvas.LEFT);
        // LEFT from the clocks goes back to the converter screen, and the final RIGHT leaves the
        // clocks tab showing.
        assertTrue(Phone.screen() instanceof TimeDifferenceScreen);
        Phone.press(Canvas.RIGHT);
    }

    @Test
    public void everyTabOffersExitSettingsHelpAndAbout() throws Exception {
        Phone.firstRun();
        for (int tab = 0; tab < 4; tab++) {
            Vector labels = new Vector();
            Vector commands = Phone.commands(Phone.current());
            for (int i = 0; i < commands.size(); i++) {
                labels.addElement(((Command) commands.elementAt(i)).getLabel());
            }
            // Labels are looked up with getString rather than typed as text, so the check holds
            // whatever strings the locale file supplies.
            int[] ids = {83, 64, 136, 77};
            for (int i = 0; i < ids.length; i++) {
                assertTrue(Phone.screen() + " " + labels, labels.contains(SettingsStore.getString(ids[i])));
            }
            Phone.press(Canvas.RIGHT);
        }
    }

    @Test
    public void clocksShowEachCitysLocalTimeAndAClockCanChangeCity() throws Exception {
        Phone.firstRun();
        ClockListScreen clocks = (ClockListScreen) Phone.tab(ClockListScreen.class);
        assertShows(clocks, 1, "London", "Europe/London");
        assertShows(clocks, 2, "Los Angeles", "America/Los_Angeles");

        // The command opens a List of the clocks; choosing entry 2 opens the city picker for that
        // clock.
        Phone.choose(SettingsStore.getString(115));
        Phone.select(2);
        ScrollList picker = (ScrollList) Phone.await(ScrollList.class);
        // Key 8 moves the selection to a city starting with T, and DOWN then steps through the T
        // cities to Tokyo.
        Phone.press("8");
        assertEquals("T", name(picker.selectedIndex).substring(0, 1));
        while (!name(picker.selectedIndex).equals("Tokyo")) {
            Phone.press(Canvas.DOWN);
        }
        Phone.choose(SettingsStore.getString(79));
        assertEquals("Tokyo", name(SettingsStore.INSTANCE.getCityIndex(2)));
        assertShows(clocks, 2, "Tokyo", "Asia/Tokyo");
    }

    private static String name(int city) {
        return ((TimeZoneEntry) SettingsStore.INSTANCE.getCities().elementAt(city)).zoneName;
    }

    private static void assertShows(ClockListScreen clocks, int view, String city, String zone)
            throws Exception {
        MenuScreen clock = null;
        // Counts MenuScreen children only, taking the view-th one, counted from zero.
        for (int i = 0, n = 0; clock == null; i++) {
            if (clocks.getChild(i) instanceof MenuScreen && n++ == view) {
                clock = (MenuScreen) clocks.getChild(i);
            }
        }
        // The wait lets the clock tick at least once after the city changed.
        Thread.sleep(1200);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
        assertEquals(city, name(SettingsStore.INSTANCE.getCityIndex(view)));
        // Compares minutes since midnight, for example 09:05 as 545, with a tolerance of 1 in case
        // a minute passes between the reads.
        assertEquals(city, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE),
                clock.content.hours * 60 + clock.content.minutes, 1);
    }
}
