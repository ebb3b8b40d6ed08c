package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.util.Map;

/** Stand-in for ijkplayer's player interface: the members that the player view calls. */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    /**
     * Declares no checked exceptions, unlike ijkplayer, whose setDataSource methods throw
     * IOException.
     */
    void setDataSource(String path, Map<String, String> headers);

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    void start();

    void pause();

    boolean isPlaying();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    void reset();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
}
