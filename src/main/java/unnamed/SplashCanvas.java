package unnamed;

/**
 * Canvas shown while the program starts: it reports loading progress, asks for the licence
 * agreement and shows the locked screen.
 */
public abstract class SplashCanvas extends BaseCanvas {

    public abstract void advanceProgress(String status);

    public abstract void showExit();

    public abstract void activate();
}
