/*
 * Dialog button handler that saves the entered startup image setting, shows a confirmation and
 * starts NetUtils.downloadSplashPng.
 */
package app.player.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import base.common.app.AppHelpers;

import app.bootstrap.NetUtils;

import com.player.activity.PlayerActivity;

import n.NPStringFog;

public class SplashDialogListener implements DialogInterface.OnClickListener {
    public final PlayerActivity activity;
    public final EditText input;

    public SplashDialogListener(PlayerActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.saveSplashPng(input.getText().toString());
        AppHelpers.Util.show("开机图片已保存");
        // The setting is saved before the download thread starts. The download then runs off the
        // UI thread that delivers the click.
        new Thread(NetUtils::downloadSplashPng).start();
    }
}
