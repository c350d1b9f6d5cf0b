/*
 * Provides one YouTube video list screen by implementing hooks of YouTubeActivityBase. It returns
 * its feed URL and title from Youtube169387 string resources, a VideoListAdapter built with
 * "16:9", fixed span and decoration values, and the youtube_main layout. onCreate sets the toolbar
 * title and attaches refreshFeed(true) to the pull gesture of swipe_container. The show and hide
 * indicator hooks work on that same SwipeRefreshLayout. Static fields hold a single item binding
 * helper and a single parent navigation helper for all instances of this screen.
 */
package com.mivorio.dev726867.app785531;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Youtube169387 extends YouTubeActivityBase {
    //Declared here to prevent recreation of default item binding
    private static DefaultItemBindingUtils itemBindings = null;

    //Keep the ability to check if parent can be opened using up navigation
    private static MivorioActivity.ParentNavigationHelper parentChecker = new MivorioActivity.ParentNavigationHelper();

    // Implement refresh of data
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Youtube169387_youtube_feed_url);
    }

    /**
     * Skipped while swipeRefresh is null, which is the case before onCreate or when the layout
     * lacks swipe_container.
     */
    @Override
    protected final void hideRefreshIndicator() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Guarded like hideRefreshIndicator; this hook switches the spinner on.
     */
    @Override
    protected final void showRefreshIndicator() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new VideoListAdapter(this, "16:9");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Youtube169387_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "YouTube";
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Made on the first call and stored in the static field, so all instances of this activity
     * share it.
     */
    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindings == null) {
            itemBindings = new DefaultItemBindingUtils();
        }
        return itemBindings;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    /**
     * Landscape allows 5 spans and portrait 4, and the minimum span count matches the portrait
     * value.
     */
    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    /**
     * Reads the activity_000_classes string array resource for the parent class names.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    /**
     * Asks the shared static helper, passing this activity and "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivityTitleForAnalytics returns this same title resource.
        setToolbarTitle(R.string.Youtube169387_activity_title);

        // Runs after super.onCreate because a view lookup needs a content view that is already
        // set.
        swipeRefresh = findViewById(R.id.swipe_container);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // refreshFeed always receives true from a pull, and the widget shows its own
                    // spinner.
                    refreshFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu is inflated first, and the superclass return value then decides whether it is
        // shown.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.youtube_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Chooses youtube_main for this no-argument hook and applies it with the framework's
     * setContentView(int).
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.youtube_main);
    }
}
