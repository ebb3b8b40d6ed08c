/*
 * Starts the player on a served two-channel playlist and checks the parsed list, the stream played
 * and the channel label once loading ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.channel.CategoryList;

import com.player.activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theActivityComesUpAndPlaysTheFirstChannelOfThePlaylist() throws Exception {
        PlayerActivity activity = TestApp.start("新闻,#genre#\nCCTV-1,HOST/live.m3u8#HOST/other.m3u8\nCCTV-2,HOST/two.m3u8\n");
        assertEquals("新闻", PlayerActivity.channelData.get(1).name);
        assertEquals("CCTV-1", PlayerActivity.channelData.getCurrentChannel().url);
        // CCTV-1 lists two sources joined by '#'; the first, HOST/live.m3u8, is played, and
        // TestApp serves it as a one-segment HLS playlist.
        assertEquals(TestApp.host + "/live.m3u8", activity.playingUrl);
        TestApp.waitFor(() -> !CategoryList.isLoading);
        assertFalse(CategoryList.hasError);
        assertEquals("1  CCTV-1", activity.channelView.getText().toString());
    }
}
