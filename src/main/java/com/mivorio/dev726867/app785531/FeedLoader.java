/*
 * Fetches one YouTube Data API answer as JSON and writes each listed video into the feed store
 * under a given channel id. A row that already has the same channel and video id is updated;
 * otherwise a new row is inserted. A channels answer only supplies the channel's uploads playlist,
 * which is then requested as playlistItems. On failure the load methods return false with
 * errorCode and errorMessage set for the caller to show. A successful load leaves those fields
 * untouched. The request host can be redirected through a system property.
 */
package com.mivorio.dev726867.app785531;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivorio.dev726867.app785531.FeedContract.Entries;

/**
 * Loads a YouTube Data API v3 feed (channels, playlistItems or search) into the feed store.
 */
public class FeedLoader {
    /** The Java system property that, where set (e.g. http://127.0.0.1:8089), replaces the scheme and host of each request. */
    public static final String API_ADDRESS_PROPERTY = "youtube.api.address";
    /**
     * Codes for a connection failure and for an answer that lacks the expected JSON. HTTP failures
     * report their status code instead.
     */
    private static final int ERROR_CONNECTION = 52;
    private static final int ERROR_UNREADABLE_ANSWER = 53;

    public final String apiKey;
    public String errorMessage;
    public int errorCode;
    private final Context context;

    public FeedLoader(Context context) {
        this.context = context;
        String key = context.getString(R.string.youtube_api_key);
        // An empty resource string is stored as null rather than as an empty key.
        apiKey = key.isEmpty() ? null : key;
        // Generic message kept until setErrorCode replaces it with one that includes a code.
        errorMessage = context.getString(R.string.feed_load_failed);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        // Keeps the message in step with the code. For example, an HTTP 404 gives the
        // feed_load_failed_code text formatted with 404.
        errorMessage = context.getString(R.string.feed_load_failed_code, errorCode);
    }

    public boolean loadChannels(Uri uri, long channelId, ContentResolver contentResolver) {
        return load(uri, channelId, contentResolver, "channels");
    }

    public boolean loadPlaylistItems(Uri uri, long channelId, ContentResolver contentResolver) {
        return load(uri, channelId, contentResolver, "playlistItems");
    }

    public boolean loadSearch(Uri uri, long channelId, ContentResolver contentResolver) {
        return load(uri, channelId, contentResolver, "search");
    }

    /**
     * kind selects how the answer is read. "channels" yields only the uploads playlist id.
     * "search" items carry the video id under id, and "playlistItems" carry it under
     * snippet.resourceId.
     */
    private boolean load(Uri uri, long channelId, ContentResolver contentResolver, String kind) {
        try {
            JSONObject answer = request(uri);
            if (answer == null) {
                return false;
            }
            // A missing items array throws JSONException, which is reported as
            // ERROR_UNREADABLE_ANSWER.
            JSONArray items = answer.getJSONArray("items");
            if (kind.equals("channels")) {
                // A channel's videos are its uploads playlist
                String uploads = items.getJSONObject(0).getJSONObject("contentDetails")
                        .getJSONObject("relatedPlaylists").getString("uploads");
                // Keeps the scheme and host, replaces a trailing channels path segment with
                // playlistItems and drops the old query. request appends the key again. Only the
                // first channel item is read, so an empty items array throws JSONException.
                return loadPlaylistItems(uri.buildUpon().path(uri.getPath().replaceAll("channels$", "playlistItems"))
                        .clearQuery().appendQueryParameter("part", "snippet").appendQueryParameter("playlistId", uploads)
                        .appendQueryParameter("maxResults", "50").build(), channelId, contentResolver);
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                // Any other kind than "search" reads the id from snippet.resourceId, as
                // playlistItems answers have it.
                String videoId = (kind.equals("search") ? item.getJSONObject("id") : snippet.getJSONObject("resourceId"))
                        .getString("videoId");
                ContentValues values = new ContentValues();
                values.put(Entries.COLUMN_CHANNEL_ID, channelId);
                values.put(Entries.COLUMN_VIDEO_ID, videoId);
                values.put(Entries.COLUMN_TITLE, snippet.getString("title"));
                values.put(Entries.COLUMN_DESCRIPTION, snippet.getString("description"));
                values.put(Entries.COLUMN_PUBLISHED_AT, snippet.getString("publishedAt"));
                // Only the medium thumbnail is stored. An item that lacks any of these fields
                // throws JSONException, but rows already written for earlier items stay.
                values.put(Entries.COLUMN_THUMBNAIL_URL,
                        snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
                values.put(Entries.COLUMN_LAST_UPDATE, TimeUtils.getTimestamp());
                String where = Entries.COLUMN_CHANNEL_ID + " = ? AND " + Entries.COLUMN_VIDEO_ID + " = ?";
                String[] args = {String.valueOf(channelId), videoId};
                // Update first and insert only when no row matched. Loading the same feed twice
                // for one channel therefore keeps one row per video. The same video under another
                // channel id becomes a separate row.
                if (contentResolver.update(Entries.CONTENT_URI, values, where, args) == 0) {
                    contentResolver.insert(Entries.CONTENT_URI, values);
                }
            }
            return true;
        } catch (IOException e) {
            setErrorCode(ERROR_CONNECTION);
        } catch (JSONException e) {
            setErrorCode(ERROR_UNREADABLE_ANSWER);
        }
        // Reached only after an exception, with the error code already set. A non-200 status
        // instead returns false earlier, with its status as the code.
        return false;
    }

    // The API's answer, or null with the error code set to the HTTP status
    private JSONObject request(Uri uri) throws IOException, JSONException {
        // The key is appended to whatever query the URI carries, including the rewritten
        // playlistItems one.
        Uri.Builder builder = uri.buildUpon().appendQueryParameter("key", apiKey);
        String address = System.getProperty(API_ADDRESS_PROPERTY);
        if (address != null) {
            Uri base = Uri.parse(address);
            builder.scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        try {
            // Any status other than 200 becomes the error code, for example 404.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                setErrorCode(connection.getResponseCode());
                return null;
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // The body's lines are rejoined with newlines. A body that is not a JSON object
                // throws JSONException.
                return new JSONObject(reader.lines().collect(Collectors.joining("\n")));
            }
        } finally {
            // Runs on every path, including the early null return and any thrown exception.
            connection.disconnect();
        }
    }
}
