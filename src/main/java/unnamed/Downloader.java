/*
 * Runs one HTTP GET on its own thread and streams the response body to a CacheListener while
 * reporting progress to a Screen. run() calls connect, openStreams and readData in that order,
 * then closeStreams after success or any handled failure. readData hands the data to the listener
 * either line by line through a LineReader or in blocks sized from the content length. A 90-second
 * TimeoutTask, armed from connect until the response code is read, and cancel() from another
 * thread both work on the shared listener, progress and connection fields, and either can close
 * the connection. abort() nulls the listener after reporting the cancel, and run() skips onError
 * after a timeout, so a later step does not report the failure again.
 */
package unnamed;

import com.galletix.worldmate.VodafoneTravelKit;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class Downloader extends Thread implements CommandListener {
    /**
     * Set by cancel() from another thread and read only at checkCancelled() points, so a cancel
     * during a blocking read takes effect once that read returns.
     */
    private boolean cancelled;
    private String url;
    private LineReader lineReader;
    private InputStream dataStream;
    private boolean lineMode;
    private CacheListener listener;
    /**
     * One static instance serves every downloader: checkCancelled() throws it and abort() passes
     * it to onError.
     */
    public static final InterruptedIOException canceledException = new InterruptedIOException("IO Canceled");
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private Screen progress = null;
    private CountingInputStream chunkStream = null;
    /**
     * Stays 0 when the request fails before a response code arrives, and is passed to the listener
     * with every error.
     */
    private int statusCode = 0;
    /**
     * Static, so it spans all downloaders: the first SecurityException only sets it, and each
     * later one also shows the permission form.
     */
    private static boolean securityWarned = false;
    private Command backCommand = null;
    private Timer timeoutTimer = null;
    private TimeoutTask timeoutTask = null;
    /**
     * Set by TimeoutTask so that run() does not send onError on top of the onTimeout the task has
     * already sent.
     */
    private boolean timedOut = false;
    private static int activeCount = 0;

    public Downloader(CacheListener listener, Screen progress, boolean lineMode) {
        // No timer is armed at construction, so the abort() inside setCancelled does nothing here.
        setCancelled(false);
        this.listener = listener;
        this.progress = progress;
        this.lineMode = lineMode;
    }

    public final void cancel() {
        setCancelled(true);
    }

    private void setCancelled(boolean cancelled) {
        // abort() runs before the flag is stored, so cancelling during connect closes the
        // connection and tells the listener right away.
        abort();
        this.cancelled = cancelled;
    }

    /**
     * Clearing the flag goes through setCancelled, so while a timeout timer is set this also runs
     * abort() and reports the cancel before the exception reaches run().
     */
    private void checkCancelled() throws InterruptedIOException {
        if (this.cancelled) {
            setCancelled(false);
            throw canceledException;
        }
    }

    public final void setUrl(String url) {
        this.url = url;
        // The parameter is appended to the URL just passed in, not to a stored one, so repeated
        // calls do not stack it.
        this.url = new StringBuffer().append(this.url).append("&afid=20").toString();
    }

    public final void run() {
        try {
            try {
                this.timedOut = false;
                this.progress.showStatus(2);
                connect();
                openStreams();
                readData();
            } catch (SecurityException e) {
                cancelTimeout();
                this.progress.finishDownload();
                this.progress = null;
            } catch (Exception e) {
                cancelTimeout();
                if (!this.timedOut && this.listener != null) {
                    this.listener.onError(this.statusCode, e);
                }
            }
        } finally {
            try {
                if (this.progress != null) {
                    this.progress.finishDownload();
                }
            } catch (Exception e) {
            }
        }
        closeStreams();
    }

    private void connect() throws Exception {
        this.progress.updateProgress(2, 0, 1);
        checkCancelled();
        // The timer covers only the connect and response wait, because openConnection cancels it
        // as soon as the response code is read.
        startTimeout();
        this.connection = openConnection(this.url, 1);
    }

    private void openStreams() throws Exception {
        Exception e;
        try {
            this.inputStream = this.connection.openInputStream();
        } catch (Exception e2) {
            e = e2;
            e.printStackTrace();
            if (this.connection != null) {
                this.connection.close();
            }
            // The connection is closed before rethrowing, so the failure reaches run() with
            // nothing left open.
            throw e;
        }
        // Line mode reads line by line. Otherwise a counting stream sits under the
        // DataInputStream so readData can query its position per chunk.
        if (this.lineMode) {
            if (this.listener != null) {
                this.lineReader = new LineReader(this.inputStream, 512);
                return;
            }
            return;
        }
        this.chunkStream = new CountingInputStream(this.inputStream);
        this.dataStream = new DataInputStream(this.chunkStream);
    }

    private void readData() throws Exception {
        int incrSize;
        int blockLen;
        int pos = 0;
        int n = 0;
        checkCancelled();
        // getLength() returns -1 when the server sends no length, and that falls back to 1000
        // below.
        long contentLength = this.connection.getLength();
        checkCancelled();
        this.listener.start();
        if (contentLength < 0) {
            contentLength = 1000;
        }
        int totalLength = (int) contentLength;
        // The block size is one percent of the length, kept between 128 and 1024. A length of
        // 50000 gives 500 bytes, 5000 gives 50 and so 128, and 200000 gives 2000 and so 1024.
        incrSize = totalLength / 100;
        if (incrSize < 128) {
            incrSize = 128;
        } else if (incrSize > 1024) {
            incrSize = 1024;
        }
        byte[] buffer = new byte[incrSize];
        if (this.lineMode) {
            do {
                checkCancelled();
                // Progress is pushed on the first line and then on every fourth one, which keeps
                // screen updates down.
                if ((pos & 3) == 0 && this.progress != null) {
                    this.progress.updateProgress(3, n, totalLength);
                }
                pos++;
                buffer = this.lineReader.readLine();
                if (buffer != null) {
                    n += buffer.length;
                    this.listener.write(buffer);
                }
            } while (buffer != null);
        } else {
            // nlen is the denominator shown in the progress bar. It is the real length when one is
            // known and 1000 otherwise, and the estimate below may raise it.
            int nlen = 1000;
            if (contentLength > 0) {
                nlen = totalLength;
            }
            int availableDelta = 0;
            while (true) {
                blockLen = this.dataStream.read(buffer);
                int readLen = blockLen;
                if (blockLen == -1) {
                    break;
                }
                try {
                    // Yielding after each block gives the UI and other threads CPU time during a
                    // long download.
                    yield();
                } catch (Exception e) {
                }
                if (readLen > 0) {
                    checkCancelled();
                    int position = this.chunkStream.position;
                    if (position > 0) {
                        // Estimate the full size from the bytes consumed per counted chunk
                        availableDelta = this.dataStream.available() - availableDelta;
                        // This is integer arithmetic. With availableDelta + readLen = 1000,
                        // position 500 and totalLength 2000, the estimate is 2 * 2000 = 4000. A
                        // sum below position gives 0, which the next check raises to totalLength.
                        int estimatedTotal = ((availableDelta + readLen) / position) * totalLength;
                        if (estimatedTotal < totalLength) {
                            estimatedTotal = totalLength;
                        }
                        if (nlen < estimatedTotal) {
                            // The bar's total is raised to the estimate only when this block would
                            // reach it. From nlen 2000, a 500-byte block leaves it at 2000 against
                            // an estimate of 4000.
                            if (nlen + readLen >= estimatedTotal) {
                                nlen = estimatedTotal;
                            }
                        }
                        // The counter restarts, so the next position counts only the bytes read
                        // for the next block.
                        this.chunkStream.resetPosition();
                    } else {
                        availableDelta -= readLen;
                    }
                    // The buffer is reused for the next read and the last read may be short, so
                    // the listener gets a fresh array of exactly readLen bytes.
                    byte[] data = new byte[readLen];
                    System.arraycopy(buffer, 0, data, 0, data.length);
                    this.listener.write(data);
                    n += readLen;
                    this.progress.updateProgress(3, n, nlen);
                }
            }
        }
        // This is skipped once abort() has cleared progress, because the listener has then already
        // had its cancel error. A listener that could not store the data reports it as an error.
        if (this.progress != null) {
            if (this.listener.finish() != 0) {
                throw new IOException(SettingsStore.getString(133));
            }
            // The bar is set to full at the end even when the byte count differed from the header
            // length.
            this.progress.updateProgress(3, totalLength, totalLength);
        }
    }

    private HttpConnection openConnection(String urlFull, int mode) throws Exception {
        HttpConnection conn = null;
        try {
            checkCancelled();
            // Mode 1 is Connector.READ, and true asks the platform to raise timeout exceptions. The
            // field is set at once, so a timeout or cancel closes the connection while it waits.
            this.connection = conn = (HttpConnection) Connector.open(urlFull, mode, true);
            conn.setRequestProperty("User-Agent", SettingsStore.getDefaultLabel());
            checkCancelled();
            this.statusCode = conn.getResponseCode();
            cancelTimeout();
            // Any status other than 200 is reported as an IOException. The catch below closes the
            // connection, and statusCode keeps the code for onError.
            if (this.statusCode != 200) {
                String msg = SettingsStore.getString(133);
                throw new IOException(msg);
            }
            return conn;
        } catch (SecurityException se) {
            if (!securityWarned) {
                securityWarned = true;
            } else {
                // The back label and message text come from SettingsStore, and commandAction
                // returns to the main canvas when back is chosen.
                this.backCommand = new Command(SettingsStore.getString(82), Command.BACK, 0);
                Form f = new Form("");
                f.append(SettingsStore.getString(228));
                f.addCommand(this.backCommand);
                f.setCommandListener(this);
                VodafoneTravelKit.staticSetCurrentDisplay(f);
            }
            throw se;
        } catch (Exception e) {
            if (conn != null) {
                conn.close();
            }
            throw e;
        }
    }

    private synchronized void startTimeout() {
        // The earlier timer is cancelled first, so each downloader has at most one pending
        // timeout.
        cancelTimeout();
        this.timedOut = false;
        TimeoutTask task = new TimeoutTask();
        Timer timer = new Timer();
        // 90000 ms is 90 seconds from the start of the connect.
        timer.schedule(task, 90000);
        this.timeoutTimer = timer;
        this.timeoutTask = task;
    }

    private synchronized void cancelTimeout() {
        try {
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
            if (this.timeoutTask != null) {
                // The task is disarmed as well as the timer cancelled, so a run already under way
                // does nothing.
                this.timeoutTask.disarm();
                this.timeoutTask = null;
            }
        } catch (Exception e) {
        }
    }

    // Aborts a running download and reports it as canceled
    private synchronized void abort() {
        // abort acts only while a timeout timer is set, which means between startTimeout and the
        // response code, and only while getActiveCount() is at most 4.
        if (this.timeoutTimer != null && getActiveCount() <= 4) {
            try {
                cancelTimeout();
                closeStreams();
                if (this.listener != null) {
                    this.listener.onError(this.statusCode, Downloader.canceledException);
                    // The references are nulled after use, so readData, run and later aborts skip
                    // the listener and the progress screen.
                    this.listener = null;
                }
                if (this.progress != null) {
                    this.progress.finishDownload();
                    this.progress = null;
                }
            } catch (Exception e) {
            }
        }
    }

    private static synchronized int getActiveCount() {
        return activeCount;
    }

    @Override // javax.microedition.lcdui.CommandListener
    public final void commandAction(Command c, Displayable d) {
        if (c == this.backCommand) {
            VodafoneTravelKit.staticSetCurrentDisplay(VodafoneTravelKit.GetCanvas());
        }
    }

    private void closeStreams() {
        try {
            // Each resource is closed in its own try and nulled even when close fails, so one
            // failure does not keep the others open and a repeat call does nothing.
            if (this.lineReader != null) {
                this.lineReader.close();
                this.lineReader = null;
            }
        } catch (Exception e) {
            this.lineReader = null;
        }
        try {
            if (this.dataStream != null) {
                this.dataStream.close();
                this.dataStream = null;
            }
        } catch (Exception e) {
            this.dataStream = null;
        }
        try {
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (Exception e2) {
            this.connection = null;
        }
    }

    public final class TimeoutTask extends TimerTask {
        private final Downloader owner;
        /**
         * A task is armed once and fires at most once: run() and disarm() both clear the flag.
         */
        private boolean armed = true;

        public TimeoutTask() {
            this.owner = Downloader.this;
        }

        public final void disarm() {
            this.armed = false;
        }

        @Override // java.util.TimerTask
        public final void run() {
            if (this.armed) {
                this.armed = false;
                // timedOut is set before the streams close, so the exception this causes in run()
                // is not also reported through onError.
                this.owner.timedOut = true;
                this.owner.cancelTimeout();
                this.owner.closeStreams();
                if (this.owner.listener != null) {
                    this.owner.listener.onTimeout();
                }
                if (this.owner.progress != null) {
                    this.owner.progress.finishDownload();
                }
            }
        }
    }
}
