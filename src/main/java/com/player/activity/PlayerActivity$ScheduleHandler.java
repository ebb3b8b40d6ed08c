/*
 * Turns a choice in the programme guide into playback: catch-up of a past programme, a return to
 * live, or a saved appointment. times converts a guide day and a programme's HH:mm start and end
 * into epoch milliseconds, and both onPlaybackSelected and onAppointmentSelected build on it. The
 * handlers write the static CategoryList indices and flags that PlayerActivity reads when it
 * plays. After a catch-up or live choice, they redraw the programme rows.
 */
package com.player.activity;

import app.bootstrap.DateUtils;
import app.channel.CategoryList;
import app.channel.Channel;
import app.channel.Suggestion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** What choosing a programme of the guide does: catch-up, back to live, or an appointment. */
public class PlayerActivity$ScheduleHandler {
    public final PlayerActivity activity;

    public PlayerActivity$ScheduleHandler(PlayerActivity activity) {
        this.activity = activity;
    }

    /** start and end of a programme of a day of the guide (6 is today), in epoch milliseconds */
    public static long[] times(int day, Suggestion programme) throws ParseException {
        // Parsed in the device's default time zone; Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The guide counts day 6 as today, so the offset passed on is day - 6; for example, day 4
        // gives -2.
        String date = DateUtils.getFutureDate(day - 6) + " ";
        long start = format.parse(date + programme.startTime).getTime();
        long end = format.parse(date + programme.endTime).getTime();
        // An end that is not after the start crosses midnight, so one day is added: 23:30 to 00:30
        // gives an end of parse("… 00:30") + 86,400,000 ms, one hour after the start.
        return new long[]{start, end > start ? end : end + 24 * 3600 * 1000L};
    }

    /**
     * An index out of range throws IndexOutOfBoundsException, which the callers do not catch; they
     * catch only ParseException.
     */
    private static Suggestion programme(int category, int channel, int day, int slot) {
        return PlayerActivity.channelData.get(category).channels.get(channel).schedules.get(day).get(slot);
    }

    public void onPlaybackSelected(int category, int channel, int day, int slot) {
        try {
            long[] times = times(day, programme(category, channel, day, slot));
            IMediaPlayer mp = activity.ijkVideoView.mediaPlayer;
            // Same channel, already seekable: go back from the end of the seekable range by the
            // time elapsed since the programme began. A duration of 3,600,000 ms with a start
            // 1,800,000 ms ago seeks to 1,800,000; an older start clamps to 0.
            if (category == CategoryList.categoryIndex && channel == CategoryList.channelIndex && CategoryList.isSeekable && mp != null) {
                mp.seekTo(Math.max(0, mp.getDuration() - (System.currentTimeMillis() - times[0])));
            } else {
                // Otherwise switch to that channel and ask the source for the programme's time
                // range.
                CategoryList.categoryIndex = category;
                CategoryList.channelIndex = channel;
                Channel playing = PlayerActivity.channelData.getCurrentChannel();
                String source = playing.sources.get(Math.min(CategoryList.sequence, playing.sources.size() - 1));
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String url = source + (source.contains("?") ? "&" : "?") + "playseek=" + format.format(times[0]) + "-" + format.format(times[1]);
                activity.play(url);
                // A non-empty playbackUrl marks catch-up: onPrepared then skips the remembered
                // position, and playChannel clears it when going back to live.
                CategoryList.playbackUrl = url;
            }
            // Set in both branches; playChannel sets it false again.
            CategoryList.isSyncing = true;
            activity.channelMenu.slotAdapter.notifyItemRangeChanged(0, activity.channelMenu.slotAdapter.getItemCount());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void onLiveSelected(int category, int channel) {
        CategoryList.categoryIndex = category;
        CategoryList.channelIndex = channel;
        // sequence is not recomputed here, so the previous source index carries over; playChannel
        // resets it to 0 if it is beyond this channel's sources.
        activity.playChannel();
        activity.channelMenu.slotAdapter.notifyItemRangeChanged(0, activity.channelMenu.slotAdapter.getItemCount());
    }

    public void onAppointmentSelected(int category, int channel, int day, int slot) {
        try {
            long start = times(day, programme(category, channel, day, slot))[0];
            // Stored in epoch seconds: a start of 90,000 ms is saved as 90.
            activity.settings.saveAppointment(category, channel, day, slot, start / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
