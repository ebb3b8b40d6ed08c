/*
 * Gives the local calendar date a number of days from now as year-month-day text, using US locale
 * digits.
 */
package app.bootstrap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /** today plus days, as yyyy-MM-dd */
    public static String getFutureDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // A negative count goes back in time, and adding to the day of year rolls over month and
        // year ends, so 31 December plus 1 gives 1 January.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
