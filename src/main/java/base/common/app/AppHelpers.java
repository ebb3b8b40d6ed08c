/*
 * Static helpers shared across the app: the app's name, a short toast that may be called from any
 * thread, and two steps of reading a web-server request body. decodeBody makes a Response sized by
 * Content-Length and installs it as the client's reader, so the next bytes of the connection go
 * into it. createBody picks from the content type how those bytes become a value: form fields, a
 * JSON object or a string.
 */
package base.common.app;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.net.core.Client;
import app.net.core.Request;
import app.net.core.Response;
import app.net.core.Stream;
import app.net.core.callback.Callback;
import app.net.core.http.Headers;
import app.net.core.http.Protocol;
import app.net.task.FallbackBody;

import com.player.activity.MyApplication;
import com.tianwei.diyp.live.R;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

public class AppHelpers {

    public static class Util {

        /** the app's name */
        public static String appName() {
            return MyApplication.appContext.getString(R.string.app_name);
        }

        /** a toast */
        public static void show(Object message) {
            // Posting to the main looper lets worker threads show toasts; String.valueOf turns a
            // null message into the text "null".
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(MyApplication.appContext, String.valueOf(message), Toast.LENGTH_SHORT).show());
        }

        /** the body of a request whose head was read: its Content-Length bytes, which the client now reads into it */
        public static Response decodeBody(Stream client, Protocol protocol, Headers headers, boolean server) {
            String length = headers.fields.get("content-length");
            // No Content-Length means an empty body; a value that is not a number throws
            // NumberFormatException.
            Response body = new Response(length == null ? 0 : Long.parseLong(length.trim()));
            ((Client) client).dataCallback = body;
            return body;
        }

        /** the reader of a body by its content type: form fields, JSON or text; null for other types */
        public static FallbackBody createBody(Response response, Callback callback, Headers headers) {
            String type = headers.fields.get("content-type");
            // Parameters are cut off and the type lower-cased, so "Application/JSON;
            // charset=utf-8" matches the JSON case; Locale.US keeps that independent of the device
            // language, and a missing header gives "" and so null.
            String mime = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
            switch (mime) {
                case "application/x-www-form-urlencoded":
                    return new FallbackBody(type) {
                        @Override
                        protected Object decode(byte[] data) throws Exception {
                            // Form bodies are decoded as UTF-8 text before parseQuery splits them
                            // into fields.
                            return Request.parseQuery(new String(data, StandardCharsets.UTF_8));
                        }
                    };
                case "application/json":
                    return new FallbackBody(type) {
                        @Override
                        protected Object decode(byte[] data) throws Exception {
                            return new JSONObject(new String(data, StandardCharsets.UTF_8));
                        }
                    };
                case "text/plain":
                    return new FallbackBody(type) {
                        @Override
                        protected Object decode(byte[] data) {
                            return new String(data, StandardCharsets.UTF_8);
                        }
                    };
                default:
                    // Every other type, multipart included, gets no decoder here; Resolver decodes
                    // multipart bodies.
                    return null;
            }
        }
    }
}
