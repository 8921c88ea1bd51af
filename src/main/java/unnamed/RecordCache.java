package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Loads zone data from a pair of record stores on a worker thread that the constructor starts.
 * state is 0 while loading, 1 after a failed load, 2 when ready and 3 while saving.
 */
public final class RecordCache implements CacheListener,
    Runnable {
    private static int capacity;
    private int state;
    private Integer lock;
    public long timestamp;
    private LoadListener listener;
    private Hashtable keyIndex;
    public boolean running;
    public Thread worker;
    private ZoneData[] entries;
    public RecordStorePair store;

    static {
        capacity = 257;
    }

    public RecordCache() {
        state = 0;
        lock = new Integer(0);
        timestamp = 0L;
        keyIndex = null;
        running = true;
        entries = null;
        // The array is sized before the city count is known. ensureCapacity only ever grows it
        // later.
        entries = new ZoneData[capacity];
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Grows the array and keeps existing entries. It never shrinks.
     */
    private void ensureCapacity(int size) {
        if (entries == null) {
            entries = new ZoneData[size];
            return;
        }
        if (entries.length < size) {
            ZoneData buf[] = new ZoneData[size];
            System.arraycopy(entries, 0, buf, 0, entries.length);
            entries = buf;
        }
    }

    public final synchronized int start() {
        buildKeyIndex();
        return 0;
    }

    /**
     * The listener hears onReady before the save. state reads 3 until the save returns. The key
     * index is then dropped, and start rebuilds it. Returns the save's result, -1 when nothing was
     * stored.
     */
    public final synchronized int finish() {
        timestamp = System.currentTimeMillis();
        if (listener != null) {
            listener.onReady();
        }
        state = 3;
        int result = saveRecords();
        state = 2;
        keyIndex = null;
        return result;
    }

    /**
     * Only city codes present in the key index are stored, and unknown codes are ignored. Removing
     * the code from the index keeps saveRecords from replacing this entry with a blank placeholder.
     */
    public final int write(byte data[]) {
        ZoneData entry;
        String cityCode = (entry = new ZoneData(data)).cityCode;
        Integer idx = null;
        if ((idx = (Integer)keyIndex.get(cityCode)) != null && idx.intValue() != -1) {
            entries[idx.intValue()] = entry;
            keyIndex.remove(cityCode);
        }
        return 0;
    }

    /**
     * Each record holds a short index and, when that index is 0, the timestamp. One or more city
     * entries follow until the record's bytes run out. Each entry is placed at its city's slot by
     * city code.
     */
    private int loadRecords() throws Exception {
        RecordStore recordStore = null;
        store = new RecordStorePair("weather0", "weather1");
        RecordEnumeration enumn = null;
        ByteArrayInputStream bin = null;
        DataInputStream in = null;
        buildKeyIndex();
        try {
            int indx = 0;
            SortedVector cities = null;
            bin = null;
            in = null;
            recordStore = store.openActive();
            ensureCapacity((cities = SettingsStore.INSTANCE.getCities()).size());
            enumn = recordStore.enumerateRecords(null, null, false);
            // Clearing running through shutdown stops the load between records.
            while (enumn.hasNextElement() && running) {
                bin = new ByteArrayInputStream(enumn.nextRecord());
                short recKey;
                if ((recKey = (in = new DataInputStream(bin)).readShort()) == 0) {
                    timestamp = in.readLong();
                }
                ZoneData entry;
                (entry = new ZoneData()).readFrom(in);
                String cityCode = entry.cityCode;
                // A city code missing from the key index makes this lookup null. The load then
                // aborts through the catch below.
                Integer iidx = (Integer)keyIndex.get(cityCode);
                entries[iidx.intValue()] = entry;
                while (bin.available() > 0) {
                    ZoneData next;
                    (next = new ZoneData()).readFrom(in);
                    String nextId = next.cityCode;
                    Integer nextIdx = (Integer)keyIndex.get(nextId);
                    entries[nextIdx.intValue()] = next;
                }

                in.close();
                bin.close();
                in = null;
                bin = null;
            }
        } catch (Throwable localThrowable) {
            // Everything opened so far is closed before the throwable is rethrown, so run sees the
            // failure.
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
            if (enumn != null) {
                try {
                    enumn.destroy();
                } catch (Exception e) {

                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            } else if (bin != null) {
                try {
                    bin.close();
                } catch (Exception e) {
                }
            }
            throw localThrowable;
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        if (enumn != null) {
            try {
                enumn.destroy();
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * Writes everything to the inactive store. The active store is deleted only after all records
     * are added. A failure returns -1 and leaves the active store as it was.
     */
    private synchronized int saveRecords() {
        ByteArrayOutputStream bout = null;
        DataOutputStream out = null;
        RecordStore recordStore = null;
        int indx = 0;
        // Slots past the city count were never filled: the array starts at 257 slots.
        int count = SettingsStore.INSTANCE.getCities().size();
        try {
            recordStore = store.recreateInactive();
            // Any code still in the index got no write since the last rebuild, so its slot is
            // saved as a blank entry for that key.
            if (!keyIndex.isEmpty()) {
                for (Enumeration keys = keyIndex.keys(); keys.hasMoreElements();) {
                    String key = (String)keys.nextElement();
                    if ((indx = ((Integer)keyIndex.get(key)).intValue()) >= 0) {
                        entries[indx] = new ZoneData(key, null);
                    }
                }

            }
            bout = new ByteArrayOutputStream(1024);
            out = new DataOutputStream(bout);
            indx = 0;
            while (indx < count) {
                // Each record starts with the index of its first entry. Only the record starting
                // at 0 also carries the timestamp.
                out.writeShort(indx);
                if (indx == 0) {
                    out.writeLong(timestamp);
                }
                // pack entries into one record until it grows past 920 bytes
                do {
                    entries[indx].writeTo(out);
                    indx++;
                } while (indx < count && bout.size() <= 920);
                // The size check runs after each write, so a record can exceed 920 bytes by up to
                // one entry.
                recordStore.addRecord(bout.toByteArray(), 0, bout.size());
                bout.reset();
            }

            out.close();
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
                recordStore = null;
            }
            store.deleteActive();
        } catch (Exception e) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e2) {
                }
            }
            indx = -1;
            int i = indx;
            return i;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            } else if (bout != null) {
                try {
                    bout.close();
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }

    /**
     * Only the first listener is accepted until detachListener. The current state is replayed at
     * once, so a listener attached after loading still gets its outcome.
     */
    public final synchronized boolean setListener(LoadListener p) {
        if (listener == null) {
            listener = p;
            switch (state) {
            case 0:
                listener.onStart();
                break;

            case 1:
                listener.onFallback();
                break;

            case 2:
            case 3:
                listener.onReady();
                break;
            }
            return true;
        }
        return false;
    }

    public final synchronized void detachListener() {
        listener = null;
    }

    /**
     * Returns null for an index outside the array.
     */
    public final synchronized ZoneData getEntry(int index) {
        if (entries != null && index < entries.length && index >= 0) {
            return entries[index];
        } else {
            return null;
        }
    }

    /**
     * Loads at most once, and only from state 0. The lock is held just for the load. The state is
     * set and the listener read under this object's lock, as setListener does, so a listener
     * attached during the load hears the outcome either way. The callback runs outside that lock,
     * because WeatherScreen.refreshDays takes the screen's lock and then getEntry's.
     */
    public final void run() {
        synchronized (lock) {
            if (state == 0) {
                LoadListener told;
                try {
                    loadRecords();
                    synchronized (this) {
                        state = 2;
                        told = listener;
                    }
                    if (told != null) {
                        told.onReady();
                    }
                } catch (Exception e) {
                    synchronized (this) {
                        state = 1;
                        told = listener;
                    }
                    if (told != null) {
                        told.onFallback();
                    }
                }
            }
        }
        // Called from the worker itself, so shutdown clears the reference without joining.
        shutdown();
    }

    /**
     * worker is cleared before join, so a second call returns at once. An interrupted join is
     * swallowed.
     */
    public final void shutdown() {
        synchronized (this) {
            running = false;
        }
        try {
            if (worker == null) {
                return;
            }
            if (worker != Thread.currentThread()) {
                Thread t = worker;
                worker = null;
                t.join();
                return;
            }
            worker = null;
        } catch (Exception e) {
            return;
        }
    }
    public final int onTimeout() {
        if (listener != null) {
            listener.onTimeout();
        }
        return 0;
    }
    public final int onError(int code, Throwable error) {
        if (listener != null) {
            listener.onFailure(error);
        }
        return 0;
    }
    /**
     * Maps each city's name bytes, decoded with the platform charset, to its position in the city
     * list. The table is reused, so ids no longer listed keep their old mapping. With duplicate
     * names the later position wins.
     */
    private void buildKeyIndex() {
        SortedVector cities;
        int count = (cities = SettingsStore.INSTANCE.getCities()).size();
        if (keyIndex == null) {
            keyIndex = new Hashtable(count);
        }
        ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            String cityCode = new String(((TimeZoneEntry)cities.elementAt(i)).codeBytes);
            keyIndex.put(cityCode, new Integer(i));
        }

    }
}
