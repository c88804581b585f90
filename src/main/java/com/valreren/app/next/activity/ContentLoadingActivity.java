/*
 * Switches a screen between a loading view and a content view, driven by a single loading flag.
 * The flag starts true, so every subclass opens showing the loading view until it calls
 * setLoading(false). onCreate inflates the subclass's optional default layout into the content
 * container, then syncs the switcher to the flag. Subclasses can replace that container's contents
 * with a fragment through commitFragment. getApiController builds a new API client on every call.
 */
package com.valreren.app.next.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import app.api.ApiClient;
import app.api.FixedBaseUrlProvider;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

public abstract class ContentLoadingActivity extends ValrerenDrawerActivity {

    private ViewGroup contentView;
    private ViewSwitcher switcher;
    private boolean loading = true;

    public ContentLoadingActivity() {
    }

    private void hideLoading() {
        // A ViewSwitcher holds exactly two children, so showNext flips to the other one; checking
        // the current id first makes repeated calls harmless instead of toggling back.
        if (switcher.getCurrentView().getId() == R.id.loading_view)
            switcher.showNext();
    }

    private void showLoading() {
        if (switcher.getCurrentView().getId() == R.id.content_view)
            switcher.showNext();
    }

    private void updateLoadingView() {
        if (loading)
            showLoading();
        else
            hideLoading();

        // The options menu is rebuilt after every loading change.
        invalidateOptionsMenu();
    }

    protected void commitFragment(Fragment fragment) {
        // Views inflated from getDefaultLayout live in the same container, so they are removed
        // first; otherwise they would remain next to the fragment's view.
        contentView.removeAllViews();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_view, fragment)
                .commit();
    }

    public ApiClient getApiController() {
        // The API base URL gets a trailing slash appended before it is handed to the provider.
        FixedBaseUrlProvider baseUrlProvider = new FixedBaseUrlProvider(AppUtils.getApiUrl2().concat("/"));
        return new ApiClient(baseUrlProvider, getApplicationContext(), AppUtils.getAccessToken());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = (ViewGroup) findViewById(R.id.content_view);
        // A null layout id means the content container starts empty.
        if (getDefaultLayout() != null)
            getLayoutInflater().inflate(getDefaultLayout(), contentView, true);

        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        // Both contentView and switcher must be assigned before this call, because showLoading and
        // hideLoading dereference switcher.
        updateLoadingView();
    }

    protected abstract Integer getDefaultLayout();

    /**
     * switcher is only assigned in onCreate, so this must not be called before onCreate has run.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        updateLoadingView();
    }

    protected boolean isLoading() {
        return loading;
    }

    protected void alert(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected int dp(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.next_activity_view;
    }


}
