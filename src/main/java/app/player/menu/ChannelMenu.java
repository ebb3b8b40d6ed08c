/*
 * Shows a popup four-fifths of the screen wide with four lists: categories, the channels of one
 * category, days, and the programme slots of one day. Choosing a category builds a
 * ChannelListAdapter, and selecting a channel rebuilds the day and slot adapters for that channel.
 * When the channel holds fewer than nine day schedules, more are fetched on a background thread
 * and the guide is redrawn through handler once they arrive, provided that channel is still shown.
 * Key focus lives in ScheduleState.viewMode (1 channels, 2 days, 3 slots), which onKey moves
 * between; ScheduleState also holds the selected day and slot.
 */
package app.player.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.bootstrap.SuggestionFetcher;
import app.channel.CategoryList;
import app.channel.Channel;
import app.channel.ChannelGroup;

import com.player.views.RVListView;
import com.tianwei.diyp.live.R;

import java.util.ArrayList;

/** The default channel list: categories, their channels, and the programme guide of the chosen channel. */
public class ChannelMenu {
    /**
     * Read by show: true opens in key mode (viewMode 1), false in touch mode (0).
     */
    public boolean fromKey;
    public final Context context;
    public final CategoryList channelGroups;
    public final ChannelListPopup.ChannelClickListener itemListener;
    public final PopupWindow popup;
    public final ListView categoryList;
    public final RVListView channelList;
    public final RVListView dayList;
    public final RVListView slotList;
    public int category;
    public ChannelListAdapter channelAdapter;
    public DayAdapter dayAdapter;
    public TimeSlotAdapter slotAdapter;
    public final SuggestionFetcher fetcher = new SuggestionFetcher();
    /**
     * Bound to the looper of the thread that builds the menu; fetch results are posted back
     * through it.
     */
    public final Handler handler = new Handler();

    public ChannelMenu(Context context, CategoryList channelGroups, ChannelListPopup.ChannelClickListener itemListener) {
        this.context = context;
        this.channelGroups = channelGroups;
        this.itemListener = itemListener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout0022, null);
        categoryList = contentView.findViewById(R.id.id0174);
        channelList = contentView.findViewById(R.id.id0175);
        dayList = contentView.findViewById(R.id.id0176);
        slotList = contentView.findViewById(R.id.id0177);
        ArrayList<String> names = new ArrayList<>();
        for (ChannelGroup group : channelGroups) {
            names.add(group.name);
        }
        categoryList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        categoryList.setOnItemClickListener((parent, view, position, id) -> showCategory(position, 0));
        // The width is four-fifths of the screen, e.g. 1536 px on a screen 1920 px wide; the
        // height fills the parent.
        popup = new PopupWindow(contentView, ScreenMetrics.screenSize.x * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    public void show() {
        ScheduleState.viewMode = fromKey ? 1 : 0;
        Channel current = channelGroups.getCurrentChannel();
        // Opens on the current category with the current channel selected; when that channel is
        // not in the category, indexOf gives -1 and max turns it into row 0.
        showCategory(CategoryList.categoryIndex, Math.max(0, channelGroups.get(CategoryList.categoryIndex).channels.indexOf(current)));
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.START, 0, 0);
    }

    public void hide() {
        popup.dismiss();
    }

    /**
     * A new channel adapter is made each time, so the selection starts over; channel is clamped to
     * the last row, and an empty category leaves nothing selected and no guide shown.
     */
    public void showCategory(int position, int channel) {
        category = position;
        categoryList.setItemChecked(position, true);
        channelAdapter = new ChannelListAdapter(context, channelGroups.get(position));
        // category is read when the click happens, so the report names the category shown at that
        // moment together with the tapped row.
        channelAdapter.onItemClickListener = (view, index) -> itemListener.onChannelSelected(category, index);
        // Selecting a row is what loads its programme guide, so stepping through channels
        // refreshes the guide on every move.
        channelAdapter.onItemSelectedListener = (view, index) -> showSchedule(index);
        channelList.setAdapter(channelAdapter);
        if (channelAdapter.getItemCount() > 0) {
            channelAdapter.selectPosition(Math.min(channel, channelAdapter.getItemCount() - 1));
        }
    }

