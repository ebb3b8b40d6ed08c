import static org.junit.Assert.assertTrue;


import com.player.activity.PlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import setting.MySettings;

/** Starts the program as the launcher does, on a playlist and schedule of the test's own, served on 127.0.0.1. */
public class TestApp {
    public static File data;
    public static HttpServer server;
    public static String host;

    /** serves the files of a new data folder through the stub server; returns the folder */
    public static File serve() throws Exception {
        data = Files.createTempDirectory("data").toFile();
        // The server of an earlier call is stopped first, so each test has one stub server,
        // serving only its own new folder.
        if (server != null) {
            server.stop(0);
        }
        // Port 0 lets the system pick a free port; host is built from the port actually bound.
        server = EpgServer.start(0, data);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        return data;
    }

    public static void write(String name, String text) throws Exception {
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        // HOST in the text becomes this server's address, so a playlist can point at files of the
        // same folder; parent folders are made for nested names.
        Files.write(file.toPath(), text.replace("HOST", host).getBytes(StandardCharsets.UTF_8));
    }

    public static void setting(String key, Object value) {
        new MySettings(RuntimeEnvironment.getApplication()).put(key, value);
    }

    /** the activity started on this playlist (HOST is the stub server), once its list is loaded */
    public static PlayerActivity start(String playlist) throws Exception {
        serve();
        write("playlist.txt", playlist);
        write("live.m3u8", "#EXTM3U\n#EXTINF:10,\n1.ts\n");
        setting(MySettings.CHANNEL_URL, host + "/playlist.txt");
        setting(MySettings.EPG_URL, host + "/epg");
        // The tests never assume this port: they read the one in use from activity.server.port().
        setting(MySettings.SERVER_PORT, 0);
        Launcher.addStorage(new File(data, "storage"));
        // Cleared first because the field is static: otherwise the wait below could end on the
        // list an earlier test left.
        PlayerActivity.channelData = null;
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        waitFor(() -> PlayerActivity.channelData != null);
        return activity;
    }

    /** runs the main looper until the condition holds */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 s of real time, before the assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Launcher.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
