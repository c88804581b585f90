/*
 * Lists sections by name in ascending order of their position field. The constructor keeps the
 * caller's list and sorts it in place once, and getView, getCount and getItem then read that list
 * directly, using the row index as the item id.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.model.Section;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SectionListAdapter extends BaseAdapter {
	protected Context context;
	protected List<Section> sections;

	public SectionListAdapter(Context context, List<Section> sections) {
		this.context = context;
		this.sections = sections;

		// Sorting happens only here, so entries added to the list later are not re-sorted.
		sort();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The context is cast to Activity to get its inflater, so it must be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.list_item_section, null);
		}

		Section section = (Section) getItem(position);

		((TextView) convertView.findViewById(R.id.valreren_list_item))
				.setText(section.name);

		return convertView;
	}

	private void sort() {
		// Collections.sort is stable, so sections with equal position values keep their existing
		// order. Sorting a list that cannot be modified throws.
		Collections.sort(sections, new Comparator<Section>() {
			@Override
			public int compare(Section lhs, Section rhs) {

				if (lhs.position < rhs.position) {
					return -1;
				}
				if (lhs.position > rhs.position) {
					return 1;
				}

				return 0;
			}
		});
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes whenever the order of sections changes.
		return position;
	}
}
