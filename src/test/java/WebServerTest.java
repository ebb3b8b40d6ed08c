/*
 * Drives the activity's built-in web server over raw sockets, writing each HTTP request by hand
 * and checking the bytes it answers. Before each test the player starts on a one-channel playlist,
 * and CategoryList.storageDir is pointed at storage/DIYP in the test's data folder, where channel
 * files are named like '1#体育.txt'. The tests list, write, delete and render those files. Writes
 * and deletes are checked on disk and by waiting until PlayerActivity.channelData gains or loses
 * the group named by the text after '#'.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.channel.CategoryList;
import app.channel.ChannelGroup;

import com.player.activity.PlayerActivity;

import java.io.File;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
    private static final String FORM = "application/x-www-form-urlencoded";
    private PlayerActivity activity;
    private File dir;

    @Before
    public void start() throws Exception {
        activity = TestApp.start("新闻,#genre#\nCCTV-1,HOST/live.m3u8\n");
        dir = new File(TestApp.data, "storage/DIYP");
        dir.mkdirs();
        CategoryList.storageDir = dir.getPath();
    }

    @Test
    public void theListingGivesEachStorageFileWithItsChannelLines() throws Exception {
        write("1#体育", "CCTV-5,http://a/5.m3u8\n# note\n");
        String answer = http("GET /files HTTP/1.0\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\n"));
        JSONObject file = files(answer).getJSONObject(0);
        assertEquals("1#体育", file.getString("name"));
        // The listing keeps only the channel line and ends it with CRLF: '# note' is dropped and
        // '\n' becomes '\r\n'.
        assertEquals("CCTV-5,http://a/5.m3u8\r\n", file.getString("content"));
    }

    @Test
    public void aWriteSavesTheFileAndReloadsTheChannelList() throws Exception {
        // The form is URL-encoded: '#' goes as %23 and each Chinese character as its UTF-8 percent
        // escapes; success answers 303 to '/'.
        String answer = post("/files", FORM, "name=" + enc("2#网页") + "&content=" + enc("台,http://a/1.m3u8"));
        assertTrue(answer, answer.startsWith("HTTP/1.1 303 See Other\r\nLocation: /\r\n"));
        assertEquals("台,http://a/1.m3u8", read("2#网页"));
        TestApp.waitFor(() -> has("网页"));
    }

    @Test
    public void aDeleteRemovesTheFileOfTheListedIdAndReloadsTheChannelList() throws Exception {
        write("1#甲", "a,http://a/a\n");
        write("2#乙", "b,http://a/b\n");
        JSONArray files = files(http("GET /files HTTP/1.0\r\n\r\n"));
        // The listing order is not assumed; the id is taken from the entry named '2#乙'.
        int at = files.getJSONObject(0).getString("name").equals("2#乙") ? 0 : 1;
        String answer = post("/delete", FORM, "id=" + files.getJSONObject(at).getString("id"));
        assertTrue(answer, answer.startsWith("HTTP/1.1 303 See Other\r\n"));
        assertFalse(new File(dir, "2#乙.txt").exists());
        TestApp.waitFor(() -> has("甲") && !has("乙"));
    }

    @Test
    public void thePageShowsTheFilesAndTheFormsPlainOrChunked() throws Exception {
        // The name and content hold '&' and '<', so the page must escape them: '&' as &amp;, '<i>'
        // as &lt;i&gt;, and the line end, now CRLF, as &#13;&#10;.
        write("1#A&B", "x,<i>\n");
        String plain = http("GET / HTTP/1.0\r\n\r\n");
        String body = body(plain);
        assertTrue(plain, plain.contains("Content-Type: text/html; charset=utf-8\r\nConnection: close\r\nContent-Length: " + body.getBytes(UTF_8).length + "\r\n\r\n"));
        assertTrue(body, body.contains("<h3>1#A&amp;B <input type=\"hidden\" name=\"id\" value=\"1\">") && body.contains("<pre>x,&lt;i&gt;&#13;&#10;</pre>")
                && body.contains("<form method=\"post\" action=\"/files\"><p><input name=\"name\"") && body.contains("<textarea name=\"content\""));
        // HTTP/1.1 gets the same body as one chunk sized in hex, then the zero end chunk; a
        // 300-byte body would come as '12c\r\n', the body, '\r\n0\r\n\r\n'.
        String chunked = http("GET / HTTP/1.1\r\nHost: tv\r\n\r\n");
        assertTrue(chunked, chunked.contains("\r\nTransfer-Encoding: chunked\r\n\r\n"));
        assertEquals(Integer.toHexString(body.getBytes(UTF_8).length) + "\r\n" + body + "\r\n0\r\n\r\n", body(chunked));
    }

    @Test
    public void aWriteTakesABodyOfEachContentType() throws Exception {
        // The text/plain body is the content alone; its name comes from the query, where %23 is
        // '#'.
        post("/files", "application/json", "{\"name\":\"1#j\",\"content\":\"j,1\"}");
        post("/files?name=2%23t", "text/plain; charset=utf-8", "t,2");
        // The type string also carries an Expect: 100-continue line, so 100 Continue must precede
        // the 303.
        String answer = post("/files", "multipart/form-data; boundary=\"XX\"\r\nExpect: 100-continue", "--XX\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n3#m\r\n"
                + "--XX\r\nContent-Disposition: form-data; name=\"content\"; filename=\"m.txt\"\r\nContent-Type: text/plain\r\n\r\n台,3\r\n--XX--\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 303 See Other\r\n"));
        assertEquals("j,1", read("1#j"));
        assertEquals("t,2", read("2#t"));
        assertEquals("台,3", read("3#m"));
        // An unsupported type answers 500 naming IllegalArgumentException and writes nothing; the
        // folder still holds just the three files above.
        answer = post("/files", "application/octet-stream", "name=4&content=o,4");
        assertTrue(answer, answer.startsWith("HTTP/1.1 500 Error\r\n") && answer.contains("IllegalArgumentException"));
        assertEquals(3, dir.list().length);
    }

    @Test
    public void otherRequestsAndErrorsAreAnsweredOrDropped() throws Exception {
        // A first line that is not a request closes the connection with no answer, though a valid
        // request follows it.
        assertEquals("", http("hello\r\nGET / HTTP/1.0\r\n\r\n"));
        assertEquals("HTTP/1.1 404 Not Found\r\nContent-Type: text/plain; charset=utf-8\r\nConnection: close\r\nContent-Length: 9\r\n\r\nNot Found",
                http("GET /nothing HTTP/1.0\r\n\r\n"));
        // Failures answer 500 with the exception's text as body, here NumberFormatException for a
        // non-numeric id.
        String answer = post("/delete", FORM, "id=x");
        assertTrue(answer, answer.startsWith("HTTP/1.1 500 Error\r\n") && answer.contains("Content-Length") && answer.endsWith("java.lang.NumberFormatException: For input string: \"x\""));
        answer = post("/files", "application/json", "{name");
        assertTrue(answer, answer.startsWith("HTTP/1.1 500 Error\r\n") && answer.contains("JSONException"));
    }

    private String http(String request) throws Exception {
        // Each request uses a new connection, read until the server closes it; the 10-second
        // timeout stops a test that would otherwise hang.
        try (Socket socket = new Socket("127.0.0.1", activity.server.port())) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(request.getBytes(UTF_8));
            return new String(socket.getInputStream().readAllBytes(), UTF_8);
        }
    }

    private String post(String path, String type, String body) throws Exception {
        // Content-Length counts UTF-8 bytes, so '台' adds 3, not 1.
        return http("POST " + path + " HTTP/1.1\r\nContent-Type: " + type + "\r\nContent-Length: " + body.getBytes(UTF_8).length + "\r\n\r\n" + body);
    }

    private static String body(String answer) {
        return answer.substring(answer.indexOf("\r\n\r\n") + 4);
    }

    private static JSONArray files(String answer) throws Exception {
        return new JSONObject(body(answer)).getJSONArray("files");
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(dir, name + ".txt").toPath(), text.getBytes(UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name + ".txt").toPath()), UTF_8);
    }

    private static boolean has(String name) {
        for (ChannelGroup group : PlayerActivity.channelData) {
            if (name.equals(group.name)) {
                return true;
            }
        }
        return false;
    }
}
