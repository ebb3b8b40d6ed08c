package com.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line text that scrolls (marquee) when its row is selected. */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }
}
