package app.net.core;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/** One connection of the web server: its reads go to dataCallback; its answer is written straight to it. */
public class Client extends Stream {
    public final Socket socket;
    /** the server's thread, where answers are written */
    public final Handler executor;
    public volatile DataCallback dataCallback;
    private final OutputStream out;

    public Client(Socket socket, Handler executor) throws IOException {
        this.socket = socket;
        this.executor = executor;
        this.out = socket.getOutputStream();
    }

    /** reads until the peer or the answer closes the connection, or nobody takes the data; closes it unless a request was read */
    public void read() {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            for (int n; dataCallback != null && (n = in.read(buffer)) > 0; ) {
                ByteBuffer data = ByteBuffer.wrap(buffer, 0, n);
                while (data.hasRemaining() && dataCallback != null) {
                    DataCallback callback = dataCallback;
                    callback.onData(data);
                    if (callback == dataCallback) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // the connection was closed
        }
        if (!(dataCallback instanceof Response)) {
            end();
        }
    }

    @Override
    public synchronized void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    @Override
    public void end() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (closed != null) {
            closed.onComplete(null);
            closed = null;
        }
    }
}
