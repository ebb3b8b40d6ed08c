/*
 * Builds and drives the side settings popup, which shows a list of section headings, the items of
 * the chosen section and the local web server's address. show fills the headings from
 * DanyProxy.menu after passing the current channel's source labels to PlayerMenu. Taps and remote
 * keys move the focus between the two lists, and perform runs an item by matching its section's
 * heading text. section, item and inItems hold the key focus that onKey, showSection and perform
 * share.
 */
package app.player.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.bootstrap.NetUtils;
import app.channel.Channel;
import app.player.ui.ChannelUrlDialogListener;
import app.player.ui.DialogClickListener;
import app.player.ui.ExitSplashDialogListener;
import app.player.ui.SplashDialogListener;
import app.player.ui.UserAgentDialogListener;

import base.common.app.AppHelpers;

import com.player.activity.PlayerActivity;
import com.player.diyp2021.DanyProxy;
import com.tianwei.diyp.live.R;

import java.util.ArrayList;

import setting.MySettings;

/** The settings menu: the sections of PlayerMenu and what each item does. */
public class ControlPanel {
    /**
     * When true, the row holding the focus is drawn checked; showSection reads it to decide which
     * list shows a mark.
     */
    public boolean fromKey;
    public final PlayerActivity activity;
    public final PopupWindow popup;
    public final TextView address;
    public final ListView headings;
    public final ListView items;
    /**
     * Index of the shown section and of the focused row within it; inItems tells whether the items
     * list or the headings list has the key focus.
     */
    public int section;
    public int item;
    public boolean inItems;

