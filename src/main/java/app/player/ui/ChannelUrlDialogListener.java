/*
 * Dialog button handler that saves the entered text as the channel URL. It then sends message 1003
 * to the activity's handler and shows "saved, refreshing channels".
 */
package app.player.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import base.common.app.AppHelpers;

import com.player.activity.PlayerActivity;

import n.NPStringFog;

public class ChannelUrlDialogListener implements DialogInterface.OnClickListener {
    public final PlayerActivity activity;
    public final EditText input;

    public ChannelUrlDialogListener(PlayerActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.saveChannelUrl(input.getText().toString());
        // Sent only after the URL has been saved. StatusUpdater sends the same 1003 message.
        activity.handler.sendEmptyMessage(1003);
        AppHelpers.Util.show("已保存，正在刷新频道");
    }
}
