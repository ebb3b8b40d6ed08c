/*
 * Dialog button handler that saves the EditText contents through settings.saveText and then shows
 * a confirmation text. The which argument is ignored, so any button using this listener saves.
 */
package app.player.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import base.common.app.AppHelpers;

import com.player.activity.PlayerActivity;

import n.NPStringFog;

public class DialogClickListener implements DialogInterface.OnClickListener {

    public final PlayerActivity activity;
    public final EditText input;

    public DialogClickListener(PlayerActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.saveText(input.getText().toString());
        AppHelpers.Util.show("口令已保存");
    }
}
