/*
 * Holds one HTTP request as a connection read it: the status line, the header fields and a body
 * handler whose decoded value may be a form map or a JSON object. The method and path come from
 * splitting the status line on spaces. param looks in the decoded body first and falls back to the
 * query string.
 */
package app.net.core;

import app.net.core.http.Headers;
import app.net.task.FallbackBody;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** A request as the web server read it. */
public class Request {
    public String statusLine;
    public Stream client;
    public final Headers connection = new Headers();
    public FallbackBody responseHandler;

    public String method() {
        // statusLine must be set before these calls; for "GET /a?b=1 HTTP/1.1" the method is "GET"
        // and the target is "/a?b=1".
        return statusLine.split(" ")[0];
    }

    public String path() {
        String target = statusLine.split(" ")[1];
        // Cuts the target at the first "?", so "/a?b=1" gives "/a"; a target with no "?" is
        // returned whole.
        return target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
    }

    /** a parameter of the body (form fields or JSON), else of the query */
    public String param(String name) throws UnsupportedEncodingException {
        Object body = responseHandler == null ? null : responseHandler.value;
        // A body decoded to a Map or a JSONObject is searched first; a body kept as raw bytes
        // matches neither, so only the query is searched.
        if (body instanceof Map && ((Map<?, ?>) body).containsKey(name)) {
            return (String) ((Map<?, ?>) body).get(name);
        }
        if (body instanceof JSONObject && ((JSONObject) body).has(name)) {
            return ((JSONObject) body).optString(name);
        }
        String target = statusLine.split(" ")[1];
        return target.contains("?") ? parseQuery(target.substring(target.indexOf('?') + 1)).get(name) : null;
    }

    public static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            // A pair with no "=" or an empty name such as "=x" is skipped; a repeated name keeps
            // its last value, so "a=1&a=2" gives a=2.
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
