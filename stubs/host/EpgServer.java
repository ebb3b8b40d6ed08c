import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the EPG web service and the playlist host, on 127.0.0.1.
 * GET /epg?ch=NAME&date=yyyy-MM-dd answers the day's programmes of the channel from DATA/schedule.txt, whose
 * lines are "channel,date,start,end,title" (date "*" for every day); an unknown channel gets one entry, as real
 * EPG services answer. Any other path serves that file of DATA (the playlist, the channels' HLS playlists).
 * Run alone: java stubs/host/EpgServer.java [port] [data folder]   (defaults: 8700 stubs/data)
 */
public class EpgServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8700, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("EPG stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(data, path);
            if (path.equals("/epg")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                answer(exchange, 200, epg(new File(data, "schedule.txt"), query.get("ch"), query.get("date")).getBytes(StandardCharsets.UTF_8));
            } else if (file.isFile() && !path.contains("..")) {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    static String epg(File schedule, String channel, String date) throws IOException {
        StringBuilder entries = new StringBuilder();
        for (String line : schedule.isFile() ? Files.readAllLines(schedule.toPath(), StandardCharsets.UTF_8) : List.<String>of()) {
            String[] fields = line.split(",", 5);
            if (fields.length == 5 && fields[0].equals(channel) && (fields[1].equals("*") || fields[1].equals(date))) {
                entries.append(entries.length() > 0 ? "," : "").append(entry(fields[2], fields[3], fields[4]));
            }
        }
        if (entries.length() == 0) {
            entries.append(entry("00:00", "23:59", "精彩节目"));
        }
        return "{\"channel_name\":" + quote(channel) + ",\"date\":" + quote(date) + ",\"epg_data\":[" + entries + "]}";
    }

    static String entry(String start, String end, String title) {
        return "{\"start\":" + quote(start) + ",\"end\":" + quote(end) + ",\"title\":" + quote(title) + "}";
    }

    static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
