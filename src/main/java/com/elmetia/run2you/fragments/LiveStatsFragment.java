/*
 * Shows four live-statistic tiles for the current workout and keeps them in step with broadcasts
 * from the fitness service. Each tile's TextViews are collected in dataSetModules, and
 * setLiveDataSets fills their name and value from fitnessActivityParcelable through LiveStatsData,
 * which supplies the data type for each tile position. A long press on a tile opens a selection
 * dialog for that tile's position key, and the onUpdateDataSet callback redraws afterwards. The
 * receiver is registered only between onResume and onPause, and a stop-track broadcast resets
 * every tile to zero values.
 */
package com.elmetia.run2you.fragments;

import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_EVENT_NAME;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_FITNESS_ACTIVITY_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_NEW_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_STOP_TRACK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elmetia.run2you.R;
import com.elmetia.run2you.dialogs.LiveStatsSelectionDialogFragment;
import com.elmetia.run2you.fitness.models.FitnessActivityParcelable;
import com.elmetia.run2you.fitness.models.LiveStatsData;
import com.elmetia.run2you.utils.SettingsUtils;

import java.util.ArrayList;

/**
 * Implements the selection dialog's update listener so that a changed tile choice triggers a
 * redraw.
 */
public class LiveStatsFragment extends Fragment implements  LiveStatsSelectionDialogFragment.OnUpdateDataSetListener {

    private View rootView;
    /**
     * Index i holds tile i+1. Each inner list is the name, value and units TextView, in that
     * order.
     */
    private ArrayList<ArrayList<TextView>> dataSetModules;

    /**
     * Values currently drawn; resetLiveDataSets and each new-data broadcast replace the whole
     * object rather than editing the shown one.
     */
    public FitnessActivityParcelable fitnessActivityParcelable;

    private Context context;

    private LiveStatsData liveStatsData;

    /**
     * Request code that onActivityResult swallows without action; every other code goes to the
     * superclass.
     */
    public static final int SETTINGS_RESULT = 3;

    /**
     * Limits the hint toast to once per fragment instance.
     */
    private boolean dataSetSelectionShown = false;


    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static LiveStatsFragment newInstance() {
        LiveStatsFragment fragment = new LiveStatsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_live_stats, container, false);

        // Must exist before initGridResults, whose closing resetLiveDataSets call already asks
        // liveStatsData for the tile data types.
        liveStatsData = new LiveStatsData(getActivity());

        setHasOptionsMenu(true);

        context = container.getContext();


        initGridResults();

