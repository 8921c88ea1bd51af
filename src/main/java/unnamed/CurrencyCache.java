/*
 * Holds the shared list of currencies and keeps their exchange rates in a pair of record stores.
 * On first use the list is read from a locale-specific resource file, and a worker thread then
 * applies the stored rates and reports the outcome through state. As a CacheListener it takes an
 * update in order: start builds a code index, each write applies one code and rate, and finish
 * stamps the time and writes every rate to a store from recreateInactive, then calls deleteActive.
 * state is 0 while loading, 1 if loading stored rates threw, 2 when ready and 3 while writing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class CurrencyCache implements CacheListener, Runnable {
   private static int initialCapacity = 223;

   /**
    * Changed only while this object's lock is held, in run and in finish.
    */
   private int state = 0;

   /**
    * Static, so every instance shares it. It is null until loaded and is set back to null if
    * reading the file throws.
    */
   public static SortedVector currencies;

   /**
    * Maps each code to a Vector of Integer positions in currencies. buildIndex builds it and
    * finish drops it.
    */
   public Hashtable codeIndex = null;

   public RecordStorePair recordStores;

   /**
    * Only run locks on this, so the load runs once at a time.
    */
   private Integer stateLock = new Integer(0);

   /**
    * Time in milliseconds, stored with the first record by writeRates.
    */
   public long lastUpdated = 0L;

   public LoadListener listener;

   /**
    * stop clears this, and the read loops check it to end early.
    */
   public boolean running = true;

   public Thread worker;

   private static CurrencyCache instance;

   public static CurrencyCache getInstance() {
      if (instance == null) {
         instance = new CurrencyCache();
      }

      return instance;
   }

   /**
    * The list is loaded before the worker starts, because loadRates indexes currencies.
    */
   public CurrencyCache() {
      this.getCurrencies();
      this.worker = new Thread(this);
      this.worker.start();
   }

   public final synchronized SortedVector getCurrencies() {
      if (currencies == null) {
         currencies = null;
         // The path includes the locale suffix, so each locale reads its own file.
         String path = "/data/Currency/Currency" + LocaleHelper.instance.getLocaleSuffix() + ".data";
         this.loadCurrencies(path);
      }
      return currencies;
   }

   /**
    * Favourites come from app properties while settings hold defaults, otherwise from the stored
    * labels. A favourite's index is the record's position in file order.
    */
   private synchronized void loadCurrencies(String path) {
      String[] favorites;
      if (SettingsStore.INSTANCE.usingDefaults) {
         favorites = new String[]{SettingsStore.getAppProperty("Currency_1", "US"), SettingsStore.getAppProperty("Currency_2", "GB"), SettingsStore.getAppProperty("Currency_3", "JP")};
      } else {
         favorites = new String[3];

         for(int slot = 0; slot < 3; ++slot) {
            favorites[slot] = SettingsStore.INSTANCE.favoriteLabels[slot];
         }
      }

      InputStream input = null;
      DataInputStream data = null;
      int index = 0;

      try {
         if (currencies == null) {
            // Created before the resource is opened, so a missing file leaves an empty list rather
            // than null.
            currencies = new SortedVector(initialCapacity, 224);
         }

         if ((input = this.getClass().getResourceAsStream(path)) != null) {
            input = new BufferedInput(input);
            data = new DataInputStream(input);
            // Reads the leading int and ignores it.
            data.readInt();

            CurrencyRecord record;
            while(this.running && (record = CurrencyRecord.readFrom(data)) != null) {
               currencies.addElement(record);
               String country = record.country;

               // Every matching favourite slot is assigned, so a currency chosen for two slots
               // keeps both.
               for(int slot = 0; slot < 3; ++slot) {
                  if (country.equals(favorites[slot])) {
                     SettingsStore.INSTANCE.setFavoriteIndex(slot, index);
                  }
               }

               ++index;
            }
         }
      } catch (Exception e) {
         // Any failure discards the partial list, so the next getCurrencies call loads again.
         // Favourite indices already set are kept.
         currencies = null;
      } finally {
         if (data != null) {
            try {
               data.close();
            } catch (Exception e) {
            }
         }

         if (input != null) {
            try {
               input.close();
            } catch (Exception e) {
            }
         }

      }

   }

   /**
    * Loading runs once, from state 0 only, under stateLock. The state change and the listener
    * callback happen under this object's lock, as attachListener does, so a listener attached
    * during the load hears the outcome either way. stop() then clears running and worker.
    */
   public final void run() {
      synchronized(this.stateLock) {
         if (this.state == 0) {
            try {
               this.loadRates();
               synchronized(this) {
                  this.state = 2;
                  if (this.listener != null) {
                     this.listener.onReady();
                  }
               }
            } catch (Exception e) {
               synchronized(this) {
                  this.state = 1;
                  if (this.listener != null) {
                     this.listener.onFallback();
                  }
               }
            }
         }
      }

      // Runs whether or not a load took place.
      this.stop();
   }

   /**
    * Begins an update by rebuilding the index that write uses to look up codes. Always returns 0.
    */
   public final int start() {
      this.buildIndex();
      return 0;
   }

   /**
    * The index is dropped after writing. reindex() rebuilds it. Returns writeRates' result, -1 when
    * the rates could not be stored.
    */
   public final synchronized int finish() {
      // The update time that writeRates stores in the first record.
      this.lastUpdated = System.currentTimeMillis();
      // The listener hears onReady before the rates are written.
      if (this.listener != null) {
         this.listener.onReady();
      }

      this.state = 3;
      int result = this.writeRates();
      this.state = 2;
      this.codeIndex = null;
      return result;
   }

   public final int onError(int code, Throwable error) {
      if (this.listener != null) {
         this.listener.onFailure(error);
      }

      return 0;
   }

   public final int onTimeout() {
      if (this.listener != null) {
         this.listener.onTimeout();
      }

      return 0;
   }

   // Splits the message at the first comma into a code and a rate and applies the rate to every record with that code.
   public final int write(byte[] message) {
      long codeSpan = SettingsStore.findTokenEnd(message, ',', 0L);
      String code = new String(message, SettingsStore.getRangeStart(codeSpan), SettingsStore.getRangeEnd(codeSpan) - SettingsStore.getRangeStart(codeSpan));
      byte[] rateBytes = SettingsStore.subBytes(message, SettingsStore.findTokenStart(message, ',', codeSpan));
      new String(rateBytes);
      Vector indices;
      // start must have built codeIndex first. A code that is not in the index changes nothing.
      if ((indices = (Vector)this.codeIndex.get(code)) != null) {
         int size = indices.size();
         for(int i = 0; i < size; ++i) {
            Integer index = (Integer)indices.elementAt(i);
            ((CurrencyRecord)currencies.elementAt(index)).setRate(rateBytes);
         }
      }

      return 0;
   }

   private int loadRates() throws Exception {
      if (this.recordStores == null) {
         this.recordStores = new RecordStorePair("currency0", "currency1");
      }

      RecordStore store = null;
      RecordEnumeration records = null;
      ByteArrayInputStream input = null;
      DataInputStream data = null;

      try {
         // The index is rebuilt because matched codes are removed from it during this load.
         this.buildIndex();
         store = this.recordStores.openActive();
         records = store.enumerateRecords(null, null, false);

         while(records.hasNextElement() && this.running) {
            byte[] bytes = records.nextRecord();
            input = new ByteArrayInputStream(bytes);
            data = new DataInputStream(input);
            // Only the first record carries the timestamp.
            if (data.readShort() == 0) {
               this.lastUpdated = data.readLong();
            }

            // The rate comes before the code, the order writeRates uses.
            String rate = data.readUTF();
            String code = data.readUTF();
            Vector indices;
            if ((indices = (Vector)this.codeIndex.get(code)) != null) {
               for(int i = 0; i < indices.size(); ++i) {
                  Integer index = (Integer)indices.elementAt(i);
                  ((CurrencyRecord)currencies.elementAt(index)).setRate(rate);
               }

               // Removing the code means a later duplicate is skipped, so the first stored rate
               // wins.
               this.codeIndex.remove(code);
            }

            // ByteArrayInputStream.available counts the unread bytes, so pairs are read until the
            // record ends.
            while(input.available() > 0) {
               String nextRate = data.readUTF();
               String nextCode = data.readUTF();
               Vector nextIndices;
               if ((nextIndices = (Vector)this.codeIndex.get(nextCode)) != null) {
                  for(int i = 0; i < nextIndices.size(); ++i) {
                     Integer index = (Integer)nextIndices.elementAt(i);
                     ((CurrencyRecord)currencies.elementAt(index)).setRate(nextRate);
                  }

                  this.codeIndex.remove(nextCode);
               }
            }

            data.close();
            input.close();
            input = null;
            data = null;
         }
      } finally {
         // Cleanup errors are swallowed so they cannot replace an exception from the load, which
         // run turns into state 1.
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

         if (records != null) {
            try {
               records.destroy();
            } catch (Exception e) {
            }
         }

         if (data != null) {
            try {
               data.close();
            } catch (Exception e) {
            }
         } else if (input != null) {
            try {
               input.close();
            } catch (Exception e) {
            }
         }

      }

      return 0;
   }

   // Each record holds its start index, the timestamp if it is the first, then rate/code pairs up to about 920 bytes.
   private int writeRates() {
      int i = 0;
      boolean failed = false;
      RecordStore store = null;
      ByteArrayOutputStream buffer = null;
      DataOutputStream data = null;

      try {
         // deleteActive is reached only after every record is added and the new store is closed,
         // so a failure partway leaves the active store undeleted.
         store = this.recordStores.recreateInactive();
         buffer = new ByteArrayOutputStream(1024);
         data = new DataOutputStream(buffer);
         int size = currencies.size();

         while(i < size) {
            data.writeShort(i);
            if (i == 0) {
               data.writeLong(this.lastUpdated);
            }

            while(true) {
               // Example: with five currencies and a small total size, one record is written,
               // holding short 0, the timestamp and five rate/code pairs.
               CurrencyRecord record = (CurrencyRecord)currencies.elementAt(i);
               String rate = record.getRateText();
               String code = record.code;
               data.writeUTF(rate);
               data.writeUTF(code);
               // A record is closed once it passes 920 bytes, so it can overrun by one pair. The
               // ByteArrayOutputStream grows past 1024 if needed.
               if (++i < size && buffer.size() <= 920) {
                  continue;
               }

               store.addRecord(buffer.toByteArray(), 0, buffer.size());
               buffer.reset();
               break;
            }
         }

         data.close();
         store.closeRecordStore();
         this.recordStores.deleteActive();
      } catch (Exception e) {
         failed = true;
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e1) {
            }
         }
      } finally {
         if (data != null) {
            try {
               data.close();
            } catch (Exception e) {
            }
         } else if (buffer != null) {
            try {
               buffer.close();
            } catch (Exception e) {
            }
         }

      }

      // -1 on any failure, which finish passes back to its caller.
      return failed ? -1 : 0;
   }

   /**
    * Clears running under the lock, then joins the worker unless the worker itself is calling,
    * since a thread joining itself would never return. worker is cleared first, so a second stop
    * finds null and returns.
    */
   public final void stop() {
      synchronized(this) {
         this.running = false;
      }

      try {
         if (this.worker == null) {
            return;
         } else if (this.worker != Thread.currentThread()) {
            Thread thread = this.worker;
            this.worker = null;
            thread.join();
         } else {
            this.worker = null;
         }
      } catch (Exception e) {
      }
   }

   /**
    * Holds one listener at a time, so a second attach returns false until detachListener. A new
    * listener hears the current state at once: onStart while loading, onFallback after a failed
    * load, otherwise onReady.
    */
   public final synchronized boolean attachListener(LoadListener listener) {
      if (this.listener == null) {
         this.listener = listener;
         switch(this.state) {
         case 0:
            this.listener.onStart();
            break;
         case 1:
            this.listener.onFallback();
            break;
         case 2:
         case 3:
            this.listener.onReady();
         }

         return true;
      } else {
         return false;
      }
   }

   public final synchronized void detachListener() {
      this.listener = null;
   }

   // Maps each currency code to the indices of its records.
   private void buildIndex() {
      int size = currencies.size();
      this.codeIndex = new Hashtable(size * 2);

      for(int i = 0; i < size; ++i) {
         String code = ((CurrencyRecord)currencies.elementAt(i)).code;
         Vector indices;
         // Example: codes USD, EUR, USD at positions 0 to 2 give USD to [0, 2] and EUR to [1].
         if ((indices = (Vector)this.codeIndex.get(code)) == null) {
            indices = new Vector();
         }

         Integer index = new Integer(i);
         indices.addElement(index);
         this.codeIndex.put(code, indices);
      }

   }
}
