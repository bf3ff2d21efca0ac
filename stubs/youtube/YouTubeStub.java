/*
 * Stand-in for the YouTube Data API v3, which can't be reached here: a small server on 127.0.0.1
 * that serves one channel's playlists and their videos from data.json beside this file, and
 * thumbnail.png for every thumbnail URL it hands out. It answers GET .../playlists and
 * GET .../playlistItems?playlistId=P, honouring maxResults (5 when absent). A playlist listed
 * without "videos" (a private one) is unknown to playlistItems, which answers 404 for it as for
 * any id it doesn't hold.
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class YouTubeStub {
    private static final String DIR = "stubs/youtube/";

    public static HttpServer start(int port) throws Exception {
        JSONArray playlists = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")),
                StandardCharsets.UTF_8)).getJSONArray("playlists");
        String thumbnails = "http://127.0.0.1:" + port + "/thumbnails/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, playlists, thumbnails);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, JSONArray playlists, String thumbnails) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/thumbnails/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(DIR + "thumbnail.png")));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        JSONArray source = null;
        // The key and part parameters are ignored, and /playlists answers without any channel or
        // id filter. The real API rejects a request that lacks a valid key or a filter.
        if (path.endsWith("/playlists")) {
            source = playlists;
        } else if (path.endsWith("/playlistItems")) {
            for (int i = 0; i < playlists.length(); i++) {
                if (playlists.getJSONObject(i).getString("id").equals(query.get("playlistId"))) {
                    source = playlists.getJSONObject(i).optJSONArray("videos");
                }
            }
        }
        if (source == null) {
            JSONObject error = new JSONObject().put("code", 404).put("message", "Not found: " + path);
            send(exchange, 404, "application/json", new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // maxResults is not limited here, unlike the real API, which accepts only 0 to 50. No
        // nextPageToken is returned either, even when totalResults is larger than the page.
        int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        JSONArray items = new JSONArray();
        for (int i = 0; i < Math.min(maxResults, source.length()); i++) {
            JSONObject entry = source.getJSONObject(i);
            JSONObject high = new JSONObject().put("url", thumbnails + entry.getString("id") + ".png");
            JSONObject snippet = new JSONObject().put("title", entry.getString("title"))
                    .put("thumbnails", new JSONObject().put("high", high));
            if (source == playlists) {
                items.put(new JSONObject().put("id", entry.getString("id")).put("snippet", snippet));
            } else {
                snippet.put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", entry.getString("id")));
                items.put(new JSONObject().put("snippet", snippet));
            }
        }
        JSONObject pageInfo = new JSONObject().put("totalResults", source.length()).put("resultsPerPage", maxResults);
        JSONObject reply = new JSONObject().put("pageInfo", pageInfo).put("items", items);
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
