/*
 * Wraps a stream so that an answer's body goes out in HTTP/1.1 chunked transfer coding. Writes
 * collect in a buffer, and once it holds chunkSize bytes or more they go out as one chunk. end
 * sends what is left and the zero-length last chunk, then closes the wrapped stream.
 */
package app.net.core.http.filter;

import app.net.codec.TextCodec;
import app.net.core.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Writes an answer's body into the client as HTTP chunks, one each time `chunkSize` bytes are pending. */
public class ChunkedWriter extends Stream {
    private final Stream client;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public ChunkedWriter(Stream client) {
        this.client = client;
    }

    @Override
    public void write(byte[] data) throws IOException {
        pending.write(data);
        // With the default chunkSize of Integer.MAX_VALUE nothing is sent before end, so the whole
        // body becomes one chunk.
        if (pending.size() >= chunkSize) {
            flush();
        }
    }

    private void flush() throws IOException {
        if (pending.size() > 0) {
            // The size line is hexadecimal: 300 pending bytes give "12c\r\n".
            client.write((Integer.toHexString(pending.size()) + "\r\n").getBytes(TextCodec.DEFAULT_CHARSET));
            client.write(pending.toByteArray());
            client.write("\r\n".getBytes(TextCodec.DEFAULT_CHARSET));
            pending.reset();
        }
    }

    @Override
    public void end() {
        try {
            flush();
            client.write("0\r\n\r\n".getBytes(TextCodec.DEFAULT_CHARSET));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Handing closed on means its listener fires when the underlying connection is closed.
        client.setEndCallback(closed);
        client.end();
    }
}
