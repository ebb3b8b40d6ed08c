package app.net.core.callback;

/** Told when a step ends, with its error or null. */
public interface Callback {
    void onComplete(Exception e);
}
