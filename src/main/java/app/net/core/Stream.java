package app.net.core;

import app.net.core.callback.Callback;

import java.io.IOException;

/** Where an answer is written. */
public abstract class Stream {
    /** told when the stream takes data */
    public Runnable writable;
    /** told when the stream is closed */
    public Callback closed;
    /** bytes that may wait before they are sent on */
    public int chunkSize = Integer.MAX_VALUE;

    public void setCallback(Runnable writable) {
        this.writable = writable;
    }

    public void setEndCallback(Callback closed) {
        this.closed = closed;
    }

    /**
     * With the default of Integer.MAX_VALUE, a ChunkedWriter holds the whole body until end().
     */
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * May throw; end() closes the stream and is where the closed callback fires.
     */
    public abstract void write(byte[] data) throws IOException;

    public abstract void end();
}
