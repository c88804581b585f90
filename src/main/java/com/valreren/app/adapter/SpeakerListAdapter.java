/*
 * Binds speaker rows from a database cursor into a list. Each row shows the name, an optional
 * title, a photo, a favourite marker and, when no category is fixed, a category colour. newView
 * inflates a row and stores its child views in a ViewHolder tag; bindView parses the current
 * cursor row into a Speaker and fills that holder. Favourite state is read from and written to the
 * shared favourite manager under the type "speaker". A map of selected speakers, keyed by id,
 * drives the contextual action bar: it changes the row background and feeds the bulk add and
 * remove favourite actions.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class SpeakerListAdapter extends CursorAdapter implements SelectableListAdapterInterface {
	
	/**
	 * Shared application singleton that supplies the favourite manager, photo manager, preferences
	 * and current event used while binding.
	 */
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * Child views of one inflated row, stored as the row's tag by newView so bindView can skip
	 * repeated findViewById lookups.
	 */
	static class ViewHolder {
		public View color;
		TextView textView;
		TextView title;
		ImageView photo;
		ImageView favourite;
		CustomImageView favourite2;
		View valrerenListItem;
		View bullet;
		View bullet2;
		View favouriteButtonArea;
	}
	
	/**
	 * When null, bindView applies each speaker's category colour; the short constructor leaves it
	 * null.
	 */
	private String categoryId; 
	/** If false, no bullet will be shown in this list **/
	private boolean showBullet;
	/**
	 * Chooses between the tappable favourite2 toggle and the plain favourite icon. Only the
	 * five-argument constructor reads it from the app preferences; the short constructor leaves it
	 * false.
	 */
	private boolean add_favorite_in_listings;
	
	/**
	 * CAB implementation
	 */
	private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();	
	public SpeakerListAdapter(Context context, Cursor c, int flags,
			boolean showBullet, String categoryId) {
		super(context, c, flags);
		this.showBullet = showBullet;
		this.categoryId = categoryId;
		this.add_favorite_in_listings = valrerenContext.getAppPref().config.global.add_favorite_in_listings;
	}
	
	/**
	 * Always shows bullets and keeps the field defaults: categoryId null and favourites in
	 * listings off.
	 */
	public SpeakerListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.showBullet = true;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// The tag was set by newView, so every row reaching bindView carries its holder.
		ViewHolder holder = (ViewHolder) view.getTag();
		// A fresh Speaker is parsed on every bind, from the cursor row CursorAdapter has already
		// positioned.
		final Speaker speaker = new Speaker();
		speaker.parseFromCursor(cursor);
		
		holder.textView.setText(speaker.name);
		
		// A null or empty title collapses the title view; the else branch makes it visible again,
		// because a recycled row may have hidden it.
		if(speaker.title== null || speaker.title.length() <= 0) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(speaker.title);
		}
		
		
		
		if(add_favorite_in_listings) {
			if(this.valrerenContext.getFavouriteManager().isFavourite("speaker", speaker.id)) {
				holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));	
				} else {
					holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
			}
		
			// speaker is final, so the listener acts on this row's speaker. The listener is
			// replaced on every bind, so a recycled row never toggles the speaker it showed
			// before.
			holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						SpeakerListAdapter.this.valrerenContext.getFavouriteManager().toggleFavourite(speaker.id, "speaker", SpeakerListAdapter.this.valrerenContext.getCurrentAppEvent().id);
						// Rebinding the rows picks up the new favourite state and redraws the
						// icon.
						notifyDataSetChanged();
				}
			});
		} else {
			if (this.valrerenContext.getFavouriteManager().isFavourite("speaker", speaker.id)) {
				holder.favourite.setVisibility(View.VISIBLE);
			} else {
				holder.favourite.setVisibility(View.GONE);
			}	
		}
		
		
		
		// The photo view is optional: when newView found none, no download is started.
		if (holder.photo != null) {
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(speaker.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));	
		}
		
		
		// Selection is looked up by speaker id, so the highlight follows the speaker rather than
		// the row position when rows are recycled.
		if (this.isSelected(speaker)) {
			holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
		} else {
			holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(
					android.R.color.transparent));
		}
		
		// Only lists not fixed to one category show per-speaker category colours.
		if (categoryId == null) {
			Tools.applyColorCategory(holder.color, speaker);
		}
		
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Inflated without a parent; the context must be an Activity or the cast fails.
		View v = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_type_1, null);
		holder.valrerenListItem = v.findViewById(R.id.valrerenListItem);
		holder.textView = (TextView) v.findViewById(R.id.name);
		holder.title = (TextView) v.findViewById(R.id.title);
		holder.photo = (ImageView) v.findViewById(R.id.photoList);
		holder.color = v.findViewById(R.id.color);
		holder.favourite = (ImageView) v.findViewById(R.id.favourite);
		holder.bullet = v.findViewById(R.id.bullet);
		holder.favourite2 = (CustomImageView) v.findViewById(R.id.favourite2);
		holder.bullet2 = v.findViewById(R.id.bullet2);
		holder.favouriteButtonArea = v.findViewById(R.id.favouriteButtonArea);
		
		
		// Bullets are set once per inflated row, not on each bind. With showBullet false both are
		// hidden. With favourites in listings, bullet2 replaces bullet. Otherwise the favourite
		// icon starts hidden, and bindView shows it for favourites.
		if (!showBullet) {
			holder.bullet2.setVisibility(View.GONE);
			holder.bullet.setVisibility(View.GONE);
		} else {
			if(add_favorite_in_listings) {
				holder.bullet2.setVisibility(View.VISIBLE);
				holder.bullet.setVisibility(View.GONE);
			} else {
				holder.favourite.setVisibility(View.GONE);	
			}
			
		}

		
		
		v.setTag(holder);
		return v;
	}

	/**
	 * CAB implementation
	 */
	
	@Override
	public void addSelectedToFavourite() {
		// Only speakers not yet favourite are toggled, so after the loop every selected speaker is
		// a favourite. Map keys equal the values' ids, because toggleSelectItemCab stores them
		// that way.
		for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
			if(!this.valrerenContext.getFavouriteManager().isFavourite("speaker", ((IdInterface)entry.getValue()).getId())) {
				this.valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "speaker", valrerenContext.getCurrentAppEvent().id);
			}
	    }
	}
	
	
	@Override
	public void removeSelectedToFavourite() {
		// Toggles only current favourites, so after the loop no selected speaker is a favourite.
		for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
			if(this.valrerenContext.getFavouriteManager().isFavourite("speaker", ((IdInterface)entry.getValue()).getId())) {
				this.valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "speaker", valrerenContext.getCurrentAppEvent().id);
			}
	    }
	}
	

	
	@Override
	public void toggleSelectItemCab(IdInterface ii) {
		// A second call with the same id removes it; for example, toggling speaker "7" twice
		// leaves getCountSelected at 0.
		if (!selectItemCabHashMap.containsKey(ii.getId())) {
			selectItemCabHashMap.put(ii.getId(), ii);
		} else {
			selectItemCabHashMap.remove(ii.getId());
		}
	}


	@Override
	public Speaker getItem(int id) {
		// super.getItem moves the cursor to the given position and returns it; each call builds a
		// new Speaker from that row.
		Speaker item = new Speaker();
		Cursor cursor = (Cursor) super.getItem(id);
		item.parseFromCursor(cursor);
		return item;
	}
	
	
	@Override
	public int getCountSelected() {
		return selectItemCabHashMap.size();
	}

	@Override
	public boolean isSelected(IdInterface ii) {
		return this.selectItemCabHashMap.containsKey(ii.getId());
	}
	
	@Override
	public void selectItemCabHasMapClear() {
		this.selectItemCabHashMap.clear();
	}
	
	
}
