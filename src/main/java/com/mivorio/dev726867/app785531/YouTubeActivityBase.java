/*
 * Sets up a feed screen: a grid list whose column count comes from the screen width and the
 * subclass's span limits, optional even spacing around items, and a receiver for feed broadcasts.
 * On creation, and on the refresh menu item, it starts YouTubeService with the screen's channel id
 * and feed URL. Broadcasts are matched by URL, so only the screen whose feed is loading shows or
 * hides its indicator and rebuilds its adapter from the store. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev726867.app785531;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

/**
 * A list screen for one YouTube feed: it shows the feed's stored videos and asks YouTubeService to
 * refresh them, showing the refresh indicator while the service loads this screen's feed.
 */
public abstract class YouTubeActivityBase extends MivorioActivity {
    /**
     * Actions of the broadcasts sent around a feed load. The receiver decides what to do from the
     * STARTING extra, not from the action.
     */
    static final String FEED_STARTING = "com.mivorio.dev726867.app785531.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev726867.app785531.intent.action.FEED_PROCESSED";

    private RecyclerView list;

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screens showing other feeds ignore the broadcast.
            if (!getFeedUrl().equals(intent.getStringExtra("URL"))) {
                return;
            }
            if (intent.getBooleanExtra("STARTING", false)) {
                showRefreshIndicator();
            } else {
                hideRefreshIndicator();
                // A new adapter reruns the store query, which is how newly loaded videos reach the
                // list.
                list.setAdapter(createAdapter());
            }
        }
    };

    protected abstract String getFeedUrl();

    protected abstract void hideRefreshIndicator();

    protected abstract void showRefreshIndicator();

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract float getDecorationSize();

    protected abstract int getDecorationType();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    // The screen's channel: the number in its class name, stable for a screen and distinct between them
    long getChannelId() {
        // Drops every non-digit character, so Youtube169386 gives 169386. A subclass name without
        // digits throws NumberFormatException.
        return Long.parseLong(getClass().getSimpleName().replaceAll("\\D", ""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        // Takes at least the minimum spans, or as many as fit at the minimum span size, then caps
        // by the orientation's maximum. For example, 900 dp wide with a 150 dp minimum gives 6,
        // which a landscape maximum of 5 lowers to 5.
        int spans = Math.max(getLayoutMinSpans(), (int) (configuration.screenWidthDp / getLayoutMinSpanSize()));
        spans = Math.min(spans, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait());
        list = findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(this, spans));
        if (getDecorationType() == 1) {
            // Converts dp to px and halves it, so two neighbouring items end up one full size
            // apart. For example, 8 dp at density 2 gives 8 px on each side.
            final int half = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density / 2);
            list.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    outRect.set(half, half, half, half);
                }
            });
        }
        // Shows whatever is already stored before the refresh below runs.
        list.setAdapter(createAdapter());

        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered not exported, so broadcasts from other apps do not reach it.
        registerReceiver(feedReceiver, filter, RECEIVER_NOT_EXPORTED);

        Log.i("Analytics", "Screen view: " + getActivityTypeForAnalytics() + " / " + getActivityTitleForAnalytics());
        // Opening a screen asks for a load that keeps stored items. The menu refresh passes true
        // instead.
        refreshFeed(false);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(feedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            refreshFeed(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void refreshFeed(boolean removeItemsNotInFeed) {
        startService(new Intent(this, YouTubeService.class)
                .putExtra("CHANNEL_ID", getChannelId())
                .putExtra("URL", getFeedUrl())
                .putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed));
    }
}
