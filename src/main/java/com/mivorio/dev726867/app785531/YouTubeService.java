/*
 * Refreshes one YouTube feed per incoming intent on the IntentService worker thread.
 * onHandleIntent reads the channel id and URL extras and broadcasts FEED_STARTING. It then records
 * the refresh time for the channel in shared preferences and checks connectivity. If connected, it
 * hands the parsed URI and a ContentResolver to the FeedLoader method picked by the URI's last
 * path segment. Failures are shown as toasts posted to a Handler built in onCreate, stale rows are
 * optionally deleted, and FEED_PROCESSED is broadcast once the static request counter reads zero.
 */
package com.mivorio.dev726867.app785531;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class YouTubeService extends IntentService {
    /**
     * Set from the extras of each handled intent; the same service instance reuses these fields
     * across intents.
     */
    private long channelId = -1;
    private String feedUrl = "";
    /**
     * Static count of loads in progress; each intent with extras raises it before loading and
     * lowers it after, and FEED_PROCESSED is sent only when it reads zero.
     */
    private static int activeRequests = 0;
    private Handler handler = null;

    public YouTubeService() {
        super("YouTubeService");
    }

    private void showToast(String message) {
        // The handler exists only after onCreate; before that the message is dropped.
        if (handler != null) {
            handler.post(new ToastRunnable(message, getApplicationContext()));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built in onCreate, which runs on the main thread, so posted toasts run there rather than
        // on the worker thread that calls onHandleIntent.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read the channel and url from the Intent
        Bundle parameters = intent.getExtras();
        // Cleared before reading extras so a URL from an earlier intent is not carried into this
        // one.
        feedUrl = "";
        if (parameters != null) {
            // Bundle.getLong returns 0 when CHANNEL_ID is absent, so such a request is recorded
            // and matched under channel 0.
            channelId = parameters.getLong("CHANNEL_ID");
            feedUrl = parameters.getString("URL");

            // Broadcast when the service is starting
            Intent serviceBroadcast = new Intent();
            serviceBroadcast.setAction("com.mivorio.dev726867.app785531.intent.action.FEED_STARTING");
            serviceBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            serviceBroadcast.putExtra("URL", feedUrl);
            serviceBroadcast.putExtra("STARTING", true);
            sendBroadcast(serviceBroadcast);

            ++activeRequests;

            // Store the last update time
            String lastUpdate = TimeUtils.getTimestamp();
            // The timestamp is stored under the channel id as text, e.g. channel 42 gets key "42";
            // commit writes synchronously, so the value is saved before the load begins.
            SharedPreferences refreshPrefs = getSharedPreferences("com.mivorio.dev726867.app785531.YouTubeRefreshDates", MODE_PRIVATE);
            if (refreshPrefs != null) {
                SharedPreferences.Editor editor = refreshPrefs.edit();
                if (editor != null) {
                    editor.putString(String.valueOf(channelId), lastUpdate);
                    editor.commit();
                }
            }

            // Load the feed
            ContentResolver contentResolver = getContentResolver();
            boolean success = false;
            // A true result skips the permission and network queries below entirely.
            boolean connected = NetworkUtils.skipsConnectivityCheck("http://www.youtube.com/");
            if (!connected) {
                // Check the permission once, then query the active network
                if (!NetworkUtils.permissionChecked) {
                    NetworkUtils.hasNetworkStatePermission = getApplicationContext()
                            .checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED;
                    // The permission result is cached in static fields, so later intents in the
                    // same process skip the permission call.
                    NetworkUtils.permissionChecked = true;
                }
                // Without the permission, connected stays false and only the no-connection toast
                // is shown.
                if (NetworkUtils.hasNetworkStatePermission) {
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
                    connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                }
            }
            if (connected) {
                FeedLoader loader = new FeedLoader(this);
                // With a null or empty URL or no API key nothing is loaded, success stays false
                // and the loader's error message is toasted.
                if (feedUrl != null && !feedUrl.equals("") && loader.apiKey != null) {
                    Uri uri = Uri.parse(feedUrl);
                    if (uri != null) {
                        // The last path segment selects the kind of request
                        String requestType = uri.getLastPathSegment();
                        if ("channels".equals(requestType)) {
                            success = loader.loadChannels(uri, channelId, contentResolver);
                        } else if ("playlistItems".equals(requestType)) {
                            success = loader.loadPlaylistItems(uri, channelId, contentResolver);
                        } else if ("search".equals(requestType)) {
                            success = loader.loadSearch(uri, channelId, contentResolver);
                        } else {
                            // Any other final segment sets an error code on the loader and counts
                            // as a failure.
                            loader.setErrorCode(51);
                            success = false;
                        }
                    }
                }
                if (!success) {
                    showToast(loader.errorMessage);
                }
            } else {
                showToast(getString(R.string.no_data_connection));
            }
            // Lowered before the optional deletion; if a load call throws, this line is not
            // reached and the counter stays raised.
            --activeRequests;

            // Now, see if we need to remove any other entries
            boolean removeItemsNotInFeed = parameters.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
            // The cutoff is the timestamp taken before the load, so only rows the load did not
            // touch are older than it. After a failed load no row was touched, so none is removed.
            if (removeItemsNotInFeed && success) {
                // Delete this channel's items that were not updated by this refresh
                String where = "channel_id= ? AND last_update < ?";
                // Rows match on this channel and on a last_update below the timestamp saved before
                // the load.
                String[] args = { String.valueOf(channelId), lastUpdate };
                contentResolver.delete(FeedContract.Entries.CONTENT_URI, where, args);
            }
            // Broadcast that the service is complete
            if (activeRequests == 0) {
                // A new intent with the FEED_PROCESSED action and STARTING set to false, so
                // receivers can tell it from the start broadcast by action or by extra.
                serviceBroadcast = new Intent();
                serviceBroadcast.setAction("com.mivorio.dev726867.app785531.intent.action.FEED_PROCESSED");
                serviceBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                serviceBroadcast.putExtra("URL", feedUrl);
                serviceBroadcast.putExtra("STARTING", false);
                sendBroadcast(serviceBroadcast);
            }
        }
    }

    /**
     * A static nested class holding only the message and an application context, so queued toasts
     * keep no reference to the service.
     */
    private static final class ToastRunnable implements Runnable {
        private final String message;
        private final Context context;

        public ToastRunnable(String message, Context context) {
            this.message = message;
            this.context = context.getApplicationContext();
        }

        @Override
        public final void run() {
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
