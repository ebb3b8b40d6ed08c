package app.bootstrap;

import android.content.Context;

import com.tianwei.diyp.live.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;

import setting.MySettings;

/** Start-up loading: the playlist text and the built-in channel list that CategoryList builds from. */
public class Bootstrap {
    /** the playlist text fetched from the channel url setting */
    public static String resolvedUrl = "";
    /** true once that fetch succeeded */
    public static boolean ready;
    /** the built-in channel list, used when the playlist did not load */
    public static JSONArray jsonArray;
    /** names of the playlists that the channel url setting lists */
    public static ArrayList<String> names = new ArrayList<>();

    /** Runs off the main thread: it fetches over the network. */
    public static void load(Context context) {
        MySettings settings = new MySettings(context);
        ArrayList<String> urls = new ArrayList<>();
        names = new ArrayList<>();
        for (String line : settings.getChannelUrl().split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) {
                int comma = line.indexOf(',');
                if (comma > 0 && !line.substring(0, comma).contains("://")) {
                    names.add(line.substring(0, comma));
                    urls.add(line.substring(comma + 1).trim());
                } else {
                    urls.add(line);
                }
            }
        }
        // Reset before fetching, so a failed fetch or an empty setting leaves ready false and the
        // text empty rather than the previous load's.
        ready = false;
        resolvedUrl = "";
        if (!urls.isEmpty()) {
            try {
                int index = settings.getPlaylistIndex();
                // A remembered index past the list falls back to the first url; with two urls,
                // index 3 fetches url 0.
                resolvedUrl = NetUtils.fetchText(urls.get(index < urls.size() ? index : 0));
                ready = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read on every load, whether or not the fetch worked; if reading fails, jsonArray keeps
        // its previous value.
        try (InputStream in = context.getResources().openRawResource(R.raw.raw0001)) {
            jsonArray = new JSONArray(new String(NetUtils.readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
