/*
 * Robolectric tests of the programme guide. The schedule served through TestApp is fetched for the
 * playing channel into nine days and shown as now and next lines. channelMenu lists it with a
 * state per programme; a programme can be booked, and catch-up plays either by seeking in a
 * seekable source or through a playseek URL. start writes the source and schedule, moves to CCTV-2
 * and waits for its guide; key and rows idle the main looper first so pending UI work has run. The
 * last test drives SuggestionFetcher directly under several EPG_URL values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.view.KeyEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bootstrap.DateUtils;
import app.bootstrap.SuggestionFetcher;
import app.channel.CategoryList;
import app.channel.Channel;
import app.channel.ProgramSchedule;
import app.player.menu.ScheduleState;

import com.player.activity.PlayerActivity;
import com.tianwei.diyp.live.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import setting.MySettings;

@RunWith(RobolectricTestRunner.class)
public class EpgTest {
    /**
     * CCTV-2's address ends with a slash so that start can append the source file name.
     */
    static final String LIST = "新闻,#genre#\nCCTV-1,HOST/live.m3u8?k=1\nCCTV-2,HOST/";
    PlayerActivity a;

    static String t(int minutes) {
        // Time of day, minutes from now, as HH:mm.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("HH:mm").format(c.getTime());
    }

    static String d(int day) {
        // Date day days from today, in the yyyy-MM-dd form that the tests parse.
        return DateUtils.getFutureDate(day);
    }

    // yesterday: 20:00 and one across midnight; every day: past, running, next
    static String lines(String ch) {
        // Each line is channel, date, start, end, name; y lines apply only to yesterday, and e
        // lines use * for every day.
        String y = ch + "," + d(-1) + ",", e = ch + ",*,";
        return y + "20:00,21:00,昨晚\n" + y + "23:30,00:30,跨夜\n" + e + t(-180) + "," + t(-120) + ",早\n"
                + e + t(-60) + "," + t(60) + ",中\n" + e + t(120) + "," + t(180) + ",晚\n";
    }

    /** plays CCTV-2 (source file given) once the schedule exists, and waits for its guide */
    void start(String source) throws Exception {
        a = TestApp.start(LIST + source + "\n");
        // 172800 s is 48 hours of vod, long enough to hold yesterday's programmes.
        TestApp.write("vod.m3u8", "#EXTM3U\n#EXTINF:172800,\n1.ts\n#EXT-X-ENDLIST\n");
        TestApp.write("schedule.txt", lines("CCTV-1") + lines("CCTV-2"));
        // DOWN moves from CCTV-1 to CCTV-2, which starts the guide fetch for it.
        key(KEYCODE_DPAD_DOWN);
        Channel c = PlayerActivity.channelData.getCurrentChannel();
        TestApp.waitFor(() -> c.schedules.size() == 9 && !CategoryList.isLoading && a.nowView.getText().length() > 0);
    }

    void key(int code) {
        // Pending main-thread work runs before the key, so each key sees the result of the one
        // before.
        shadowOf(Looper.getMainLooper()).idle();
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static ViewGroup rows(View list) {
        // The same idle lets list rows bind before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) list;
    }

    String states() {
        List<String> s = new ArrayList<>();
        ViewGroup r = rows(a.channelMenu.slotList);
        for (int i = 0; i < r.getChildCount(); i++) {
            // Each slot row's status text, or GONE where that view is hidden.
            TextView v = r.getChildAt(i).findViewById(R.id.id014a);
            s.add(v.getVisibility() == View.GONE ? "GONE" : v.getText().toString());
        }
        return s.toString();
    }

    @Test
    public void playingAChannelFetchesItsNineDaysAndShowsNowAndNext() throws Exception {
        start("live.m3u8");
        List<ProgramSchedule> days = PlayerActivity.channelData.getCurrentChannel().schedules;
        List<Integer> sizes = new ArrayList<>();
        days.forEach(day -> sizes.add(day.size()));
        // Index 6 is today, after six past days and before two more; yesterday, index 5, gets its
        // two own entries on top of the three daily ones.
        assertEquals("[3, 3, 3, 3, 3, 5, 3, 3, 3]", sizes.toString());
        // The entry that crosses midnight keeps its 23:30 start and 00:30 end in yesterday's list.
        assertEquals("跨夜 23:30 00:30", days.get(5).get(1).name + " " + days.get(5).get(1).startTime + " " + days.get(5).get(1).endTime);
        assertEquals("2  CCTV-2", a.channelView.getText().toString());
        // Now and next are today's running programme, 中, and the following one, 晚.
        assertEquals(days.get(6).get(1).startTime + "  中", a.nowView.getText().toString());
        assertEquals(days.get(6).get(2).startTime + "  晚", a.nextView.getText().toString());
    }

    @Test
    public void aTapShowsTheDaysAndEachProgrammeStateAndBooksAFutureOne() throws Exception {
        start("live.m3u8");
        // A down and up 50 ms apart at one point is a tap, which opens channelMenu on the playing
        // channel, index 1.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(a.channelMenu.popup.isShowing());
        assertEquals(1, ScheduleState.playingChannel);
        ViewGroup days = rows(a.channelMenu.dayList);
        StringBuilder labels = new StringBuilder(), want = new StringBuilder("今天明天后天");
        for (int i = 0; i < 9; i++) {
            labels.append(((TextView) days.getChildAt(i).findViewById(R.id.id015c)).getText());
        }
        // Expected labels: six weekday names for the past days, oldest first, then 今天明天后天;
        // DAY_OF_WEEK runs from 1 for Sunday, so minus one indexes the string starting with 日.
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            c.add(Calendar.DAY_OF_YEAR, -1);
            want.insert(0, "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
        }
        assertEquals(want.toString(), labels.toString());
        // Today's slots: the past one shows no state, the running one 正在播放, the future one can be
        // booked.
        assertEquals("[GONE, 正在播放, 预约]", states());
        // Row 7 is tomorrow; booking its first slot marks it 已预约.
        days.getChildAt(7).performClick();
        assertEquals(7, ScheduleState.selectedDay);
        rows(a.channelMenu.slotList).getChildAt(0).performClick();
        assertEquals("[已预约, 预约, 预约]", states());
        MySettings s = a.settings;
        // The booking is saved as four values, 1, 1, 7 and 0, among them the day 7 and slot 0 just
        // chosen.
        assertEquals("1 1 7 0", s.getAppointment(1) + " " + s.getAppointment(2) + " " + s.getAppointment(3) + " " + s.getAppointment(4));
        String start = PlayerActivity.channelData.getCurrentChannel().schedules.get(7).get(0).startTime;
        // The stored time is in seconds: tomorrow's date at the slot's start time, parsed in the
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(d(1) + " " + start).getTime() / 1000, s.getAppointTs());
    }

    @Test
    public void theGuideKeysPlayCatchUpBySeekOrPlayseekAndGoBackToLive() throws Exception {
        start("vod.m3u8");
        assertTrue(CategoryList.isSeekable);
        // CENTER opens the guide; RIGHT moves to view mode 2, then UP and RIGHT reach mode 3.
        key(KEYCODE_DPAD_CENTER);
        key(KEYCODE_DPAD_RIGHT);
        assertEquals(2, ScheduleState.viewMode);
        key(KEYCODE_DPAD_UP);
        key(KEYCODE_DPAD_RIGHT);
        assertEquals(3, ScheduleState.viewMode);
        key(KEYCODE_DPAD_CENTER); // yesterday 20:00 in the seekable source itself
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(d(-1) + " 20:00").getTime();
        // The end of the 48-hour source is taken as now, so a programme that began N ms ago plays
        // at 172800000 - N; one that began 20 hours ago plays at 100800000 ms, within 5 s.
        assertEquals(172800000L - (System.currentTimeMillis() - start), a.ijkVideoView.mediaPlayer.getCurrentPosition(), 5000);
        // Seeking keeps the same URL and leaves playbackUrl empty.
        assertEquals(TestApp.host + "/vod.m3u8", a.playingUrl);
        assertEquals("", CategoryList.playbackUrl);
        assertEquals("[回看中, GONE, GONE, GONE, GONE]", states());
        // Two BACKs leave the guide, and UP switches to CCTV-1.
        key(KEYCODE_BACK);
        key(KEYCODE_BACK);
        key(KEYCODE_DPAD_UP); // CCTV-1, live source, yesterday across midnight
        assertEquals(0, ScheduleState.playingChannel);
        TestApp.waitFor(() -> rows(a.channelMenu.slotList).getChildCount() == 3);
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_UP);
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_DOWN);
        key(KEYCODE_DPAD_CENTER);
        // The address already has ?k=1, so playseek joins with &; its value is start-end as
        // yyyyMMddHHmmss, here yesterday at 233000 to today at 003000.
        String url = TestApp.host + "/live.m3u8?k=1&playseek=" + d(-1).replace("-", "") + "233000-" + d(0).replace("-", "") + "003000";
        assertEquals(url, a.playingUrl);
        assertEquals(url, CategoryList.playbackUrl);
        assertTrue(CategoryList.isSyncing);
        assertEquals("[GONE, 回看中, GONE, GONE, GONE]", states());
        // Once loaded, the live source is not seekable, so catch-up here rests on the playseek
        // address.
        TestApp.waitFor(() -> !CategoryList.isLoading);
        assertFalse(CategoryList.isSeekable);
        // Picking today's running programme returns to the plain live address and clears isSyncing
        // and playbackUrl.
        key(KEYCODE_DPAD_RIGHT); // today, on the running programme
        key(KEYCODE_DPAD_CENTER);
        assertFalse(CategoryList.isSyncing);
        assertEquals("", CategoryList.playbackUrl);
        assertEquals(TestApp.host + "/live.m3u8?k=1", a.playingUrl);
    }

    @Test
    public void aBookedProgrammeIsPlayedWhenItsTimeComesAndCleared() throws Exception {
        a = TestApp.start(LIST + "vod.m3u8\n");
        // Books with the same four values that the tap test saved, due 4 s from now.
        a.settings.saveAppointment(1, 1, 7, 0, System.currentTimeMillis() / 1000 + 4);
        Launcher.run(500);
        assertEquals(0, CategoryList.channelIndex);
        // Playback starts on channel 0 and moves to channel 1 once the booking falls due; the
        // booking then reads -1 and its time 0.
        TestApp.waitFor(() -> CategoryList.channelIndex == 1);
        assertEquals(TestApp.host + "/vod.m3u8", a.playingUrl);
        assertEquals(-1, a.settings.getAppointment(1));
        assertEquals(0, a.settings.getAppointTs());
    }

    @Test
    public void noEpgUrlABadAnswerOrASingleEntryKeepTheGuideAndAProgrammeMayCrossMidnight() throws Exception {
        // Starts the server without an activity, because SuggestionFetcher is driven directly.
        TestApp.serve();
        TestApp.write("bad.txt", "{\"epg_data\":[");
        // One every-day entry running from 00:01 across midnight to 00:00.
        TestApp.write("schedule.txt", "CCTV-9,*,00:01,00:00,通宵\n");
        Channel c = new Channel();
        c.url = "CCTV-9";
        SuggestionFetcher f = new SuggestionFetcher();
        int[] told = {0};
        f.listener = () -> told[0]++;
        // EPG_URL takes three values in turn: empty, the cut-off JSON in bad.txt, and /epg. With a
        // single entry in schedule.txt, none of them changes the guide or calls the listener.
        for (String epg : new String[]{"", "/bad.txt", "/epg"}) {
            TestApp.setting(MySettings.EPG_URL, epg.isEmpty() ? "" : TestApp.host + epg);
            f.refreshAll(c);
        }
        assertEquals(1, c.schedules.size());
        assertEquals(0, told[0]);
        TestApp.write("schedule.txt", "CCTV-9,*,00:01,00:00,通宵\nCCTV-9,*,00:00,00:00,下一\n");
        // With two entries, one refresh fills nine days and calls the listener once.
        f.refreshAll(c);
        assertEquals(1, told[0]);
        assertEquals(9, c.schedules.size());
        // 00:01 to the next 00:00 covers the whole day but its first minute, so 通宵 is running at
        // almost any test time and 下一 follows it.
        assertEquals("00:01  通宵", c.getNowPlaying());
        assertEquals("00:00  下一", c.getNextProgram());
    }
}
