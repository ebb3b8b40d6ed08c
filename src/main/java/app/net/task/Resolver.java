/*
 * Builds a body decoder for multipart/form-data requests, and returns null for any other content
 * type or when no boundary is given. decode splits the raw body on the boundary and keeps each
 * part that names itself before its blank line, mapping that name to the part's value read as
 * UTF-8.
 */
package app.net.task;

import app.net.core.http.Headers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Bodies that the content type alone does not decode: multipart/form-data, as sent by curl -F. */
public class Resolver {

    public static FallbackBody resolve(Headers headers) {
        String type = headers.fields.get("content-type");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return null;
        }
        // For "multipart/form-data; boundary="xyz"" this gives "--xyz": the text after boundary=
        // up to the next semicolon, with quotes removed.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        return new FallbackBody(type) {
            @Override
            protected Object decode(byte[] data) {
                Map<String, String> fields = new HashMap<>();
                // ISO-8859-1 maps every byte to exactly one char, so splitting cannot break
                // multi-byte UTF-8 text; each value is turned back into bytes and decoded as UTF-8
                // below.
                for (String part : new String(data, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                    int head = part.indexOf("\r\n\r\n");
                    int name = part.indexOf("name=\"");
                    // Parts with no header block, or no name inside their headers, are skipped,
                    // such as the preamble and the closing "--" after the last boundary.
                    if (head > 0 && name > 0 && name < head) {
                        // Drops the CRLF that comes before the next boundary.
                        String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                        fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                                new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
                return fields;
            }
        };
    }
}
