/*
 * Robolectric tests that drive PlayerActivity through key presses, touch gestures, the channel
 * list popup, the channel menu, the control panel and the exit panel, then check the playing
 * channel, toasts, view states and saved settings. Each test calls start, which loads one fixed
 * playlist through TestApp. The helpers feed events either straight to the activity (key, swipe)
 * or to a popup's window (press, rowKey). They advance the paused main looper's clock so that
 * posted and delayed work runs before the asserts. Channel state is read from the static
 * PlayerActivity.channelData, where group 0 is 我的收藏, the favourites, ahead of the playlist's own
 * groups.
 */
import static android.view.KeyEvent.*;
import static android.view.View.*;
import static com.player.activity.PlayerActivity.channelData;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static setting.MySettings.*;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.*;
import android.view.*;
import android.widget.*;

import app.channel.*;
import app.player.menu.*;
import app.player.ui.*;

import com.player.activity.PlayerActivity;
import com.player.diyp2021.DanyProxy;
import com.tianwei.diyp.live.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import setting.MySettings;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Short names for the D-pad codes, so that key sequences read as directions.
     */
    static final int UP = KEYCODE_DPAD_UP, DOWN = KEYCODE_DPAD_DOWN, LEFT = KEYCODE_DPAD_LEFT, RIGHT = KEYCODE_DPAD_RIGHT, OK = KEYCODE_DPAD_CENTER;
    /**
     * Activity under test, replaced by each call to start.
     */
    PlayerActivity a;

    void start(boolean listStyle) throws Exception {
        // LIST_STYLE is written before the activity starts: with it on, OK and a centre tap open
        // channelListPopup; with it off they open channelMenu, as gestures shows.
        TestApp.setting(LIST_STYLE, listStyle);
        // Three groups: 新闻 holds A1, with three sources split by '#' (the middle one named 备用
        // after '$', as menuActions sees), and A2; 体育_付费 holds B1 and B2, which the popup shows
        // only as one 频道已隐藏 row under the title 体育; 综艺 holds C1 on vod.m3u8.
        a = TestApp.start("新闻,#genre#\nA1,HOST/live.m3u8#HOST/b$备用#HOST/c\nA2,HOST/a\n体育_付费,#genre#\nB1,HOST/b\nB2,HOST/b\n综艺,#genre#\nC1,HOST/vod.m3u8\n");
    }

    void key(int... codes) {
        for (int code : codes) {
            // Calls onKeyDown directly, so no popup window sees these keys; press or rowKey reach
            // a showing popup instead.
            a.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
        }
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task posted to fall due within
        // that time; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void at(String expected) {
        // Joins the channel's url field, which holds the channel name here, with the static source
        // index: "A12" means channel A1 on its third source, "C10" means C1 on its first.
        assertEquals(expected, channelData.getCurrentChannel().url + CategoryList.sequence);
    }

    static String toast() {
        // Toasts are posted, so pending main-thread work runs before the latest one is read.
        idle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    void title(String name) {
        assertEquals(name, text(a.channelListPopup.titleText));
    }

    View row(int i) {
        // The RecyclerView binds holders only after a layout pass, so the looper is idled first; a
        // position with no bound holder gives null and a NullPointerException here.
        idle(0);
        return a.channelListPopup.channelList.findViewHolderForAdapterPosition(i).itemView;
    }

    void rowKey(int i, int code) {
        // The row takes focus first so that the row's own key handling answers, not the
        // activity's.
        row(i).requestFocus();
        row(i).dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
    }

    // as a device does: the popup's window first, then for an arrow that nothing took a focus search from the focused view
    void press(int... codes) {
        for (int code : codes) {
            idle(0);
            View window = a.channelListPopup.popup.getContentView().getRootView(), focused = window.findFocus();
            // Direction 0 marks keys such as OK or MENU, for which no focus search is made.
            int direction = code == UP ? FOCUS_UP : code == DOWN ? FOCUS_DOWN : code == LEFT ? FOCUS_LEFT : code == RIGHT ? FOCUS_RIGHT : 0;
            // || binds tighter than ?:, so the down event is dispatched first in every case, and a
            // search runs only when the window didn't consume it and the key is an arrow; focused
            // must then be non-null.
            View next = window.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code)) || direction == 0 ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
            // The up event follows so that handlers acting on release fire too, and idle(100) lets
            // posted list updates settle before the next key.
            window.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
            idle(100);
        }
    }

    // down, two moves and up, in quarters of the screen
    void swipe(float x1, float y1, float x2, float y2) {
        // Points are given in quarters of the screen: swipe(1, 3, 1, 1) starts a quarter from the
        // left and three quarters down and ends a quarter down, an upward stroke on the left side.
        float w = ScreenMetrics.screenSize.x / 4f, h = ScreenMetrics.screenSize.y / 4f, f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // f runs 0, 0.5, 1, 1 over the four events, so the moves reach halfway and then the
            // end, and the up repeats the end point.
            f = Math.min(i, 2) / 2f;
            // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP, 20 ms apart, all
            // sharing the down time t.
            a.onTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? 0 : i == 3 ? 1 : 2, (x1 + (x2 - x1) * f) * w, (y1 + (y2 - y1) * f) * h, 0));
        }
    }

    static void reload(Runnable action) throws Exception {
        // A reload replaces channelData with a new object, so the old reference tells when the new
        // list has arrived.
        CategoryList old = channelData;
        action.run();
        TestApp.waitFor(() -> channelData != old);
    }

    @Test
    public void popupSwitchesCategoriesPlaysAChannelAndHides() throws Exception {
        start(true);
        ChannelListPopup p = a.channelListPopup;
        key(OK);
        assertTrue(p.isPopupShowing());
        title("新闻");
        assertEquals(0, p.adapter.selected);
        // The arrows step group by group through 新闻, 体育, 综艺 and 我的收藏, and back the other way.
        p.rightArrow.performClick();
        title("体育");
        assertEquals(1, p.adapter.getItemCount());
        assertEquals("频道已隐藏", text(row(0).findViewById(R.id.id0172)));
        // RIGHT on a row changes the group just as rightArrow does.
        rowKey(0, RIGHT);
        title("综艺");
        p.rightArrow.performClick();
        title("我的收藏");
        p.leftArrow.performClick();
        // From 我的收藏 back to 新闻 takes three steps: leftArrow to 综艺, LEFT on the row to 体育,
        // leftArrow to 新闻.
        rowKey(0, LEFT);
        p.leftArrow.performClick();
        title("新闻");
        // UP on the first row wraps to the last, index 1 of two, and DOWN on the last wraps to the
        // first.
        rowKey(0, UP);
        assertEquals(1, p.adapter.selected);
        rowKey(1, DOWN);
        assertEquals(0, p.adapter.selected);
        row(1).performClick();
        at("A20");
        p.rightArrow.performClick();
        // The popup outlasts 9900 ms of idle time but not 10100 ms.
        idle(9900);
        assertTrue(p.isPopupShowing());
        // After the popup hides, channelView reads "2  A2" again despite being cleared, and the
        // title is back on 新闻, the playing channel's group.
        a.channelView.setText("");
        idle(200);
        assertFalse(p.isPopupShowing());
        title("新闻");
        assertEquals("2  A2", text(a.channelView));
    }

    @Test
    public void popupKeysWalkOneGroupAPress() throws Exception {
        start(true);
        key(OK);
        row(1).performLongClick(); // a favourite, so that 我的收藏 has a row to take the keys
        idle(0);
        // Keys go to the popup window's root, so the popup itself handles each down/up pair, and
        // each pair moves one group.
        View window = a.channelListPopup.popup.getContentView().getRootView();
        int[] codes = {RIGHT, RIGHT, RIGHT, LEFT};
        String[] titles = {"体育", "综艺", "我的收藏", "综艺"};
        for (int i = 0; i < 4; i++) {
            window.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, codes[i]));
            window.dispatchKeyEvent(new KeyEvent(ACTION_UP, codes[i]));
            idle(100);
            title(titles[i]);
        }
    }

    @Test
    public void popupWalksAndPlaysAfterAFavourite() throws Exception {
        start(true);
        key(OK);
        // DOWN moves focus to A2's row and OK plays it.
        press(DOWN, OK);
        at("A20");
        // MENU on a focused row toggles that channel's favourite state and reports it in a toast.
        press(KEYCODE_MENU);
        assertEquals("A2 已收藏", toast());
        press(UP, UP, OK); // the second UP wraps round to the last row
        at("A20");
        // RIGHT twice goes from 新闻 through 体育 to 综艺; OK plays C1, the row that has focus there.
        press(RIGHT, RIGHT, OK);
        at("C10");
        // Three LEFTs go to 体育, 新闻, then wrap to 我的收藏, whose one row is A2.
        press(LEFT, LEFT, LEFT);
        title("我的收藏");
        press(OK);
        at("A20");
    }

    @Test
    public void popupTogglesFavourites() throws Exception {
        start(true);
        // ENTER opens the popup as OK does.
        key(KEYCODE_ENTER);
        ChannelListPopup p = a.channelListPopup;
        // The list object is kept, so the asserts below see the popup's changes made in place to
        // that same list.
        List<Channel> favourites = channelData.get(0).channels;
        Channel a2 = channelData.get(1).channels.get(1);
        row(1).performLongClick();
        assertEquals("A2 已收藏", toast());
        assertEquals(List.of(a2), favourites);
        // MENU on the row undoes the long click: the toast, the list and the saved setting all
        // drop A2.
        rowKey(1, KEYCODE_MENU);
        assertEquals("A2 已取消收藏", toast());
        assertTrue(favourites.isEmpty());
        assertFalse(MySettings.get().isChannelFavored(a2));
        p.rightArrow.performClick();
        // 体育's only row is the hidden placeholder, and a long click on it adds nothing.
        row(0).performLongClick();
        assertTrue(favourites.isEmpty());
        p.leftArrow.performClick();
        row(1).performLongClick();
        p.popup.dismiss();
        // A2 was favoured again before the reload, so the rebuilt 我的收藏 group starts with A2.
        reload(a::refresh);
        assertEquals("A2", channelData.get(0).channels.get(0).url);
        key(KEYCODE_ENTER);
        // The popup opens on 新闻, so one leftArrow reaches 我的收藏; a long click there removes A2 from
        // the new list and from settings.
        a.channelListPopup.leftArrow.performClick();
        row(0).performLongClick();
        assertTrue(channelData.get(0).channels.isEmpty());
        assertFalse(MySettings.get().isChannelFavored(a2));
    }

    @Test
    public void gestures() throws Exception {
        start(false);
        AudioManager audio = a.getSystemService(AudioManager.class);
        // An upward swipe on the left quarter sets the volume to the top and a downward one to 0;
        // stream 3 is STREAM_MUSIC.
        swipe(1, 3, 1, 1);
        assertEquals("音量：100%", text(a.volumeView));
        swipe(1, 1, 1, 3);
        assertEquals("音量：0%", text(a.volumeView));
        assertEquals(0, audio.getStreamVolume(3));
        // The volume label is still up 1900 ms after the last change and gone by 2100 ms.
        idle(1900);
        assertEquals(VISIBLE, a.volumeView.getVisibility());
        idle(200);
        assertEquals(GONE, a.volumeView.getVisibility());
        audio.setStreamVolume(3, 6, 0);
        long t = SystemClock.uptimeMillis();
        // A shorter drag: twelve events 20 ms apart at x = 9, rising 4 px each from y 300 to 256,
        // must still raise the volume above 6.
        for (int i = 0; i < 12; i++) {
            a.onTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? 0 : i == 11 ? 1 : 2, 9, 300 - i * 4, 0));
        }
        assertTrue(audio.getStreamVolume(3) > 6);
        at("A10");
        // C1's source and schedule are written before C1 plays, so its guide fills nine days and
        // the one-hour vod becomes seekable.
        TestApp.write("vod.m3u8", "#EXTM3U\n#EXTINF:3600,\n1.ts\n#EXT-X-ENDLIST\n");
        TestApp.write("schedule.txt", "C1,*,08:00,09:00,早间新闻\nC1,*,09:00,10:00,午间\n");
        // An upward swipe on the right side goes from A1 back to C1, as UP does in keys.
        swipe(3, 3, 3, 1);
        at("C10");
        TestApp.waitFor(() -> CategoryList.isSeekable && channelData.getCurrentChannel().schedules.size() == 9);
        // With isSyncing set, horizontal swipes seek: leftward from the start stays at 00:00:00,
        // rightward moves ahead 30 s.
        CategoryList.isSyncing = true;
        swipe(3, 2, 1, 2);
        assertEquals("00:00:00 / 01:00:00", text(a.seekPanel.text));
        swipe(1, 2, 3, 2);
        assertEquals("00:00:30 / 01:00:00", text(a.seekPanel.text));
        assertEquals(VISIBLE, a.seekPanel.panel.getVisibility());
        // With SHOW_SEEK_BACK on and day 6 slot 1 playing, the leftward swipe shows a hint for
        // slot 1 of C1's schedule, 09:00-10:00 午间, and leaves the position at 30 s.
        TestApp.setting(SHOW_SEEK_BACK, true);
        ScheduleState.playingDay = 6;
        ScheduleState.playingSlot = 1;
        swipe(3, 2, 1, 2);
        assertEquals("回看：09:00-10:00 午间", text(a.seekHintView));
        assertEquals("00:00:30 / 01:00:00", text(a.seekPanel.text));
        // With isSyncing off, vertical swipes switch channels and horizontal ones switch A1's
        // sources: leftward wraps from source 0 to 2, rightward back to 0; REVERSE_SWITCH makes
        // the upward swipe go to A2.
        CategoryList.isSyncing = false;
        swipe(3, 1, 3, 3);
        at("A10");
        TestApp.setting(REVERSE_SWITCH, true);
        swipe(3, 3, 3, 1);
        at("A20");
        swipe(3, 1, 3, 3);
        at("A10");
        swipe(3, 2, 1, 2);
        at("A12");
        swipe(1, 2, 3, 2);
        at("A10");
        // A swipe with no movement is a tap in the middle of the screen.
        swipe(2, 2, 2, 2);
        assertTrue(a.channelMenu.popup.isShowing());
        a.channelMenu.hide();
        TestApp.setting(LIST_STYLE, true);
        swipe(2, 2, 2, 2);
        assertTrue(a.channelListPopup.isPopupShowing());
        // A down with no up, left for 1000 ms of looper time, opens the control panel.
        a.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), 0, 9, 9, 0));
        idle(1000);
        assertTrue(a.controlPanel.popup.isShowing());
    }

    @Test
    public void keys() throws Exception {
        start(false);
        // UP from A1 lands on C1 and DOWN returns; REVERSE_SWITCH flips them, so UP goes to A2.
        key(UP);
        at("C10");
        key(DOWN);
        at("A10");
        TestApp.setting(REVERSE_SWITCH, true);
        key(UP);
        at("A20");
        // LEFT and RIGHT step through A1's three sources with wrap-around: LEFT takes 0 to 2, then
        // RIGHT takes 2 to 0 and 0 to 1.
        key(DOWN, LEFT);
        at("A12");
        key(RIGHT, RIGHT);
        // Digits collect in numberView; the entry takes effect between 1900 and 2100 ms after the
        // last digit, and 4 picks the fourth channel in playlist order, B2.
        key(KEYCODE_0, KEYCODE_4);
        assertEquals("04", text(a.numberView));
        idle(1900);
        at("A11");
        idle(200);
        at("B20");
        // Eleven nines make a number past the end of the list; afterwards A1 is expected on its
        // first source.
        for (int i = 0; i < 11; i++) {
            key(KEYCODE_9);
        }
        idle(2000);
        at("A10");
        key(OK);
        assertTrue(a.channelMenu.popup.isShowing());
        key(KEYCODE_BACK);
        key(KEYCODE_MENU);
        assertTrue(a.controlPanel.popup.isShowing());
        key(KEYCODE_MENU);
        assertFalse(a.controlPanel.popup.isShowing());
        key(KEYCODE_BACK);
        assertTrue(a.exitPanel.popup.isShowing());
    }

    @Test
    public void menuActions() throws Exception {
        start(false);
        ControlPanel c = a.controlPanel;
        key(KEYCODE_MENU);
        // Section 0 lists A1's sources: the '$' suffix names the second, the others are numbered.
        assertEquals(List.of("线路1", "备用", "线路3"), DanyProxy.menu.get(0).items);
        // UP on section 0 wraps to the last section.
        key(UP);
        assertEquals(DanyProxy.menu.size() - 1, c.section);
        // DOWN twice wraps from the last section to section 1, RIGHT enters its items, DOWN picks
        // item 1 and OK toggles the time display.
        key(DOWN, DOWN, RIGHT, DOWN, OK);
        assertEquals("显示时间：开", toast());
        c.perform(0, 2);
        at("A12");
        c.perform(1, 1);
        assertEquals("显示时间：关", toast());
        String[] keys = {SHOW_NET_SPEED, SHOW_TIME, REVERSE_SWITCH, LIST_STYLE, REMEMBER_PLAY, REMEMBER_URL_INDEX, SHOW_SEEK_BACK};
        for (int i = 0; i < 7; i++) {
            // i / 4 * 2 + 1 maps i 0-3 to section 1 and 4-6 to section 3, with item i % 4; i = 5
            // gives perform(3, 1), REMEMBER_URL_INDEX. SHOW_TIME was just turned off, so this pass
            // turns it on again and all seven read true.
            c.perform(i / 4 * 2 + 1, i % 4);
            assertTrue(a.getSharedPreferences(NAME, 0).getBoolean(keys[i], false));
        }
        Class<?>[] listeners = {ChannelUrlDialogListener.class, DialogClickListener.class, UserAgentDialogListener.class,
                SplashDialogListener.class, ExitSplashDialogListener.class};
        // Each of section 2's five items shows an input dialog whose OK message carries a listener
        // of the expected class, holding the dialog's own view in its input field; mAlert and
        // mButtonPositiveMessage are AlertDialog's internal fields.
        for (int i = 0; i < 5; i++) {
            c.perform(2, i);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            Message ok = ReflectionHelpers.getField(ReflectionHelpers.getField(d, "mAlert"), "mButtonPositiveMessage");
            assertEquals(listeners[i], ok.obj.getClass());
            assertSame(shadowOf(d).getView(), ReflectionHelpers.getField(ok.obj, "input"));
        }
        ShadowSettings.setCanDrawOverlays(true);
        // Item 5 of section 3 shows the exit panel and item 3 starts floating, which needs the
        // overlay permission granted above.
        c.perform(3, 5);
        assertTrue(a.exitPanel.popup.isShowing());
        c.perform(3, 3);
        assertTrue(a.isFloating);
        TestApp.write("p2.txt", "其他,#genre#\nZ1,HOST/live.m3u8\n");
        // CHANNEL_URL now names two playlists, 一 and 二, one per line; item 4 of section 3 reloads
        // from it.
        TestApp.setting(CHANNEL_URL, "一," + TestApp.host + "/playlist.txt\n二," + TestApp.host + "/p2.txt");
        reload(() -> c.perform(3, 4));
        key(KEYCODE_MENU); // rebuilds the menu
        // Item 2 of 分组隐藏 toggles 综艺: hiding it shrinks channelData from four groups to three, and
        // a second toggle brings it back at index 3.
        reload(() -> c.perform(section("分组隐藏"), 2));
        c.perform(section("遥控器操作"), 0); // no toast
        // The 遥控器操作 action shows no toast, so the latest toast is still the one from hiding 综艺.
        assertEquals("综艺：隐藏", toast());
        assertEquals(3, channelData.size());
        reload(() -> c.perform(section("分组隐藏"), 2));
        assertEquals("综艺", channelData.get(3).name);
        // Item 1 of 多仓切换 loads the second playlist, whose group 其他 follows 我的收藏.
        reload(() -> c.perform(section("多仓切换"), 1));
        assertEquals("其他", channelData.get(1).name);
    }

    @Test
    public void menuShowsBothColumnsAndATapOnAnItemPerformsIt() throws Exception {
        start(false);
        ControlPanel c = a.controlPanel;
        // Section 1's items are laid out in a column to the right of the headings.
        key(KEYCODE_MENU, DOWN);
        idle(100);
        View item = c.items.getChildAt(0);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        assertTrue(at[0] >= c.headings.getWidth() && c.headings.getWidth() > 0 && item.getWidth() > 0);
        View window = c.popup.getContentView().getRootView();
        long t = SystemClock.uptimeMillis();
        // A tap one pixel inside the first item's corner, sent to the panel's window, toggles net
        // speed; the toast and the view are checked after 1100 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        idle(1100);
        assertEquals("显示网速：开", toast());
        assertEquals(VISIBLE, a.netSpeedView.getVisibility());
    }

    static int section(String heading) {
        // Linear search by heading; an unknown heading runs past the end and get throws
        // IndexOutOfBoundsException.
        int i = 0;
        while (!DanyProxy.menu.get(i).heading.equals(heading)) {
            i++;
        }
        return i;
    }

    @Test
    public void exitPanel() throws Exception {
        // An 8x4 PNG (type 1 is TYPE_INT_RGB) saved as exit.png in the files directory before
        // start, so the exit panel has an image from the outset.
        ImageIO.write(new BufferedImage(8, 4, 1), "png", new File(RuntimeEnvironment.getApplication().getFilesDir(), "exit.png"));
        TestApp.setting("exit_png", "http://x/exit.png");
        start(false);
        assertNotNull(a.exitPanel.exitImage.getDrawable());
        // Loading must finish, so the player is playing before BACK pauses it.
        TestApp.waitFor(() -> !CategoryList.isLoading);
        // BACK with nothing open shows the exit panel and pauses playback; cancel hides it and
        // resumes.
        key(KEYCODE_BACK);
        assertTrue(a.exitPanel.popup.isShowing());
        assertFalse(a.ijkVideoView.mediaPlayer.isPlaying());
        a.exitPanel.cancelButton.performClick();
        assertFalse(a.exitPanel.popup.isShowing());
        assertTrue(a.ijkVideoView.mediaPlayer.isPlaying());
        key(KEYCODE_BACK);
        idle(100);
        View window = a.exitPanel.popup.getContentView().getRootView();
        // BACK sent to the panel's own window closes it as cancel does.
        window.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK));
        assertFalse(a.exitPanel.popup.isShowing());
        assertTrue(a.ijkVideoView.mediaPlayer.isPlaying());
        key(KEYCODE_BACK);
        a.exitPanel.confirmButton.performClick();
        assertTrue(a.isFinishing());
    }
}
