/*
 * Holds one programme's name with its start and end times as text; the description starts out as a
 * copy of the name.
 */
package app.channel;

/** One programme of a day's schedule. */
public class Suggestion {
    public String name;
    public String startTime;
    public String endTime;
    public String description;

    public Suggestion(String name, String startTime, String endTime) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.description = name;
    }
}
