/*
 * Receives tvbus engine events for the player activity, and only onPrepared acts on them. That
 * method parses the result as JSON, stores its hls field in activity.preparedInfo and sends
 * message 1002 to the activity's handler. For malformed JSON the stack trace is printed and no
 * message is sent.
 */
package app.player.ui;

import com.player.activity.PlayerActivity;
import com.tvbus.engine.TVListener;

import n.NPStringFog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tvbus事件监听
 */
public class TVEventListener implements TVListener {

    public final PlayerActivity activity ;

    public TVEventListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInited(String result) {
    }

    @Override
    public void onPrepared(String result) {
            try {
                final JSONObject joResult = new JSONObject(result);
                // optString gives an empty string when hls is missing, so 1002 is still sent in
                // that case.
                activity.preparedInfo = joResult.optString("hls");
                activity.handler.sendEmptyMessage(1002);
            } catch (final JSONException jsonException) {
                jsonException.printStackTrace();
            }
    }

    @Override
    public void onStart(String result) {
    }

    @Override
    public void onStop(String result) {
    }

    @Override
    public void onQuit(String result) {
    }

    @Override
    public void onInfo(String result) {
    }
}
