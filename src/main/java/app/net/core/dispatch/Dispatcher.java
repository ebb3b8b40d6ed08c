/*
 * Routes one parsed request of the built-in web server to an answer. GET / renders an HTML page
 * that lists the stored playlist files, each with a delete form, plus a form to add one; GET
 * /files returns the same listing as JSON. POST /files saves a file and POST /delete removes one
 * by id, and both then redirect to /. Every answer goes out through a Task that wraps the client
 * stream, and complete answers an error with a 500 whose body is the exception's text.
 */
package app.net.core.dispatch;

import android.text.Html;

import app.channel.CategoryList;
import app.net.core.Request;
import app.net.core.Stream;
import app.net.task.Task;

import base.common.app.AppHelpers;

import org.json.JSONArray;
import org.json.JSONObject;

/** Routes a request of the web server: the playlist files on storage, as a page and as JSON. */
public class Dispatcher {
    private final Stream client;

    public Dispatcher(Stream client) {
        this.client = client;
    }

    public void setResult(Request request) throws Exception {
        // The second argument is false only when the status line ends with HTTP/1.0, so Task
        // learns whether the client speaks a later HTTP version.
        Task task = new Task(client, !request.statusLine.trim().endsWith("HTTP/1.0"));
        // Routes match on method and path exactly, e.g. "POST /files"; a trailing slash or any
        // other path gets 404.
        String route = request.method() + " " + request.path();
        if (route.equals("GET /")) {
            task.send(200, "text/html", page());
        } else if (route.equals("GET /files")) {
            task.send(200, "application/json", String.valueOf(CategoryList.exportStorageFiles()));
        } else if (route.equals("POST /files")) {
            // A form field named content is taken first; failing that, a body decoded as plain
            // text becomes the content whole, while name must still be found by param.
            String content = request.param("content");
            if (content == null && request.responseHandler.value instanceof String) {
                content = (String) request.responseHandler.value;
            }
            String name = request.param("name");
            if (name == null || content == null) {
                throw new IllegalArgumentException("name and content are needed");
            }
            CategoryList.writeStorageFile(name, content);
            task.redirect("/");
        } else if (route.equals("POST /delete")) {
            // A missing or non-numeric id makes parseInt throw NumberFormatException, so setResult
            // ends with that exception.
            CategoryList.deleteStorageFileAt(Integer.parseInt(request.param("id")));
            task.redirect("/");
        } else {
            task.send(404, "text/plain", "Not Found");
        }
    }

    /** answers an error that reading or routing the request met */
    public void complete(Exception e, Task task) {
        (task != null ? task : new Task(client, false)).send(500, "text/plain", String.valueOf(e));
    }

    private static String page() throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(AppHelpers.Util.appName()).append("</title></head><body><h1>").append(AppHelpers.Util.appName()).append("</h1>");
        JSONObject listing = CategoryList.exportStorageFiles();
        // An absent listing, or one without a files array, yields no entries, and the page still
        // shows the add form.
        JSONArray files = listing == null ? new JSONArray() : listing.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            // Each file gets its own form whose hidden id field is what POST /delete reads; the
            // name and content are HTML-escaped before they are shown.
            html.append("<form method=\"post\" action=\"/delete\"><h3>").append(Html.escapeHtml(file.getString("name")))
                    .append(" <input type=\"hidden\" name=\"id\" value=\"").append(file.getString("id"))
                    .append("\"><button>删除</button></h3><pre>").append(Html.escapeHtml(file.getString("content")))
                    .append("</pre></form>");
        }
        // The add form posts with the browser's default form encoding,
        // application/x-www-form-urlencoded, and uses the field names name and content that POST
        // /files reads.
        return html.append("<form method=\"post\" action=\"/files\"><p><input name=\"name\" placeholder=\"1#分组\"></p>")
                .append("<p><textarea name=\"content\" rows=\"10\" cols=\"60\" placeholder=\"频道名,地址\"></textarea></p>")
                .append("<button>保存</button></form></body></html>").toString();
    }
}
