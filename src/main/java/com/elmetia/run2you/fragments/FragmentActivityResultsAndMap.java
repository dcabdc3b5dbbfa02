/*
 * Shows the results of one recorded activity. The track ID comes from the host activity's intent,
 * and the summary record for it is loaded once from DatabaseHelper. Times, calories, steps,
 * distances, speeds and altitudes go into the views of a bottom sheet, with the measured values
 * converted to metric or imperial. The route is drawn on a MapView as polylines split at each
 * pause. The sheet's position drives the map padding and the drag arrow icon, a map tap hides the
 * sheet, and a note dialog writes the user's note back to the database.
 */
package com.elmetia.run2you.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.elmetia.run2you.R;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityData;
import com.elmetia.run2you.fitness.models.LatLngWithPause;
import com.elmetia.run2you.fitness.providers.PaceProvider;
import com.elmetia.run2you.utils.SettingsUtils;
import com.elmetia.run2you.utils.UnitConversions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Acts as its own map-ready callback, which draws the route, and its own map-click listener, which
 * hides the stats sheet.
 */
public class FragmentActivityResultsAndMap extends Fragment implements OnMapReadyCallback,GoogleMap.OnMapClickListener{
    private View rootView;
    public MapView mapView;
    public GoogleMap map;
    /**
     * Points collected for the segment being built; startNewSegment replaces it with a fresh list,
     * so a finished segment's list is never added to again.
     */
    private ArrayList<LatLng> currentSegmentPoints;
    /**
     * Polyline for the open segment; it holds no points until setPoints is called on it.
     */
    private Polyline currentSegment;
    /**
     * Reference stroke width for the CustomCap bitmaps. The polylines are 15 px wide, so each cap
     * icon is drawn at 15/18 of its native size.
     */
    private static final int CAP_WIDTH = 18;
    /**
     * Set to true just before the first startNewSegment call so that only the first segment gets
     * the start icon; startNewSegment clears it.
     */
    private boolean isFirstSegment;
    /**
     * Kept as a field so the deferred onMapLoaded callback can reuse the same bounds.
     */
    public LatLngBounds bounds;
    /**
     * Null until the user saves in the note dialog; after that it takes precedence over the note
     * loaded from the database.
     */
    public String note;
    public long trackID;
    private FitnessActivityData activityData;
    public DatabaseHelper myDataBase;
    public TextView displayNoteTv;
    public BottomSheetBehavior mBottomSheetBehavior;
    public ImageView bottomSheetDragImageView;
    /**
     * Records each new sheet state for the drag icon's toggle and for bottomSheetIsHidden, and
     * swaps the arrow icon to match.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            bottomSheetNewState = newState;
            if(BottomSheetBehavior.STATE_EXPANDED == newState) {
                bottomSheetDragImageView.setImageResource(R.drawable.ic_action_down_bottom_sheet);
            }
        }
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Sets the MapView's bottom padding to the sheet's measured height minus its top
            // offset minus the peek height. For example, height 1000, Y 600 and peek 200 give 200
            // px.
            mapView.setPadding(0,0,0,(int)(bottomSheet.getMeasuredHeight() - bottomSheet.getY() - mBottomSheetBehavior.getPeekHeight()));
            // A larger offset than last time, or exactly 0, shows the up arrow; any other slide
            // shows the down arrow.
            if(oldSlideOffset < slideOffset || slideOffset == 0.0f) {
                bottomSheetDragImageView.setImageResource(R.drawable.ic_action_up_bottom_sheet);
            }
            else
                bottomSheetDragImageView.setImageResource(R.drawable.ic_action_down_bottom_sheet);
            // Stored so the next onSlide call can tell which way the sheet is moving.
            oldSlideOffset = slideOffset;
        }
    };
    public float oldSlideOffset;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_EXPORT = 300;
    /**
     * Starts as collapsed to match the state initBottomSheet sets.
     */
    public int bottomSheetNewState = BottomSheetBehavior.STATE_COLLAPSED;
    public static final int SETTINGS_RESULT = 3;
    public static final String TRIP_ID_EXTRA = "tripID";
    /**
     * Meters until onCreateView reads the saved units setting.
     */
    private String units = SettingsUtils.SETTINGS_METERS;
    private PaceProvider paceProvider;
    public static final String tripIDExtra = "tripID";