        return rootView;
    }

    /**
     * Binds the four tiles in order, so dataSetModules index 0..3 matches layout tiles 1..4 and
     * the loop in setLiveDataSets; each long-press passes its own position key, e.g. tile 3 sends
     * live_data_set_pos_3. Ends by drawing zeroed values so the tiles show something before any
     * broadcast arrives.
     */
    private void initGridResults() {

        dataSetModules = new ArrayList<>();

        //LINEAR LAYOUT
        ArrayList<TextView> dataSetTextViews1 = new ArrayList<>();
        LinearLayout dataSetLayoutMain1 = rootView.findViewById(R.id.fragment_grid_data_set_1);
        dataSetTextViews1.add(dataSetLayoutMain1.findViewById(R.id.include_fragment_grid_set_name));
        dataSetTextViews1.add(dataSetLayoutMain1.findViewById(R.id.include_fragment_grid_set_value));
        dataSetTextViews1.add(dataSetLayoutMain1.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSetTextViews1);

        dataSetLayoutMain1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_1");

                // Returning true consumes the long press so no regular click follows.
                return true;
            }
        });

        //LINEAR LAYOUT
        ArrayList<TextView> dataSetTextViews2 = new ArrayList<>();
        LinearLayout dataSetLayoutMain2 = rootView.findViewById(R.id.fragment_grid_data_set_2);
        dataSetTextViews2.add(dataSetLayoutMain2.findViewById(R.id.include_fragment_grid_set_name));
        dataSetTextViews2.add(dataSetLayoutMain2.findViewById(R.id.include_fragment_grid_set_value));
        dataSetTextViews2.add(dataSetLayoutMain2.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSetTextViews2);

        dataSetLayoutMain2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_2");
                return true;
            }
        });

        //LINEAR LAYOUT
        ArrayList<TextView> dataSetTextViews3 = new ArrayList<>();
        LinearLayout dataSetLayoutMain3 = rootView.findViewById(R.id.fragment_grid_data_set_3);
        dataSetTextViews3.add(dataSetLayoutMain3.findViewById(R.id.include_fragment_grid_set_name));
        dataSetTextViews3.add(dataSetLayoutMain3.findViewById(R.id.include_fragment_grid_set_value));
        dataSetTextViews3.add(dataSetLayoutMain3.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSetTextViews3);

        dataSetLayoutMain3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_3");
                return true;
            }
        });

        //LINEAR LAYOUT
        ArrayList<TextView> dataSetTextViews4 = new ArrayList<>();
        LinearLayout dataSetLayoutMain4 = rootView.findViewById(R.id.fragment_grid_data_set_4);
        dataSetTextViews4.add(dataSetLayoutMain4.findViewById(R.id.include_fragment_grid_set_name));
        dataSetTextViews4.add(dataSetLayoutMain4.findViewById(R.id.include_fragment_grid_set_value));
        dataSetTextViews4.add(dataSetLayoutMain4.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSetTextViews4);

        dataSetLayoutMain4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_4");
                return true;
            }
        });

        //Refresh live data
        resetLiveDataSets();



    }

    /**
     * Marks the hint as shown, then opens the selection dialog for the given tile key. A dialog
     * already open under the same tag is removed in the same transaction so only one exists, and
     * adding the transaction to the back stack lets Back dismiss the dialog.
     */
    public void selectDataSetToShow(String key){

        SettingsUtils.setLiveStatsHintShown(getActivity());
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("select_data_set_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        // Create and show the dialog.
        LiveStatsSelectionDialogFragment selectDataSetFragment = LiveStatsSelectionDialogFragment.newInstance(key);
        // Makes this fragment the dialog's target; this fragment implements its
        // OnUpdateDataSetListener.
        selectDataSetFragment.setTargetFragment(this, 0);
        selectDataSetFragment.show(ft, "select_data_set_dialog");

    }


    /**
     * Replaces the current values with a new object holding zero numbers and "0" paces, then
     * redraws; used for the initial state and when the service reports that the track stopped.
     */
    public void resetLiveDataSets(){


        fitnessActivityParcelable = new FitnessActivityParcelable();
        fitnessActivityParcelable.currentSpeed = 0;
        fitnessActivityParcelable.totalDistance = 0;
        fitnessActivityParcelable.currentAltitude = 0;
        fitnessActivityParcelable.maxAltitude = 0;
        fitnessActivityParcelable.minAltitude = 0;
        fitnessActivityParcelable.averageSpeed = 0;
        fitnessActivityParcelable.maxSpeed = 0;
        fitnessActivityParcelable.totalCalories = 0;
        fitnessActivityParcelable.powerWatts = 0;
        fitnessActivityParcelable.avgPace = "0";
        fitnessActivityParcelable.currentPace ="0";

        setLiveDataSets();
    }

    public void setLiveDataSets(){

        // For each tile i, asks LiveStatsData for the data type at position i and formats that
        // field of fitnessActivityParcelable; element 0 goes to the name view and element 1 to the
        // value view, while the units view at index 2 is not written here.
        // updateDataTypesInLiveStatsFragment is called on every iteration and must return at least
        // four entries.
        for (int i = 0; i<4; i++){
            String[] data = liveStatsData.getDataValues(liveStatsData.updateDataTypesInLiveStatsFragment()[i], fitnessActivityParcelable);
            dataSetModules.get(i).get(0).setText(data[0]);
            dataSetModules.get(i).get(1).setText(data[1]);

        }

    }

    /**
     * The service_update_mode extra selects the action. New data replaces the current object and
     * redraws, stop resets to zeros, and any other mode is ignored. The mode strings contain no regex
     * metacharacters, so matches acts as equality.
     */
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_NEW_DATA)) {

                // The received object replaces the field, so later redraws work on this latest
                // snapshot.
                fitnessActivityParcelable = intent.getParcelableExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA);
                setLiveDataSets();

            }else if(intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_STOP_TRACK)){

                resetLiveDataSets();

            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Updates arrive only while the fragment is resumed; broadcasts sent in between are
        // missed, and the tiles keep their last drawn values until the next one.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                gpsUpdateReceiver,
                new IntentFilter(SERVICE_UPDATE_EVENT_NAME)
        );
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint appears when the page becomes visible unless the stored setting says a tile was
        // already long-pressed. Example: a new user who swipes to this page twice sees the toast
        // once, and a recreated fragment shows it again until selectDataSetToShow stores the flag.
        if (isVisibleToUser && !SettingsUtils.getLiveStatsHintShown(getActivity()) && !dataSetSelectionShown) {
            dataSetSelectionShown = true;
            Toast.makeText(getActivity(),R.string.live_stats_hint,Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onPause() {
        // Unregisters before super.onPause, pairing with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case SETTINGS_RESULT:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onUpdateDataSet() {
        // Called when a tile's data type changes; redraws all four tiles from the current values.
        setLiveDataSets();
    }


}
