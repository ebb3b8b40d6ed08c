package app.player.menu;

/** Where the programme guide of the channel menu stands. */
public class ScheduleState {
    /** 1 channel list, 2 day list, 3 programme list has the key focus; 0 touch */
    public static int viewMode;
    /** 0..8, 6 is today */
    public static int selectedDay = 6;
    public static int selectedSlot;
    /** the catch-up programme being played */
    public static int playingDay = -1;
    public static int playingSlot = -1;
    /** the channel whose programme guide is shown */
    public static int playingCategory;
    public static int playingChannel;
    /** the activity's ScheduleHandler */
    public static Object listener;
}
