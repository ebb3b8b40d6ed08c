/*
 * A SurfaceView that owns at most one IjkMediaPlayer at a time. setVideoPath releases any previous
 * player and builds a new one that sends the user-agent header. It prepares the player
 * asynchronously and starts playback on prepare before calling the outside listener. cleanUp
 * releases the player and sets it to null, so callers check mediaPlayer for null.
 */
package com.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import app.channel.Channel;

import java.util.HashMap;
import java.util.Map;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The video view over the ijk player. */
public class GVideoPlayer extends SurfaceView {
    public IMediaPlayer mediaPlayer;
    public IMediaPlayer.OnPreparedListener preparedListener;
    public IMediaPlayer.OnErrorListener errorListener;

    public GVideoPlayer(Context context) {
        super(context);
    }

    public GVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** plays the address, sent with the user agent setting */
    public void setVideoPath(String path) {
        // The previous player is released first, so only one player draws into this surface.
        cleanUp();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        // With no error listener set, false is returned, leaving the error unhandled.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(mp, what, extra));
        Map<String, String> headers = new HashMap<>();
        String userAgent = MySettings.get().getUserAgent();
        // The header is added only when a user agent is set.
        if (!userAgent.isEmpty()) {
            headers.put("User-Agent", userAgent);
        }
        mediaPlayer.setDataSource(path, headers);
        mediaPlayer.setDisplay(getHolder());
        // Returns at once; the prepared or error callback runs later.
        mediaPlayer.prepareAsync();
    }

    public long getCurrentPosition() {
        // Gives 0 when no player exists.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /** stops showing the picture */
    public void detach() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /** releases the player */
    public void cleanUp() {
        if (mediaPlayer != null) {
            Channel.resetPlayer(mediaPlayer);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
