package com.tvbus.engine;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the TVBus P2P engine, which is native and not served. Started with a tvbus:// address it tells
 * its listener where it would serve the stream (onPrepared, "hls" = a local address on its play port); it
 * carries no data. The other callbacks follow the engine's life.
 */
public class TVCore {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final int playPort;
    private TVListener listener;

    public TVCore(int playPort) {
        this.playPort = playPort;
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
        tell(l -> l.onInited("{\"tvcore\":0}"));
    }

    public void start(String url) {
        String channel = url.substring(url.indexOf("://") + 3);
        tell(l -> l.onStart(json("url", url)));
        tell(l -> l.onPrepared(json("hls", "http://127.0.0.1:" + playPort + "/" + channel)));
    }

    public void stop() {
        tell(l -> l.onStop(json("errno", "0")));
    }

    public void quit() {
        tell(l -> l.onQuit(json("errno", "0")));
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private interface Event {
        void send(TVListener listener);
    }

    private void tell(Event event) {
        main.post(() -> {
            if (listener != null) {
                event.send(listener);
            }
        });
    }
}
