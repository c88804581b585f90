/*
 * Abstract base for list screens that shows a ListView and routes taps to the host activity
 * through OnItemSelectedListener. A long press opens a contextual action mode for selecting
 * several rows and adding them to or removing them from favourites. Search text and a category
 * argument become entries in the shared filters map, keyed by the FILTER_TYPE constants, and each
 * change is followed by a call to the subclass's updateList. When the adapter reports no rows, a
 * data-set observer shows an empty message and the section's icon.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SelectableListAdapterInterface;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.CategoryFilter;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import net.sf.junidecode.Junidecode;

public abstract class ValrerenListFragment extends ValrerenBaseFragment implements SearchView.OnQueryTextListener {

	/**
	 * Filled lazily by getSection and kept once found; it stays null while no section matches the
	 * SECTION_ID argument.
	 */
	Section section;
	/**
	 * Set in onCreateView from listView.getAdapter() right after setAdapter, so it is the same
	 * adapter object the list uses.
	 */
	ListAdapter baseListAdapter;

	protected View dayContainerView;
	protected View tagsContainerView;

	protected ListView listView;
	protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

	// QUERY
	public String textSearch = "";

	// MENU
	SearchView searchView;
	MenuItem searchItem;

	/**
	 * One filter per key: a put with an existing key replaces the old filter, so there is at most
	 * one query filter and one category filter.
	 */
	public HashMap<String, Filter> filters = new HashMap<String, Filter>();

	/**
	 * Non-null only while the contextual bar is shown; then row taps toggle selection instead of
	 * reaching listener, and new long presses are ignored.
	 */
	ActionMode mActionMode = null;

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(getCabMenuResource(), menu);
			configureCABMenu(menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_add_favourite:
				((SelectableListAdapterInterface) listView.getAdapter()).addSelectedToFavourite();
				// Selection is cleared before finish; onDestroyActionMode then clears again and
				// nulls mActionMode, and updateList runs last so the list reflects the new
				// favourites.
				clear();
				mode.finish();
				updateList();
				return true;
			case R.id.action_remove_favourite:
				((SelectableListAdapterInterface) listView.getAdapter()).removeSelectedToFavourite();
				clear();
				mode.finish();
				updateList();
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Resetting this restores normal tap handling and lets a new long press start another
			// mode.
			mActionMode = null;

			clear();
		}

		// Empties the selection, redraws rows so highlights vanish, and refreshes the title, which
		// does nothing once mActionMode is null.
		private void clear() {
			((SelectableListAdapterInterface) listView.getAdapter()).selectItemCabHasMapClear();
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			updateCabTitle();
		}
	};

	public ValrerenListFragment() {
	}

	/**
	 * False when the fragment is detached or the host has no drawer.
	 */
	private boolean drawerIsOpen() {
		FragmentActivity a = getActivity();
		if (a != null && a instanceof ValrerenDrawerActivity) {
			ValrerenDrawerActivity da = ((ValrerenDrawerActivity) a);
			return da.isOpen();
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		public boolean isTagsEnabled();

		public boolean isDaysEnabled();
	}

	public static final String SECTION_ID = "SECTION_ID";

	public static final String FILTER_TYPE_QUERY = "FILTER_TYPE_QUERY";
	public static final String FILTER_TYPE_TAG = "FILTER_TYPE_TAG";
	public static final String FILTER_TYPE_DAY = "FILTER_TYPE_DAY";
	public static final String FILTER_TYPE_CATEGORY = "FILTER_TYPE_CATEGORY";
	public static final String FILTER_TYPE_SURVEY_IN_DATE = "FILTER_TYPE_SURVEY_IN_DATE";
	public static final String FILTER_CUSTOM = "FILTER_CUSTOM";

	protected OnItemSelectedListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnItemSelectedListener; otherwise attaching fails
			// with a ClassCastException naming the activity.
			listener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implemenet OnItemSelectedListener");
		}
	}

	@Override
	@SuppressLint("WrongViewCast")
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getTemplate(), container, false);

		// ------------------------------------------------------------
		listView = (ListView) view.findViewById(R.id.valreren_list_basic);
		// getAdapter is called once here; baseListAdapter later reads the same instance back from
		// the list.
		listView.setAdapter(getAdapter());
		listView.setOnItemClickListener(getOnItemClickListener());

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Called when the user long-clicks on someView item
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Returning false leaves the long press to default handling while a mode is
				// already active.
				if (mActionMode != null) return false;

				Object o = parent.getItemAtPosition(position);

				if (o instanceof IdInterface) {
					Adapter adapter = parent.getAdapter();
					if (adapter instanceof SelectableListAdapterInterface) {
						SelectableListAdapterInterface selectableAdapter = (SelectableListAdapterInterface) adapter;

						// Clearing first makes the long-pressed row the only selection, so the
						// title reads "1 items".
						selectableAdapter.selectItemCabHasMapClear();

						// Start the CAB using the ActionMode.Callback defined
						// above
						mActionMode = getActivity().startActionMode(mActionModeCallback);

						selectableAdapter.toggleSelectItemCab((IdInterface) o);
						updateCabTitle();

						BaseAdapter b = (BaseAdapter) adapter;
						b.notifyDataSetChanged();
					}
					// The long press is consumed for any IdInterface row, even when the adapter
					// cannot select.
					return true;

				}

				return false;

			}
		});

		baseListAdapter = listView.getAdapter();
		final TextView noItemTextMessages = (TextView) view.findViewById(R.id.no_items_message);
		final CustomImageView noitemImage = (CustomImageView) view.findViewById(R.id.no_items_icon);

		// The observer is only registered when the layout has the message view; the icon view is
		// used alongside it.
		if (noItemTextMessages != null) {
			baseListAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					// Runs on each notifyDataSetChanged, toggling between the list and the
					// empty-state views.
					if (baseListAdapter.getCount() > 0) {
						noItemTextMessages.setVisibility(View.GONE);
						noitemImage.setVisibility(View.GONE);
					} else {
						noItemTextMessages.setVisibility(View.VISIBLE);
						noitemImage.setVisibility(View.VISIBLE);
						// Called for its side effect of filling the section field used below.
						getSection();
						if (section != null) {
							// A built-in icon resource is used when the section's icon key is
							// known; otherwise the icon comes from section.iconUrl.
							if (Section.iconResources.containsKey(section.icon)) {

								noitemImage.setImageResource(Section.iconResources.get(section.icon));
								noitemImage.applyColor();
							} else {
								BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(getActivity(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent() == null ? null : valrerenContext.getCurrentAppEvent().id);
								// An uncached icon is loaded on the thread pool; a cached one is
								// tinted according to the section and config flags.
								if (!bitmapCacheTask.isCached()) {
									bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else if (section.hasIconUrl()) {
									if (section.hasColored()) {
										Tools.applyColor(noitemImage, getResources().getColor(R.color.info_text_color));
									}
								} else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
									Tools.applyColor(noitemImage, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
								}

							}
						}
						noItemTextMessages.setText(getNoItemsMessage());
					}
				}
			});
		}
		// ------------------------------------------------------------

		tagsContainerView = getActivity().findViewById(R.id.active_day_layout);
		dayContainerView = getActivity().findViewById(R.id.active_tag_layout);

		return view;
	}

	protected int getTemplate() {
		return R.layout.fragment_list_basic;
	}

	private int getCabMenuResource() {
		return R.menu.cab_menu;
	}

	protected void configureCABMenu(Menu menu) {

	}

	private void updateCabTitle() {
		if (mActionMode != null) {
			// For example, two selected rows give the title "2 items".
			mActionMode.setTitle(((SelectableListAdapterInterface) listView.getAdapter()).getCountSelected() + " items");
		}
	}

	protected abstract ListAdapter getAdapter();

	public ListAdapter getBaseListAdapter() {
		return baseListAdapter;
	}

	@SuppressLint("StringFormatMatches")
	protected String getNoItemsMessage() {
		Section section = getSection();
		if (section != null) {
			// A non-empty empty_label wins; otherwise no_items_info is formatted with the section
			// name, and with no section the message is empty.
			if (section.empty_label != null && section.empty_label.length() > 0) {
				return section.empty_label;
			}
			return String.format(getString(R.string.no_items_info), section.name);
		} else {
			return "";
		}

	}

	protected Section getSection() {
		if (section == null) {
			// Compares each section id with the SECTION_ID argument; the last match is kept, and
			// when nothing matches the scan repeats on the next call.
			List<Section> sectionsL = valrerenContext.getSectionManager().getAllSections();
			for (Section section : sectionsL) {
				if (section.id.equals(getArguments().getString(SECTION_ID))) {
					this.section = section;
				}
			}
		}
		return section;
	}

	protected abstract boolean hasSearch();

	public abstract void initTagFilter(final String searchName);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// While the drawer is open no search items are added and super is not called.
		if (drawerIsOpen()) return;

		if (hasSearch()) {
			inflater.inflate(R.menu.menu_search, menu);

			searchItem = menu.findItem(R.id.menu_search);
			searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

			if (searchView != null) {
				searchView.setOnQueryTextListener(this);
				EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);

				searchEditText.setTextColor(Color.WHITE);
				searchEditText.setHintTextColor(Color.WHITE);

				// Reflection sets the private cursor drawable of the search field; any failure is
				// ignored so the menu is still built.
				try {
					Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
					mCursorDrawableRes.setAccessible(true);
					mCursorDrawableRes.set(searchEditText, R.drawable.color_cursor_search);
				} catch (Exception e) {
				}

			}

			// Subclasses return true from hashSubMenu to show the options item and fill it in
			// onCreateOptionsMenuSubmenuCustom.
			if (hashSubMenu()) {
				MenuItem subMenuItenm = menu.findItem(R.id.options);
				subMenuItenm.setVisible(true);
				onCreateOptionsMenuSubmenuCustom(menu, subMenuItenm);
			}

		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	protected boolean hashSubMenu() {
		return false;
	}

	protected void onCreateOptionsMenuSubmenuCustom(Menu menu, MenuItem subMenuItenm) {

	}

	protected abstract Filter getQueryFilter(String query);

	// SEARCH

	public boolean onQueryTextChange(String newText) {
		// Called when the action bar search text has changed; the query filter is rebuilt.
		this.textSearch = newText;

		// Empty text drops the query filter so updateList shows the unfiltered list again.
		if (newText.isEmpty()) {
			this.filters.remove(FILTER_TYPE_QUERY);
			searchView.clearFocus();
		} else {
			// Junidecode transliterates to ASCII before the filter is built, so "café" is searched
			// as "cafe".
			this.filters.put(FILTER_TYPE_QUERY, getQueryFilter(Junidecode.unidecode(this.textSearch)));
		}

		updateList();

		// Returning false lets the SearchView run its default handling as well.
		return false;
	}

	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		return false;
	}

	public abstract void updateList();

	@Override
	public void onResume() {
		super.onResume();

		if (!this.textSearch.isEmpty()) {
			// As in onQueryTextChange, the restored filter is built from the transliterated
			// textSearch, so an accented query matches the same way after resume.
			this.filters.put(FILTER_TYPE_QUERY, getQueryFilter(Junidecode.unidecode(this.textSearch)));
		}

		Bundle extras = getArguments();
		// The category id comes from the fragment arguments; when present it adds a category
		// filter under its own key.
		String cat_id = extras.getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", null);
		if (cat_id != null) {
			this.filters.put(FILTER_TYPE_CATEGORY, new CategoryFilter(cat_id));
		}

		// Runs after both filters are rebuilt, so the list reflects the restored query and
		// category.
		updateList();

		// The page event uses getSection, with the event id null when there is no current app
		// event.
		if (firstTimeFragmentCreated) {

			AppEvent event = valrerenContext.getCurrentAppEvent();
			FlurryTools.pageLogEvent(getFlurryName(), FlurryTools.getParams(getSection().id, getSection().type, getSection().name, event != null ? event.id : null));
		}
	}

	/**
	 * Defaults to the section type; subclasses can override it to log under another name.
	 */
	protected String getFlurryName() {
		return getSection().type;
	}

	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mActionMode == null) {
					listener.onItemSelected(parent, view, position, id);
				} else {
					// In action mode a tap toggles that row's selection and refreshes the title
					// and rows instead of notifying the listener.
					final Object o = parent.getAdapter().getItem(position);
					Adapter adapter = parent.getAdapter();
					if (o instanceof IdInterface && adapter instanceof SelectableListAdapterInterface) {
						((SelectableListAdapterInterface) adapter).toggleSelectItemCab((IdInterface) o);
						updateCabTitle();
						((BaseAdapter) adapter).notifyDataSetChanged();
					}
				}
			}
		};
	}

	protected void hideFilters() {
		tagsContainerView.setVisibility(View.GONE);
		dayContainerView.setVisibility(View.GONE);
		// The query filter is removed without calling updateList; invalidateOptionsMenu makes the
		// menu be rebuilt through onCreateOptionsMenu.
		filters.remove(FILTER_TYPE_QUERY);
		getActivity().invalidateOptionsMenu();

	}

	/**
	 * The query filter is not restored here; onResume or the next text change puts it back.
	 */
	protected void showFilters() {
		tagsContainerView.setVisibility(View.VISIBLE);
		dayContainerView.setVisibility(View.VISIBLE);
		getActivity().invalidateOptionsMenu();
	}
}
