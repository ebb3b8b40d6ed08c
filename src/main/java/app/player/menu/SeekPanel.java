/*
 * Shows a position bar and "elapsed / total" clock text for playback. The panel hides three
 * seconds after the latest show call, because each call cancels the pending hide and posts a new
 * one.
 */
package app.player.menu;

import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/** The playback position bar shown while seeking in catch-up. */
public class SeekPanel {
    public final View panel;
    public final SeekBar bar;
    public final TextView text;
    /**
     * A Handler created this way uses the constructing thread's looper, so the panel must be built
     * on a thread that has one, such as the UI thread.
     */
    public final Handler handler = new Handler();
    public final Runnable hide;

    public SeekPanel(View panel, SeekBar bar, TextView text) {
        this.panel = panel;
        this.bar = bar;
        this.text = text;
        hide = () -> panel.setVisibility(View.GONE);
    }

    public void show(long position, long duration) {
        // The bar counts whole seconds and milliseconds are dropped, so 90500 ms gives 90.
        bar.setMax((int) (duration / 1000));
        bar.setProgress((int) (position / 1000));
        text.setText(clock(position) + " / " + clock(duration));
        panel.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, 3000);
    }

    private static String clock(long ms) {
        long seconds = ms / 1000;
        // Hours are not capped at 24, so 3725000 ms shows 01:02:05.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
