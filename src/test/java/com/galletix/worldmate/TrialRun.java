package com.galletix.worldmate;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import unnamed.SettingsStore;
import unnamed.SplashCanvas;

/**
 * One start of the program with record stores in files under user.home, for TrialTest: "first"
 * goes through the first start, sets the 12-hour clock and exits; "again" prints what a later
 * start shows and presses its Exit.
 */
public final class TrialRun {

    private TrialRun() {
    }

    public static void main(String[] args) throws Exception {
        try {
            run(args[0]);
        } finally {
            System.exit(0);
        }
    }

    private static void run(String step) throws Exception {
        System.setProperty("phone.rms", "file");
        if (step.equals("first")) {
            Phone.firstRun();
            Phone.choose(SettingsStore.getString(64));
            Phone.select(0);
            Phone.select(0);
            Phone.choose(SettingsStore.getString(83));
            Phone.choose(SettingsStore.getString(83));
        } else {
            Phone.start();
            Vector commands = Phone.commands(Phone.current());
            System.out.println("locked=" + (Phone.current() instanceof SplashCanvas));
            System.out.println("commands=" + commands.size() + " "
                    + ((Command) commands.elementAt(0)).getLabel());
            System.out.println("24h=" + SettingsStore.INSTANCE.is24Hour());
            Phone.choose(SettingsStore.getString(83));
        }
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return "Launcher".equals(Phone.current().getTitle());
            }
        });
        System.out.println("ended");
    }
}
