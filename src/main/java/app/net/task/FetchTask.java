package app.net.task;

import android.content.Context;

import app.net.codec.TextCodec;
import app.net.core.Client;
import app.net.core.Request;
import app.net.core.Response;
import app.net.core.callback.Callback;
import app.net.core.dispatch.Dispatcher;
import app.net.core.line.LineReader;
import app.net.io.ExecuteCallback;

import java.io.IOException;

/** One request being read: its lines go to a LineHandler, its parsed body to the Dispatcher. */
public class FetchTask extends Request {
    public Callback parseCallback;

    public FetchTask(Context context, Client client) {
        this.client = client;
        parseCallback = new ExecuteCallback(context, new Dispatcher(client), this);
        client.dataCallback = new LineReader(client, new LineHandler(this));
    }

    /** the head is read: a client that waits for leave to send its body gets it */
    public void complete() throws IOException {
        if ("100-continue".equalsIgnoreCase(connection.fields.get("expect"))) {
            client.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(TextCodec.DEFAULT_CHARSET));
        }
    }

    /** the rest of the request is dropped and the error answered */
    public void fail(Exception e) {
        ((Client) client).dataCallback = new Response(0);
        parseCallback.onComplete(e);
    }
}
