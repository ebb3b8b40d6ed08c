package app.net.core.line;

/** Told of each line that a LineReader reads. */
public interface Callback {
    void handleLine(String line);
}
