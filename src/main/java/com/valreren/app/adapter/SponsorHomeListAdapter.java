/*
 * Shows sponsor banners as home carousel items that open the sponsor's detail screen when tapped.
 * setItems keeps only sponsors with a usable listUncropped banner URL. getView inflates or reuses
 * a row and loads the detailCarousel banner. When the app enables carousel labels, getView also
 * shows the name of the sponsor's first tag.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Section;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag2;
import com.valreren.app.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class SponsorHomeListAdapter extends BaseListAdapter {

	public SponsorHomeListAdapter(Context context) {
		super(context);
	}

	
	/**
	 * Child views of one row, kept as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView photo;
		TextView tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final Sponsor sponsor = (Sponsor) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_home_sponsor, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) view.findViewById(R.id.photoList);
			holder.tag = (TextView) view.findViewById(R.id.tag);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		if (holder.photo != null) {
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(sponsor.getBannerObject().detailCarousel, holder.photo, this.valrerenContext.getCurrentAppEvent(), this.valrerenContext.getPhotoManager().getSponsorHomeListConfig());
		}
		// The listener is replaced on each call, so a recycled row opens the sponsor now bound to
		// it. The sponsors section is looked up at tap time; when the current event has none,
		// section_id is left out of the intent.
		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SponsorDetailActivity.class);
				intent.putExtra("id", sponsor.id);
				Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors",valrerenContext.getCurrentAppEvent().id);
				if(section !=null){
					intent.putExtra("section_id", section.id);
				}
				context.startActivity(intent);
			}});

		// A null flag counts as disabled. The tag view is then left as the layout or an earlier
		// binding set it.
		if (valrerenContext.getApp().showLabelsInCarousel == null || !valrerenContext.getApp().showLabelsInCarousel ) {
			return view;
		}

		ArrayList<String> sponsorTags = sponsor.getTagsObject();
		//We set the tag in case we have one
		if (sponsorTags != null && sponsorTags.size() > 0 && sponsorTags.get(0) != null && sponsorTags.get(0).trim().length() > 0 ) {
			Tag2 tag = (Tag2) this.valrerenContext.getDatabaseManager().getTag2Repository().findOneById(sponsorTags.get(0));

			if (tag != null) {
				holder.tag.setText(tag.getName());
				holder.tag.setVisibility(View.VISIBLE);
			} else {
				holder.tag.setVisibility(View.GONE);
			}
		} else {
			holder.tag.setVisibility(View.GONE);
		}


		return view;
	}
	
	@Override
	public void setItems(List<?> items) {
		super.items = items;
		
		List<Sponsor> sponsorsbefiltered = (List<Sponsor>) items;
		ArrayList<Sponsor> sponsorstoshow = new ArrayList<Sponsor>();
		
		//We need to remove those sponsors that don't have a listUncropped banner
		for (Sponsor sponsor : sponsorsbefiltered) {
			// A sponsor is dropped when this URL is null, empty after trimming, or the text "null"
			// after trimming; for example, " null " and "  " are both removed.
			String photoUrl = sponsor.getBannerObject().listUncropped;
			if(photoUrl != null && !photoUrl.trim().equals("null") && !photoUrl.trim().equals("")) {
				sponsorstoshow.add(sponsor);
			}
		}
		// The filtered copy replaces the list assigned above; the caller's list is not modified.
		super.items = sponsorstoshow;
		
	}

}
