/*
 * Parses "Name: value" header lines into an insertion-ordered map keyed by the lower-cased,
 * trimmed name.
 */
package app.net.core.http;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** A request's header fields, by lower-case name. */
public class Headers {
    public final Map<String, String> fields = new LinkedHashMap<>();

    public void addLine(String line) {
        int colon = line.indexOf(':');
        // A line with no colon, or one starting with a colon, is ignored; a repeated name keeps
        // its last value.
        if (colon > 0) {
            fields.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
    }
}
