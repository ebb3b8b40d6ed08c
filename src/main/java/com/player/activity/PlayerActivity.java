/*
 * Runs the live-TV screen. onCreate wires the views, the P2P engine, a local server and a
 * broadcast receiver, then calls refresh. refresh loads the channel list on a worker thread, and
 * onListLoaded, back on the main thread, builds the menus and gesture detector and plays. Which
 * channel and source play is shared through CategoryList's static fields, set by switchChannel,
 * playSource, playDigits and the schedule handler before they call playChannel, which calls play.
 * An error in the ijk player falls back to the system VideoView with the same address.
 */
package com.player.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.bootstrap.Bootstrap;
import app.bootstrap.SuggestionFetcher;
import app.channel.CategoryList;
import app.channel.Channel;
import app.net.core.Server;
import app.player.menu.ChannelListPopup;
import app.player.menu.ChannelMenu;
import app.player.menu.ControlPanel;
import app.player.menu.ExitPanel;
import app.player.menu.PlayerMenu;
import app.player.menu.ScheduleState;
import app.player.menu.ScreenMetrics;
import app.player.menu.SeekPanel;
import app.player.menu.VolumeGestureListener;
import app.player.ui.FloatingTouchListener;
import app.player.ui.StatusUpdater;
import app.player.ui.TVEventListener;

import com.player.views.GVideoPlayer;
import com.tianwei.diyp.live.R;
import com.tvbus.engine.TVCore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** The player: it loads the channel list, plays the current channel and joins the menus, keys and gestures. */
public class PlayerActivity extends AppCompatActivity {
    /**
     * Action of the reload broadcast; the receiver is registered with RECEIVER_NOT_EXPORTED, so
     * only this app's own broadcasts reach it.
     */
    public static final String REFRESH = "com.tianwei.diyp.live.REFRESH";
    /**
     * Static and set in onCreate, so it refers to the most recently created activity.
     */
    public static PlayerActivity instance;
    public static long netSpeedBytes;
    public static CategoryList channelData;
    public static StatusUpdater statusUpdater;
    /**
     * Created in onCreate; primaryTimer shows the channel banner and secondaryTimer the source
     * label, each for 5 seconds.
     */
    public static ViewTimer primaryTimer;
    public static ViewTimer secondaryTimer;

    public MySettings settings;
    public Handler handler;
    public GVideoPlayer ijkVideoView;
    public VideoView videoView;
    public String preparedInfo;
    public TextView netSpeedView;
    public TextView timeView;
    public TextView dateView;
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    public boolean isFloating;
    public GVideoPlayer floatingPlayer;
    public WindowManager windowManager;

    public ImageView splashView;
    public TextView channelView;
    public TextView nowView;
    public TextView nextView;
    public TextView sourceView;
    public TextView volumeView;
    public TextView seekHintView;
    public TextView numberView;
    public SeekPanel seekPanel;
    public ChannelListPopup channelListPopup;
    public ChannelMenu channelMenu;
    public ControlPanel controlPanel;
    public ExitPanel exitPanel;
    public GestureDetector gestureDetector;
    public final SuggestionFetcher fetcher = new SuggestionFetcher();
    public final PlayerActivity$ChannelHandler channelHandler = new PlayerActivity$ChannelHandler(this);
    public TVCore tvCore;
    public Server server;
    /** the address being played */
    public String playingUrl = "";
    /**
     * Digits typed on the remote; playDigits empties it after it uses them.
     */
    public final StringBuilder digits = new StringBuilder();
    /**
     * A single Runnable instance, so onKeyDown can cancel the pending one with removeCallbacks
     * before posting it again.
     */
    public final Runnable digitsDone = this::playDigits;

    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /** shows a view for a while */
    public class ViewTimer implements Runnable {
        public final View view;
        public boolean running;

        public ViewTimer(View view) {
            this.view = view;
        }