    /** the programme guide of a channel of the shown category */
    public void showSchedule(int channel) {
        ScheduleState.playingCategory = category;
        ScheduleState.playingChannel = channel;
        Channel shown = channelGroups.get(category).channels.get(channel);
        dayAdapter = new DayAdapter(context);
        dayAdapter.listener = this::onDaySelected;
        slotAdapter = new TimeSlotAdapter(context, shown);
        // Opens on day 6, which is today.
        onDaySelected(6);
        // Days 0..8 make nine in all; a channel with fewer schedules gets the rest fetched.
        if (shown.schedules.size() < 9) {
            // The redraw is posted to handler, and it only happens while the slot adapter still
            // shows this channel, so a late answer for a channel the user has left is dropped.
            fetcher.listener = () -> handler.post(() -> {
                if (slotAdapter.schedule == shown) {
                    onDaySelected(ScheduleState.selectedDay);
                }
            });
            // Each selection of a channel with a short guide starts its own thread.
            new Thread(() -> fetcher.refreshAll(shown)).start();
        }
    }

    public void onDaySelected(int day) {
        ScheduleState.selectedDay = day;
        // On today the slot comes from the channel's day-6 schedule through indexOfCurrent, and
        // only when the slot list has items; any other day starts at slot 0.
        ScheduleState.selectedSlot = day == 6 && slotAdapter.getItemCount() > 0 ? slotAdapter.schedule.schedules.get(6).indexOfCurrent() : 0;
        // Setting the adapters again rebinds every row, so the new day and slot are drawn.
        dayList.setAdapter(dayAdapter);
        slotList.setAdapter(slotAdapter);
        slotList.scrollToPosition(ScheduleState.selectedSlot);
    }

    private void setMode(int mode) {
        ScheduleState.viewMode = mode;
        onDaySelected(ScheduleState.selectedDay);
    }

    /** the remote's keys while the menu shows: up/down move, left/right change column or day, OK chooses */
    public boolean onKey(int keyCode) {
        boolean up = keyCode == KeyEvent.KEYCODE_DPAD_UP;
        boolean down = keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        boolean left = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        boolean right = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        boolean ok = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        // Touch mode 0 is handled as mode 1, so the first key after opening by touch acts on the
        // channel list.
        int mode = Math.max(1, ScheduleState.viewMode);
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back or Menu steps one column to the left, e.g. from slots (3) to days (2), and
            // closes the menu from the channel list.
            if (mode > 1) {
                setMode(mode - 1);
            } else {
                hide();
            }
        } else if (mode == 1) {
            ScheduleState.viewMode = 1;
            int count = channelAdapter.getItemCount();
            if ((up || down) && count > 0) {
                // The move wraps: adding count - 1 modulo count steps up, so with 10 rows, up from
                // row 0 lands on row 9 and down from row 9 on row 0.
                channelAdapter.selectPosition((channelAdapter.selected + (up ? count - 1 : 1)) % count);
                channelList.scrollToPosition(channelAdapter.selected);
            } else if (left) {
                // Left cycles to the previous category and its first channel; from category 0 it
                // wraps to the last category.
                showCategory((category + channelGroups.size() - 1) % channelGroups.size(), 0);
            } else if (right && count > 0) {
                setMode(2);
            } else if (ok && count > 0) {
                itemListener.onChannelSelected(category, channelAdapter.selected);
            }
        } else if (mode == 2) {
            if (up || down) {
                // Day moves are clamped to 0..8, not wrapped.
                onDaySelected(Math.max(0, Math.min(8, ScheduleState.selectedDay + (up ? -1 : 1))));
            } else if (left) {
                setMode(1);
            } else if (right || ok) {
                setMode(3);
            }
        } else {
            int count = slotAdapter.getItemCount();
            if ((up || down) && count > 0) {
                ScheduleState.selectedSlot = (ScheduleState.selectedSlot + (up ? count - 1 : 1)) % count;
                // Every row is rebound, because only selectedSlot changed and the adapter is not
                // told which rows it affects.
                slotAdapter.notifyItemRangeChanged(0, count);
                slotList.scrollToPosition(ScheduleState.selectedSlot);
            } else if (left || right) {
                // In the slot list, left and right change the day directly.
                onDaySelected(Math.max(0, Math.min(8, ScheduleState.selectedDay + (left ? -1 : 1))));
            } else if (ok && ScheduleState.selectedSlot < count) {
                // OK acts on the slot by clicking its row view, so the row's own click handler
                // decides what plays.
                slotList.findViewHolderForAdapterPosition(ScheduleState.selectedSlot).itemView.performClick();
            }
        }
        // Every key counts as handled while the menu runs this method, so none of them goes on to
        // the caller's own handling.
        return true;
    }
}
