package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for ijkplayer's native decoder. It decodes nothing: it opens the address it is given, reports
 * prepared when the address answers and an error when it does not, and keeps the play position by the clock.
 * An HLS playlist that ends (#EXT-X-ENDLIST) has a duration, the sum of its segments; a live one has none.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String path;
    private Map<String, String> headers;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnBufferingUpdateListener bufferingListener;
    private int generation;
    private long duration;
    private long position;
    private long startedAt;
    private boolean playing;

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    /** a decoder draws on the holder's surface; this one decodes nothing, so it draws nothing */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void prepareAsync() {
        final int opened = ++generation;
        final String address = path;
        new Thread(() -> {
            try {
                URLConnection connection = new URL(address).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // Prepared comes as soon as up to about 1 MiB of the address is read, and an HTTP
                // error status makes getInputStream throw and report onError(1, 0); ijkplayer
                // instead opens and probes the media first.
                long length = hlsDuration(read(connection.getInputStream()));
                main.post(() -> {
                    if (opened == generation) {
                        duration = length;
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingUpdate(this, 100);
                        }
                        if (preparedListener != null) {
                            preparedListener.onPrepared(this);
                        }
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (opened == generation && errorListener != null) {
                        errorListener.onError(this, 1, 0);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; out.size() < (1 << 20) && (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static long hlsDuration(String text) {
        if (!text.contains("#EXT-X-ENDLIST")) {
            return 0;
        }
        double seconds = 0;
        for (String line : text.split("\n")) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        return (long) (seconds * 1000);
    }

    @Override
    public void start() {
        if (!playing) {
            startedAt = SystemClock.elapsedRealtime();
            playing = true;
        }
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        // Applies at once and calls nothing back, whereas ijkplayer seeks asynchronously and
        // reports completion to a seek-complete listener, which this interface lacks.
        position = msec;
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        long now = playing ? position + SystemClock.elapsedRealtime() - startedAt : position;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void reset() {
        generation++;
        path = null;
        playing = false;
        position = 0;
        duration = 0;
    }

    @Override
    public void release() {
        reset();
        preparedListener = null;
        errorListener = null;
        bufferingListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }
}
