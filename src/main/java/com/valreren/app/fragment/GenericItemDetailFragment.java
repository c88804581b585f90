/*
 * Shows one generic item, loaded by id in onCreateView, with a layout chosen by its type number.
 * Type 0 shows a round or rectangular photo, the HTML description and social links. Types 1 and 2
 * list documents or videos. Type 3 sends the item's URL to EmbedBrowserActivity and finishes the
 * host. Type 4 shows the description and a map, built in lifecycle order: onCreateView stores
 * genericItem and photoContainer, onActivityCreated puts a SupportMapFragment in the container,
 * onResume asks it for the map, and onMapReady draws the marker. Tags, a full-size photo viewer
 * and an optional share button are added after the type switch.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Section;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public class GenericItemDetailFragment extends ValrerenDetailFragment implements OnMapReadyCallback{
	/**
	 * Set in onCreateView; onActivityCreated, onResume, onMapReady and the click listeners all
	 * read it after that.
	 */
	GenericItem genericItem;
	ViewGroup description;
    /**
     * Holds the rectangular photo for type 0; for type 4 its children are removed and it hosts the
     * map fragment instead.
     */
    ViewGroup photoContainer;
    View photoRoundedContainer;
    private GoogleMap googleMap;
    /**
     * Set in onActivityCreated only for type 4 items with a location; onResume calls getMapAsync
     * on it only under the same two conditions.
     */
    private SupportMapFragment mapFragment;
    /**
     * Replaced in onCreateView by the SHOW_TAGS argument, which is true when the argument is
     * absent.
     */
    Boolean showTags = true;
    /**
     * Argument key that callers set to false to hide the tag list.
     */
    public static final String SHOW_TAGS = "show_tags";

    View header;

	public GenericItemDetailFragment() {
	}
	
	/**
	 * Makes the share button visible and has it start an ACTION_SEND intent with the title as
	 * subject and the description as text.
	 */
	private void createShareButton(View v, final GenericItem genericItem) {
		View shareButton = v.findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent sendIntent = new Intent();
            	sendIntent.setAction(Intent.ACTION_SEND);
            	sendIntent.setType("text/html");
            	sendIntent.putExtra(Intent.EXTRA_SUBJECT, genericItem.title);
            	// Html.fromHtml parses the stored HTML and toString drops the markup, so the
            	// receiving app gets plain text.
            	sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(genericItem.getDescription()).toString());
            	startActivity(sendIntent);
            }
        });
	}
	
	/**
	 * Builds the description block used by types 0 and 4: a label-and-text part with the label
	 * hidden and the text rendered from HTML. Because attachToRoot is false, the part is returned
	 * for the caller to add.
	 */
	private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, GenericItem genericItem) {
		View descriptionPart = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
		((TextView)descriptionPart.findViewById(R.id.label)).setVisibility(View.GONE);
		Tools.populateFromHTML(((TextView)descriptionPart.findViewById(R.id.text)), genericItem.getDescription());
		return descriptionPart;
	}
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // type 4: the photo container hosts a map
        if(genericItem.getTypeInt() == 4){
	        SupportMapFragment fm;
	        FragmentManager fmr = getChildFragmentManager();
	        BaseGenericItem.Map map = genericItem.getMapObject();
	        // Removes the photo views so the map fragment added below is the container's only
	        // content.
	        photoContainer.removeAllViews();
	        // Fixes the container at 200 dp, converted to pixels, so the map gets a visible
	        // height. This also runs when there is no location, which leaves an empty block of
	        // that height.
	        photoContainer.getLayoutParams().height = Tools.dpToPx(getActivity(), 200);
	        if (map.hasLocation()) {
		        // Reuses a map fragment the child fragment manager already holds in the container,
		        // so re-creating the view does not add a second one.
		        fm = (SupportMapFragment) fmr
			        .findFragmentById(R.id.photoContainer);
		        if (fm == null) {
			        fm = SupportMapFragment.newInstance();
			        // commit only schedules the transaction; the map is requested later, in
			        // onResume.
			        fmr.beginTransaction().replace(R.id.photoContainer, fm).commit();
		        }
		        mapFragment = fm;
	        }
        }

    }

    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_generic_item, container, false);
		String id = getObjectId();
		// genericItem must be found here, because every later line dereferences it.
		genericItem = valrerenContext.getDatabaseManager().getGenericItemRepository().findOneById(id);

		getActivity().setTitle(genericItem.title);

        header = view.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(header, genericItem.title, null);
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		ImageView photoRounded = (ImageView) view.findViewById(R.id.photoRounded);
		photoContainer = (ViewGroup) view.findViewById(R.id.photoContainer);
		photoRoundedContainer = view.findViewById(R.id.photoRoundedContainer);
		// Each case sets up only the views its type needs; a type outside 0–4 gets only the shared
		// setup after the switch.
		switch (genericItem.getTypeInt()) {
			case 0:
                if (genericItem.hasPhotoObject()) {

                    // Round photos use the rounded container and the detailMediumRect image;
                    // others use the plain container and detailMedium. Only one of the two
                    // containers is left visible.
                    if (genericItem.isRoundPhoto()) {
                        photoRoundedContainer.setVisibility(View.VISIBLE);
                        photoContainer.setVisibility(View.GONE);

                        ImageDownloader imageDownloader = new ImageDownloader();
                        imageDownloader.download(
                                genericItem.getPhotoObject().detailMediumRect,
                                photoRounded,
                                valrerenContext.getCurrentAppEvent(),
                                valrerenContext.getPhotoManager().getGenericItemDetailConfig(genericItem.isRoundPhoto()));
                    } else {
                        photoRoundedContainer.setVisibility(View.GONE);
                        photoContainer.setVisibility(View.VISIBLE);

                        ImageDownloader imageDownloader = new ImageDownloader();
                        imageDownloader.download(
                                genericItem.getPhotoObject().detailMedium,
                                photo,
                                valrerenContext.getCurrentAppEvent(),
                                valrerenContext.getPhotoManager().getGenericItemDetailConfig(genericItem.isRoundPhoto()));
                    }
                }

                description = (ViewGroup) view.findViewById(R.id.description);
                description.addView(renderDescriptionSection(inflater, container, genericItem));
                description.setVisibility(View.VISIBLE);

                populateSocialNets((LinearLayout) view.findViewById(R.id.social_nets), inflater, genericItem.getSocialNetsObject());
                break;

			case 1:
				// Types 1 and 2 hide the photo and fill only their list widget from the item's
				// array.
				photoContainer.setVisibility(View.GONE);
				populateDocuments(getActivity(), view.findViewById(R.id.widget_documents), container, genericItem.getDocumentsArray(), true);
				break;

			case 2:
				photoContainer.setVisibility(View.GONE);
				populateVideos(getActivity(), view.findViewById(R.id.widget_videos), container, genericItem.getVideosArray(), true);
				break;

			case 3:
				// open the item's url in the embedded browser and close this screen
                Intent intent = new Intent(getActivity(), EmbedBrowserActivity.class);

                intent.putExtra("com.valreren.app.activity", genericItem.getUrl());
                // Forwards the drawer flag from this fragment's arguments, false when it is
                // absent.
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", getArguments().getBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false));
                // Assumes the host is a ValrerenActionBarActivity; its section id is passed on
                // only when a section is set.
                Section section = ((ValrerenActionBarActivity)getActivity()).getSection();

                if (section != null) {
                    intent.putExtra("section_id", section.id);
                }
                startActivity(intent);
                // With the host finished, back from the browser skips this screen. The code after
                // the switch still runs on the inflated view.
                getActivity().finish();
                break;
            // Only the description is added here; the map comes later, in onActivityCreated.
            case 4:
                description = (ViewGroup) view.findViewById(R.id.description);
                description.addView(renderDescriptionSection(inflater, container, genericItem));
                description.setVisibility(View.VISIBLE);

                break;
		}

        // The full-size viewer is attached only when the photo has a non-empty real URL. One
        // listener serves both photo views, so either layout opens it.
        if (genericItem.getPhotoObject().real != null && genericItem.getPhotoObject().real.length() > 0) {
            View.OnClickListener onClickPhoto = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    intent.putExtra("url", genericItem.getPhotoObject().real);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", genericItem.title);
                    startActivity(intent);
                }
            };

            photo.setOnClickListener(onClickPhoto);
            photoRounded.setOnClickListener(onClickPhoto);
        } else {
			photo.setOnClickListener(null);
		}

        showTags = getArguments().getBoolean(SHOW_TAGS, true);
        if(showTags){
            populateTags(view, valrerenContext.getDatabaseManager().getTag2GenericItemRepository()
                    .getTags(genericItem.appEventId, genericItem.getId()));
        }

        // The tags are queried again here with the item's appEventId, and the query runs even
        // when showTags is false.
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = valrerenContext.getDatabaseManager().getTag2GenericItemRepository().getTags(genericItem.appEventId, genericItem.id);
        if(tags != null){
            for(TagMenuAdapter.TagMenuAdapterInterface tag : tags){
                // Matching ignores case, so EVT_SHARE also enables sharing. Each matching tag
                // calls createShareButton again, which only re-sets the same visibility and
                // listener.
                if(tag.getName().toLowerCase().equals("evt_share")) {
                    createShareButton(view, genericItem);
                }
            }
        }
		return view;
	}

    @Override
    public void onMapReady(GoogleMap gmap) {
        // Nothing is drawn if the callback delivers null.
        if (gmap != null) {
            BaseGenericItem.Map map = genericItem.getMapObject();
            final LatLng latLng = new LatLng(map.latitude, map.longitude);
            // Centers on the item's location at zoom 13, without animation.
            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            // Removes the marker from an earlier callback, since onResume can request the map more
            // than once.
            gmap.clear();
            gmap.addMarker(new MarkerOptions().title(genericItem.title).position(latLng));
            gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        String name = genericItem.title;
                        // Uses the title when the address is null or empty.
                        String address = genericItem.address != null && genericItem.address.length() > 0 ? genericItem.address : name;
                        // Locale.ENGLISH keeps '.' as the decimal separator, and %f writes six
                        // decimals. Uri.encode leaves parentheses unescaped, so they are escaped
                        // by hand to keep the label's brackets intact. For 40.5, -3.7 and "Hall
                        // (A)" this gives
                        // geo:40.500000,-3.700000?q=40.500000,-3.700000(Hall%20%28A%29).
                        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", latLng.latitude, latLng.longitude,
                                latLng.latitude, latLng.longitude, Uri.encode(address).replace("(", "%28").replace(")", "%29"));
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    // Returning true consumes the click, so the map's default marker behaviour
                    // does not run.
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is requested on every resume; each callback moves the camera and replaces the
        // marker.
        if (genericItem.getTypeInt() == 4) {
            BaseGenericItem.Map map = genericItem.getMapObject();
            // Uses the same conditions as onActivityCreated, so mapFragment has been set whenever
            // it is used here.
            if (map.hasLocation())
                mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected String getObjectTitle() {
        return genericItem.title;
    }

    @Override
    protected String getSectionType() {
        // Section type string this detail screen reports to its base class.
        return "generic_section";
    }
}
