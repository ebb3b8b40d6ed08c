/*
 * Dialog button handler that saves the entered exit image setting, shows a confirmation and starts
 * NetUtils.downloadExitPng.
 */
package app.player.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import base.common.app.AppHelpers;

import app.bootstrap.NetUtils;

import com.player.activity.PlayerActivity;

import n.NPStringFog;

public class ExitSplashDialogListener implements DialogInterface.OnClickListener {
    public final PlayerActivity activity;
    public final EditText input;

    public ExitSplashDialogListener(PlayerActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.saveExitSplashPng(input.getText().toString());
        AppHelpers.Util.show("退出图片已保存");
        // The download starts only after the setting is saved. It runs on its own thread instead
        // of the dialog's click thread, which is the UI thread.
        new Thread(NetUtils::downloadExitPng).start();
    }
}