    public ControlPanel(PlayerActivity activity) {
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout0024, null);
        address = contentView.findViewById(R.id.id0178);
        headings = contentView.findViewById(R.id.id0179);
        items = contentView.findViewById(R.id.id017a);
        headings.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        items.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        headings.setOnItemClickListener((parent, view, position, id) -> showSection(position));
        items.setOnItemClickListener((parent, view, position, id) -> perform(section, position));
        // The popup takes half the screen width and the full height, so ScreenMetrics.screenSize
        // must be filled before this runs.
        popup = new PopupWindow(contentView, ScreenMetrics.screenSize.x / 2, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    public void show() {
        Channel channel = PlayerActivity.channelData.getCurrentChannel();
        ArrayList<String> labels = new ArrayList<>();
        // One label per source; a source with no alias gets an empty label, so 3 sources with 2
        // aliases give two names and one empty string.
        for (int i = 0; i < channel.sources.size(); i++) {
            labels.add(i < channel.aliases.size() ? channel.aliases.get(i) : "");
        }
        PlayerMenu.withLabels(labels);
        ArrayList<String> names = new ArrayList<>();
        for (MenuSection menuSection : DanyProxy.menu) {
            names.add(menuSection.heading);
        }
        headings.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, names));
        // The address is built from the device's local IP and the saved server port, which is 8899
        // when none was saved.
        address.setText("http://" + NetUtils.getLocalIpAddress() + ":" + activity.settings.getServerPort());
        // Each opening puts the focus on the headings and shows the first section.
        inItems = false;
        showSection(0);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.END, 0, 0);
    }

    /**
     * Switches the items list to the given section and moves the item focus back to row 0. The
     * heading is marked only when focus comes from keys and sits on the headings; the first item
     * is marked only when focus comes from keys and sits in the items.
     */
    public void showSection(int position) {
        section = position;
        item = 0;
        headings.setItemChecked(position, fromKey && !inItems);
        items.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, DanyProxy.menu.get(position).items));
        items.setItemChecked(0, fromKey && inItems);
    }

    /** the remote's keys while the menu shows */
    public boolean onKey(int keyCode) {
        // count is the length of whichever list has the focus, so moves wrap within that list.
        int count = inItems ? items.getCount() : headings.getCount();
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            popup.dismiss();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && count > 0) {
            // Wraps around: adding count - 1 steps up by one, so with 4 rows, up from 0 gives 3
            // and down from 3 gives 0.
            int position = ((inItems ? item : section) + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? count - 1 : 1)) % count;
            if (inItems) {
                item = position;
                items.setItemChecked(position, true);
                items.setSelection(position);
            } else {
                showSection(position);
                headings.setSelection(position);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Returns focus to the headings, marks the current section and unmarks every item.
            inItems = false;
            headings.setItemChecked(section, true);
            items.clearChoices();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // RIGHT only moves the focus into the items. CENTER or ENTER also moves it in, or runs
            // the focused item once the focus is already there. An empty section leaves the focus
            // on the headings.
            if (inItems && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                perform(section, item);
            } else if (items.getCount() > 0) {
                inItems = true;
                items.setItemChecked(item, true);
            }
        }
        // Every key is reported as handled while the menu shows, including keys that do nothing
        // here.
        return true;
    }

    /**
     * The case is picked by the section's heading text, so the headings in DanyProxy.menu must
     * match these literals, and their item order must match the index tables below.
     */
    public void perform(int position, int index) {
        MenuSection menuSection = DanyProxy.menu.get(position);
        String label = menuSection.items.get(index);
        MySettings settings = activity.settings;
        switch (menuSection.heading) {
            case "线路选择":
                // In this section the item index is the source index handed to playSource.
                activity.playSource(index);
                break;
            case "显示设置":
                // The item index picks a switch: 0 net speed, 1 clock, 2 reverse switching, 3 list
                // style. The section may hold at most these four items.
                toggle(new String[]{MySettings.SHOW_NET_SPEED, MySettings.SHOW_TIME, MySettings.REVERSE_SWITCH, MySettings.LIST_STYLE}[index], label);
                break;
            case "自定义":
                EditText input = new EditText(activity);
                // One text field is shared by all five dialog listeners, and the item index, 0 to
                // 4, picks which listener saves its text.
                DialogInterface.OnClickListener[] listeners = {new ChannelUrlDialogListener(activity, input),
                        new DialogClickListener(activity, input), new UserAgentDialogListener(activity, input),
                        new SplashDialogListener(activity, input), new ExitSplashDialogListener(activity, input)};
                new AlertDialog.Builder(activity).setTitle(label).setView(input)
                        .setPositiveButton("确定", listeners[index]).setNegativeButton("取消", null).show();
                break;
            case "播放设置":
                // Items 0 to 2 flip switches. Items from 3 on close the popup first: 3 opens the
                // floating window, 4 sends message 1003 to the activity's handler, and any later
                // item shows the exit panel.
                if (index < 3) {
                    toggle(new String[]{MySettings.REMEMBER_PLAY, MySettings.REMEMBER_URL_INDEX, MySettings.SHOW_SEEK_BACK}[index], label);
                } else {
                    popup.dismiss();
                    if (index == 3) {
                        activity.openFloatingWindow();
                    } else if (index == 4) {
                        activity.handler.sendEmptyMessage(1003);
                    } else {
                        activity.showExitPanel();
                    }
                }
                break;
            case "分组隐藏":
                // The item label is the category name. Its hidden flag is flipped and saved, the
                // new state is shown, and message 1003 is sent.
                boolean hide = !settings.isCategoryHide(label);
                settings.setCategoryHide(label, hide);
                AppHelpers.Util.show(label + (hide ? "：隐藏" : "：显示"));
                activity.handler.sendEmptyMessage(1003);
                break;
            case "多仓切换":
                // The item index is saved as the playlist index before message 1003 is sent.
                settings.savePlaylistIndex(index);
                activity.handler.sendEmptyMessage(1003);
                break;
            default:
                // the help sections only inform
                break;
        }
    }

    private void toggle(String key, String label) {
        // Flips the stored switch and shows the label with one suffix for on and another for off.
        AppHelpers.Util.show(label + (activity.settings.toggle(key) ? "：开" : "：关"));
    }
}
