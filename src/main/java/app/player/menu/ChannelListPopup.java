/*
 * Shows a popup at the left edge that lists one channel group at a time; the arrows and D-pad
 * left/right cycle through groups, and the title shows the group name. The constructor sizes views
 * from ScreenMetrics. restoreSelection then copies the selection in CategoryList into the static
 * currentGroup/currentChannel and calls showGroup, which rebuilds the adapter and wires its click,
 * select, long-press and key callbacks. Group changes, scrolling, row selection and favorite
 * toggles restart one 10-second dismiss timer through hideAfterDelay. Dismissal cancels that
 * timer, restores the selection and notifies the player activity through playerCallback.
 */
package app.player.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.Channel;
import app.channel.CategoryList;
import app.channel.ChannelGroup;

import base.common.app.AppHelpers;

import com.player.activity.PlayerActivity;
import com.player.activity.PlayerActivity$ChannelHandler;
import com.player.views.RVListView;
import com.tianwei.diyp.live.R;

import n.NPStringFog;

import setting.MySettings;

public class ChannelListPopup {
    public CategoryList channelGroups;  // 保存传入的频道分组信息
    public PopupWindow popup;
    /**
     * popupView is only the anchor passed to the first showAtLocation; contentView is what the
     * PopupWindow displays, and it holds every child view looked up below.
     */
    public View popupView, contentView;
    public RVListView channelList;
    // 当前选中的频道分组
    public static int currentGroup = 0;
    /**
     * Static, like currentGroup, so the highlighted row is shared by all instances; it is set by
     * showGroup, by row selection and by the up/down wrap.
     */
    public static int currentChannel = 0;
    public static int keySeed = -6797;
    public ImageView rightArrow;
    public ImageView leftArrow;
    public TextView titleText;
    public LinearLayout titleContainer;
    public ChannelListAdapter adapter;
    public Context context;
    public ChannelClickListener itemListener;
    /**
     * Static; the dismiss listener casts it to PlayerActivity$ChannelHandler, so it must hold that
     * type before the popup is first dismissed.
     */
    public static ChannelClickListener playerCallback;
    public Handler handler = new Handler();
    /**
     * Created lazily by hideAfterDelay and reused, so the same instance can later be removed from
     * handler.
     */
    public Runnable hideRunnable;

    public ChannelListPopup(Context context, CategoryList channelGroups) {
        this.context = context;
        this.channelGroups = channelGroups;

        // 初始化主布局
        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.layout001d, null);
        contentView = inflater.inflate(R.layout.layout0020, null);
        titleContainer = contentView.findViewById(R.id.id00b6);
        titleText = contentView.findViewById(R.id.id013c);
        leftArrow = contentView.findViewById(R.id.id00a5);
        rightArrow = contentView.findViewById(R.id.id00ab);
        channelList = contentView.findViewById(R.id.id00c7);

