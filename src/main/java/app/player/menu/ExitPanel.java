/*
 * Builds the exit confirmation view from two inflated layouts, an optional custom image and
 * Cancel/Exit buttons sized from ScreenMetrics. Exit only forwards to confirmListener, and only
 * when one is set. Cancel dismisses popup and resumes playback on PlayerActivity.instance.
 */
package app.player.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.bootstrap.NetUtils;

import com.player.activity.PlayerActivity;
import com.tianwei.diyp.live.R;

import n.NPStringFog;

import setting.MySettings;

public class ExitPanel {
    public Context context;
    public PopupWindow popup;
    public View rootView, contentView;
    public ExitConfirmListener confirmListener;
    public ImageView exitImage;
    public Button cancelButton;
    public Button confirmButton;

    public interface ExitConfirmListener {
        void onConfirm();
    }

    public void onExitClick(View v) {
        // Expects popup to hold the window that shows this panel.
        popup.dismiss();
        PlayerActivity.instance.resumePlayback();
    }

    public ExitPanel(Context context) {
        new Handler();
        this.context = context;

        // 初始化主布局
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout001d, null);

        // 初始化所需布局
        contentView = inflater.inflate(R.layout.layout0023, null);
        exitImage = contentView.findViewById(R.id.id00aa);
        cancelButton = contentView.findViewById(R.id.id0054);
        confirmButton = contentView.findViewById(R.id.id0053);

        if (!MySettings.get().getExitPng().isEmpty()) {
            // The custom image is loaded only when the exit-image setting is non-empty; if
            // exit.png in the app files directory can't be decoded, createFromPath returns null
            // and the layout's own image stays.
            Drawable drawable = Drawable.createFromPath(context.getFilesDir()
                    + "/exit.png");
            if (drawable != null) {
                exitImage.setImageDrawable(drawable);
            }
        }

        // 设置大小
        NetUtils.getLocalIpAddress();
        cancelButton.setText("取消");
        confirmButton.setText("退出");
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 12 / 10);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.unitWidth * 12 / 10);
        // Both buttons share one LayoutParams object taken from confirmButton, so they get the
        // same size: titleHeight high and a fifth of the screen wide, e.g. 384 px on a 1920 px
        // screen. ScreenMetrics must be built first, or these sizes are 0.
        ViewGroup.LayoutParams params = confirmButton.getLayoutParams();
        params.height = ScreenMetrics.titleHeight;
        params.width = ScreenMetrics.screenSize.x / 5;
        cancelButton.setLayoutParams(params);
        confirmButton.setLayoutParams(params);

        // 设置按钮点击事件
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        cancelButton.setOnClickListener(this::onExitClick);
    }
}
