/*
 * Callback told the index of the day chosen in a day list.
 */
package app.player.menu;

public interface DaySelectListener {
    void onDaySelected(int day);
}
