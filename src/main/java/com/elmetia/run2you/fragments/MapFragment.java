/*
 * Draws the route of a live recording on a Google MapView and forwards the fragment's lifecycle
 * calls to it. The map type, style and camera are read from SettingsUtils in onCreateView and
 * applied in onMapReady, which also adds a hidden marker. A local broadcast receiver runs from
 * onResume to onPause and does nothing until the map is ready. On each new-data update it follows
 * the position with the camera, extends the route from the service's point list, or shows the
 * faint marker while paused; on stop it saves the camera and clears the map. The route is drawn as
 * a chain of polylines, a new one starting at each point flagged isUnpaused. A styles button opens
 * a dialog whose choice returns through onUpdateMapStyle.
 */
package com.elmetia.run2you.fragments;

import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_EVENT_NAME;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_FITNESS_ACTIVITY_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_NEW_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_PAUSE_TRACK;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_START_TRACK;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_STOP_TRACK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elmetia.run2you.R;
import com.elmetia.run2you.activities.MainActivity;
import com.elmetia.run2you.dialogs.MapStylesSelectionDialog;
import com.elmetia.run2you.fitness.models.FitnessActivity;
import com.elmetia.run2you.fitness.models.FitnessActivityParcelable;
import com.elmetia.run2you.utils.SettingsUtils;

import java.util.ArrayList;

public class MapFragment extends Fragment implements OnMapReadyCallback, MapStylesSelectionDialog.OnUpdateMapStyleListener, GoogleMap.OnMapClickListener {

    /////////////////////////////////////////////////////
    //////////////////// FIELDS /////////////////////////
    GoogleMap map;
    MapView mapView;
    Location lastLocation;
    private FloatingActionButton stylesFAB;

    private MapStyleOptions initMapStyle;
    private int initMapType;
    private LatLng initLatLng;
    private float initZoom;

    /**
     * Loaded from settings. While false, each update pulls the camera to zoom 16; once true, the
     * user's own zoom is kept.
     */
    public boolean zoomAlreadySet;
    public boolean mapReady;

    /**
     * Picks the start icon over the pause icon for the next segment; set by onCreate and start
     * updates, and cleared by startNewSegment.
     */
    public boolean isFirstSegment;
    private boolean isRouteInitialized;
    /**
     * Index in the service's allLatLngs of the next point still to be drawn, so each point is
     * added to a segment once across updates.
     */
    private int lastDrawnPointIndex;
    private ArrayList<LatLng> currentSegmentPoints;

    public Polyline currentSegment;
    public Marker currentLocationMarker;

    /**
     * Reference stroke width for the cap bitmaps. With the polyline width of 15, caps draw at
     * 15/18, about 0.83, of their native size.
     */
    private static final int CAP_WIDTH = 18;

    /////////////////////////////////////////////////////
    ////////////////// LIFECYCLE  ///////////////////////
    public MapFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags live with the fragment instance rather than its view, so recreating the view
        // keeps the route state.
        isFirstSegment = true;
        isRouteInitialized = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        setHasOptionsMenu(true);

        // The map does not exist yet, so these values are stored and applied in onMapReady.
        initLatLng = SettingsUtils.getMapLatLng(getActivity());
        initZoom = SettingsUtils.getMapZoomLevel(getActivity());
        initMapType = SettingsUtils.getMapType(getActivity());
        initMapStyle = SettingsUtils.getMapStyle(getActivity());
        zoomAlreadySet = SettingsUtils.zoomIsAlreadySet(getActivity());