    public FragmentActivityResultsAndMap() {
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_activity_results_and_map, container, false);
        displayNoteTv = rootView.findViewById(R.id.fragment_track_results_overview_note_text);
        mapView = rootView.findViewById(R.id.mapView2);
        // A MapView needs its onCreate before getMapAsync; onMapReady then arrives later with the
        // map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // If the intent has no such extra, 0 is used as the track ID.
        trackID = getActivity().getIntent().getLongExtra(TRIP_ID_EXTRA,0);
        // Needs rootView, so it must come after the inflate. It also sets mBottomSheetBehavior,
        // which onMapReady reads.
        initBottomSheet();
        paceProvider  = new PaceProvider(getActivity());
        activityData = new FitnessActivityData();
        myDataBase = DatabaseHelper.getInstance(getActivity());

        // Each text-filling method reads activityData, so this load has to happen before
        // getTrackResultsFromDb.
        activityData = myDataBase.getTrack(trackID);
        trackID = getActivity().getIntent().getLongExtra(TRIP_ID_EXTRA,0);
        // Must be read before getTrackResultsFromDb, because unitConversionsAndSetTexts chooses
        // metric or imperial from it.
        units = SettingsUtils.getUnitsSetting(getActivity());
        getTrackResultsFromDb();
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        map.setMapType(SettingsUtils.getMapType(getActivity()));
        map.setMapStyle(SettingsUtils.getMapStyle(getActivity()));
        // Route points in recorded order, each with a flag that marks where recording resumed.
        ArrayList<LatLngWithPause> trackLatLngs = DatabaseHelper.getInstance(getActivity()).getTrackLatLngsWithPause(trackID);
        // Bottom padding equal to the peek height keeps the fitted route above the collapsed
        // sheet.
        map.setPadding(0, 0, 0, mBottomSheetBehavior.getPeekHeight());