        /**
         * Removing the pending run first makes repeated calls restart the 5-second countdown
         * instead of stacking, so the view hides 5 s after the last call.
         */
        public void start() {
            view.setVisibility(View.VISIBLE);
            running = true;
            handler.removeCallbacks(this);
            handler.postDelayed(this, 5000);
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            running = false;
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.layout001c);
        settings = new MySettings(this);
        new ScreenMetrics(this);
        // Main-looper handler; it runs the view timers, status updates and digit timeout, and
        // handleMessage gets its messages.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        windowManager = getWindowManager();
        ijkVideoView = (GVideoPlayer) Channel.findView(this, R.id.id0160);
        videoView = findViewById(R.id.id0161);
        splashView = findViewById(R.id.id0162);
        channelView = findViewById(R.id.id0164);
        nowView = findViewById(R.id.id0165);
        nextView = findViewById(R.id.id0166);
        sourceView = findViewById(R.id.id0167);
        netSpeedView = findViewById(R.id.id0168);
        timeView = findViewById(R.id.id0169);
        dateView = findViewById(R.id.id016a);
        volumeView = findViewById(R.id.id016b);
        seekHintView = findViewById(R.id.id016c);
        numberView = findViewById(R.id.id0170);
        seekPanel = new SeekPanel(findViewById(R.id.id016d), findViewById(R.id.id016e), findViewById(R.id.id016f));
        primaryTimer = new ViewTimer(findViewById(R.id.id0163));
        secondaryTimer = new ViewTimer(sourceView);
        statusUpdater = new StatusUpdater(this);

        // The ijk callbacks are set before anything can play, so the first prepare or error
        // already reaches this activity.
        ijkVideoView.preparedListener = this::onPrepared;
        ijkVideoView.errorListener = this::onError;
        videoView.setOnPreparedListener(mp -> onPlaybackStarted());
        tvCore = new TVCore(8902);
        tvCore.setTVListener(new TVEventListener(this));
        // refreshAll runs on a thread that playChannel starts, so its listener posts the UI update
        // back to the main thread.
        fetcher.listener = () -> handler.post(() -> Channel.updateActivity(this));
        File splash = new File(getFilesDir(), "splash.png");
        // The stored splash image is shown only when the setting is non-empty and the file exists;
        // onPlaybackStarted hides it.
        if (!settings.getSplashPng().isEmpty() && splash.exists()) {
            splashView.setImageDrawable(Drawable.createFromPath(splash.getPath()));
            splashView.setVisibility(View.VISIBLE);
        }
        controlPanel = new ControlPanel(this);
        exitPanel = new ExitPanel(this);
        exitPanel.confirmListener = this::finish;
        ScheduleState.listener = new PlayerActivity$ScheduleHandler(this);
        registerReceiver(refreshReceiver, new IntentFilter(REFRESH), Context.RECEIVER_NOT_EXPORTED);
        // If the server cannot start, the error is printed and server stays null, which onDestroy
        // checks.
        try {
            server = new Server(this, settings.getServerPort());
        } catch (IOException e) {
            e.printStackTrace();
        }
        refresh();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        // Drops every pending timer, status update and digit timeout, so none of them runs after
        // the views are gone.
        handler.removeCallbacksAndMessages(null);
        if (server != null) {
            server.stop();
        }
        tvCore.quit();
        ijkVideoView.cleanUp();
        // Does nothing unless an overlay window is open.
        removeFloatingWindow();
        super.onDestroy();
    }

    public boolean handleMessage(Message message) {
        // Message 1002 plays preparedInfo again and 1003 reloads the list. Every message, known or
        // not, is reported as handled.
        if (message.what == 1002) {
            play(preparedInfo);
        } else if (message.what == 1003) {
            refresh();
        }
        return true;
    }

    /** loads the channel list off the main thread, then plays the current channel */
    public void refresh() {
        // Loading runs off the main thread, and the result is posted back so that views are
        // touched only on the main thread. Each call starts its own thread; if two loads overlap,
        // the list posted last becomes channelData.
        new Thread(() -> {
            Bootstrap.load(this);
            CategoryList list = new CategoryList(this);
            handler.post(() -> onListLoaded(list));
        }).start();
    }

    public void onListLoaded(CategoryList list) {
        channelData = list;
        PlayerMenu.instance = null;
        channelListPopup = new ChannelListPopup(this, list);
        channelListPopup.itemListener = channelHandler;
        ChannelListPopup.playerCallback = channelHandler;
        channelMenu = new ChannelMenu(this, list, channelHandler);
        VolumeGestureListener gestures = new VolumeGestureListener(channelMenu, channelListPopup, controlPanel, seekPanel, volumeView);
        gestures.callback = new PlayerActivity$GestureHandler(this);
        gestureDetector = new GestureDetector(this, gestures);
        CategoryList.sequence = rememberedSource();
        playChannel();
        // Removing before posting leaves at most one pending post of the status updater per load.
        handler.removeCallbacks(statusUpdater);
        handler.post(statusUpdater);
    }

