/*
 * Shows one map entry, loaded by id in onCreateView, with its HTML description, its tags and the
 * agendas, exhibitors and sponsors linked to it in the current event. If the entry has a location,
 * onActivityCreated places a SupportMapFragment in R.id.map, onResume asks for the map until
 * googleMap is set, and onMapReady centers it and adds a marker that opens a geo URI. Without a
 * location, an image of the map is downloaded instead, and clicking it opens the image full size.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.model.Map;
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

public class MapDetailFragment extends ValrerenDetailFragment implements OnMapReadyCallback{

	View headerPart;
	/**
	 * Loaded in onCreateView; every later callback reads it.
	 */
	private Map map;
    /**
     * Assigned only for entries without a location, and onResume depends on that.
     */
    ImageView mapView;

    private GoogleMap googleMap;


    private SupportMapFragment mapFragment;

	public MapDetailFragment() {
	}
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        SupportMapFragment fm;
		FragmentManager fmr = getChildFragmentManager();
		if(map.hasLocation()){
			// Reuses an existing child map fragment, so re-creating the view does not add a second
			// one.
			fm = (SupportMapFragment) fmr.findFragmentById(R.id.map);
			if (fm == null) {
				fm = SupportMapFragment.newInstance();
				fmr.beginTransaction().replace(R.id.map, fm).commit();
			}
			mapFragment = fm;
			// Reset so that the next onResume requests the map again.
			googleMap = null;
		} else {
			// no location: show the map image instead
			mapView = (ImageView)getView().findViewById(R.id.image);
			mapView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ShowImageActivity.class);
					intent.putExtra("url", map.getImageObject().real);
					intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", map.name);
					startActivity(intent);
				}
			});

			ImageDownloader imageDownloader = new ImageDownloader();
			// The medium image is shown inline, while a click opens the real URL.
			imageDownloader.download(map.getImageObject().detailMedium, mapView, valrerenContext.getCurrentAppEvent(),
					valrerenContext.getPhotoManager().getMapDetailConfig());
		}
	}

    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_map, container, false);
		String id = getObjectId();
		map = valrerenContext.getDatabaseManager().getMapRepository().findOneById(id);
		getActivity().setTitle(map.name);

		headerPart = view.findViewById(R.id.headerPart);

		PartUtil.populatePartDetailHeaderType2(headerPart, map.name, null);
		
		TextView descriptionText = (TextView) view.findViewById(R.id.description);
		Tools.populateFromHTML(descriptionText, map.description);

		// Each related list is limited to the current event's id.
		ArrayList agendas = (ArrayList)valrerenContext.getDatabaseManager()
				.getAgendaRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
		ArrayList exhibitors = (ArrayList)valrerenContext.getDatabaseManager()
				.getExhibitorRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
        ArrayList sponsor = (ArrayList)valrerenContext.getDatabaseManager()
                .getSponsorRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);

		View vAgendas = view.findViewById(R.id.widget_agendas);
		View vExhibitors = view.findViewById(R.id.widget_exhibitors);
		View vSponsors = view.findViewById(R.id.widget_sponsors);
		
		populateAgendas(getActivity(), vAgendas, container, agendas, true);
		populateExhibitors(getActivity(), vExhibitors, container, exhibitors, true);
        populateSponsors(getActivity(), vSponsors, container, sponsor, true);

        populateTags(view, valrerenContext.getDatabaseManager().getTag2MapRepository()
                .getTags(map.appEventId, map.getId()));

        return view;
	}

    @Override
    public void onMapReady(GoogleMap gmap) {
        // Coordinates are stored as strings and parsed here; a non-numeric value makes parseDouble
        // throw NumberFormatException before anything is drawn.
        final LatLng latLng = new LatLng(Double.parseDouble(map.latitude), Double.parseDouble(map.longitude));
        // Stored even when null, and in that case onResume asks for the map again.
        googleMap = gmap;
        if (gmap != null) {
            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            gmap.addMarker(new MarkerOptions().title(map.name).snippet(map.address).position(latLng));
            gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        String name = map.name;
                        // Uses the name when the address is null or empty.
                        String address = map.address != null && map.address.length() > 0 ? map.address : name;
                        // Builds the same geo URI format as GenericItemDetailFragment: English
                        // locale for '.' decimals, and parentheses escaped by hand because
                        // Uri.encode leaves them.
                        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", latLng.latitude, latLng.longitude,
                                latLng.latitude, latLng.longitude, Uri.encode(address).replace("(", "%28").replace(")", "%29"));
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    // Consumes the click, so the default marker behaviour does not run.
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map.hasLocation()) {
            // The map view is made visible only here.
            getView().findViewById(R.id.map).setVisibility(View.VISIBLE);
            // googleMap is assigned in onMapReady, so the map is requested only until it is ready.
            if (googleMap == null) {
                mapFragment.getMapAsync(this);
            }
        } else {
            // mapView is set only if onActivityCreated took its no-location branch first.
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getObjectTitle() {
        return map.name;
    }

    @Override
    protected String getSectionType() {
        return "maps";
    }
}
