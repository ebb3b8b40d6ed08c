/*
 * Robolectric tests of how CategoryList is built: from playlist text, from a built-in JSON list,
 * and from numbered .txt files in a DIYP folder on a temporary storage volume. They also cover
 * favourites, hidden categories, the fallback for the current channel, lookup by channel number,
 * JSON export, and writing and deleting storage files. setUp registers a fresh volume before each
 * test and resets Bootstrap's static state, and load passes the playlist text through
 * Bootstrap.resolvedUrl.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.storage.StorageManager;

import app.bootstrap.Bootstrap;
import app.channel.CategoryList;
import app.channel.Channel;
import app.channel.FileOrderComparator;

import com.player.activity.MyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import setting.MySettings;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {
    File folder;

    @Before
    public void setUp() throws Exception {
        File volume = Files.createTempDirectory("volume").toFile();
        folder = new File(volume, "DIYP");
        folder.mkdirs();
        Launcher.addStorage(volume);
        // ready true means the playlist counts as loaded, and a null jsonArray clears any built-in
        // list an earlier test set.
        Bootstrap.ready = true;
        Bootstrap.jsonArray = null;
    }

    CategoryList load(String playlist) {
        Bootstrap.resolvedUrl = playlist;
        return new CategoryList(MyApplication.appContext);
    }

    void file(String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void playlistLinesBuildCategoriesAndChannels() {
        // Index 0 is always the favourites category, so playlist categories start at 1.
        assertEquals("体育", load("体育,#genre#http://x\n").get(1).name);
        // Lines with the same name merge into one channel; # splits sources, text after $ becomes
        // that source's alias, a _ in a genre name splits name from description, and a third field
        // on the genre line becomes the playlist parameter.
        CategoryList list = load("央视,#genre#,http://x/param\r\nCCTV-1,http://a#http://b$备用\nCCTV-1,http://c$夜间\nCCTV-1,http://d\n"
                + "地方_本地台,#genre#\n北京,http://e#http://f\n北京,http://g#http://h$高清\n");
        assertEquals("我的收藏", list.get(0).name);
        assertEquals(List.of("央视", "地方"), CategoryList.categoryNames);
        assertEquals("http://x/param", MySettings.get().getPlaylistParam());
        Channel cctv = list.get(1).channels.get(0);
        // The title is the channel's running number across the list, not its name.
        assertEquals("1", cctv.title);
        assertEquals(List.of("http://a", "http://b", "http://c", "http://d"), cctv.sources);
        assertEquals(List.of("", "备用", "夜间", ""), cctv.aliases);
        assertEquals("本地台", list.get(2).description);
        Channel beijing = list.get(2).channels.get(0);
        assertEquals("2", beijing.title);
        assertEquals("地方", beijing.groupName);
        assertEquals(List.of("http://e", "http://f", "http://g", "http://h"), beijing.sources);
        assertEquals("高清", beijing.aliases.get(3));
    }

    @Test
    public void theBuiltInListServesWhenThePlaylistDidNotLoad() throws Exception {
        // With ready false, the built-in JSON is used; its two channels share the url A, so they
        // merge into one channel with three sources.
        Bootstrap.ready = false;
        Bootstrap.jsonArray = new JSONArray("[{\"name\":\"内置\",\"channels\":[{\"title\":\"1\",\"url\":\"A\",\"sources\":[\"http://a#http://b\"]},"
                + "{\"title\":\"2\",\"url\":\"A\",\"sources\":[\"http://c\"]}]}]");
        CategoryList list = load("");
        assertEquals("内置", list.get(1).name);
        assertEquals(1, list.get(1).channels.size());
        assertEquals(List.of("http://a", "http://b", "http://c"), list.get(1).channels.get(0).sources);
    }

    @Test
    public void storageFilesAreCategoriesInNumericOrder() throws Exception {
        // Files named N#name_description.txt become categories ordered by N as a number, so 2
        // comes before 10; notes.md is ignored, and only lines that name a channel and a source
        // add sources.
        file("10#电影_影院.txt", "电影1,http://m1\n");
        file("2#体育.txt", "CCTV-5,http://s1#http://s2$备用\nCCTV-5,http://s3\n#genre#,x\nnone\n");
        file("notes.md", "x,y\n");
        CategoryList list = load("新闻,#genre#\nCCTV-13,http://n\n");
        assertEquals("体育", list.get(2).name);
        assertEquals("电影", list.get(3).name);
        assertEquals("影院", list.get(3).description);
        assertEquals(List.of("http://s1", "http://s2", "http://s3"), list.get(2).channels.get(0).sources);
        assertEquals(List.of("", "备用", ""), list.get(2).channels.get(0).aliases);
        assertEquals("2", list.get(2).channels.get(0).title);
        assertEquals(4, list.size());
        FileOrderComparator order = new FileOrderComparator(list);
        // Names without a number, or with equal numbers, compare as equal.
        assertEquals(0, order.compare(new File("a.txt"), new File("b.txt")));
        assertEquals(0, order.compare(new File("1#a.txt"), new File("1#b.txt")));
    }

    /**
     * Makes the storage lookup throw; the test shows files on the primary volume still load.
     */
    @Implements(StorageManager.class)
    public static class StorageWithoutVolumePaths extends ShadowStorageManager {
        @Implementation
        protected String[] getVolumePaths() {
            throw new IllegalStateException();
        }
    }

    @Test
    @Config(shadows = StorageWithoutVolumePaths.class)
    public void aFailingVolumeLookupLeavesThePrimaryStorage() throws Exception {
        file("1#体育.txt", "CCTV-5,http://s\n");
        load("新闻,#genre#\nCCTV-13,http://n\n");
        assertEquals(List.of("新闻", "体育"), CategoryList.categoryNames);
    }

    @Test
    public void favouritesHiddenCategoriesAndTheLastChannel() {
        Channel favourite = new Channel();
        favourite.url = "CCTV-2";
        MySettings.get().setFavoredChannel(favourite, true);
        MySettings.get().setCategoryHide("隐藏", true);
        MySettings.get().saveChannelPosition(1, 1);
        CategoryList list = load("新闻,#genre#\nCCTV-1,http://a\nCCTV-2,http://b\n隐藏,#genre#\nX,http://x\n");
        assertEquals(2, list.size());
        assertEquals("CCTV-2", list.get(0).channels.get(0).url);
        assertTrue(list.get(1).channels.get(1).favored);
        assertEquals("CCTV-2", list.getCurrentChannel().url);
    }

    @Test
    public void currentChannelFallsBackAndNumbersAreFound() throws Exception {
        CategoryList list = load("A,#genre#\nA1,http://1\nA2,http://2\nB,#genre#\nB1,http://3\n");
        // Category 9 is out of range and falls back to A1; channel 5 in a category with one
        // channel falls back to B1; category 0 here yields the placeholder channel.
        CategoryList.categoryIndex = 9;
        assertEquals("A1", list.getCurrentChannel().url);
        CategoryList.categoryIndex = 0;
        CategoryList.channelIndex = 0;
        assertEquals("无频道", list.getCurrentChannel().url);
        CategoryList.categoryIndex = 1;
        CategoryList.channelIndex = 5;
        assertEquals("B1", list.getCurrentChannel().url);
        // Numbers are found across the list (3 is in category 2, 2 is channel 1), and the unknown
        // 99 falls back to category 1.
        assertEquals(2, (int) list.findChannelLocation(3).get("category"));
        assertEquals(1, (int) list.findChannelLocation(2).get("channel"));
        assertEquals(1, (int) list.findChannelLocation(99).get("category"));
        JSONObject json = list.toJson().getJSONObject(1);
        assertEquals("A", json.getString("name"));
        assertEquals("http://2", json.getJSONArray("channels").getJSONObject(1).getJSONArray("sources").getString(0));
        assertEquals(1, load("").get(0).channels.size());
    }

    @Test
    public void storageFilesAreWrittenListedAndDeleted() throws Exception {
        CategoryList.storageDir = folder.getPath();
        // Writing adds .txt, drops the line without a comma, ends lines with CRLF, and sends the
        // reload broadcast; the file is then deleted by the id the export returns.
        CategoryList.writeStorageFile("3#少儿", "动画,http://k\nno comma\n");
        assertEquals("com.tianwei.diyp.live.REFRESH", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        JSONArray files = CategoryList.exportStorageFiles().getJSONArray("files");
        assertEquals("3#少儿", files.getJSONObject(0).getString("name"));
        assertEquals("动画,http://k\r\n", files.getJSONObject(0).getString("content"));
        CategoryList.deleteStorageFileAt(Integer.parseInt(files.getJSONObject(0).getString("id")));
        assertFalse(new File(folder, "3#少儿.txt").exists());
    }
}
