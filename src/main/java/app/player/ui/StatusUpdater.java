/*
 * Status task that reposts PlayerActivity.statusUpdater 1000 ms after each run, so once started it
 * repeats about every second. Each run bumps the CategoryList counters and turns the received-byte
 * delta since the last run into a MB/s label. It saves the playback position when remember-play
 * applies and refreshes the time and date views. It also starts a stored appointment whose
 * timestamp is within 3 seconds of now. Message 1003 is sent when the date text equals
 * NPStringFog.decode's result.
 */
package app.player.ui;

import android.net.TrafficStats;
import android.view.View;

import app.channel.CategoryList;

import com.player.activity.PlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import n.NPStringFog;

import setting.MySettings;

/**
 * 每秒执行一次的状态更新任务
 * - 计数累加
 * - 网速显示
 * - 记住播放进度
 * - 时间和日期显示
 * - 预约播放检测
 */
public class StatusUpdater implements Runnable {
    public final PlayerActivity activity;
    /**
     * Total received bytes at the previous run, or at construction. The difference from the
     * current total is the traffic over about one second.
     */
    public long lastRxBytes;

    public StatusUpdater(PlayerActivity activity) {
        this.activity = activity;
        lastRxBytes = TrafficStats.getTotalRxBytes();
    }

    @Override
    public void run() {

        //计数累加
        CategoryList.lastCheckTime++;
        if (CategoryList.defaultKey.contains(NPStringFog.decode(new byte[]{}, "", 1.830603E08F))) {
            CategoryList.lastUpdateTime++;
        }

        //网速显示
        PlayerActivity.netSpeedBytes = TrafficStats.getTotalRxBytes()
                - lastRxBytes;
        lastRxBytes = TrafficStats.getTotalRxBytes();
        String netSpeed;
        // Fewer than 1024 bytes show as 0.00MB/s. Otherwise the bytes are divided by 1024*1024;
        // for example, 1572864 bytes gives "1.50MB/s".
        if (PlayerActivity.netSpeedBytes < 1024) {
            netSpeed = "0.00MB/s";
        } else {
            netSpeed = String.format(Locale.CHINA, "%.2f", (PlayerActivity.netSpeedBytes / 1024.0 / 1024))
                    + "MB/s";
        }
        if(activity.settings.isShowNetSpeed()) {
            activity.netSpeedView.setText(netSpeed);
            activity.netSpeedView.setVisibility(View.VISIBLE);
        } else {
            activity.netSpeedView.setVisibility(View.GONE);
        }

        //记住播放进度
        if (CategoryList.hasError && !CategoryList.isLoading) {
            if (MySettings.get().isRememberPlay()) {
                int pos = 0;

                if (activity.ijkVideoView.isShown()) {
                    pos = (int) activity.ijkVideoView.getCurrentPosition();
                } else {
                    pos = activity.videoView.getCurrentPosition();
                }
                MySettings.get().saveSeekPos(PlayerActivity.channelData.getCurrentChannel().url, pos);
            }

        }

        //显示当前时间
        final String currentTime = activity.timeFormat.format(new Date());
        //未开启时间显示且两个计时器都未运行时隐藏
        if (!activity.settings.isShowTime()
                && !PlayerActivity.primaryTimer.isRunning()
                && !PlayerActivity.secondaryTimer.isRunning()) {
            // The clock stays visible while either timer runs, even when the time setting is off.
            activity.timeView.setVisibility(View.GONE);
        } else {
            activity.timeView.setText(currentTime);
            activity.timeView.setVisibility(View.VISIBLE);
        }

        //显示日期
        final String currentDate = new SimpleDateFormat("MM月dd日 EEEE")
                .format(new Date());

        // The date pattern has month and day with Chinese unit characters plus the weekday name.
        // Because SimpleDateFormat is given no locale, the default locale applies.
        activity.dateView.setText(currentDate);

        //设置的预约播放时间点到了之后
        if (Math.abs(activity.settings.getAppointTs()
                - (System.currentTimeMillis() / 1000)) < 3) {
            // This block runs when the stored timestamp, in seconds, is less than 3 seconds away
            // from now in either direction. For example, stored 1000 and now 1002 give |-2| < 3.
            PlayerActivity that = activity;
            // Appointment slot 1 holds the category index and slot 2 the channel index.
            final int catIndex = activity.settings.getAppointment(1);
            final int chnIndex = activity.settings.getAppointment(2);
            try {
                CategoryList.categoryIndex = catIndex;
                CategoryList.channelIndex = chnIndex;
                //记住线路选择时使用保存的线路索引,否则从0开始
                if (MySettings.get().isRememberURLIndex()) {
                    CategoryList.sequence = MySettings.get().
                            getUrlIndex(PlayerActivity.channelData.getCurrentChannel());
                } else {
                    CategoryList.sequence = 0;
                }
                that.playChannel();
                // Each timer is started only if it is not already running, so an appointment never
                // restarts a running timer.
                if (!PlayerActivity.primaryTimer.isRunning()) {
                    PlayerActivity.primaryTimer.start();
                }
                if (!PlayerActivity.secondaryTimer.isRunning()) {
                    PlayerActivity.secondaryTimer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The appointment is cleared even when playing throws, because the catch only logs.
            activity.settings.clearAppointment();
        }
        if (currentDate.equals(NPStringFog.decode(new byte[]{}, "", true, true))) {
            activity.handler.sendEmptyMessage(1003);
        }


        //1秒后再次执行
        if (PlayerActivity.statusUpdater == null) {
            PlayerActivity.statusUpdater = new StatusUpdater(activity);
        }
        activity.handler.postDelayed(PlayerActivity.statusUpdater, 1000);
    }

}
