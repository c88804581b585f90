/*
 * Lists sponsors grouped under tag headers, using one row layout that shows either its header part
 * or its sponsor part. String items are tag ids and render as headers with the tag's name. Sponsor
 * items render with name, photo, favourite marker and selection background. Favourite state goes
 * through the shared favourite manager under the type "sponsor". A map of selected sponsors, keyed
 * by id, backs the contextual action bar actions.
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
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SponsorListAdapter extends BaseListAdapter implements
		SelectableListAdapterInterface {

	public SponsorListAdapter(Context context) {
		super(context);
	}

	/**
	 * Child views of one inflated row, kept as its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView header;
		TextView title;
		TextView subtitle;
		ImageView photo;
		ImageView favourite;
		View valrerenListItem;
		View bullet;
		View bullet2;
		View favouriteButtonArea;
		CustomImageView favourite2;
	}


	/**
	 * CAB implementation
	 */
	private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();
	/**
	 * Read once when the adapter is created, after the superclass constructor has set
	 * valrerenContext.
	 */
	private boolean add_favorite_in_listings = valrerenContext.getAppPref().config.global.add_favorite_in_listings;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		// Items are String tag ids or Sponsors; any other type fails the Sponsor cast below.
		Object objectItem = getItem(position);

		if (convertView == null) {
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.part_detail_list_item_type_3, null);
			holder = new ViewHolder();
			holder.header = (TextView) view.findViewById(R.id.header);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.photo = (ImageView) view.findViewById(R.id.image);
			holder.valrerenListItem = view.findViewById(R.id.valrerenListItem);
			holder.favourite = (ImageView) view.findViewById(R.id.favourite);
			holder.favourite2 = (CustomImageView) view.findViewById(R.id.favourite2);
			holder.bullet = view.findViewById(R.id.bullet);
			holder.bullet2 = view.findViewById(R.id.bullet2);
			holder.favouriteButtonArea =  view.findViewById(R.id.favouriteButtonArea);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Header rows hide the sponsor area and sponsor rows hide the header, so a recycled row
		// always resets both parts.
		if (objectItem instanceof java.lang.String) {
			String tagId = (String) objectItem;
			holder.header.setVisibility(View.VISIBLE);
			holder.valrerenListItem.setVisibility(View.GONE);
			Tag2 tag = (Tag2) this.valrerenContext.getDatabaseManager()
					.getTag2Repository().findOneById(tagId);
			if (tag != null) {
				holder.header.setText(tag.getName());
			} else {
				// An unknown tag id gives an empty header instead of leaving the previous row's
				// text.
				holder.header.setText("");
			}
		} else {
			
			final Sponsor sponsor = (Sponsor) objectItem;
			
			holder.header.setVisibility(View.GONE);
			holder.valrerenListItem.setVisibility(View.VISIBLE);
			holder.title.setText(sponsor.name);
			// The layout's subtitle is hidden on every sponsor row.
			holder.subtitle.setVisibility(View.GONE);
			
			// Bullet visibility is set on every bind, so a recycled row matches the setting. With
			// favourites in listings, bullet2 and the tappable favourite2 are used; otherwise
			// bullet and the plain favourite icon are used.
			if(add_favorite_in_listings) {
				holder.bullet2.setVisibility(View.VISIBLE);
				holder.bullet.setVisibility(View.GONE);
				if(this.valrerenContext.getFavouriteManager().isFavourite("sponsor", sponsor.id)) {
					holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));	
					} else {
						holder.favourite2.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
				}
			
				// A new listener on each bind captures this row's sponsor; after toggling,
				// notifyDataSetChanged redraws the icons.
				holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							SponsorListAdapter.this.valrerenContext.getFavouriteManager().toggleFavourite(sponsor.id, "sponsor", SponsorListAdapter.this.valrerenContext.getCurrentAppEvent().id);
							notifyDataSetChanged();
					}
				});
			} else {
				holder.bullet.setVisibility(View.VISIBLE);
				holder.bullet2.setVisibility(View.GONE);
				if (this.valrerenContext.getFavouriteManager().isFavourite("sponsor", sponsor.id)) {
					holder.favourite.setVisibility(View.VISIBLE);
				} else {
					holder.favourite.setVisibility(View.GONE);
				}	
			}
			

			// The photo view is optional; the listUncropped photo is loaded only when the layout
			// has one.
			if (holder.photo != null) {
				ImageDownloader imageDownloader = new ImageDownloader();
				imageDownloader.download(sponsor.getPhotoObject().listUncropped,
						holder.photo, valrerenContext.getCurrentAppEvent(), this.valrerenContext.getPhotoManager().getSponsorListConfig());
			}

			// The highlight depends on the sponsor's id being in the selection map, not on the row
			// position.
			if (this.isSelected(sponsor)) {
				holder.valrerenListItem.setBackgroundColor(context
						.getResources().getColor(R.color.final_color_7));
			} else {
				holder.valrerenListItem.setBackgroundColor(context
						.getResources().getColor(
								android.R.color.transparent));
			}
		}

		return view;
	}

	/**
	 * CAB implementation
	 */
	@Override
	public void addSelectedToFavourite() {
		// Toggles only sponsors not yet favourite, so every selected sponsor ends up a favourite;
		// keys equal the stored values' ids.
		for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
			if(!this.valrerenContext.getFavouriteManager().isFavourite("sponsor", ((IdInterface)entry.getValue()).getId())) {
				this.valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "sponsor", valrerenContext.getCurrentAppEvent().id);
			}
	    }
	}
	
	
	@Override
	public void removeSelectedToFavourite() {
		// Toggles only current favourites, so every selected sponsor ends up not favourite.
		for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
			if(this.valrerenContext.getFavouriteManager().isFavourite("sponsor", ((IdInterface)entry.getValue()).getId())) {
				this.valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "sponsor", valrerenContext.getCurrentAppEvent().id);
			}
	    }
	}
	
	
	@Override
	public void toggleSelectItemCab(IdInterface ii) {
		// Adds the item on the first call and removes it on the next, so the map holds at most one
		// entry per id.
		if (!selectItemCabHashMap.containsKey(ii.getId())) {
			selectItemCabHashMap.put(ii.getId(), ii);
		} else {
			selectItemCabHashMap.remove(ii.getId());
		}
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
	
	
	@Override
	public void setItems(List<?> items) {
		// No filtering is added: headers and sponsors appear in the order given.
		super.setItems(items);
	}
	
}
