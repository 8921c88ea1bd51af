/*
 * Runs a polling thread that wakes every interval milliseconds and, each time the clock passes a
 * whole second, calls the single listener with a code chosen by what changed. start creates the
 * thread only when none is set. stop clears worker, which ends the loop at its next check. Each
 * pass reads listener once into a local, so a concurrent removeListener affects only later passes.
 */
package unnamed;

public final class ClockTicker implements Runnable {

    public ItemFilter listener;
    private Thread worker = null;
    private int interval = 200;
    
    /**
     * Clears the listener only when the caller passes the currently registered one.
     */
    public final synchronized void removeListener(ItemFilter listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public final synchronized boolean start() {
        // worker is set here, not in run, so a second start or a stop that comes before the
        // thread runs sees it.
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing worker is what ends run, because its loop compares worker with its own thread on
     * each pass. With joinFate true the caller blocks until run returns, and exceptions from join
     * are ignored.
     */
    public final void stop(boolean joinFate) {
        if (worker != null) {
            Thread temp = worker;
            worker = null;
            if (joinFate) {
                try {
                    temp.join();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void run() {
        long startTime = System.currentTimeMillis();
        // Rounds up to the next whole second, so the first event fires at a second boundary. For
        // example, startTime 12345 gives 13000.
        long lastTime = (startTime + 1000L) / 1000L * 1000L;
        int lastShortMinute = (int) (startTime / 60000L) % 60;
        int lastHour = (int) (startTime / 3600000L) % 24;
        int second = 0;
        while (worker == Thread.currentThread()) {
            long currentTime = System.currentTimeMillis();
            ItemFilter temp = listener;
            try {
                if (lastTime <= currentTime) {
                    int shortMinute = (int) (currentTime / 60000L) % 60;
                    int hour = (int) (currentTime / 3600000L) % 24;
                    if (temp != null) {
                        // Example: with lastTime 13000, currentTime 15500 exceeds 15000, so code 5
                        // is sent instead of the hour, minute or plain second codes.
                        if (currentTime > lastTime + 2000L) {
                            temp.accept(this, currentTime, 5);
                        } else if (hour != lastHour) {
                            temp.accept(this, currentTime, 33);
                        } else if (shortMinute != lastShortMinute) {
                            temp.accept(this, currentTime, 17);
                        } else {
                            temp.accept(this, currentTime, 9);
                        }
                    }
                    lastShortMinute = shortMinute;
                    lastHour = hour;
                    lastTime = (currentTime + 1000L) / 1000L * 1000L;
                } else if (currentTime + 2000L < lastTime) {
                    // The clock was set back.
                    int shortMinute = (int) (currentTime / 60000L) % 60;
                    int hour = (int) (currentTime / 3600000L) % 24;
                    if (temp != null) {
                        temp.accept(this, currentTime, 5);
                    }
                    // lastTime is left ahead here, so code 5 repeats on each pass until the clock
                    // is within two seconds of it.
                    lastShortMinute = shortMinute;
                    lastHour = hour;
                }
                Thread.sleep(interval);
            } catch (Exception e) {
                // Exceptions from sleep or from the listener are reported with code 6, and the
                // loop goes on.
                if (temp != null) {
                    temp.accept(this, currentTime, 6);
                }
            }
        }
    }

}
