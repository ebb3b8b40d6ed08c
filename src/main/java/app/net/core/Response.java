/*
 * Limits a connection's data to a body of known length. Each onData hands on a slice holding at
 * most the bytes still owed, advances the connection's buffer past that slice, and fires the end
 * callback once the count reaches zero.
 */
package app.net.core;

import app.net.core.callback.Callback;

import java.nio.ByteBuffer;

/** The body of a request as it arrives: it passes on Content-Length bytes, then ends. */
public class Response implements DataCallback {
    private long remaining;
    private DataCallback callback;
    private Callback endCallback;

    public Response(long length) {
        remaining = length;
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void setEndCallback(Callback endCallback) {
        this.endCallback = endCallback;
        // A zero-length body has no data to wait for, so setting the end callback ends the body at
        // once.
        if (remaining == 0) {
            end();
        }
    }

    @Override
    public void onData(ByteBuffer data) {
        if (remaining == 0) {
            return;
        }
        ByteBuffer part = data.slice();
        // With 10 bytes owed and 25 read, the slice is 10 bytes long and 15 stay in data for
        // whichever callback reads next.
        part.limit((int) Math.min(remaining, data.remaining()));
        data.position(data.position() + part.limit());
        remaining -= part.limit();
        if (callback != null) {
            callback.onData(part);
        }
        if (remaining == 0) {
            end();
        }
    }

    private void end() {
        if (endCallback != null) {
            Callback ended = endCallback;
            // The field is cleared before the call, so the end callback runs only once.
            endCallback = null;
            ended.onComplete(null);
        }
    }
}