        // 设置大小
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 10 / 9);
        TextView tv = new TextView(this.context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth);
        // The title area width is the measured width of eight Chinese characters at the base text
        // size unitWidth, so group names of about that length fit.
        int maxTitleWidth = (int) tv.getPaint().measureText("一二三四五六七八");
        ViewGroup.LayoutParams params = titleContainer.getLayoutParams();
        params.height = ScreenMetrics.titleHeight;
        params.width = maxTitleWidth;
        titleContainer.setLayoutParams(params);
        params = leftArrow.getLayoutParams();
        // Arrows are three fifths of the title height, e.g. a 108 px title gives 64 px arrows.
        params.height = ScreenMetrics.titleHeight * 3 / 5;
        leftArrow.setLayoutParams(params);
        params = rightArrow.getLayoutParams();
        params.height = ScreenMetrics.titleHeight * 3 / 5;
        rightArrow.setLayoutParams(params);

        // 初始化当前选中的分组并显示其频道列表
        restoreSelection();

        // 设置标题左右切换点击事件
        leftArrow.setOnClickListener(v -> previousGroup());
        rightArrow.setOnClickListener(v -> nextGroup());

        // 列表滚动时重新延长自动隐藏时间
        channelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change, including the start and end of a fling, restarts the
                // auto-hide timer.
                hideAfterDelay();
            }
        });

        // 设置按键事件
        contentView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        previousGroup();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        nextGroup();
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so focus movement and other handlers
            // still receive it.
            return false;
        });
    }

    // 以下为间接调用的辅助方法
    public static void callSwitchChannel(Object activity, int index) {
        ((PlayerActivity) activity).switchChannel(index);
    }

    /**
     * This and the other call* helpers cast their Object arguments to the expected types and
     * forward one call; an argument of another type throws ClassCastException.
     */
    public static boolean callIsRememberPlay(Object settings) {
        return ((MySettings) settings).isRememberPlay();
    }

    public static String callSubstring(Object text, int start, int end) {
        return ((String) text).substring(start, end);
    }

    public static boolean callCanDrawOverlays(Object context) {
        return Settings.canDrawOverlays((Context) context);
    }

    public static int callIndexOf(Object text, Object part) {
        return ((String) text).indexOf((String) part);
    }

    public static void callHide(Object menu) {
        ((ChannelMenu) menu).hide();
    }

    public static String callGetUserAgent(Object settings) {
        return ((MySettings) settings).getUserAgent();
    }

    public static void callRequestLayout(Object view) {
        ((SurfaceView) view).requestLayout();
    }

    public static Object callGetSystemService(Object activity, Object name) {
        return ((Activity) activity).getSystemService((String) name);
    }

    public static boolean alwaysTrue() {
        return true;
    }

    // 将 data 中从 offset 开始的 length 个值与 key 异或后组成字符串
    public static String xorDecode(short[] data, int offset, int length, int key) {
        char[] chars = new char[length];
        // offset + length must stay within data or the loop throws ArrayIndexOutOfBoundsException;
        // each char keeps the low 16 bits of the XOR result.
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (data[offset + index] ^ key);
        }
        return new String(chars);
    }

    public static Channel callGetCurrentChannel(Object categories) {
        return ((CategoryList) categories).getCurrentChannel();
    }

    public static void callSetLayoutParams(Object layout, Object params) {
        ((LinearLayout) layout).setLayoutParams((ViewGroup.LayoutParams) params);
    }

    /**
     * Receives the group index and the row index within that group when a row is clicked.
     */
    public interface ChannelClickListener {
        void onChannelSelected(int categoryIndex, int channelIndex);
    }

    public final void showGroup(int position) {
        // Only the group that holds the selection in CategoryList restores its channel index; any
        // other group starts at row 0.
        if (position == CategoryList.categoryIndex) {
            currentChannel = CategoryList.channelIndex;
        } else {
            currentChannel = 0;
        }
        titleText.setText(channelGroups.get(position).name);
        // 获取当前选中的频道分组
        ChannelGroup group = channelGroups.get(position);
        // 设置Adapter
        // 分组带描述时, 只显示一个占位频道
        if (!group.description.isEmpty()) {
            // The placeholder group has one channel whose url carries the hidden-channel text and
            // whose title is "0", so the real channels of a group with a description are never
            // listed.
            ChannelGroup tmp = new ChannelGroup();
            Channel realChannel = new Channel();
            realChannel.url = "频道已隐藏";
            realChannel.title = "0";
            tmp.channels.add(realChannel);
            adapter = new ChannelListAdapter(context, tmp);
        } else {
            adapter = new ChannelListAdapter(context, group);
        }
        channelList.setAdapter(adapter);
        // Scrolls to a row up to four above the current one, clamped at 0: currentChannel 10
        // scrolls to 6, and currentChannel 2 scrolls to 0.
        int scrollPosition = Math.max(0, currentChannel - 4);
        channelList.getLayoutManager().scrollToPosition(scrollPosition);

        // 频道切换
        adapter.onItemClickListener = (view, position1) -> {
            // position is the group passed to showGroup, captured by the lambda, and position1 is
            // the clicked row; nothing happens while itemListener is null.
            if (itemListener != null) {
                itemListener.onChannelSelected(position, position1);
            }
        };

        // 更新当前选中的频道
        adapter.onItemSelectedListener = (view, position1) -> {
            // Selection tracks the focused row and restarts the auto-hide timer, so moving through
            // the list keeps the popup open.
            currentChannel = position1;
            channelList.scrollToPosition(position1);
            // 消抖动, 延迟10秒自动隐藏窗口
            hideAfterDelay();
        };

        // 长按选中节点, 添加或移除收藏
        adapter.onItemLongClickListener = (view, position1) -> toggleFavorite(position1);
        // 遥控器方向键选中节点事件
        adapter.onItemKeyListener = (view, keyCode, event, position1) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up on the first row wraps to the last adapter row and selects it; on any
                    // other row, returning false lets normal focus movement go up.
                    if (position1 == 0) {
                        currentChannel = adapter.getItemCount() - 1;
                        channelList.getLayoutManager().scrollToPosition(currentChannel);
                        adapter.selectPosition(currentChannel);
                    } else {
                        return false;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Down on the last row wraps to row 0, where the last row is counted from the
                    // channel list of currentGroup; on any other row the event passes on.
                    if (position1 == channelGroups.get(currentGroup).channels.size() - 1) {
                        currentChannel = 0;
                        channelList.getLayoutManager().scrollToPosition(currentChannel);
                        adapter.selectPosition(currentChannel);
                    } else {
                        return false;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    previousGroup();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    nextGroup();
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    toggleFavorite(position1);
                }
            }
            // Keys handled here are still reported as unconsumed.
            return false;
        };
    }

    public void show() {
        if (popup == null) {
            // The window is built only on the first call; it is as wide as its content and as tall
            // as its parent.
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置焦点, 使弹窗接收按键
            popup.setFocusable(true);
            // With a background drawable set, a touch outside the window dismisses it.
            popup.setOutsideTouchable(true);
            // Disabling clipping lets the window be placed without being clamped to the screen
            // bounds.
            popup.setClippingEnabled(false);
            popup.update();
            // 注册窗口关闭监听器, 窗口关闭时取消自动隐藏计时
            popup.setOnDismissListener(() -> {
                handler.removeCallbacks(hideRunnable);
                // Resets the list to the selection in CategoryList, so browsing in another group
                // is discarded when the popup closes.
                restoreSelection();
                // Needs playerCallback to be a PlayerActivity$ChannelHandler; its activity field
                // is passed to the activity's dismiss hook.
                PlayerActivity.onChannelListDismissed(((PlayerActivity$ChannelHandler) playerCallback).activity);
            });
            popup.showAtLocation(popupView, Gravity.START, 0, 0);
        } else {
            // Later calls reuse the same window and anchor it on contentView.
            popup.showAtLocation(contentView, Gravity.START, 0, 0);
        }
        // Every show starts a fresh 10-second countdown.
        hideAfterDelay();
    }

    public boolean isPopupShowing() {
        // Before the first show there is no window, so the popup counts as not showing.
        if (popup == null) {
            return false;
        } else {
            return popup.isShowing();
        }
    }

    // 10秒内无操作就自动隐藏窗口
    public final void hideAfterDelay() {
        // 定义延迟执行的隐藏任务
        if (hideRunnable == null) {
            // The runnable calls popup.dismiss(), so it relies on show() having created popup
            // before the timer fires.
            hideRunnable = () -> popup.dismiss();
        } else {
            // Removing the earlier post before posting again means only the latest call counts:
            // each call pushes the hide a full 10 seconds further.
            handler.removeCallbacks(hideRunnable);
        }
        // 消抖动, 延迟10秒自动隐藏窗口
        handler.postDelayed(hideRunnable, 10 * 1000);
    }

    public final void previousGroup() {
        // Wraps backward: with 5 groups, 0 goes to 4 and 3 goes to 2.
        currentGroup = (currentGroup > 0) ? currentGroup - 1 : channelGroups.size() - 1;
        showGroup(currentGroup);
        hideAfterDelay();
    }

    public final void nextGroup() {
        // Wraps forward: with 5 groups, 4 goes to 0.
        currentGroup = (currentGroup < channelGroups.size() - 1) ? currentGroup + 1 : 0;
        showGroup(currentGroup);
        hideAfterDelay();
    }

    // 增加或删除收藏频道
    public final void toggleFavorite(int position) {
        ChannelGroup currentCategory = channelGroups.get(currentGroup);
        // 带描述的分组不支持收藏
        if ("".equals(currentCategory.description)) {
            // Group 0 holds the favorites; the channel is added to or removed from that list in
            // memory, and the choice is saved through MySettings.
            ChannelGroup favorites = channelGroups.get(0);  // 我的收藏分组
            Channel channel = currentCategory.channels.get(position);
            String message;
            // The saved state in MySettings, not channel.favored, decides the direction; favored
            // is flipped afterwards and the row is redrawn.
            if (MySettings.get().isChannelFavored(channel)) {
                favorites.channels.remove(channel);
                MySettings.get().setFavoredChannel(channel, false);
                message = channel.url + " 已取消收藏";
            } else {
                favorites.channels.add(channel);
                MySettings.get().setFavoredChannel(channel, true);
                message = channel.url + " 已收藏";
            }
            AppHelpers.Util.show(message);
            channel.favored = !channel.favored;
            adapter.notifyItemChanged(position);
            // 设置延迟任务
            hideAfterDelay();
        }
    }

    public void restoreSelection() {
        if (channelGroups != null) {
            // 分组下标越界时重置选中项
            if (CategoryList.categoryIndex >= channelGroups.size()) {
                // Example: categoryIndex 7 with 5 groups becomes 1, with channel 0; with a single
                // group it becomes 0.
                if (channelGroups.size() > 1) {
                    // 选中收藏栏后的第一个分组
                    CategoryList.categoryIndex = 1;
                } else {
                    // 选中收藏栏
                    CategoryList.categoryIndex = 0;
                }
                // 默认选中第一个频道
                CategoryList.channelIndex = 0;
            }
            // Runs only when channelGroups is non-null; both statics then mirror CategoryList
            // before the group is drawn.
            currentGroup = CategoryList.categoryIndex;
            currentChannel = CategoryList.channelIndex;
            showGroup(currentGroup);
        }
    }
}
