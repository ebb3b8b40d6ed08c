/*
 * Writes one HTTP answer to a connection. send encodes the body and stores the code that writes it
 * as pendingCallback; writeHead then writes the status line and headers and passes any write error
 * to a StepCompletion. Every head asks for the connection to close, and the choice between chunked
 * and length framing is fixed at construction. emitter must be set before pendingCallback runs,
 * since pendingCallback writes to it and ends it.
 */
package app.net.task;

import app.net.codec.TextCodec;
import app.net.core.Stream;
import app.net.core.callback.Callback;
import app.net.core.http.Protocol;

import java.io.IOException;

/** The answer to one request: it writes its head, then its body into the sink that StepCompletion sets. */
public class Task {
    public final Stream client;
    public final boolean chunked;
    public Stream emitter;
    public Runnable pendingCallback;
    public Callback pendingEndCallback;
    /** the answer has no body: it ends as soon as its head is out */
    public boolean ready;

    public Task(Stream client, boolean chunked) {
        this.client = client;
        this.chunked = chunked;
    }

    public void send(int code, String type, String text) {
        byte[] body = text.getBytes(TextCodec.DEFAULT_CHARSET);
        pendingCallback = () -> {
            try {
                emitter.write(body);
                onReady();
            } catch (IOException e) {
                reportError(e);
            }
        };
        // The length announced is that of the encoded bytes, not the number of characters in the
        // text.
        writeHead(code, "Content-Type: " + type + "; charset=utf-8", body.length);
    }

    public void redirect(String location) {
        // A redirect has no body, so it is marked ready and announces a length of 0.
        ready = true;
        writeHead(303, "Location: " + location, 0);
    }

    private void writeHead(int code, String header, int length) {
        // Only 200, 303 and 404 get their own reason phrase; any other code, such as 500, is sent
        // with "Error".
        String head = Protocol.DEFAULT + " " + code + " " + (code == 200 ? "OK" : code == 303 ? "See Other" : code == 404 ? "Not Found" : "Error")
                + "\r\n" + header + "\r\nConnection: close\r\n"
                + (chunked ? "Transfer-Encoding: chunked" : "Content-Length: " + length) + "\r\n\r\n";
        Exception error = null;
        try {
            client.write(head.getBytes(TextCodec.DEFAULT_CHARSET));
        } catch (IOException e) {
            error = e;
        }
        // The next step runs even when the head could not be written, and it receives that error.
        new StepCompletion(this, chunked).onComplete(error);
    }

    public void onReady() {
        emitter.end();
    }

    public void reportError(Exception e) {
        e.printStackTrace();
        client.end();
    }
}
