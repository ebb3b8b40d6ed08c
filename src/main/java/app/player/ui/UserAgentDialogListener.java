/*
 * Dialog button handler that passes the EditText text to settings.saveUserAgent exactly as typed,
 * including an empty string, and then shows a confirmation text. The which argument is ignored.
 */
package app.player.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import base.common.app.AppHelpers;

import com.player.activity.PlayerActivity;

import n.NPStringFog;

/**
 * 自定义UserAgent
 */
public class UserAgentDialogListener implements DialogInterface.OnClickListener {
    public final PlayerActivity activity;
    public final EditText input;

    public UserAgentDialogListener(PlayerActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.saveUserAgent(input.getText().toString());
        AppHelpers.Util.show("UA已保存");
    }
}
