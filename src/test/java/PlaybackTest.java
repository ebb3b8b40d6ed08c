/*
 * Robolectric tests of playback: source switching and the user agent it sends, the fall-back to
 * VideoView when a source fails, tvbus addresses, the once-a-second status views, the floating
 * window, and the input dialogs for list, user agent, text and images. start loads a playlist and
 * registers a /ua/ handler on TestApp's server. That handler records each request's path and
 * User-Agent in seen, so tests can count fetches and check the header. Menu actions go through
 * controlPanel.perform, and dialog fills and confirms the inputs of section 2.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import app.channel.CategoryList;

import com.player.activity.PlayerActivity;
import com.player.views.GVideoPlayer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import setting.MySettings;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * A concurrent list, as the server's handler thread appends to it while the test thread reads.
     */
    static final List<String> seen = new CopyOnWriteArrayList<>();

    /** starts on channel A (more channels or sources may follow); requests under /ua/ are recorded with their user agent */
    static PlayerActivity start(String sources) throws Exception {
        // sources is appended straight after A's first address, so text starting with # adds
        // sources to A and text after a newline adds channels.
        PlayerActivity a = TestApp.start("新闻,#genre#\nA,HOST/live.m3u8" + sources);
        TestApp.write("ua/vod.m3u8", "#EXTM3U\n#EXTINF:90,\n1.ts\n#EXT-X-ENDLIST\n");
        seen.clear();
        // A request under /ua/ maps to a file under TestApp.data; a missing file gets 404 with a
        // one-byte body.
        TestApp.server.createContext("/ua/", x -> {
            File f = new File(TestApp.data, x.getRequestURI().getPath());
            seen.add(x.getRequestURI().getPath() + " " + x.getRequestHeaders().getFirst("User-Agent"));
            EpgServer.answer(x, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[1]);
        });
        TestApp.waitFor(() -> !CategoryList.isLoading);
        return a;
    }

    static void menu(PlayerActivity a, int section, int item) {
        a.controlPanel.show();
        // Runs the item at section, item as if it were chosen in the panel.
        a.controlPanel.perform(section, item);
    }

    static void dialog(PlayerActivity a, int item, String text) {
        menu(a, 2, item);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text.replace("HOST", TestApp.host));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the OK listener run.
        idle(0);
    }

    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<View> views(PlayerActivity a) {
        // Views added through the activity's WindowManager, where the floating player is placed.
        return ((ShadowWindowManagerImpl) Shadow.extract(a.windowManager)).getViews();
    }

    static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void sourcesPlayInTheDecoderWithTheUserAgentAndEachChannelKeepsItsSource() throws Exception {
        // A has live.m3u8 then ua/vod.m3u8, and B has the same pair.
        PlayerActivity a = start("#HOST/ua/vod.m3u8\nB,HOST/live.m3u8#HOST/ua/vod.m3u8\n");
        assertFalse(CategoryList.isSeekable);
        TestApp.setting("user_agent", "UA-1");
        TestApp.setting(MySettings.REMEMBER_URL_INDEX, true);
        // RIGHT moves A to its second source, and isLoading is set at once.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertTrue(CategoryList.isLoading);
        TestApp.waitFor(() -> !CategoryList.isLoading);
        assertTrue(CategoryList.isSeekable && !CategoryList.hasError && a.ijkVideoView.mediaPlayer.isPlaying());
        // The vod playlist was fetched once, with the configured user agent.
        assertEquals("[/ua/vod.m3u8 UA-1]", seen.toString());
        // With REMEMBER_URL_INDEX, B starts on source 0 and going back to A restores its source 1.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        assertEquals(0, CategoryList.sequence);
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        assertEquals(1, CategoryList.sequence);
        assertEquals(TestApp.host + "/ua/vod.m3u8", a.playingUrl);
        TestApp.waitFor(() -> !CategoryList.isLoading);
    }

    @Test
    public void aFailingSourcePlaysInVideoViewWhereThePlayPositionIsKeptForTheChannel() throws Exception {
        // A's second source answers 404 and its third is the vod.
        PlayerActivity a = start("#HOST/ua/none.m3u8#HOST/ua/vod.m3u8\n");
        TestApp.setting(MySettings.REMEMBER_PLAY, true);
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // When the source fails, ijkVideoView's player is released and hidden, and VideoView takes
        // the same address.
        TestApp.waitFor(() -> CategoryList.hasError);
        assertFalse(CategoryList.isLoading);
        assertNull(a.ijkVideoView.mediaPlayer);
        assertEquals(View.GONE, a.ijkVideoView.getVisibility());
        assertEquals(View.VISIBLE, a.videoView.getVisibility());
        assertEquals(TestApp.host + "/ua/none.m3u8", shadowOf(a.videoView).getVideoPath());
        // With REMEMBER_PLAY on, the 30 s reached in VideoView carries to the next source: after
        // RIGHT, ijkVideoView resumes at 30 s or later.
        a.videoView.seekTo(30000);
        idle(1000);
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        TestApp.waitFor(() -> !CategoryList.isLoading);
        assertTrue(a.ijkVideoView.getCurrentPosition() >= 30000);
    }

    @Test
    public void tvbusSourcesPlayTheAddressThatTheEngineServes() throws Exception {
        PlayerActivity a = start("#tvbus://abc\n");
        // playingUrl shows the tvbus address first and is later replaced by the one the engine
        // serves.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals("tvbus://abc", a.playingUrl);
        TestApp.waitFor(() -> a.playingUrl.equals("http://127.0.0.1:8902/abc") && !CategoryList.isLoading);
    }

    @Test
    public void everySecondTheStatusShowsNetSpeedTimeAndDateAsTheSettingsAndTimersSay() throws Exception {
        PlayerActivity a = start("\n");
        assertEquals(View.GONE, a.netSpeedView.getVisibility());
        assertEquals(View.VISIBLE, a.timeView.getVisibility());
        assertTrue(a.timeView.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // After 6 s both timers have stopped, and the source and time views are hidden.
        idle(6000);
        assertFalse(PlayerActivity.primaryTimer.isRunning() || PlayerActivity.secondaryTimer.isRunning());
        assertEquals(View.GONE, a.sourceView.getVisibility());
        assertEquals(View.GONE, a.timeView.getVisibility());
        TestApp.setting(MySettings.SHOW_NET_SPEED, true);
        TestApp.setting(MySettings.SHOW_TIME, true);
        // Received bytes go from 1 MiB to 4 MiB in one second: 3145728 bytes/s, shown as 3.00MB/s
        // with 1 MB taken as 1048576 bytes.
        ShadowTrafficStats.setTotalRxBytes(1 << 20);
        idle(1000);
        ShadowTrafficStats.setTotalRxBytes(4 << 20);
        idle(1000);
        assertEquals("3.00MB/s", a.netSpeedView.getText().toString());
        assertEquals(View.VISIBLE, a.netSpeedView.getVisibility());
        assertEquals(View.VISIBLE, a.timeView.getVisibility());
        // Month and day with the weekday name, in the default locale.
        assertEquals(new SimpleDateFormat("MM月dd日 EEEE").format(new Date()), a.dateView.getText().toString());
    }

    @Test
    public void theFloatingWindowPlaysTheSameAddressMovesAndClosesOnATap() throws Exception {
        PlayerActivity a = start("#HOST/ua/vod.m3u8\n");
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        TestApp.waitFor(() -> !CategoryList.isLoading);
        // Without the overlay permission the floating action opens the system permission screen
        // instead.
        ShadowSettings.setCanDrawOverlays(false);
        menu(a, 3, 3);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        menu(a, 3, 3);
        // With permission, a GVideoPlayer is added to the window manager and plays.
        GVideoPlayer f = (GVideoPlayer) views(a).stream().filter(v -> v instanceof GVideoPlayer).findFirst().get();
        TestApp.waitFor(() -> f.mediaPlayer.isPlaying());
        // Both players fetched the vod once each, with identical path and user agent.
        assertEquals(2, seen.size());
        assertEquals(seen.get(0), seen.get(1));
        assertTrue(a.isFloating && shadowOf(a).isTaskMovedToBack());
        assertFalse(a.ijkVideoView.mediaPlayer.isPlaying());
        // A drag from (10, 10) to (60, 40) moves the window by the same (50, 30).
        touch(f, MotionEvent.ACTION_DOWN, 10, 10);
        touch(f, MotionEvent.ACTION_MOVE, 60, 40);
        touch(f, MotionEvent.ACTION_UP, 60, 40);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) f.getLayoutParams();
        assertEquals(50, p.x);
        assertEquals(30, p.y);
        assertTrue(a.isFloating && views(a).contains(f));
        // A down and up at one point is a tap, which closes the window, releases its player and
        // resumes the main one.
        touch(f, MotionEvent.ACTION_DOWN, 5, 5);
        touch(f, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(a.isFloating || views(a).contains(f));
        assertNull(f.mediaPlayer);
        assertTrue(a.ijkVideoView.mediaPlayer.isPlaying());
    }

    @Test
    public void theInputDialogsSetListUserAgentImagesAndTextAndAFailedDownloadLeavesNoImage() throws Exception {
        PlayerActivity a = start("\n");
        TestApp.write("ua/list.txt", "体育,#genre#\nZ,HOST/ua/vod.m3u8\n");
        TestApp.write("ua/s.png", "png");
        TestApp.write("ua/e.png", "png");
        // Item 2 sets the user agent, item 1 stores the given text as typed, and item 0 sets the
        // list address, which reloads onto channel Z.
        dialog(a, 2, "UA-2");
        dialog(a, 1, "eJwDAAAAAAE=");
        assertEquals("eJwDAAAAAAE=", MySettings.get().getEncodedText());
        dialog(a, 0, "HOST/ua/list.txt");
        TestApp.waitFor(() -> PlayerActivity.channelData.getCurrentChannel().url.equals("Z") && !CategoryList.isLoading);
        // Items 3 and 4 download the splash and exit images into the files directory.
        dialog(a, 3, "HOST/ua/s.png");
        dialog(a, 4, "HOST/ua/e.png");
        File splash = new File(a.getFilesDir(), "splash.png");
        File exit = new File(a.getFilesDir(), "exit.png");
        TestApp.waitFor(() -> splash.length() > 0 && exit.length() > 0);
        // Four requests (the list, Z's vod and the two images), each with UA-2.
        assertEquals(4, seen.size());
        for (String request : seen) {
            assertTrue(request, request.endsWith(" UA-2"));
        }
        // A new activity reads the saved files: the splash shows and later hides, and the exit
        // image is a bitmap.
        PlayerActivity b = Robolectric.buildActivity(PlayerActivity.class).create().get();
        assertEquals(View.VISIBLE, b.splashView.getVisibility());
        assertNotNull(b.splashView.getDrawable());
        assertTrue(b.exitPanel.exitImage.getDrawable() instanceof BitmapDrawable);
        TestApp.waitFor(() -> b.splashView.getVisibility() == View.GONE);
        // A failed download removes the earlier file, so the next new activity shows no splash and
        // no bitmap exit image.
        dialog(a, 3, "HOST/ua/none.png");
        dialog(a, 4, "HOST/ua/none.png");
        TestApp.waitFor(() -> !splash.exists() && !exit.exists());
        PlayerActivity c = Robolectric.buildActivity(PlayerActivity.class).create().get();
        assertEquals(View.GONE, c.splashView.getVisibility());
        assertFalse(c.exitPanel.exitImage.getDrawable() instanceof BitmapDrawable);
        // Waits for c to finish loading before the test ends.
        TestApp.waitFor(() -> c.channelListPopup != null && !CategoryList.isLoading);
    }
}
