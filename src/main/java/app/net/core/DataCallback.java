package app.net.core;

import java.nio.ByteBuffer;

/** Takes the bytes it wants from the data that a connection reads. */
public interface DataCallback {
    void onData(ByteBuffer data);
}
