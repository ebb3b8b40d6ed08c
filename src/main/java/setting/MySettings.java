/*
 * Reads and writes the app's settings in the private preferences file "settings". put picks the
 * typed setter by the value's class, and every write is applied without waiting for the disk.
 * Per-item settings build their key from a prefix plus a channel URL or category name, so two
 * channels with the same URL share their favourite, seek and source-index values. Each getter
 * falls back to a fixed default when its key was never written.
 */
package setting;

import android.content.Context;
import android.content.SharedPreferences;

import app.channel.Channel;

import com.player.activity.MyApplication;

/** The app's settings, kept in SharedPreferences. */
public class MySettings {
    /**
     * Name of the preferences file; a different name would start from empty settings.
     */
    public static final String NAME = "settings";
    /**
     * Stored key names; renaming one leaves any value saved under the old name unread.
     */
    public static final String EPG_URL = "epg_url";
    public static final String CHANNEL_URL = "channel_url";
    public static final String SERVER_PORT = "server_port";
    public static final String SHOW_NET_SPEED = "show_net_speed";
    public static final String SHOW_TIME = "show_time";
    public static final String REVERSE_SWITCH = "reverse_switch";
    public static final String LIST_STYLE = "list_style";
    public static final String REMEMBER_PLAY = "remember_play";
    public static final String REMEMBER_URL_INDEX = "remember_url_index";
    public static final String SHOW_SEEK_BACK = "show_seek_back";

    private final SharedPreferences prefs;

    public MySettings(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new instance over the same file on each call; MyApplication.onCreate must already
     * have set appContext.
     */
    public static MySettings get() {
        return new MySettings(MyApplication.appContext);
    }

    /**
     * Anything other than a Boolean, Integer or Long is cast to String, so a Float throws
     * ClassCastException, and a null value removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a read right after it sees the new value.
        editor.apply();
    }

    /** flips a switch setting and answers its new value */
    public boolean toggle(String key) {
        // An unset switch counts as off, so the first toggle turns it on and returns true.
        boolean value = !prefs.getBoolean(key, false);
        put(key, value);
        return value;
    }

    public String getEpgUrl() {
        return prefs.getString(EPG_URL, "");
    }

    public String getChannelUrl() {
        return prefs.getString(CHANNEL_URL, "");
    }

    public void saveChannelUrl(String url) {
        put(CHANNEL_URL, url);
    }

    public int getPlaylistIndex() {
        return prefs.getInt("playlist_index", 0);
    }

    public void savePlaylistIndex(int index) {
        put("playlist_index", index);
    }

    public String getPlaylistParam() {
        return prefs.getString("playlist_param", "");
    }

    public void setPlaylistParam(String param) {
        put("playlist_param", param);
    }

    public boolean isChannelFavored(Channel channel) {
        // Favourites are keyed by the channel's URL, not by its position in a list.
        return prefs.getBoolean("fav_" + channel.url, false);
    }

    public void setFavoredChannel(Channel channel, boolean favored) {
        put("fav_" + channel.url, favored);
    }

    public int getCategoryIndex() {
        // The category defaults to 1, while the channel index defaults to 0.
        return prefs.getInt("category_index", 1);
    }

    public int getChannelIndex() {
        return prefs.getInt("channel_index", 0);
    }

    public void saveChannelPosition(int categoryIndex, int channelIndex) {
        // The two values are saved by two separate writes.
        put("category_index", categoryIndex);
        put("channel_index", channelIndex);
    }

    public String getEncodedText() {
        return prefs.getString("encoded_text", "");
    }

    public void saveText(String text) {
        put("encoded_text", text);
    }

    public boolean isCategoryHide(String name) {
        return prefs.getBoolean("hide_" + name, false);
    }

    public void setCategoryHide(String name, boolean hide) {
        put("hide_" + name, hide);
    }

    public String getUserAgent() {
        return prefs.getString("user_agent", "");
    }

    public void saveUserAgent(String userAgent) {
        put("user_agent", userAgent);
    }

    public String getSplashPng() {
        return prefs.getString("splash_png", "");
    }

    public void saveSplashPng(String url) {
        put("splash_png", url);
    }

    public String getExitPng() {
        return prefs.getString("exit_png", "");
    }

    public void saveExitSplashPng(String url) {
        put("exit_png", url);
    }

    /** 1 category, 2 channel, 3 day, 4 slot of the booked programme; -1 when none is booked */
    public int getAppointment(int part) {
        return prefs.getInt("appointment" + part, -1);
    }

    public long getAppointTs() {
        return prefs.getLong("appoint_ts", 0);
    }

    /**
     * Saves the four parts under appointment1 to appointment4 and the start under appoint_ts, each
     * as its own write.
     */
    public void saveAppointment(int categoryIndex, int channelIndex, int day, int slot, long startSeconds) {
        put("appointment1", categoryIndex);
        put("appointment2", channelIndex);
        put("appointment3", day);
        put("appointment4", slot);
        // startSeconds is boxed as a Long, so put stores it with putLong, which matches the
        // getLong in getAppointTs; an int stored under this key would make getLong throw.
        put("appoint_ts", startSeconds);
    }

    public void clearAppointment() {
        // Clearing stores -1 in each part, the same value as getAppointment's default, and 0 as
        // the start time.
        saveAppointment(-1, -1, -1, -1, 0L);
    }

    public boolean isShowSeekBack() {
        return prefs.getBoolean(SHOW_SEEK_BACK, false);
    }

    public boolean isReverseSwitchStyle() {
        return prefs.getBoolean(REVERSE_SWITCH, false);
    }

    public boolean isShiJiListStyle() {
        return prefs.getBoolean(LIST_STYLE, false);
    }

    public boolean isShowNetSpeed() {
        return prefs.getBoolean(SHOW_NET_SPEED, false);
    }

    public boolean isShowTime() {
        return prefs.getBoolean(SHOW_TIME, false);
    }

    public boolean isRememberPlay() {
        return prefs.getBoolean(REMEMBER_PLAY, false);
    }

    public boolean isRememberURLIndex() {
        return prefs.getBoolean(REMEMBER_URL_INDEX, false);
    }

    public int getSeekPos(String channelUrl) {
        // The seek position is stored per channel URL as an int and is 0 when none was saved.
        return prefs.getInt("seek_" + channelUrl, 0);
    }

    public void saveSeekPos(String channelUrl, int position) {
        put("seek_" + channelUrl, position);
    }

    public int getUrlIndex(Channel channel) {
        // The source index of a channel is 0 until one is saved for that channel's URL.
        return prefs.getInt("url_index_" + channel.url, 0);
    }

    public void saveUrlIndex(Channel channel, int index) {
        put("url_index_" + channel.url, index);
    }

    public int getServerPort() {
        // Falls back to port 8899 when none was saved.
        return prefs.getInt(SERVER_PORT, 8899);
    }
}
