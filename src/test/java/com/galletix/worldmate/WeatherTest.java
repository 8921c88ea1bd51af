package com.galletix.worldmate;

import static org.junit.Assert.assertEquals;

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
        ContentServer.start();
        try {
            Phone.choose(SettingsStore.getString(301));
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
        ZoneData newYork = model.getEntry(SettingsStore.INSTANCE.getCityIndex(0));
        assertEquals("USNY0996", newYork.zoneId);
        assertEquals(41, ZoneData.decodeFirstOffset(newYork.transitions[0]));
        assertEquals(30, ZoneData.decodeSecondOffset(newYork.transitions[0]));
        assertEquals(27, ZoneData.decodeSecondOffset(newYork.transitions[2]));
        Calendar first = Calendar.getInstance();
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
        ContentServer.useProxy(1);
        Phone.choose(SettingsStore.getString(301));
        assertEquals(SettingsStore.getString(133),
                Phone.field(Phone.await(InfoDialog.class), "message"));
        Phone.choose(SettingsStore.getString(79));
        Phone.await(null);
    }

    @Test
    public void cancelStopsADownloadThatHangs() throws Exception {
        Phone.firstRun();
        Phone.tab(WeatherScreen.class);
        ServerSocket silent = new ServerSocket(0);
        ContentServer.useProxy(silent.getLocalPort());
        try {
            Phone.choose(SettingsStore.getString(301));
            Phone.await(InfoWindowScreen.class);
            Phone.choose(SettingsStore.getString(80));
            Phone.await(null);
        } finally {
            silent.close();
        }
    }

    static int rows(WeatherScreen weather) {
        int shown = 0;
        for (int i = 0; i < weather.childCount(); i++) {
            if (weather.getChild(i) instanceof DayCell && weather.getChild(i).isFocusable()) {
                shown++;
            }
        }
        return shown;
    }
}
