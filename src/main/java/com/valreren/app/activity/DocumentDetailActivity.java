/*
 * Shows one document: hosts DocumentDetailFragment, built from the "id" extra and the category the list was opened
 * with. When the download (task 2) finishes, the fragment opens the file.
 */
package com.valreren.app.activity;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.fragment.DocumentDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class DocumentDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		DocumentDetailFragment fragment = new DocumentDetailFragment();
		fragment.setArguments(getItemArguments());
		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	public void onTaskFinished(Integer task, Object data, ApiException exception) {
		super.onTaskFinished(task, data, exception);
		if (task == ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT && exception == null) {
			((DocumentDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment)).fileDownloaded();
		}
	}
}
