/*
 * Gathers a connection's bytes into a line buffer and hands each completed line, decoded with the
 * codec's default charset, to the line callback.
 */
package app.net.core.line;

import app.net.codec.TextCodec;
import app.net.core.Client;
import app.net.core.DataCallback;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** Splits a connection's data at each "\n" (a "\r" stays on its line) while the connection reads through it. */
public class LineReader implements DataCallback {
    private final Client client;
    private final Callback callback;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LineReader(Client client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onData(ByteBuffer data) {
        // Stops as soon as the client's dataCallback stops being this reader, so the bytes after
        // the head stay in data for the reader that took over.
        while (data.hasRemaining() && client.dataCallback == this) {
            byte b = data.get();
            if (b == '\n') {
                String text = new String(line.toByteArray(), TextCodec.DEFAULT_CHARSET);
                // The buffer is emptied before the handler runs, so the next line starts empty
                // whatever the handler does.
                line.reset();
                callback.handleLine(text);
            } else {
                line.write(b);
            }
        }
    }
}
