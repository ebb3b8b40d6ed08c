/*
 * Listens on a TCP port from a background thread that accepts connections one by one. Each
 * connection becomes a Client that shares one Handler thread, gets a FetchTask to read its
 * request, and then runs its read loop on a thread of its own. stop closes the socket, which ends
 * the accept loop, and quits the Handler thread.
 */
package app.net.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.net.task.FetchTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** The web server: accepts connections on its port and reads each on a thread of its own. */
public class Server {
    private final ServerSocket socket;
    private final HandlerThread thread = new HandlerThread("web-server");

    public Server(Context context, int port) throws IOException {
        // A port of 0 lets the system pick a free port; port() reports which one was chosen.
        socket = new ServerSocket(port);
        thread.start();
        Handler executor = new Handler(thread.getLooper());
        new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    Client client = new Client(connection, executor);
                    // The FetchTask is created before read starts because it sets the client's
                    // dataCallback, and read stops at once while that is null.
                    new FetchTask(context, client);
                    new Thread(client::read).start();
                } catch (IOException e) {
                    // the server was stopped
                }
            }
        }).start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        thread.quit();
    }
}
