package com.mivorio.dev726867.app785531;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * The base of the app's screens: it sets the subclass's layout, makes its Toolbar the action bar and
 * offers Up navigation to a parent screen that the app declares.
 */
public abstract class MivorioActivity extends Activity {
    public static class ParentNavigationHelper {
        public boolean isParentReachable(MivorioActivity activity, String style) {
            return findParent(activity) != null;
        }

        // The first of the activity's parent class names that names an activity the app declares
        static String findParent(MivorioActivity activity) {
            // The first declared name wins, so the preferred parent must come first.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
                    return name;
                } catch (PackageManager.NameNotFoundException e) {
                    // Not declared: try the next one
                }
            }
            // No name is declared, so there is no Up target.
            return null;
        }
    }

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar can be found by id.
        setContentView();
        if (isToolbarEnabled()) {
            // Must precede getActionBar below, so the Up setting lands on the toolbar.
            setActionBar(findViewById(R.id.toolbar));
        }
        // With no toolbar and no theme action bar there is none.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Detail screens only finish back to whatever opened them. Other screens start their
        // parent, and CLEAR_TOP brings back an existing instance, dropping the screens above it
        // instead of stacking a new copy.
        if (!isDetailActivity()) {
            startActivity(new Intent().setClassName(this, ParentNavigationHelper.findParent(this))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Finishes in both cases.
        finish();
        return true;
    }
}
