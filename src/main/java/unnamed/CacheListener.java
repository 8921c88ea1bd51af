package unnamed;

/**
 * Receives a download from Downloader: start before the body, write for each line, finish after
 * it, onError on failure and onTimeout when no answer came in time; each method returns an int.
 */
public interface CacheListener {   
   int start();
   
   int write(byte[] data);
   
   int finish();
   
   int onError(int code, Throwable error);
   
   int onTimeout();
}