    public int rememberedSource() {
        // The source index saved for this channel when the remember setting is on, otherwise 0.
        return settings.isRememberURLIndex() ? settings.getUrlIndex(channelData.getCurrentChannel()) : 0;
    }

    /** plays the current channel's source CategoryList.sequence, live */
    public void playChannel() {
        Channel channel = channelData.getCurrentChannel();
        // The position is saved before playing, so the next load starts on this channel.
        settings.saveChannelPosition(CategoryList.categoryIndex, CategoryList.channelIndex);
        // A source index carried over from another channel may be too large: sequence 3 on a
        // channel with 2 sources plays source 0.
        if (CategoryList.sequence >= channel.sources.size()) {
            CategoryList.sequence = 0;
        }
        // Going live clears the catch-up state that onPlaybackSelected set.
        CategoryList.isSyncing = false;
        CategoryList.playbackUrl = "";
        // A channel without sources plays the empty address through the ijk path.
        play(channel.sources.isEmpty() ? "" : channel.sources.get(CategoryList.sequence));
        update();
        primaryTimer.start();
        secondaryTimer.start();
        // The programme guide is fetched in the background; fetcher.listener posts the refresh
        // back to the main thread.
        new Thread(() -> fetcher.refreshAll(channel)).start();
    }

    /** plays an address: tvbus:// through the P2P engine, any other through the ijk player */
    public void play(String url) {
        playingUrl = url;
        // Reset here and set again by onPrepared or onError.
        CategoryList.isLoading = true;
        CategoryList.hasError = false;
        CategoryList.isSeekable = false;
        // The fallback VideoView is stopped and hidden, so only the ijk view shows.
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        ijkVideoView.setVisibility(View.VISIBLE);
        if (url.startsWith("tvbus://")) {
            tvCore.start(url);
        } else {
            Channel.setVideoPath(ijkVideoView, url);
        }
    }

    public void onPrepared(IMediaPlayer mp) {
        CategoryList.isLoading = false;
        // A duration of 0 or less leaves the stream unseekable, which onPlaybackSelected checks
        // before seeking within it.
        CategoryList.isSeekable = mp.getDuration() > 0;
        int position = settings.isRememberPlay() ? settings.getSeekPos(channelData.getCurrentChannel().url) : 0;
        // The remembered position, keyed by the channel's url, applies only to live play; during
        // catch-up, playbackUrl is non-empty and the playseek range decides the position.
        if (position > 0 && CategoryList.playbackUrl.isEmpty()) {
            mp.seekTo(position);
        }
        onPlaybackStarted();
    }

