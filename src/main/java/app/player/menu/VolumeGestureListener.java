/*
 * Maps touch gestures on the player to actions. A tap opens a channel menu and reports the tap to
 * the activity, and a long press opens the control panel. Drags change the music-stream volume or
 * trigger swipe, seek and channel-switch calls on the activity. onDown copies the current volume
 * into the static targetVolume and each onScroll adds to it, so a drag adjusts volume from where
 * it began. Activity calls go through callback, which is cast to PlayerActivity$GestureHandler and
 * skipped while it is null.
 */
package app.player.menu;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.channel.CategoryList;

import com.player.activity.MyApplication;
import com.player.activity.PlayerActivity;
import com.player.activity.PlayerActivity$GestureHandler;

import n.NPStringFog;

import setting.MySettings;

public class VolumeGestureListener implements GestureDetector.OnGestureListener {
    /**
     * A float, so fractional steps from small drags accumulate; setStreamVolume only ever receives
     * its truncated value.
     */
    public static float targetVolume;
    public ChannelListPopup channelPopup;
    public ControlPanel controlPanel;
    public ChannelMenu playerHost;
    public TextView volumeText;
    public AudioManager audioManager;
    public Handler handler = new Handler();
    public Runnable hideVolumeRunnable;
    public int maxVolume;
    /**
     * Static and cleared at the end of every onScroll, so the swipe and channel-switch actions
     * fire at most once each time it is set.
     */
    public static boolean gestureArmed;
    public interface GestureCallback {
    }

    public VolumeGestureListener(ChannelMenu invoker, ChannelListPopup channelPopup, ControlPanel osdHandler, SeekPanel seekBar, TextView volumeText) {
        playerHost = invoker;
        this.channelPopup = channelPopup;
        controlPanel = osdHandler;
        this.volumeText = volumeText;
        audioManager = (AudioManager) MyApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  // 获取系统最大音量
    }

    @Override
    public boolean onDown(MotionEvent e) {
        targetVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // fromKey is set false before show, as onSingleTapUp does for playerHost.
        controlPanel.fromKey = false;
        controlPanel.show();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 在Android中, 当手指从屏幕的左上角向右下角滑动时, distanceY 是负的
        if (gestureArmed) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // distanceX is the previous X minus the current X, so a positive value means the
                // finger moved left.
                if (distanceX > 0) {
                    if (callback != null) {
                        PlayerActivity$GestureHandler gestureHandler = (PlayerActivity$GestureHandler) callback;
                        if (CategoryList.isSyncing) {
                            // While CategoryList.isSyncing is set, a horizontal swipe seeks only
                            // if isSeekable is set, the seek-back setting is off and playbackUrl
                            // is empty; otherwise a seek hint is shown.
                            if (CategoryList.isSeekable && !gestureHandler.activity.settings.isShowSeekBack() && CategoryList.playbackUrl.isEmpty()) {
                                gestureHandler.activity.onSeekSwipeLeft();
                            } else {
                                gestureHandler.activity.showSeekHint();
                            }
                        } else {
                            PlayerActivity.onSwipeLeft(gestureHandler.activity);
                        }
                    }
                } else {
                    if (callback != null) {
                        PlayerActivity$GestureHandler gestureHandler = (PlayerActivity$GestureHandler) callback;
                        if (CategoryList.isSyncing) {
                            if (CategoryList.isSeekable && !gestureHandler.activity.settings.isShowSeekBack() && CategoryList.playbackUrl.isEmpty()) {
                                gestureHandler.activity.onSeekSwipeRight();
                            } else {
                                gestureHandler.activity.showSeekHint();
                            }
                        } else {
                            PlayerActivity.onSwipeRight(gestureHandler.activity);
                        }
                    }
                }
            } else if (e1.getX() > ScreenMetrics.screenSize.x / 2) {
                // Right-half vertical drags switch channel. By default, finger up (positive
                // distanceY) goes to the previous channel and finger down to the next; the reverse
                // setting swaps them.
                if (distanceY > 0) {
                    if (MySettings.get().isReverseSwitchStyle()) {
                        if (callback != null) {
                            PlayerActivity.nextChannel(((PlayerActivity$GestureHandler) callback).activity);
                        }
                    } else {
                        if (callback != null) {
                            PlayerActivity.previousChannel(((PlayerActivity$GestureHandler) callback).activity);
                        }
                    }
                } else {
                    if (!MySettings.get().isReverseSwitchStyle()) {
                        if (callback != null) {
                            PlayerActivity.nextChannel(((PlayerActivity$GestureHandler) callback).activity);
                        }
                    } else {
                        if (callback != null) {
                            PlayerActivity.previousChannel(((PlayerActivity$GestureHandler) callback).activity);
                        }
                    }
                }
            }
        }
        // Volume changes on every scroll, whether armed or not, but only for drags that start on
        // the left half and where vertical movement dominates.
        if (Math.abs(distanceX) < Math.abs(distanceY)) {
            if (e1.getX() < ScreenMetrics.screenSize.x / 2) {
                // Three full screen heights of drag span the whole range, e.g. maxVolume 15,
                // height 1080 and distanceY 72 add 3*15*72/1080 = 3 steps.
                targetVolume = Math.min(maxVolume, targetVolume + 3 * maxVolume * distanceY / ScreenMetrics.screenSize.y);  // 保证不超过最大音量
                targetVolume = Math.max(0, targetVolume);  // 保证不小于0
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) targetVolume, 0);  // 不显示系统音量条
                volumeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 3 / 2);
                // The cast applies before the multiply, so the percentage is integer math on the
                // truncated volume: 7.6 of 15 shows 7*100/15 = 46%.
                volumeText.setText(new StringBuilder().append("音量：").append((int) targetVolume * 100 / maxVolume)
                        .append("%").toString());
                volumeText.setVisibility(View.VISIBLE);
                // 定义延迟执行的隐藏任务
                if (hideVolumeRunnable == null) {
                    hideVolumeRunnable = () -> volumeText.setVisibility(View.GONE);
                } else {
                    handler.removeCallbacks(hideVolumeRunnable);  // 移除之前的隐藏任务
                }
                // The label hides 2 seconds after the last volume change.
                handler.postDelayed(hideVolumeRunnable, 2000);
            }
        }
        gestureArmed = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The setting picks the overlay a tap opens: ChannelMenu, marked as touch-opened, or the
        // channel popup.
        if (!MySettings.get().isShiJiListStyle()) {
            playerHost.fromKey = false;
            playerHost.show();
        } else {
            channelPopup.show();
        }
        // The activity is told about every tap, whichever menu opened.
        if (callback != null) {
            PlayerActivity.onTap(((PlayerActivity$GestureHandler) callback).activity);
        }
        return false;
    }

    /**
     * Must be a PlayerActivity$GestureHandler when non-null, because every use casts it.
     */
    public GestureCallback callback;
}
