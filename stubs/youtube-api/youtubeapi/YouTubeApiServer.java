/*
 * Stand-in for the YouTube Data API v3 server, for tests and tries on this machine. It serves
 * channels, playlistItems and search from youtube-data.json beside it, and thumbnails as a plain
 * one-colour image. Started by the tests, or with a port: see README.
 */
package youtubeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves channels, playlistItems and search requests from one bundled JSON file, and the same
 * generated PNG for every path under /vi/; each request goes through answer, which parses the
 * query, checks for a key, builds the items and writes them with send.
 */
public final class YouTubeApiServer {
    private YouTubeApiServer() {
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException, JSONException {
        JSONObject data;
        try (InputStream in = YouTubeApiServer.class.getResourceAsStream("youtube-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x455A64));
        graphics.fillRect(0, 0, 320, 180);
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        ImageIO.write(image, "png", thumbnail);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().startsWith("/vi/")) {
                    send(exchange, 200, "image/png", thumbnail.toByteArray());
                } else {
                    answer(exchange, data);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        // Only the presence of key is checked, so any value passes, whereas the real API rejects
        // an invalid key; the part parameter, which the real API requires, is ignored.
        if (!query.containsKey("key")) {
            error(exchange, 403, "The request is missing a valid API key.");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String kind = path.substring(path.lastIndexOf('/') + 1);
        String thumbnails = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/vi/";
        // There is no pageToken or nextPageToken: results stop at maxResults, with no further
        // pages as the real API offers.
        int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        JSONObject videos = data.getJSONObject("videos");
        JSONArray items = new JSONArray();
        if (kind.equals("channels")) {
            JSONArray channels = data.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                if (channel.getString("id").equals(query.get("id"))
                        || channel.getString("forUsername").equals(query.get("forUsername"))) {
                    items.put(new JSONObject().put("kind", "youtube#channel").put("id", channel.getString("id"))
                            .put("contentDetails", new JSONObject().put("relatedPlaylists",
                                    new JSONObject().put("uploads", channel.getString("uploads")))));
                }
            }
        } else if (kind.equals("playlistItems")) {
            JSONArray playlist = data.getJSONObject("playlists").optJSONArray(String.valueOf(query.get("playlistId")));
            if (playlist == null) {
                error(exchange, 404, "The playlist identified with the request's playlistId parameter cannot be found.");
                return;
            }
            for (int i = 0; i < playlist.length() && i < maxResults; i++) {
                String videoId = playlist.getString(i);
                items.put(new JSONObject().put("kind", "youtube#playlistItem").put("snippet",
                        snippet(videos, videoId, thumbnails).put("position", i).put("resourceId",
                                new JSONObject().put("kind", "youtube#video").put("videoId", videoId))));
            }
        } else if (kind.equals("search")) {
            String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            // Matching is a case-insensitive substring test on title and description in the file's
            // key order, not the real API's relevance ranking, and only videos are returned.
            for (Iterator<String> ids = videos.keys(); ids.hasNext() && items.length() < maxResults; ) {
                String videoId = ids.next();
                JSONObject video = videos.getJSONObject(videoId);
                String text = (video.getString("title") + " " + video.getString("description")).toLowerCase(Locale.ROOT);
                if (query.getOrDefault("channelId", video.getString("channelId")).equals(video.getString("channelId"))
                        && text.contains(q)) {
                    items.put(new JSONObject().put("kind", "youtube#searchResult")
                            .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", videoId))
                            .put("snippet", snippet(videos, videoId, thumbnails)));
                }
            }
        } else {
            error(exchange, 404, "Not found");
            return;
        }
        byte[] body = new JSONObject().put("kind", "youtube#" + kind + "ListResponse").put("items", items).toString()
                .getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=UTF-8", body);
    }

    private static JSONObject snippet(JSONObject videos, String videoId, String thumbnails) throws JSONException {
        JSONObject medium = new JSONObject().put("url", thumbnails + videoId + "/mqdefault.png").put("width", 320)
                .put("height", 180);
        return new JSONObject(videos.getJSONObject(videoId).toString())
                .put("thumbnails", new JSONObject().put("medium", medium));
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException, JSONException {
        byte[] body = new JSONObject().put("error", new JSONObject().put("code", code).put("message", message))
                .toString().getBytes(StandardCharsets.UTF_8);
        send(exchange, code, "application/json; charset=UTF-8", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
