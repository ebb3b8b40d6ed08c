/*
 * Lets the user drag the floating player window or tap it to close the floating mode. ACTION_DOWN
 * records the raw touch point. Each ACTION_MOVE shifts the window's layout params by the change
 * since the previous event, and the gesture counts as a drag once one step moves more than 1 pixel
 * on an axis. An ACTION_UP without a drag removes the floating player and resumes the activity's
 * ijk media player. It also brings every task whose base activity is PlayerActivity to the front.
 */
package app.player.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.player.activity.PlayerActivity;
import com.player.views.GVideoPlayer;

import java.util.List;

import n.NPStringFog;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 悬浮窗移动相关监听
 */
public class FloatingTouchListener implements View.OnTouchListener {

    public final PlayerActivity activity;

    /**
     * Raw screen coordinates of the previous event in the current gesture. They are updated on
     * every move, so each delta covers only one step.
     */
    public int lastX, lastY;
    public final WindowManager.LayoutParams params;
    public final GVideoPlayer player;
    /**
     * Reset on every ACTION_DOWN and read on ACTION_UP to tell a tap from a drag.
     */
    public boolean moved;

    public FloatingTouchListener(PlayerActivity activity, WindowManager.LayoutParams params, GVideoPlayer player) {
        this.activity = activity;
        this.params = params;
        this.player = player;
        this.moved = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                //没有移动过
                if (!moved) {
                    //移除悬浮窗
                    activity.isFloating = false;
                    // The view is taken out of the window manager first; only then is the player
                    // detached and cleaned up.
                    activity.windowManager.removeView(player);
                    player.detach();
                    player.cleanUp();
                    IMediaPlayer mp = activity.ijkVideoView.mediaPlayer;
                    // Playback resumes only if the activity's ijk player exists.
                    if (mp != null ) {
                        mp.start();
                    }
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService
                            (Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos =
                            activityManager.getRunningTasks(Integer.MAX_VALUE);
                    for (int i = 0; i < runningTaskInfos.size(); i++) {

                        // A task matches when its base activity's short name contains
                        // PlayerActivity. Every match is moved to the front together with the home
                        // screen, not just the first one.
                        if (runningTaskInfos.get(i).baseActivity.toShortString().indexOf("PlayerActivity") > -1) {

                            activityManager.moveTaskToFront(runningTaskInfos.get(i).id,
                                    ActivityManager.MOVE_TASK_WITH_HOME);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // Example: last point (100,200) and new point (103,199) give dx=3 and dy=-1. The
                // window moves 3 px right and 1 px up, and the gesture counts as moved because
                // |dx| > 1.
                int dx = x - lastX;
                int dy = y - lastY;
                lastX = x;
                lastY = y;
                params.x += dx;
                params.y += dy;
                activity.windowManager.updateViewLayout(v, params);
                // 移动的距离大于1像素认为有移动过
                if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
                    this.moved = true;
                }
                break;

            default:
                break;
        }
        // The listener never consumes an event, so the view's own touch handling still runs.
        return false;
    }
}
