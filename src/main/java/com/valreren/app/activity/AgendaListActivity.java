/*
 * Lists agenda items with day and tag filters and opens their details. On layouts with a
 * detail_fragment container, the detail appears in that pane; otherwise a separate
 * AgendaDetailActivity is started. Tag choices come from tag repositories, scoped to a category
 * when the launch intent carries one. Label defaults change for one specific application package.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.AgendaListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AgendaItem;

public class AgendaListActivity extends ValrerenListActivity {
	/**
	 * Changes only the "all tags" label for one package name; every other app uses the base label.
	 */
	public class AgendaTagMenuAdapter extends TagMenuAdapter{

		public AgendaTagMenuAdapter(Context context) {
			super(context);
		}

		@Override
		protected String getDefaultAllTagsName() {
			String appName = AgendaListActivity.this.getApplicationContext().getPackageName();
			if(appName.equals("com.valreren.hpgraphicevents")){
				return "All groups";
			}

			return super.getDefaultAllTagsName();
		}
	}

	@Override
	protected String getFilterTagDefaultTitle() {
		String appName = getApplicationContext().getPackageName();
		if(appName.equals("com.valreren.hpgraphicevents")){
			return "Filter by group";
		}

		return super.getFilterTagDefaultTitle();
	}

	@Override
	public boolean isTagsEnabled() {
		return true;
	}

    @Override protected ListAdapter getTagAdapter() {
        // The tag list is limited to the launching category when the category extra is present;
        // otherwise it covers every tag in the current event.
        TagMenuAdapter tagAdapter = new AgendaTagMenuAdapter(this);

		String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
		if(categoryId != null)
            tagAdapter.setItems(valrerenContext.getDatabaseManager().getTag2AgendaItemRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
		else
            tagAdapter.setItems(valrerenContext.getDatabaseManager().getTag2AgendaItemRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));

        tagAdapter.notifyDataSetChanged();

        return tagAdapter;
    }

	@Override protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = getDetailIntent(this, AgendaDetailActivity.class);

		// Passes the item id and the launching category on to AgendaDetailActivity, which forwards
		// both to its fragment.
		intent.putExtra("id", ((AgendaItem) parent.getAdapter().getItem(position)).id);
		intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));

		startActivity(intent);
	}

	@Override
	protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
		arguments.putString("id", ((AgendaItem) parent.getAdapter().getItem(position)).id);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// Ignores rows whose item is not an AgendaItem, so only real agenda items open details.
		if (!(parent.getItemAtPosition(position) instanceof AgendaItem)) {
			return;
		}
			
		// The detail_fragment view exists only in the two-pane layout. There the detail replaces
		// any fragment already shown, or is added if the pane is empty, and only the item id is
		// passed, without a category.
		if (findViewById(R.id.detail_fragment) != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment currentFragment = fragmentManager.findFragmentById(R.id.detail_fragment);
			
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			Bundle arguments = new Bundle();
			arguments.putString("id", ((AgendaItem) parent.getAdapter().getItem(position)).id);
			Fragment newFragment = new AgendaDetailFragment();
			newFragment.setArguments(arguments);

			if (currentFragment == null)
				fragmentTransaction.add(R.id.detail_fragment, newFragment);
			else
				fragmentTransaction.replace(R.id.detail_fragment, newFragment);

			fragmentTransaction.commit();
		} else
			initIntent(parent, view, position, id);
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_list_agenda;
	}

	@Override
	protected Fragment getListFragment() {
		return new AgendaListFragment();
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new AgendaDetailFragment();
	}
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
	
	@Override
	protected DayMenuAdapter getDaysAdapter() {
		 return new DayMenuAdapter(this); 
	}

	@Override
	public boolean isDaysEnabled() {
		return true;
	}

    @Override
    public void onTaskFinished(Integer taskId, Object o, ApiException e) {

    }
}
