/*
 * Reads a request body through a Response. Every slice is appended to a byte buffer; when the body
 * ends, the bytes go through decode, the result is stored in value, and the callback is told of
 * any error. Subclasses override decode; this class keeps the raw bytes.
 */
package app.net.task;

import app.net.core.Response;
import app.net.core.callback.Callback;

import java.io.ByteArrayOutputStream;

/** A request's body: collects its bytes, then decodes them; as itself, for an unknown type, it keeps the bytes. */
public class FallbackBody {
    public final String contentType;
    public Object value;

    public FallbackBody(String contentType) {
        this.contentType = contentType;
    }

    public void parse(Response response, Callback callback) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        response.setCallback(bytes -> {
            data.write(bytes.array(), bytes.arrayOffset() + bytes.position(), bytes.remaining());
            // Marks the whole slice as consumed so the Response sees it taken.
            bytes.position(bytes.limit());
        });
        response.setEndCallback(e -> {
            try {
                value = decode(data.toByteArray());
            } catch (Exception error) {
                // A decode failure is passed on as the step's error, and value is then left
                // unchanged.
                e = error;
            }
            callback.onComplete(e);
        });
    }

    protected Object decode(byte[] data) throws Exception {
        return data;
    }
}
