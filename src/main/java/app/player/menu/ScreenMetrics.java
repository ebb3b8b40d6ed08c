/*
 * Computes layout sizes once from the default display and stores them in static fields that the
 * menu classes read; until the constructor runs, they stay 0.
 */
package app.player.menu;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

public class ScreenMetrics {
    public static int rowDivisor = 9;  // 屏幕高度除以它得到行高
    public static int heightDivisor = 9;  // 屏幕高度除以它得到条目高度
    public static int titleHeight;
    public static int rowHeight;
    public static int unitWidth;  // 字体大小的基本单位
    public static Point screenSize = new Point();
    public static int itemHeight;
    public static int size = 9;
    public static int thirdHeight;

    public ScreenMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        // For a 1920×1080 display: unitWidth 38, titleHeight 108, and rowHeight, itemHeight and
        // thirdHeight all 120, since each divides by 9.
        ScreenMetrics.unitWidth = screenSize.x / 50;
        ScreenMetrics.rowHeight = screenSize.y / rowDivisor;
        ScreenMetrics.titleHeight = screenSize.y / 10;  // 标题栏的高度
        ScreenMetrics.itemHeight = screenSize.y / heightDivisor;
        ScreenMetrics.thirdHeight = screenSize.y / size;
    }
}
