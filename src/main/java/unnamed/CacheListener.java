package unnamed;

/**
 * Callbacks for data, errors and progress; each method returns an int.
 */
public interface CacheListener {   
   int getState();
   
   int getCount();
   
   int onData(byte[] data);
   
   int onError(int code, Throwable error);
   
   int getProgress();
}