        // For an empty track, no polyline or camera move happens and bounds stays null.
        if (trackLatLngs.size() != 0) {
            isFirstSegment = true;
            startNewSegment();
            for (int i = 0; i < trackLatLngs.size(); i++) {
                // A resumed point closes the open segment and starts a new one before the point is
                // added. For example, A, B, C(resumed), D gives [A,B] and [C,D], and the B–C gap
                // is not drawn. If the first point is flagged, the start-capped segment stays
                // empty.
                if (trackLatLngs.get(i).isUnpaused) finishCurrentSegment();
                currentSegmentPoints.add(trackLatLngs.get(i).latLng);
            }
            // The last segment is still open, so its points are pushed here and it keeps the
            // exerciser end cap.
            currentSegment.setPoints(currentSegmentPoints);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < trackLatLngs.size(); i++) {
                builder.include(trackLatLngs.get(i).latLng);
            }
            bounds = builder.build();
            // newLatLngBounds with 50 px padding throws IllegalStateException when the map has not
            // been sized yet.
            try {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } catch (IllegalStateException e) {
                // Map not laid out yet; retry once it has loaded
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    }
                });
            }
        }

    }

    /**
     * Pushes the collected points and swaps the exerciser end cap for the pause icon. The
     * exerciser icon therefore remains only on the last segment.
     */
    private void finishCurrentSegment() {
        currentSegment.setPoints(currentSegmentPoints);
        currentSegment.setEndCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH));
        startNewSegment();
    }

    private void startNewSegment() {
        currentSegmentPoints = new ArrayList<>();
        CustomCap startCap = new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH);
        if (isFirstSegment) {
            startCap = new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start), CAP_WIDTH);
            isFirstSegment = false;
        }

        currentSegment = map.addPolyline(new PolylineOptions().addAll(currentSegmentPoints).
                width(15).color(Color.parseColor("#CC0000FF")).jointType(JointType.ROUND).startCap(startCap).
                endCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_exerciser), CAP_WIDTH)).visible(true));
    }





    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A MapView must be given its host's lifecycle events. This override and the next four each
     * pass one on after calling super.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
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
    public void onMapClick(LatLng latLng) {
        // The callback then records STATE_HIDDEN, and the drag icon's toggle ignores that state;
        // setBottomSheetState brings the sheet back.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    private void initBottomSheet() {
        // The behavior is taken from the nestedScrollView, which must be a child of a
        // CoordinatorLayout in the layout.
        mBottomSheetBehavior= BottomSheetBehavior.from(rootView.findViewById(R.id.nestedScrollView));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setBottomSheetCallback(bottomSheetCallBack);
        bottomSheetDragImageView = rootView.findViewById(R.id.drag_bottom_sheet_up_icon);
        bottomSheetDragImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between expanded and collapsed, using the last state the callback
                // recorded. Clicks made while the sheet is dragging, settling or hidden do
                // nothing.
                if(bottomSheetNewState == BottomSheetBehavior.STATE_EXPANDED)
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                else if(bottomSheetNewState == BottomSheetBehavior.STATE_COLLAPSED)
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }
    public boolean bottomSheetIsHidden() {
        // Reflects only the last state delivered to the callback, not a setState request that has
        // not been reported yet.
        return bottomSheetNewState == BottomSheetBehavior.STATE_HIDDEN;
    }

    public void setBottomSheetState() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }


    /**
     * Makes no query itself; it fills the views from activityData, which onCreateView loaded
     * earlier.
     */
    public void getTrackResultsFromDb()
    {

        calculateTotalTime();
        setNonConvertingTexts();
        unitConversionsAndSetTexts();

    }

    public void calculateTotalTime() {
        // Timestamps are in milliseconds, and integer division drops the remainder. For example, a
        // start of 1,000,000 and a finish of 4,600,500 give 3600 s.
        long totalSeconds = (activityData.finishTimestamp - activityData.startTimestamp) / 1000;

        TextView totalTimeTv = rootView.findViewById(R.id.fragment_track_results_overview_total_time);
        totalTimeTv.setText(UnitConversions.convertSecondsToHMmSs(totalSeconds));
        // Paused time is the wall-clock span minus the moving seconds.
        calculatePausedTime(totalSeconds, activityData.elapsedSeconds);

    }

    public void calculatePausedTime(long totalSeconds, long elapsedSeconds) {
        // For example, 3600 total and 3000 elapsed show 600 seconds paused. If elapsed were larger
        // than total, a negative value would be passed on.
        long resultSeconds = totalSeconds - elapsedSeconds;
        TextView timePausedTv = rootView.findViewById(R.id.fragment_track_results_overview_paused_time);
        timePausedTv.setText(UnitConversions.convertSecondsToHMmSs(resultSeconds));
    }

    public void setNonConvertingTexts() {
        // Uses the device's default time zone and locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        TextView arrivalTimeTv = rootView.findViewById(R.id.fragment_track_results_overview_arrival_time);
        TextView tripStartTimeTv = rootView.findViewById(R.id.fragment_track_results_overview_track_start_time);
        TextView totalCalorie = rootView.findViewById(R.id.fragment_track_results_overview_calorie);
        ImageView editNoteIcon = rootView.findViewById(R.id.fragment_track_results_map_edit_note_icon);
        TextView stepCountTv = rootView.findViewById(R.id.fragment_track_results_overview_step_count);
        TextView rideTimeTv = rootView.findViewById(R.id.fragment_track_results_overview_ride_time);

        rideTimeTv.setText(UnitConversions.convertSecondsToHMmSs(activityData.elapsedSeconds));
        // DateFormat.format accepts a Number and treats it as epoch milliseconds.
        arrivalTimeTv.setText(timeFormat.format(activityData.finishTimestamp));
        tripStartTimeTv.setText(timeFormat.format(activityData.startTimestamp));
        // One decimal place, with the default locale's decimal separator.
        totalCalorie.setText(String.format("%.1f", (float) activityData.totalCalories));
        stepCountTv.setText(String.format("%d", activityData.stepCount));
        editNoteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteEditTextDialog();
            }
        });
        // If the record has no note, the view keeps its layout text.
        if (activityData.retrievedNote != null) {
            displayNoteTv.setText(activityData.retrievedNote);
        }
    }

    public void unitConversionsAndSetTexts() {
        TextView distanceUnitsTv = rootView.findViewById(R.id.fragment_track_results_overview_distance_text);
        TextView calorieUnitsTv = rootView.findViewById(R.id.fragment_track_results_overview_calorie_text);
        TextView maxSpeedUnitsTv = rootView.findViewById(R.id.fragment_track_results_overview_max_speed_unit);
        TextView avgSpeedUnitsTv = rootView.findViewById(R.id.fragment_track_results_overview_avg_speed_unit);
        TextView maxAltitudeUnitsTv = rootView.findViewById(R.id.fragment_track_results_overview_max_altitude_unit);
        TextView totalDistanceTv = rootView.findViewById(R.id.fragment_track_results_overview_distance_value);
        TextView maxAltitudeValueTv = rootView.findViewById(R.id.fragment_track_results_overview_max_altitude_value);
        TextView minAltitudeValueTv = rootView.findViewById(R.id.fragment_track_results_overview_min_altitude_value);
        TextView finalAltitudeTv = rootView.findViewById(R.id.fragment_track_results_overview_final_altitude_value);
        TextView initialAltitudeTv = rootView.findViewById(R.id.fragment_track_results_overview_initial_altitude_value);
        TextView avgPaceUnitsTv = rootView.findViewById(R.id.fragment_results_overview_avg_pace_units);
        TextView maxSpeedTv = rootView.findViewById(R.id.fragment_track_results_overview_max_speed_value);
        TextView initialAltitudeUnitsTv = rootView.findViewById(R.id.fragment_track_results_overview_initial_altitude_unit);
        TextView avgSpeedTv = rootView.findViewById(R.id.fragment_track_results_overview_avg_speed);
        TextView finalAltitudeUnitsTv = rootView.findViewById(R.id.fragment_track_results_overview_final_altitude_unit);
        TextView avgPaceValueTv = rootView.findViewById(R.id.fragment_results_overview_avg_pace);
        TextView minAltitudeUnitsTv = rootView.findViewById(R.id.fragment_track_results_overview_min_altitude_unit);


        // String.matches treats SETTINGS_METERS as a regular expression that must match the whole
        // units string.
        boolean isMeters = units.matches(SettingsUtils.SETTINGS_METERS);
        // Each get*Parts array holds the display value at index 0 and the unit label at index 1.
        // The labels are used in the headings built below.
        String[] totalDistanceValueAndUnits = UnitConversions.getDistanceParts(
                getActivity(), activityData.totalDistance, isMeters);
        totalDistanceTv.setText(totalDistanceValueAndUnits[0]);


        String[] avgSpeedAndUnits = UnitConversions.getSpeedParts(getActivity(), (float) activityData.avgSpeed, isMeters);
        avgSpeedTv.setText(avgSpeedAndUnits[0]);


        String[] maxSpeedAndUnits = UnitConversions.getSpeedParts(getActivity(), (float) activityData.maxSpeed, isMeters);
        maxSpeedTv.setText(maxSpeedAndUnits[0]);


        String[] maxAltitudeValueAndUnits = UnitConversions.getHeightParts(
                getActivity(), activityData.maxAltitude, isMeters);
        maxAltitudeValueTv.setText(maxAltitudeValueAndUnits[0]);


        String[] minAltitudeValueAndUnits = UnitConversions.getHeightParts(getActivity(), activityData.minAltitude, isMeters);
        minAltitudeValueTv.setText(minAltitudeValueAndUnits[0]);


        String[] finalAltitudeValueAndUnits = UnitConversions.getHeightParts(getActivity(), (float) activityData.finalAltitude, isMeters);
        finalAltitudeTv.setText(finalAltitudeValueAndUnits[0]);


        String[] initialAltitudeValueAndUnit = UnitConversions.getHeightParts(getActivity(), activityData.initialAltitude, isMeters);
        initialAltitudeTv.setText(initialAltitudeValueAndUnit[0]);

        // Pace is derived from the average speed by PaceProvider.
        String avgPaceFormatted = paceProvider.getAveragePace((float) activityData.avgSpeed);
        avgPaceValueTv.setText(avgPaceFormatted);
        // Builds "label(minutes/distance unit)", with no space before the bracket, unlike the
        // other headings.
        String avgPaceAndUnits = getResources().getString(R.string.avg_pace).concat("(")
                .concat(getString(R.string.minutes)).concat("/")
                .concat(UnitConversions.getDistanceUnits(getActivity(), isMeters)).concat(")");

        String totalDistanceUnits = getResources().getString(R.string.distance).concat(" (" + totalDistanceValueAndUnits[1] + ")");
        // The calorie unit is a fixed string and is not converted.
        String calorie = getResources().getString(R.string.calories).concat(" (").concat(getResources().getString(R.string.calorie_unit)).concat(")");
        String maxSpeedAndUnit = getResources().getString(R.string.maximum_speed).concat(" (" + maxSpeedAndUnits[1] + ")");
        String avgSpeedAndUnit = getResources().getString(R.string.average_speed).concat(" (" + avgSpeedAndUnits[1] + ")");
        String maximumAltitudeAndUnit = getResources().getString(R.string.maximum_altitude).concat(" (" + maxAltitudeValueAndUnits[1] + ")");
        String minimumAltitudeAndUnit = getResources().getString(R.string.minimum_altitude).concat(" (" + minAltitudeValueAndUnits[1] + ")");
        String finalAltitudeAndUnit = getResources().getString(R.string.final_alt).concat(" (" + finalAltitudeValueAndUnits[1] + ")");
        String initialAltitudeAndUnit = getResources().getString(R.string.initial_altitude).concat(" (" + initialAltitudeValueAndUnit[1] + ")");


        distanceUnitsTv.setText(totalDistanceUnits);
        calorieUnitsTv.setText(calorie);
        maxSpeedUnitsTv.setText(maxSpeedAndUnit);
        avgSpeedUnitsTv.setText(avgSpeedAndUnit);
        maxAltitudeUnitsTv.setText(maximumAltitudeAndUnit);
        minAltitudeUnitsTv.setText(minimumAltitudeAndUnit);
        finalAltitudeUnitsTv.setText(finalAltitudeAndUnit);
        initialAltitudeUnitsTv.setText(initialAltitudeAndUnit);
        avgPaceUnitsTv.setText(avgPaceAndUnits);
    }

    public void showNoteEditTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container.
        View dialog = inflater.inflate(R.layout.results_fragment_note_edit_text_custom_dialog, null);
        builder.setView(dialog);

        final EditText editText = dialog.findViewById(R.id.fragment_results_edit_note_dialog);
        // A note saved during this session takes precedence over the stored one. The cursor is
        // placed at the end of the text either way.
        if (note == null) {
            if (activityData.retrievedNote != null) {
                editText.setText(activityData.retrievedNote);
                editText.setSelection(activityData.retrievedNote.length());
            }
        } else {
            editText.setText(note);
            editText.setSelection(note.length());
        }
        builder.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Updates the field, the view and the database together. An empty entry is also
                // saved as the note.
                note = editText.getText().toString();
                displayNoteTv.setText(note);
                myDataBase.insertNote(note, trackID);
            }
        });
        // Cancel does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        Dialog noteEditTextDialog = builder.create();
        noteEditTextDialog.show();

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // A successful settings result only refreshes units, which unitConversionsAndSetTexts
            // reads the next time it runs. Other request codes go to super.
            switch (requestCode) {
                case SETTINGS_RESULT: {
                    if (resultCode == Activity.RESULT_OK) {
                        units = SettingsUtils.getUnitsSetting(getActivity());
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
            }
        }
}
