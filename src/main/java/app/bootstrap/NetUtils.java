/*
 * Small network and byte helpers: zlib inflation, a check of text against a blocked-keyword
 * string-array resource, the device's IPv4 address, and HTTP fetches. fetch reads a whole response
 * body into memory, with ten-second connect and read timeouts and the user agent from MySettings.
 * fetchText decodes that body as UTF-8, and download writes it into the app's files directory.
 * Helpers that touch resources or files go through MyApplication.appContext, so the application
 * must have been created before they run.
 */
package app.bootstrap;

import com.player.activity.MyApplication;
import com.tianwei.diyp.live.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import setting.MySettings;

public class NetUtils {

    /** zlib-inflates the data */
    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops when the stream is finished, or early when the inflater has used all its
        // input or asks for a preset dictionary; in the early cases the bytes inflated so far are
        // returned and no exception is raised.
        while (!inflater.finished() && !inflater.needsInput() && !inflater.needsDictionary()) {
            out.write(buffer, 0, inflater.inflate(buffer));
        }
        // Releases the inflater's native zlib memory.
        inflater.end();
        return out.toByteArray();
    }

    /** true when the text holds a word of the blocked-keyword list */
    public static boolean matchesBlockedKeyword(String text) {
        for (String word : MyApplication.appContext.getResources().getStringArray(R.array.array0001)) {
            // Empty entries are skipped because every string contains the empty string, which
            // would make any text match.
            if (!word.isEmpty() && text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** the first IPv4 address of this device that is not loopback */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are walked in the order the platform reports them, so with
            // several networks the result is whichever non-loopback IPv4 address comes first; IPv6
            // addresses are passed over.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loopback is the fallback when no such address exists or the interface list cannot be
        // read.
        return "127.0.0.1";
    }

    /** the bytes at url, fetched with the user agent setting */
    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // An empty setting leaves the platform's default User-Agent in place.
        String userAgent = MySettings.get().getUserAgent();
        if (!userAgent.isEmpty()) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        // For a status of 400 or above getInputStream throws IOException, so error bodies never
        // reach the caller; the connection is disconnected whether or not reading succeeds.
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    /** the text at url, fetched with the user agent setting */
    public static String fetchText(String url) throws IOException {
        return new String(fetch(url), StandardCharsets.UTF_8);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream; the whole content is held in memory.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void downloadSplashPng() {
        download(MySettings.get().getSplashPng(), "splash.png");
    }

    public static void downloadExitPng() {
        download(MySettings.get().getExitPng(), "exit.png");
    }

    /**
     * On any failure the target file is deleted, so no partly written image stays behind, and an
     * earlier copy of that image is removed as well.
     */
    private static void download(String url, String name) {
        File file = new File(MyApplication.appContext.getFilesDir(), name);
        try {
            byte[] data = fetch(url);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }
}
