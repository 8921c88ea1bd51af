package com.galletix.worldmate;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.MainScreen;
import unnamed.ManagedScreen;
import unnamed.SettingsStore;
import unnamed.Screen;

/**
 * Runs the MIDlet in MicroEmulator's headless host inside the test JVM, on the 240x320 device of
 * src/main/resources/travelkit, with record stores in memory, and uses it as a person would: soft
 * keys by their labels and phone keys by their codes.
 */
final class Phone {

    private static boolean started;

    private Phone() {
    }

    /** Starts the program once per JVM, as a new install, and waits for its first screen. */
    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            // MicroEmulator answers the MIDlet's system properties only for classes it loads
            // itself; here the test's class loader loads them.
            System.setProperty("microedition.locale", "en");
            Headless.main(new String[] {"--device", "travelkit/device.xml",
                    "--rms", System.getProperty("phone.rms", "memory"),
                    "--appclassloader", "system", VodafoneTravelKit.class.getName()});
        }
        waitFor(new Condition() {
            public boolean holds() {
                // The splash canvas stays only when locked, and then it offers Exit.
                return current() != null && (!(current() instanceof unnamed.SplashCanvas)
                        || commands(current()).size() > 0);
            }
        });
    }

    /** Goes through the first start as a new user: accepts the licence, keeps the offered home
     * city and closes the welcome notice. */
    static void firstRun() throws Exception {
        start();
        if (current() instanceof javax.microedition.lcdui.Form) {
            choose(SettingsStore.getString(105));
            await(unnamed.InfoDialog.class);
            choose(SettingsStore.getString(79));
            await(unnamed.ScrollList.class);
            choose(SettingsStore.getString(79));
            // The welcome notice comes a moment after the city is chosen.
            await(unnamed.InfoDialog.class);
            choose(SettingsStore.getString(79));
            await(null);
        }
    }

    /** Waits until the window on top of the tab is of this class, or until none is when null. */
    static ManagedScreen await(final Class type) throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                return type == null ? top() == null : type.isInstance(top());
            }
        });
        return top();
    }

    /** Presses RIGHT until the tab of this class shows. */
    static Screen tab(Class type) throws Exception {
        for (int i = 0; i < 4 && !type.isInstance(screen()); i++) {
            press(Canvas.RIGHT);
        }
        return screen();
    }

    /** The window or dialog on top of the tab, or null. */
    static ManagedScreen top() {
        return screen().getActiveChild();
    }

    interface Condition {
        boolean holds();
    }

    /** The program's newest main canvas is the one shown, when a main canvas is shown. */
    static final Condition SHOWN = new Condition() {
        public boolean holds() {
            return !(current() instanceof MainScreen) || current() == VodafoneTravelKit.GetCanvas();
        }
    };

    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out, showing " + current() + " with "
                        + commands(current()).size() + " commands");
            }
            Thread.sleep(50);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** The tab screen of the main canvas (the program may swap in a copy of the canvas). */
    static Screen screen() {
        // While the program swaps canvases, the old one has already handed its screen over.
        for (int tries = 0; tries < 500 && VodafoneTravelKit.GetCanvas() != null; tries++) {
            Screen screen = VodafoneTravelKit.GetCanvas().currentScreen;
            if (screen != null) {
                return screen;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    /** Chooses the soft key or menu entry with this label on the current displayable. */
    static void choose(String label) throws InterruptedException {
        final String wanted = label;
        final Command[] found = new Command[1];
        waitFor(new Condition() {
            public boolean holds() {
                if (!SHOWN.holds()) {
                    return false;
                }
                Vector commands = commands(current());
                for (int i = 0; i < commands.size(); i++) {
                    Command c = (Command) commands.elementAt(i);
                    if (c.getLabel().equals(wanted)) {
                        found[0] = c;
                        return true;
                    }
                }
                return false;
            }
        });
        command(found[0], current());
    }

    /** Hands a command to the program from outside its event thread, as the emulator's soft
     * keys do, and waits for the events it queued. */
    static void command(Command command, Displayable on) {
        settle();
        display().commandAction(command, on);
        settle();
    }

    /** Reads a field the program keeps private, such as a screen's model, also one it inherits. */
    static Object field(Object owner, String name) throws Exception {
        for (Class type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Picks an entry of the List shown, as FIRE on it does. */
    static void select(int index) throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof List;
            }
        });
        List list = (List) current();
        list.setSelectedIndex(index, true);
        command(List.SELECT_COMMAND, list);
    }

    static Vector commands(Displayable d) {
        try {
            java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector) m.invoke(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses and releases a key: a character such as '5', or a game action such as Canvas.UP. */
    static void press(int key) throws InterruptedException {
        waitFor(SHOWN);
        int code = key > Canvas.GAME_D ? key : ((Canvas) current()).getKeyCode(key);
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    /** Waits until the events queued so far have been handled. */
    static void settle() {
        final Object done = new Object();
        synchronized (done) {
            display().getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static void press(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }
}
