/*
 * Fills a tag filter menu: sort orders items by name ignoring case, then puts an "all tags" entry
 * with a null id first. getView shows a check icon on the row whose id equals the active tag. With
 * no active tag, the first row gets the icon instead.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Tag2;

public class TagMenuAdapter extends BaseListAdapter {

	public TagMenuAdapter(Context context) {
		super(context);
	}

	String activeTag = null;

	@Override
	protected int executeCompare(Object obj1, Object obj2) {
		TagMenuAdapterInterface tagA = (TagMenuAdapterInterface) obj1;
		TagMenuAdapterInterface tagB = (TagMenuAdapterInterface) obj2;
		return tagA.getName().toLowerCase().compareTo(
				tagB.getName().toLowerCase());
	}

	public interface TagMenuAdapterInterface {
		String getId();
		String getName();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		TagMenuAdapterInterface item = (TagMenuAdapterInterface) getItem(position);

		if (convertView == null) {
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.list_item_tag, null);
		} else {
			view = convertView;
		}
		
		ImageView icon = ((ImageView)view.findViewById(R.id.filter_item_icon));
		
		
		// With no active tag, position 0 is marked, which after sort is the all-tags entry.
		// INVISIBLE keeps the icon's space, so names stay aligned.
		if (activeTag != null && item.getId()!= null && item.getId().equals(activeTag)) {
			icon.setVisibility(View.VISIBLE);
		} else if ( activeTag == null &&  position == 0) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		
		((TextView) view.findViewById(R.id.name)).setText(item.getName());

		return view;
	}

	@Override
	public void sort() {
		super.sort();
		// Inserted after sorting, so the entry stays first whatever its name.
		Tag2 allTags = new Tag2();
		allTags.setId(null);
		allTags.setName(TagMenuAdapter.this.getDefaultAllTagsName());
		items.add(0, allTags);
	}

	protected String getDefaultAllTagsName() {
		return context.getString(R.string.all_tags);
	}

	/**
	 * Only stores the id; rows show the change the next time they are drawn.
	 */
	public void setActiveTag(String activeTag) {
		this.activeTag = activeTag;
	}
}