        stylesFAB = view.findViewById(R.id.fragment_map_styles_fab);
        stylesFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapStyleSelectionDialog();
            }
        });

        // Cleared until onMapReady runs; the receiver and onUpdateMapStyle check it before
        // touching map.
        mapReady = false;
        mapView = view.findViewById(R.id.mapView);
        // MapView needs each lifecycle call forwarded, starting with onCreate and the saved state
        // it may restore.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        return view;
    }

    public void showMapStyleSelectionDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any dialog already shown under this tag is removed first, so only one is open; the back
        // stack entry lets Back close it.
        Fragment prev = getFragmentManager().findFragmentByTag("select_map_style_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        int[] myFabLocation = new int[2];
        // Index 1 of the filled array is the button's on-screen Y in pixels, which is passed to
        // the dialog.
        stylesFAB.getLocationOnScreen(myFabLocation);

        // Create and show the dialog.
        MapStylesSelectionDialog newFragment = MapStylesSelectionDialog.newInstance(myFabLocation[1]);
        // Setting this fragment as the target lets the dialog reach it as an
        // OnUpdateMapStyleListener.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, "select_map_style_dialog");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed with the fragment in onDestroy, not in onDestroyView.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Registration follows mapView.onResume, and onPause undoes both in the reverse order.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver,
                new IntentFilter(SERVICE_UPDATE_EVENT_NAME));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
        mapView.onPause();
        super.onPause();
    }

    /////////////////////////////////////////////////////
    ///////////////////// BROADCAST /////////////////////
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //updates are only handled once the map is ready
            if (mapReady) {
                try {
                    // Mode strings are matched as regexes. A null mode, parcelable or map object
                    // throws a NullPointerException, which the outer catch only logs. Updates
                    // dropped before the map is ready lose no points, since drawing resumes from
                    // lastDrawnPointIndex.
                    if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_NEW_DATA)) {
                        FitnessActivityParcelable fitnessActivityDataParcelable = intent.getParcelableExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA);
                        Location currentLocation = fitnessActivityDataParcelable.currentLocation;
                        if (currentLocation != null) {

                            lastLocation = currentLocation;
                            LatLng currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                            //fixed zoom until it has been reached once, afterwards keep the user's zoom
                            float smoothZoom;
                            // For example, at camera zoom 12 the first update animates to 16 and
                            // the flag stays false. The animation runs asynchronously, so the flag
                            // only turns true on a later update that reads exactly 16.
                            if (!zoomAlreadySet) {
                                if (map.getCameraPosition().zoom == 16f) {
                                    zoomAlreadySet = true;
                                }
                                smoothZoom = 16f;
                            } else {
                                smoothZoom = map.getCameraPosition().zoom;
                            }
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, smoothZoom));

                            // While moving, the route grows and the marker hides. While paused,
                            // the route is not extended; points added in the meantime are drawn at
                            // the next unpaused update.
                            if (!fitnessActivityDataParcelable.isPaused) {
                                updateRouteOnMap();
                                currentLocationMarker.setVisible(false);
                            } else {
                                currentLocationMarker.setVisible(true);
                                currentLocationMarker.setPosition(currentPosition);
                            }
                        }
                    } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_STOP_TRACK)) {
                        finishRoute();
                    } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_START_TRACK)) {
                        // After a stop, the route is no longer initialized, so the next update
                        // starts a segment that takes the start icon.
                        isFirstSegment = true;
                    } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_PAUSE_TRACK)) {
                        try {
                            // The segment end is marked with the pause icon; a null currentSegment
                            // before any drawing ends in the outer catch.
                            currentSegment.setEndCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH));
                        } catch (IllegalArgumentException ex) {

                        }
                    }
                } catch (NullPointerException ex) {
                    Log.d("EXCEPTION", "null pointer exception");
                }
            }
        }
    };

    /////////////////////////////////////////////////////
    ////////////////////// MAP //////////////////////////
    public void updateRouteOnMap() {
        if (!isRouteInitialized) {
            initRouteOnMap();
        }

        // Draw the polyline.
        if (getActivity() != null) {
            // Assumes the host is MainActivity with its fitnessActivityService set; the points are
            // read straight from the service's activity.
            FitnessActivity heldActivity = ((MainActivity) getActivity()).fitnessActivityService.fitnessActivity;
            // Example: lastDrawnPointIndex 5, size 8, point 6 flagged isUnpaused. Point 5 closes
            // the current segment, points 6 and 7 start a new one, and the index ends at 8.
            for (int i = lastDrawnPointIndex; i < heldActivity.allLatLngs.size(); i++) {
                if (heldActivity.allLatLngs.get(i).isUnpaused) {
                    finishCurrentSegment();
                }
                currentSegmentPoints.add(heldActivity.allLatLngs.get(i).latLng);
                lastDrawnPointIndex++;
            }
            // The whole point list is set each time, so the open segment shows every point
            // gathered since it started.
            currentSegment.setPoints(currentSegmentPoints);
        }
    }

    private void initRouteOnMap() {
        startNewSegment();
        // Starting at 0 redraws the service's list from its first point after a stop has cleared
        // the map.
        lastDrawnPointIndex = 0;
        isRouteInitialized = true;
    }

    private void finishCurrentSegment() {
        // Points are pushed before the end cap changes from the exerciser icon to the pause icon,
        // so the closed segment ends at its last point.
        currentSegment.setPoints(currentSegmentPoints);
        try {
            currentSegment.setEndCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH));
        } catch (IllegalArgumentException ex) {

        }
        startNewSegment();
    }

    private void startNewSegment() {
        // A new list means the closed segment's list is never added to again.
        currentSegmentPoints = new ArrayList<>();
        //segments following a pause start with the pause pointer
        CustomCap startCap = new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH);
        //start map pointer will be drawn in case of first line on activity session
        if(isFirstSegment) {
            startCap = new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start), CAP_WIDTH);
            isFirstSegment = false;
        }
        // The segment starts empty and fills through setPoints. Its exerciser end cap marks the
        // current head of the route.
        currentSegment = map.addPolyline(new PolylineOptions()
                .addAll(currentSegmentPoints)
                .width(15)
                .color(Color.parseColor("#CC0000FF"))//semi-transparent blue
                .jointType(JointType.ROUND)
                .startCap(startCap)
                .endCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_exerciser), CAP_WIDTH))
                .visible(true));
    }

    /**
     * The camera is saved so the next session opens where this one ended. clear() removes every
     * polyline and the marker, so the marker is added again, hidden, as onMapReady leaves it. The
     * next update then starts a new route from index 0.
     */
    public void finishRoute() {
        if (getActivity() != null) {
            // These are the values onCreateView loads into initLatLng and initZoom the next time.
            SettingsUtils.setMapLatLng(getActivity(), map.getCameraPosition().target);
            SettingsUtils.setMapZoomLevel(getActivity(), map.getCameraPosition().zoom);
        }
        map.clear();
        currentLocationMarker = addCurrentLocationMarker(map.getCameraPosition().target);
        isRouteInitialized = false;
        lastDrawnPointIndex = 0;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);

        // From here on, broadcast updates and style changes act on map.
        mapReady = true;
        map.setMapType(initMapType);
        map.setMapStyle(initMapStyle);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(initLatLng, initZoom));
        // onMapReady adds the first copy of the marker; finishRoute adds it again after clearing
        // the map.
        currentLocationMarker = addCurrentLocationMarker(initLatLng);
    }

    /**
     * The faint exerciser marker that shows the position while paused; it starts hidden.
     */
    private Marker addCurrentLocationMarker(LatLng position) {
        return map.addMarker(new MarkerOptions()
                .position(position) //setting position
                .alpha(0.3f)
                .visible(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_exerciser)));
    }

    /////////////////////////////////////////////////////
    ///////////////////// MAP STYLE /////////////////////
    @Override
    public void onUpdateMapStyle(int mapType, MapStyleOptions mapStyleOptions) {
        // A style chosen before the map is ready is ignored here rather than stored.
        if(mapReady){
            map.setMapType(mapType);
            map.setMapStyle(mapStyleOptions);
        }
    }

    /**
     * Registered in onMapReady; map clicks have no effect.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }
}
