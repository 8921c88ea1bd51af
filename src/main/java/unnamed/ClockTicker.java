package unnamed;

/**
 * A ticker that notifies the listener about every 200 ms with a code. The loop ends when stop
 * clears worker.
 */
public final class ClockTicker implements Runnable {

    public ItemFilter listener;
    private Thread worker = null;
    private int interval = 200;
    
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

    public final void stop(boolean join) {
        if (worker != null) {
            Thread oldWorker = worker;
            worker = null;
            if (join) {
                try {
                    oldWorker.join();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void run() {
        long startTime = System.currentTimeMillis();
        // This rounds to the next whole second. For example 12345 gives 13000.
        long nextTickTime = (startTime + 1000L) / 1000L * 1000L;
        int lastMinute = (int) (startTime / 60000L) % 60;
        int lastHour = (int) (startTime / 3600000L) % 24;
        while (worker == Thread.currentThread()) {
            long currentTime = System.currentTimeMillis();
            ItemFilter currentListener = listener;
            try {
                if (nextTickTime <= currentTime) {
                    int minute = (int) (currentTime / 60000L) % 60;
                    int hour = (int) (currentTime / 3600000L) % 24;
                    if (currentListener != null) {
                        // A jump of more than 2 s past the expected tick takes precedence and
                        // sends 5. Otherwise an hour change sends 33, a minute change 17, and
                        // anything else 9.
                        if (currentTime > nextTickTime + 2000L) {
                            currentListener.accept(this, currentTime, 5);
                        } else if (hour != lastHour) {
                            currentListener.accept(this, currentTime, 33);
                        } else if (minute != lastMinute) {
                            currentListener.accept(this, currentTime, 17);
                        } else {
                            currentListener.accept(this, currentTime, 9);
                        }
                    }
                    lastMinute = minute;
                    lastHour = hour;
                    nextTickTime = (currentTime + 1000L) / 1000L * 1000L;
                } else if (currentTime + 2000L < nextTickTime) {
                    // The clock was set back.
                    int minute = (int) (currentTime / 60000L) % 60;
                    int hour = (int) (currentTime / 3600000L) % 24;
                    // nextTickTime is left unchanged here, so later ticks are judged against the
                    // old expected second.
                    if (currentListener != null) {
                        currentListener.accept(this, currentTime, 5);
                    }
                    lastMinute = minute;
                    lastHour = hour;
                }
                Thread.sleep(interval);
            } catch (Exception e) {
                // An exception is reported with code 6, and the loop keeps running.
                if (currentListener != null) {
                    currentListener.accept(this, currentTime, 6);
                }
            }
        }
    }

}
