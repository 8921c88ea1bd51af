package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.SearchScreen;
import unnamed.SettingsStore;
import unnamed.SunMoonMap;
import unnamed.TimeZoneEntry;

/** The Map tab: the night side for the current time and the chosen city. */
public class MapTest {

    private static final int NIGHT = 0x40000050;

    @Test
    public void nightIsShadedOppositeTheSun() throws Exception {
        Phone.firstRun();
        SearchScreen map = (SearchScreen) Phone.tab(SearchScreen.class);
        final SunMoonMap sun = (SunMoonMap) Phone.field(map, "animator");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return sun.lastUpdateTime != 0 && sun.worker == null;
            }
        });
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        double hours = utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0;
        double noon = (12 - hours) * 15;
        int row = sun.mapHeight / 2 * sun.mapWidth;
        for (int away = -60; away <= 60; away += 30) {
            assertTrue("day at " + (noon + away), sun.mapPixels[row + x(sun, noon + away)] != NIGHT);
            assertEquals("night at " + (noon + 180 + away), NIGHT,
                    sun.mapPixels[row + x(sun, noon + 180 + away)]);
        }
    }

    @Test
    public void keysChangeTheCityAndItsClock() throws Exception {
        Phone.firstRun();
        SearchScreen map = (SearchScreen) Phone.tab(SearchScreen.class);
        int city = SettingsStore.INSTANCE.getCityIndex(5);
        Phone.press(Canvas.DOWN);
        assertEquals(city + 1, SettingsStore.INSTANCE.getCityIndex(5));
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        assertEquals(city - 1, SettingsStore.INSTANCE.getCityIndex(5));
        Phone.press('2');
        TimeZoneEntry aarhus = (TimeZoneEntry) SettingsStore.INSTANCE.getCities()
                .elementAt(SettingsStore.INSTANCE.getCityIndex(5));
        assertEquals("Aarhus", aarhus.zoneName);
        MenuScreen clock = (MenuScreen) Phone.field(map, "scroller");
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE),
                clock.content.hours * 60 + clock.content.minutes, 1);
    }

    private static int x(SunMoonMap sun, double longitude) {
        double east = ((longitude % 360) + 540) % 360 - 180;
        return (int) ((east + 180) * sun.mapWidth / 360) % sun.mapWidth;
    }
}
