/*
 * Handles a channel-list click by writing the category index, the channel index and the activity's
 * remembered source into CategoryList's static fields, then asking the activity to play.
 */
package com.player.activity;

import app.channel.CategoryList;
import app.player.menu.ChannelListPopup;

/** Plays the channel chosen in a channel list. */
public class PlayerActivity$ChannelHandler implements ChannelListPopup.ChannelClickListener {
    public final PlayerActivity activity;

    public PlayerActivity$ChannelHandler(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelSelected(int categoryIndex, int channelIndex) {
        CategoryList.categoryIndex = categoryIndex;
        CategoryList.channelIndex = channelIndex;
        // All three fields are set before playChannel runs.
        CategoryList.sequence = activity.rememberedSource();
        activity.playChannel();
    }
}
