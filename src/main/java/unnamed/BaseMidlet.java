/*
 * Wraps the MIDlet's Display so that code can switch screens, ask which screen is showing and
 * queue work on the UI thread, and it remembers the last Displayable set through it in
 * mLastDisplayable. The constructor stores each new instance in a static field, so other code
 * reaches the most recently constructed MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract base class for MIDlets using javax.microedition.midlet.
 */
public abstract class BaseMidlet extends MIDlet {

    /**
     * Currently running MIDlet instance.
     */
    public static BaseMidlet mMidletInstance;
    /**
     * Last Displayable passed to display.
     */
    public Displayable mLastDisplayable;

    public BaseMidlet() {
        mMidletInstance = this;
    }

    public void setCurrentDisplay(Alert alert, Displayable nextDisplayable) {

        // Null arguments are ignored, so neither the display nor mLastDisplayable changes.
        if (alert == null || nextDisplayable == null) {
            return;
        }

        mLastDisplayable = nextDisplayable;
        Display.getDisplay(this).setCurrent(alert, nextDisplayable);
    }

    public void setCurrentDisplay(Displayable disp) {

        if (disp == null) {
            return;
        }

        mLastDisplayable = disp;
        Display.getDisplay(this).setCurrent(disp);
    }

    public Displayable getCurrentDisplay() {
        return Display.getDisplay(this).getCurrent();
    }

    public void callInUiThread(Runnable r) {
        Display.getDisplay(this).callSerially(r);
    }
}
