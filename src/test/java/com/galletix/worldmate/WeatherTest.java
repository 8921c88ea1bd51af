/*
 * Tests the Weather tab: choosing the update command downloads forecasts into the screen's
 * RecordCache, and the screen then shows one focusable DayCell per day. The tests use a running
 * ContentServer, a proxy port that refuses connections, and a socket that never answers. Another
 * test feeds the cache the way a download does, using start, write and finish. The last test
 * writes ZoneData records to a stream and reads them back. rows counts the focusable DayCells, and
 * the waits poll it because the update runs off the test thread.
 */
package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.util.Calendar;

import org.junit.Test;

import unnamed.DayCell;
import unnamed.InfoDialog;
import unnamed.InfoWindowScreen;
import unnamed.RecordCache;
import unnamed.SettingsStore;
import unnamed.WeatherScreen;
import unnamed.ZoneData;

/** The Weather tab and its download from the content server stand-in. */
public class WeatherTest {

    @Test
    public void updateBringsTheHomeCitysForecastFromToday() throws Exception {
        Phone.firstRun();
        final WeatherScreen weather = (WeatherScreen) Phone.tab(WeatherScreen.class);
        // The server is started after the tab is open and stopped in finally, so no later test
        // finds it still running.
        ContentServer.start();
        try {
            Phone.choose(SettingsStore.getString(301));
            // The download finishes asynchronously, so the test polls until five day rows are
            // shown.
            Phone.waitFor(new Phone.Condition() {
                public boolean holds() {
                    return rows(weather) == 5;
                }
            });
        } finally {
            ContentServer.stop();
        }
        // stubs/weather.txt: USNY0996  41/30/3200  38/29/3000  36/27/1400 ...
        RecordCache model = (RecordCache) Phone.field(weather, "forecastModel");
        // getCityIndex(0) gives the cache index of the first city, whose forecast the update is
        // expected to bring.
        ZoneData newYork = model.getEntry(SettingsStore.INSTANCE.getCityIndex(0));
        assertEquals("USNY0996", newYork.cityCode);
        // Each temperatures entry packs a day's high and low, so "41/30" in the data decodes to 41
        // and 30.
        assertEquals(41, ZoneData.decodeHigh(newYork.temperatures[0]));
        assertEquals(30, ZoneData.decodeLow(newYork.temperatures[0]));
        assertEquals(27, ZoneData.decodeLow(newYork.temperatures[2]));
        Calendar first = Calendar.getInstance();
        // Only the first DayCell matters here, as it is the row for the first shown day.
        for (int i = 0; i < weather.childCount(); i++) {
            if (weather.getChild(i) instanceof DayCell) {
                first.setTime(new java.util.Date(((DayCell) weather.getChild(i)).timeMillis));
                break;
            }
        }
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void updateWithTheServerDownShowsTheError() throws Exception {
        Phone.firstRun();
        Phone.tab(WeatherScreen.class);
        // Nothing is expected to listen on port 1, so the connection fails and the error path
        // runs.
        ContentServer.useProxy(1);
        Phone.choose(SettingsStore.getString(301));
        InfoDialog error = (InfoDialog) Phone.await(InfoDialog.class);
        assertEquals(SettingsStore.getString(133), Phone.field(error, "message"));
        // The dialog is on top already, so pushing it again leaves it there.
        assertFalse(Phone.screen().pushChild(error));
        assertSame(error, Phone.top());
        // Dismissing the dialog leaves nothing on top, which the await with null then checks.
        Phone.choose(SettingsStore.getString(79));
        Phone.await(null);
    }

    @Test
    public void cancelStopsADownloadThatHangs() throws Exception {
        Phone.firstRun();
        Phone.tab(WeatherScreen.class);
        // Port 0 lets the system pick a free port; the socket accepts connections but never
        // replies, so the download hangs while waiting.
        ServerSocket silent = new ServerSocket(0);
        ContentServer.useProxy(silent.getLocalPort());
        try {
            Phone.choose(SettingsStore.getString(301));
            Phone.await(InfoWindowScreen.class);
            // The thread is taken before Cancel so that it can still be joined afterwards.
            Thread download = (Thread) Phone.field(Phone.screen(), "downloader");
            Phone.choose(SettingsStore.getString(80));
            Phone.await(null);
            // Cancel closes the connection that waits for the answer, so the download ends.
            download.join(5000);
            // If the download is still alive after the 5 second join, Cancel did not release the
            // waiting read.
            assertFalse(download.isAlive());
        } finally {
            silent.close();
        }
    }

    @Test
    public void aForecastThatBeginsTomorrowIsShownFromTomorrow() throws Exception {
        Phone.firstRun();
        final WeatherScreen weather = (WeatherScreen) Phone.tab(WeatherScreen.class);
        final RecordCache model = (RecordCache) Phone.field(weather, "forecastModel");
        // Waits for the tab's own load to finish, so that it cannot overwrite the data written
        // below.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return model.worker == null;
            }
        });
        // A server whose date is already tomorrow, handed over as Downloader hands it.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        int weekday = tomorrow.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so each day takes two letters starting at
        // (weekday - 1) * 2; Monday, 2, gives "Mo" from index 2 to 4.
        String day = "SuMoTuWeThFrSa".substring(weekday * 2 - 2, weekday * 2);
        model.start();
        // The record is a city code, the first weekday, then four values per day; two groups here
        // give the two rows awaited below.
        model.write(("USNY0996|" + day + "|41|30|3200|0|38|29|3000|0").getBytes());
        model.finish();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return rows(weather) == 2;
            }
        });
        for (int i = 0; i < weather.childCount(); i++) {
            if (weather.getChild(i) instanceof DayCell) {
                DayCell first = (DayCell) weather.getChild(i);
                Calendar shown = Calendar.getInstance();
                shown.setTime(new java.util.Date(first.timeMillis));
                assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
                // The cell's weekday field comes from the record's day letters, so it must match
                // tomorrow's DAY_OF_WEEK.
                assertEquals(weekday, ((Integer) Phone.field(first, "weekday")).intValue());
                break;
            }
        }
    }

    @Test
    public void aForecastOfThirtyDaysIsStoredWithoutSpoilingTheNextCity() throws Exception {
        // Thirty groups of four values make a record far longer than the usual few days.
        StringBuffer line = new StringBuffer("LONG0001|Th");
        for (int day = 0; day < 30; day++) {
            line.append("|41|30|3200|0");
        }
        ZoneData month = new ZoneData(line.toString().getBytes());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        month.writeTo(out);
        // The second record follows the first directly in the same stream, so reading the first
        // must consume exactly the bytes it wrote.
        new ZoneData("USNY0996|Th|41|30|3200|0".getBytes()).writeTo(out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ZoneData first = new ZoneData();
        first.readFrom(in);
        ZoneData next = new ZoneData();
        next.readFrom(in);
        assertEquals(month.firstWeekday, first.firstWeekday);
        assertEquals("USNY0996", next.cityCode);
        assertEquals(41, ZoneData.decodeHigh(next.temperatures[0]));
    }

    static int rows(WeatherScreen weather) {
        int shown = 0;
        for (int i = 0; i < weather.childCount(); i++) {
            // Non-focusable DayCells are not counted, so only the day rows that can take focus
            // count as shown.
            if (weather.getChild(i) instanceof DayCell && weather.getChild(i).isFocusable()) {
                shown++;
            }
        }
        return shown;
    }
}
