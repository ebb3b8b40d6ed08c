package com.player.activity;

import app.player.menu.VolumeGestureListener;

/** Joins the player's gestures to the activity. */
public class PlayerActivity$GestureHandler implements VolumeGestureListener.GestureCallback {
    public final PlayerActivity activity;

    public PlayerActivity$GestureHandler(PlayerActivity activity) {
        this.activity = activity;
    }
}
