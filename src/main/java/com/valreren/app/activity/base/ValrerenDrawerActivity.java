/*
 * Adds an optional navigation drawer on top of the base activity. After base setup it sets the
 * subclass layout and, when the ACTIVE_DRAWER intent extra is true (the default), hooks
 * NavigationDrawerFragment to R.id.drawer_layout and shows the drawer icon. The up arrow and
 * home-item behaviour follow the same flag, and the title comes from the resolved section.
 */
package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valreren.app.R;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;

public abstract class ValrerenDrawerActivity extends ValrerenActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * The extra key is the canonical class name plus a suffix, so intents from any caller use the
     * same string.
     */
    public static final String ACTIVE_DRAWER = ValrerenDrawerActivity.class.getCanonicalName()+",ACTIVE_DRAWER";
    protected NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Reports false when no drawer fragment was set up.
     */
    public boolean isOpen() {
        if (mNavigationDrawerFragment != null) {
            return mNavigationDrawerFragment.isDrawerOpen();
        }
        return false;
    }

    protected abstract int getContentViewLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the drawer active, the layout must contain R.id.navigation_drawer and
        // R.id.drawer_layout, since the fragment lookup result is used without a null check.
        this.setContentView(this.getContentViewLayout());
        if (isActiveDrawer()) {

            mNavigationDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);      
        }
        // The section was resolved in the base onCreate, so its name can replace the default title
        // here.
        if(this.getSection() != null) {
            setTitle(this.getSection().name);
        }
    }

    public boolean isActiveDrawer() {
        return getIntent().getBooleanExtra(ACTIVE_DRAWER, true);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        // The up arrow appears only when there is no drawer to open.
        return !isActiveDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isActiveDrawer() && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {}

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

}
