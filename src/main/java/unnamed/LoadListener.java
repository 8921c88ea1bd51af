/*
 * RecordCache reports its load progress and outcome through these methods.
 */
package unnamed;

public interface LoadListener {

    public abstract void onStart();

    public abstract void onReady();

    public abstract void onFailure(Throwable throwable);

    public abstract void onFallback();

    public abstract void onTimeout();
}