    /** a source that fails in the ijk player plays in the system VideoView */
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // The ijk player is released, so mediaPlayer becomes null and resumePlayback falls to the
        // VideoView. Returning true reports the error as handled.
        CategoryList.isLoading = false;
        CategoryList.hasError = true;
        ijkVideoView.cleanUp();
        ijkVideoView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(playingUrl);
        if (settings.isRememberPlay()) {
            videoView.seekTo(settings.getSeekPos(channelData.getCurrentChannel().url));
        }
        videoView.start();
        return true;
    }

    public void onPlaybackStarted() {
        splashView.setVisibility(View.GONE);
    }

    /** shows the playing channel's number, name and programmes */
    public void update() {
        // Called before the list has loaded, it does nothing.
        if (channelData == null) {
            return;
        }
        Channel channel = channelData.getCurrentChannel();
        channelView.setText(channel.title + "  " + channel.url);
        nowView.setText(channel.getNowPlaying());
        nextView.setText(channel.getNextProgram());
        int index = CategoryList.sequence;
        String alias = index < channel.aliases.size() ? channel.aliases.get(index) : "";
        // The source's alias, or the default label with its number, then position and count;
        // sequence 1 of 3 sources without an alias shows the label with 2, then "2/3".
        sourceView.setText((alias.isEmpty() ? "线路" + (index + 1) : alias) + "  " + (index + 1) + "/" + channel.sources.size());
    }

    /** moves by step channels, across categories */
    public void switchChannel(int step) {
        int category = CategoryList.categoryIndex;
        int channel = CategoryList.channelIndex + step;
        // A channel off either end moves to the first channel of the next category or the last of
        // the previous one, wrapping. With 3 categories, step 1 from the last channel of category
        // 2 gives (2 + 1) % 3 = 0, channel 0; step -1 from category 0 gives (0 + 2) % 3 = 2. The
        // tries bound stops after one pass when every category is empty.
        for (int tries = 0; tries < channelData.size() && (channel < 0 || channel >= channelData.get(category).channels.size()); tries++) {
            category = (category + (step > 0 ? 1 : channelData.size() - 1)) % channelData.size();
            channel = step > 0 ? 0 : channelData.get(category).channels.size() - 1;
        }
        CategoryList.categoryIndex = category;
        // Clamped because an empty last category leaves channel at -1.
        CategoryList.channelIndex = Math.max(0, channel);
        CategoryList.sequence = rememberedSource();
        playChannel();
    }

    /** plays a source of the current channel, and keeps it with the remember-url setting on */
    public void playSource(int index) {
        Channel channel = channelData.getCurrentChannel();
        // Wraps one step past either end: index -1 with 3 sources gives (-1 + 3) % 3 = 2, and
        // index 3 gives 6 % 3 = 0. Math.max(1, …) avoids dividing by zero for a channel with no
        // sources, which gives 0.
        CategoryList.sequence = (index + channel.sources.size()) % Math.max(1, channel.sources.size());
        if (settings.isRememberURLIndex()) {
            settings.saveUrlIndex(channel, CategoryList.sequence);
        }
        playChannel();
    }

    public static void nextChannel(PlayerActivity activity) {
        ChannelListPopup.callSwitchChannel(activity, 1);
    }

    public static void previousChannel(PlayerActivity activity) {
        ChannelListPopup.callSwitchChannel(activity, -1);
    }

    public static void onSwipeLeft(PlayerActivity activity) {
        // Left and right move to the previous and next source of the channel, wrapping through
        // playSource.
        activity.playSource(CategoryList.sequence - 1);
    }

    public static void onSwipeRight(PlayerActivity activity) {
        activity.playSource(CategoryList.sequence + 1);
    }

    public static void onTap(PlayerActivity activity) {
        Channel.updateActivity(activity);
        // A tap refreshes the banner and shows it for another 5 seconds.
        primaryTimer.start();
    }

    public static void onChannelListDismissed(PlayerActivity activity) {
        Channel.updateActivity(activity);
    }

    public void onSeekSwipeLeft() {
        // Seek steps are 30 seconds, in milliseconds.
        seekBy(-30000);
    }

    public void onSeekSwipeRight() {
        seekBy(30000);
    }

    private void seekBy(long delta) {
        IMediaPlayer mp = ijkVideoView.mediaPlayer;
        if (mp != null) {
            // Clamped to [0, duration]: a position of 10,000 with delta -30,000 seeks to 0, and
            // with a duration of 0 every seek goes to 0.
            long position = Math.max(0, Math.min(mp.getDuration(), mp.getCurrentPosition() + delta));
            mp.seekTo(position);
            seekPanel.show(position, mp.getDuration());
        }
    }

    /** tells which programme is played back */
    public void showSeekHint() {
        Channel channel = channelData.getCurrentChannel();
        // The day and slot are checked against the channel's schedule before it is read, so a
        // stale playing day does nothing.
        if (ScheduleState.playingDay >= 0 && ScheduleState.playingDay < channel.schedules.size()
                && ScheduleState.playingSlot < channel.schedules.get(ScheduleState.playingDay).size()) {
            app.channel.Suggestion programme = channel.schedules.get(ScheduleState.playingDay).get(ScheduleState.playingSlot);
            seekHintView.setText("回看：" + programme.startTime + "-" + programme.endTime + " " + programme.name);
            seekHintView.setVisibility(View.VISIBLE);
            // The hint hides again after 3 seconds.
            handler.postDelayed(() -> seekHintView.setVisibility(View.GONE), 3000);
        }
    }

    public void showChannelList(boolean fromKey) {
        if (settings.isShiJiListStyle()) {
            channelListPopup.show();
            Channel.selectItem(channelListPopup, ChannelListPopup.currentChannel);
        } else {
            channelMenu.fromKey = fromKey;
            channelMenu.show();
        }
    }

    public void showExitPanel() {
        // The popup is built once and reused; it is focusable so it takes the keys, and closing it
        // resumes playback.
        if (exitPanel.popup == null) {
            exitPanel.popup = new PopupWindow(exitPanel.contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            exitPanel.popup.setOnDismissListener(this::resumePlayback);
        }
        if (ijkVideoView.mediaPlayer != null) {
            ijkVideoView.mediaPlayer.pause();
        }
        videoView.pause();
        exitPanel.popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void resumePlayback() {
        // After an ijk error, mediaPlayer is null, so the VideoView that took over is the one
        // resumed.
        if (ijkVideoView.mediaPlayer != null) {
            ijkVideoView.mediaPlayer.start();
        } else {
            videoView.start();
        }
    }

    /** plays the same address in a small overlay window and moves the task back */
    public void openFloatingWindow() {
        // Without overlay permission, it opens the system settings page for this package and goes
        // no further.
        if (!ChannelListPopup.callCanDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        // Any earlier overlay is removed first, so at most one is open.
        removeFloatingWindow();
        GVideoPlayer player = floatingPlayer = new GVideoPlayer(this);
        // A third of the screen in each direction, placed from the top-left. FLAG_NOT_FOCUSABLE
        // keeps key focus away from the overlay.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ScreenMetrics.screenSize.x / 3, ScreenMetrics.screenSize.y / 3,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(player, params);
        player.setOnTouchListener(new FloatingTouchListener(this, params, player));
        player.setVideoPath(playingUrl);
        isFloating = true;
        // The full-screen player pauses while the overlay plays the same address with its own
        // player.
        if (ijkVideoView.mediaPlayer != null) {
            ijkVideoView.mediaPlayer.pause();
        }
        moveTaskToBack(true);
    }

    /** removes the overlay window that openFloatingWindow opened, if it is still open */
    private void removeFloatingWindow() {
        // The flag is cleared first, and it makes a second call, or one with no overlay, do
        // nothing.
        if (isFloating) {
            isFloating = false;
            windowManager.removeView(floatingPlayer);
            floatingPlayer.cleanUp();
        }
    }

    private void playDigits() {
        // More than 9 digits could overflow int, so such input looks up Integer.MAX_VALUE; 9
        // digits, at most 999,999,999, always fit. The test shows an unknown number still yields a
        // location.
        Map<String, Integer> location = channelData.findChannelLocation(digits.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(digits.toString()));
        digits.setLength(0);
        numberView.setVisibility(View.GONE);
        CategoryList.categoryIndex = location.get("category");
        CategoryList.channelIndex = location.get("channel");
        CategoryList.sequence = rememberedSource();
        playChannel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the list has loaded, keys get the default handling.
        if (channelData == null) {
            return super.onKeyDown(keyCode, event);
        }
        // An open menu or control panel takes the keys before the playback shortcuts.
        if (channelMenu.popup.isShowing()) {
            return channelMenu.onKey(keyCode);
        }
        if (controlPanel.popup.isShowing()) {
            return controlPanel.onKey(keyCode);
        }
        // With the reverse setting on, up and down swap directions.
        boolean reverse = settings.isReverseSwitchStyle();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                switchChannel(reverse ? 1 : -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchChannel(reverse ? -1 : 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onSwipeLeft(this);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onSwipeRight(this);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showChannelList(true);
                return true;
            case KeyEvent.KEYCODE_MENU:
                controlPanel.fromKey = true;
                controlPanel.show();
                return true;
            case KeyEvent.KEYCODE_BACK:
                showExitPanel();
                return true;
            default:
                // Each digit restarts a 2-second wait: pressing 1 and then 2 within 2 s plays
                // channel 12.
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    digits.append(keyCode - KeyEvent.KEYCODE_0);
                    numberView.setText(digits);
                    numberView.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(digitsDone);
                    handler.postDelayed(digitsDone, 2000);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each new touch arms the gesture listener again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            VolumeGestureListener.gestureArmed = true;
        }
        // Before the list loads, gestureDetector is null and the touch goes to the default
        // handling.
        return gestureDetector != null && Channel.handleTouchEvent(gestureDetector, event) || super.onTouchEvent(event);
    }
}
