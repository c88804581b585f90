/*
 * Lists the current event's generic items, with text search and a tag filter kept under the
 * FILTER_TYPE_TAG key. Each updateList rebuilds that tag filter from the host's section and active
 * tag, queries the repository with all filters and pushes the result into the adapter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.adapter.GenericItemListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.repository.Tag2EntityInterface;
import com.valreren.app.repository.Tag2GenericItemRepository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;
import java.sql.SQLException;

public class GenericItemListFragment extends ValrerenListFragment {

	@Override
	protected ListAdapter getAdapter() {
		return new GenericItemListAdapter(getActivity());
	}

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String text) {
        return new SearchFilter(text);
    }

    @Override
	public void initTagFilter(String tagId){
		filters.put("FILTER_TYPE_TAG", new Tag2Filter(
				valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tagId));
	}

    @Override
    public void updateList() {
        // Assumes the host is a GenericItemListActivity; its section decides which tag filter is
        // used.
        GenericItemListActivity cadena = (GenericItemListActivity)getActivity();
        BaseListAdapter adapter = (BaseListAdapter)listView.getAdapter();
		String sectionType = getActivity().getIntent().getStringExtra("section_type");
		BaseDocument section = cadena.getSection();

		if(section.getTagsObject().size() == 0){
			// no section tags: show only the items without any tag
			filters.put("FILTER_TYPE_TAG", new GenericItemFilter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository()));
		} else {
			// An active tag for this section type narrows the list to that one tag; without one,
			// the filter is built from the section's whole tag list.
			String tagId = valrerenContext.getTagManager().getActiveTag(sectionType);
			if(tagId != null){
				filters.put("FILTER_TYPE_TAG", new Tag2Filter(
						valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tagId));
			}else {
				ArrayList<String> tags = section.getTagsObject();
				filters.put("FILTER_TYPE_TAG", new Tag2Filter(
						valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tags));
			}
		}

		// Each branch writes the same key, which replaces the previous tag filter, so only one is
		// combined with the other entries in filters.
		List list = valrerenContext.getDatabaseManager().getGenericItemRepository().getAllByFilter(
				valrerenContext.getCurrentAppEvent().id, filters);

        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

	/**
	 * Keeps only items that have no tag relation in the current event.
	 */
	private class GenericItemFilter extends Filter {

		private Tag2GenericItemRepository repository;

		GenericItemFilter(Tag2GenericItemRepository repository){
			this.repository = repository;
		}

        private ArrayList<String> idsFromList(ArrayList<Tag2EntityInterface> tags){
            ArrayList<String> ids = new ArrayList<>();
            for(Tag2EntityInterface tag : tags){
                ids.add(tag.getItemId());
            }
            return ids;
        }

		@Override
		public void applyFilter(Where qb) throws SQLException {
			// Loads every tag relation of the current event and excludes their item ids with NOT
			// IN on _id; repeated ids do not change the result.
			ArrayList<Tag2EntityInterface> related = (ArrayList)repository.getAll(
					valrerenContext.getCurrentAppEvent().id);

			qb.and().notIn("_id",idsFromList(related));
		}

        @Override
		public void applyFilter(QueryBuilder query, Where where) {
		}

		@Override
		public String getValue() {
			return null;
		}
	}

}
