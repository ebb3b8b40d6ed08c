package com.player.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The list view that the layouts use: a vertical RecyclerView whose rows change in place, so that a focused row keeps its view. */
public class RVListView extends RecyclerView {

    public RVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // With no item animator, a changed row is rebound in its existing view rather than swapped
        // for a new one, so focus stays on it.
        setItemAnimator(null);
    }
}
