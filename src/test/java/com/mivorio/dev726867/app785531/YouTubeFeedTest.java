/*
 * Robolectric tests that run the app against a local HTTP server answering YouTube Data API
 * requests. FeedLoader is pointed at that server through a system property. Screens are opened
 * with full lifecycle setup. The service intents they start are captured and run synchronously,
 * after which the main looper is drained so broadcasts and posted work take effect. Each test
 * starts with the network state permission granted and a connected Wi-Fi network. Stored rows are
 * read back through the content resolver.
 */
package com.mivorio.dev726867.app785531;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import youtubeapi.YouTubeApiServer;

@RunWith(RobolectricTestRunner.class)
public class YouTubeFeedTest {
    private static HttpServer api;
    private Application app;

    @BeforeClass
    public static void startApi() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the property.
        api = YouTubeApiServer.start(0);
        // Only the scheme and host are taken from this value, so feed URLs keep their real path
        // and query.
        System.setProperty(FeedLoader.API_ADDRESS_PROPERTY, "http://127.0.0.1:" + api.getAddress().getPort());
    }

    @AfterClass
    public static void stopApi() {
        api.stop(0);
    }

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        // Resets the cached check, so each test checks the permission granted below afresh.
        NetworkUtils.permissionChecked = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // A connected Wi-Fi network as the active one. The error test removes it to reach the
        // no-connection message.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private <T extends YouTubeActivityBase> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private void run(Intent refresh) {
        // Runs the service's work on the test thread. Idling the main looper then delivers its
        // broadcasts to open screens.
        Robolectric.buildIntentService(YouTubeService.class, refresh).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent request(String url, long channelId, boolean removeItemsNotInFeed) {
        return new Intent(app, YouTubeService.class).putExtra("CHANNEL_ID", channelId).putExtra("URL", url)
                .putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed);
    }

    private String[] storedTitles(long channelId) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(FeedContract.Entries.CONTENT_URI,
                new String[] {FeedContract.Entries.COLUMN_TITLE}, "channel_id = ?",
                new String[] {String.valueOf(channelId)}, "published_at DESC")) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles.toArray(new String[0]);
    }

    private ViewGroup items(YouTubeActivityBase screen) {
        // The list's first child holds the shown rows as its children.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.list)).getChildAt(0);
    }

    @Test
    public void startScreenListsTheFiveAndOpensTheOneTapped() {
        Activity000 start = Robolectric.buildActivity(Activity000.class).setup().get();
        ListView list = start.getListView();
        // One title for each entry in Activity000's arrays.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Garage Builds", list.getAdapter().getItem(3));
        shadowOf(list).performItemClick(3);
        // Index 3 maps to the fourth class in Activity000's SCREENS.
        assertEquals(Youtube169386.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedScreenOpensWithTitleAndUpAndListsItsFeedOnceTheServiceRan() {
        Youtube169386 screen = open(Youtube169386.class);
        assertEquals("Garage Builds", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Intent refresh = shadowOf(app).getNextStartedService();
        // The channel id is the digits of the class name.
        assertEquals(169386L, refresh.getLongExtra("CHANNEL_ID", 0));
        assertEquals(app.getString(R.string.Youtube169386_youtube_feed_url), refresh.getStringExtra("URL"));
        // Opening a screen asks for a load that keeps stored items.
        assertFalse(refresh.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", true));
        // Nothing is stored for this channel until the service runs, so the list is empty.
        assertEquals(0, items(screen).getChildCount());

        run(refresh);
        // The processed broadcast rebuilt the adapter from the store. The newest video comes
        // first.
        assertEquals(2, items(screen).getChildCount());
        assertEquals("Building a workbench",
                ((TextView) items(screen).getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void feedBroadcastsShowAndHideTheIndicatorForTheScreensOwnUrl() {
        Youtube169374 screen = open(Youtube169374.class);
        String url = app.getString(R.string.Youtube169374_youtube_feed_url);
        // The stand-in SwipeRefreshLayout's indicator comes after its content
        View indicator = ((ViewGroup) screen.findViewById(R.id.swipe_container)).getChildAt(1);
        app.sendBroadcast(new Intent(YouTubeActivityBase.FEED_STARTING).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("URL", url).putExtra("STARTING", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // A processed broadcast for another URL must leave the indicator visible. Only the
        // screen's own URL hides it.
        for (String processedUrl : new String[] {"http://other/", url}) {
            app.sendBroadcast(new Intent(YouTubeActivityBase.FEED_PROCESSED).addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra("URL", processedUrl).putExtra("STARTING", false));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(processedUrl.equals(url), indicator.getVisibility() == View.GONE);
        }
    }

    @Test
    public void swipeAndMenuRefreshAskToRemoveItemsNotInFeed() {
        Youtube169380 screen = open(Youtube169380.class);
        // Clears the service started on opening, so the next started service comes from the swipe.
        shadowOf(app).clearStartedServices();
        View swipe = screen.findViewById(R.id.swipe_container);
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A downward drag of 390 px from near the top, which should start a refresh that removes
        // items.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false));
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false));
    }

    @Test
    public void tapOnVideoOpensIt() {
        Youtube169387 screen = open(Youtube169387.class);
        run(shadowOf(app).getNextStartedService());
        items(screen).getChildAt(1).performClick();
        Intent watch = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        // The second row's stored video id goes into the watch URL.
        assertEquals("https://www.youtube.com/watch?v=sl_strumming", watch.getDataString());
    }

    @Test
    @Config(qualifiers = "w900dp-h400dp-land")
    public void listTakesTheScreensSpansAndLoadsThumbnailsAtTheirRatio() throws InterruptedException {
        Youtube169374 screen = open(Youtube169374.class);
        run(shadowOf(app).getNextStartedService());
        // Spans from the width and the landscape cap give five columns.
        assertEquals(5, ((GridLayout) items(screen)).getColumnCount());
        ImageView thumbnail = items(screen).getChildAt(0).findViewById(R.id.thumbnail);
        // Images load on their own thread and post back to the main looper. The loop polls up to
        // 100 times, 20 ms apart, about two seconds, idling the looper each time.
        for (int wait = 0; wait < 100 && thumbnail.getDrawable() == null; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        // Within 1 px of width times 9 / 16, set by the adapter's layout listener.
        assertEquals(thumbnail.getWidth() * 9 / 16, thumbnail.getHeight(), 1);
    }

    @Test
    public void upReturnsToTheStartScreen() {
        Youtube169381 screen = open(Youtube169381.class);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // The Up target is the declared parent, the start screen, and the feed screen then
        // finishes.
        assertEquals(Activity000.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachRequestKindStoresItsFeedsVideosForTheChannel() {
        open(Youtube169374.class);
        open(Youtube169380.class);
        open(Youtube169381.class);
        for (int i = 0; i < 3; i++) {
            // Three screens started three services; each run takes the next one in the order
            // started.
            run(shadowOf(app).getNextStartedService());
        }
        // Newest published first. Channel 169381's feed holds two of the same videos, stored as
        // separate rows under its own id.
        assertArrayEquals(new String[] {"Sourdough bread from scratch", "Weeknight ramen", "Flatbread in a pan"},
                storedTitles(169374));
        assertArrayEquals(new String[] {"Hill repeats for trail runners", "Running at night"}, storedTitles(169380));
        assertArrayEquals(new String[] {"Sourdough bread from scratch", "Flatbread in a pan"}, storedTitles(169381));
    }

    @Test
    public void removeItemsNotInFeedRemovesOnlyWhatTheLoadDidNotTouch() {
        String url = app.getString(R.string.Youtube169380_youtube_feed_url);
        // Rows under channels 7 and 8 with no video id and an old last_update, which no load will
        // touch.
        for (long channelId : new long[] {7, 8}) {
            ContentValues stale = new ContentValues();
            stale.put(FeedContract.Entries.COLUMN_CHANNEL_ID, channelId);
            stale.put(FeedContract.Entries.COLUMN_TITLE, "Gone");
            stale.put(FeedContract.Entries.COLUMN_PUBLISHED_AT, "2000-01-01T00:00:00Z");
            stale.put(FeedContract.Entries.COLUMN_LAST_UPDATE, "2000-01-01 00:00:00.000");
            app.getContentResolver().insert(FeedContract.Entries.CONTENT_URI, stale);
        }
        run(request(url, 7, false));
        run(request(url, 7, false));
        // Loaded twice: updated in place, the stale one kept
        assertEquals(3, storedTitles(7).length);
        // A failed load removes nothing
        run(request(url.replace("PLtrailrunning", "PLnone"), 7, true));
        assertEquals(3, storedTitles(7).length);
        // A successful load with removal drops channel 7's untouched row, while channel 8's row
        // stays.
        run(request(url, 7, true));
        assertArrayEquals(new String[] {"Hill repeats for trail runners", "Running at night"}, storedTitles(7));
        assertArrayEquals(new String[] {"Gone"}, storedTitles(8));
    }

    @Test
    public void serviceBroadcastsStartingAndProcessedWithTheUrl() {
        String url = app.getString(R.string.Youtube169381_youtube_feed_url);
        run(request(url, 9, false));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The starting broadcast comes before the processed one, and both carry the requested URL.
        assertEquals(YouTubeActivityBase.FEED_STARTING, broadcasts.get(0).getAction());
        assertEquals(YouTubeActivityBase.FEED_PROCESSED, broadcasts.get(1).getAction());
        assertEquals(url, broadcasts.get(0).getStringExtra("URL"));
        assertEquals(url, broadcasts.get(1).getStringExtra("URL"));
    }

    @Test
    public void eachErrorPathShowsItsToast() {
        String api = "https://www.googleapis.com/youtube/v3/";
        // videos is none of the loader's three kinds; the expected message carries code 51.
        run(request(api + "videos?part=snippet&id=kl_ramen", 9, false));
        assertEquals(app.getString(R.string.feed_load_failed_code, 51), ShadowToast.getTextOfLatestToast());
        // An empty URL gives the plain message with no code.
        run(request("", 9, false));
        assertEquals(app.getString(R.string.feed_load_failed), ShadowToast.getTextOfLatestToast());
        // The local API answers 404 for an unknown playlist, and the message carries that status.
        run(request(api + "playlistItems?part=snippet&playlistId=PLnone", 9, false));
        assertEquals(app.getString(R.string.feed_load_failed_code, 404), ShadowToast.getTextOfLatestToast());
        // With no active network, the no-connection message is shown.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        run(request(api + "search?q=bread", 9, false));
        assertEquals(app.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
        // None of the failed requests stored a row for channel 9.
        assertEquals(0, storedTitles(9).length);
    }
}
