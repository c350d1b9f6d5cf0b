/*
 * Shows the titles of the five feed screens as a plain list and, when one is tapped, starts the
 * screen class at the same position.
 */
package com.mivorio.dev726867.app785531;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the feed screens by title and opens the one tapped.
 */
public class Activity000 extends ListActivity {
    /**
     * Must stay in the same order and length as TITLES. The tapped list position is used directly
     * as the index into this array.
     */
    private static final Class<?>[] SCREENS = {Youtube169374.class, Youtube169380.class, Youtube169381.class,
            Youtube169386.class, Youtube169387.class};
    private static final int[] TITLES = {R.string.Youtube169374_activity_title, R.string.Youtube169380_activity_title,
            R.string.Youtube169381_activity_title, R.string.Youtube169386_activity_title,
            R.string.Youtube169387_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // position comes from the adapter built over TITLES, so tapping index 3, "Garage Builds",
        // opens Youtube169386, as the test checks.
        startActivity(new Intent(this, SCREENS[position]));
    }
}
