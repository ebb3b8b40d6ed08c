import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.channel.CategoryList;
import app.channel.Channel;
import app.channel.ChannelGroup;

import com.player.activity.PlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import setting.MySettings;

/**
 * The host that starts the program, as a device would: Robolectric stands in for Android. It starts the EPG stub
 * server, adds the storage volume, sets the playlist and EPG addresses, launches PlayerActivity, lets it run,
 * then prints what the screen holds and writes target/screenshot.png.
 * -Dplaylist=URL -Depg=URL -Dstorage=DIR -Dseconds=N
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** adds a storage volume at dir, as a device with that storage has it */
    public static void addStorage(File dir) {
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("storage", dir, "storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }

    /** runs the main looper for a while, in real time, so that the app's threads and servers work */
    public static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void start() throws Exception {
        HttpServer stub = EpgServer.start(8700, new File("stubs/data"));
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(MySettings.NAME, Context.MODE_PRIVATE).edit()
                .putString(MySettings.CHANNEL_URL, System.getProperty("playlist", "http://127.0.0.1:8700/playlist.txt"))
                .putString(MySettings.EPG_URL, System.getProperty("epg", "http://127.0.0.1:8700/epg")).commit();
        addStorage(new File(System.getProperty("storage", "stubs/data/storage")).getAbsoluteFile());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        run(1000L * Integer.getInteger("seconds", 5));

        for (ChannelGroup group : PlayerActivity.channelData) {
            StringBuilder line = new StringBuilder(group.name + (group.description.isEmpty() ? "" : "_" + group.description) + ":");
            for (Channel channel : group.channels) {
                line.append("  ").append(channel.title).append(" ").append(channel.url).append(" ").append(channel.sources);
            }
            System.out.println(line);
        }
        Channel current = PlayerActivity.channelData.getCurrentChannel();
        System.out.println("current channel: " + current.title + " " + current.url);
        System.out.println("playing: " + activity.playingUrl + (CategoryList.hasError ? " (in VideoView)" : ""));
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        stub.stop(0);
    }

    /** the texts of the activity's views; those that a timer has hidden again are marked so */
    static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isShown() ? "screen: " : "screen (hidden): ") + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
