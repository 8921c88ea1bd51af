/*
 * Tests the map tab, a SearchScreen holding a SunMoonMap. It checks night shading against the
 * current UTC time, key steps through city slot 5, a picker repaint confined to the list rows, and
 * a change requested while a computation holds the worker slot. computedMap waits until one
 * computation has finished and none is running before a test reads the map.
 */
package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.Rect;
import unnamed.ScrollList;
import unnamed.SearchScreen;
import unnamed.SettingsStore;
import unnamed.SunMoonMap;
import unnamed.TimeZoneEntry;

/** The Map tab: the night side for the current time and the chosen city. */
public class MapTest {

    /**
     * The exact pixel value the map stores for night, compared without masking.
     */
    private static final int NIGHT = 0x40000050;

    /** The Map tab's map, once its first computation has finished. */
    private static SunMoonMap computedMap() throws Exception {
        Phone.firstRun();
        SearchScreen map = (SearchScreen) Phone.tab(SearchScreen.class);
        final SunMoonMap sun = (SunMoonMap) Phone.field(map, "sunMoonMap");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // A nonzero lastUpdateTime shows a computation has finished, and a null worker
                // shows none is running.
                return sun.lastUpdateTime != 0 && sun.worker == null;
            }
        });
        return sun;
    }

    @Test
    public void nightIsShadedOppositeTheSun() throws Exception {
        SunMoonMap sun = computedMap();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        double hours = utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0;
        // The sun is overhead at longitude (12 − UTC hours) × 15, so at 15:30 UTC that is −52.5
        // degrees.
        double noon = (12 - hours) * 15;
        // This is the offset of the map's middle row in the pixel array.
        int row = sun.mapHeight / 2 * sun.mapWidth;
        // Offsets of −60 to 60 degrees in steps of 30 around the noon meridian must be day, and
        // the same offsets around the opposite meridian must be night.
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
        // DOWN moves slot 5 to the next city index, and two UPs then leave it one below where it
        // started.
        Phone.press(Canvas.DOWN);
        assertEquals(city + 1, SettingsStore.INSTANCE.getCityIndex(5));
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        assertEquals(city - 1, SettingsStore.INSTANCE.getCityIndex(5));
        // Key 2 jumps to the first A city in the sorted list, Aarhus.
        Phone.press('2');
        TimeZoneEntry aarhus = (TimeZoneEntry) SettingsStore.INSTANCE.getCities()
                .elementAt(SettingsStore.INSTANCE.getCityIndex(5));
        assertEquals("Aarhus", aarhus.zoneName);
        MenuScreen clock = (MenuScreen) Phone.field(map, "clockView");
        // Aarhus keeps Copenhagen's time, compared in minutes with a tolerance of 1.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE),
                clock.content.hours * 60 + clock.content.minutes, 1);
    }

    @Test
    public void pickerLetterKeysRepaintOnlyTheListAndOkKeepsTheMapTicking() throws Exception {
        Phone.firstRun();
        SearchScreen map = (SearchScreen) Phone.tab(SearchScreen.class);
        Phone.choose(SettingsStore.getString(115));
        ScrollList picker = (ScrollList) Phone.await(ScrollList.class);
        // Two presses of 2 reach the B cities, the first of which is Baghdad.
        Phone.press("22");
        assertEquals("Baghdad", SettingsStore.INSTANCE.getCities()
                .elementAt(picker.selectedIndex).toString());
        // The keys ask for the list rows alone to be repainted; paint the tab with that clip.
        Rect list = picker.viewport;
        // The list's viewport is relative to the picker, so adding the picker's bounds gives
        // screen coordinates for the clip.
        int left = picker.bounds.left + list.left;
        int top = picker.bounds.top + list.top;
        int width = map.getWidth();
        int height = map.getHeight();
        Image shot = Image.createImage(width, height);
        Graphics g = shot.getGraphics();
        g.setColor(0x123456);
        // Prefilling with a marker colour shows any pixel the clipped paint touched.
        g.fillRect(0, 0, width, height);
        g.setClip(left, top, list.width, list.height);
        map.paint(g);
        int[] pixels = new int[width * height];
        shot.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x < left || x >= left + list.width || y < top || y >= top + list.height) {
                    // The alpha byte is masked off before comparing with the marker colour.
                    assertEquals("pixel " + x + "," + y, 0x123456, pixels[y * width + x] & 0xFFFFFF);
                }
            }
        }
        // OK chooses the city; the map stays shown, so its clock keeps ticking.
        Phone.choose(SettingsStore.getString(79));
        // After OK no window covers the tab; settle lets the queued events run before the checks.
        Phone.await(null);
        Phone.settle();
        assertEquals("Baghdad", SettingsStore.INSTANCE.getCities()
                .elementAt(SettingsStore.INSTANCE.getCityIndex(5)).toString());
        // The ticker on the program's current canvas must still report to this map screen.
        assertSame(map, Phone.field(Phone.field(VodafoneTravelKit.GetCanvas(), "clockTicker"),
                "listener"));
    }

    @Test
    public void aChangeAskedForWhileTheMapIsComputedIsDrawnAfterIt() throws Exception {
        final SunMoonMap sun = computedMap();
        // An earlier computation still holds the worker slot when a change asks for a new map.
        sun.worker = new Thread();
        try {
            // The change must stay marked dirty until a later computation draws it.
            sun.reset();
            // The ticker's request finds the slot taken; the change must stay pending, so the
            // earlier computation aborts and the next tick draws it.
            Phone.waitFor(new Phone.Condition() {
                public boolean holds() {
                    try {
                        return sun.lastUpdateTime != 0 && Boolean.TRUE.equals(Phone.field(sun, "dirty"));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        } finally {
            // Clearing the slot in finally lets later computations run even if the wait timed out.
            sun.worker = null;
        }
    }

    private static int x(SunMoonMap sun, double longitude) {
        // Folds any longitude into −180..180: 200 gives (200 + 540) % 360 − 180 = −160, and −400
        // gives −40.
        double east = ((longitude % 360) + 540) % 360 - 180;
        // Scales −180..180 onto the columns; the modulo maps +180 onto column 0, and with width
        // 240, −160 gives column 13.
        return (int) ((east + 180) * sun.mapWidth / 360) % sun.mapWidth;
    }
}
