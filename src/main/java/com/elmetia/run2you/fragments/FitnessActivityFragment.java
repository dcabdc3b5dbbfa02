/*
 * Shows three live statistic tiles for a running fitness activity and refreshes them from local
 * broadcasts sent by the activity service. While the fragment is resumed, the receiver reads each
 * broadcast, stores a new activity snapshot when the mode is new data, and then redraws every tile
 * through setLiveDataSets. For each slot, setLiveDataSets asks LiveStatsData which data type to
 * show and gets the formatted value and unit text. Long-pressing a tile opens a selection dialog
 * that targets this fragment, and the dialog's onUpdateDataSet callback redraws the tiles. When
 * the view is built, a zeroed snapshot is filled in so the tiles show values before any broadcast
 * arrives.
 */
package com.elmetia.run2you.fragments;

import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_EVENT_NAME;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_FITNESS_ACTIVITY_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_NEW_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_START_TRACK;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_STOP_TRACK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elmetia.run2you.R;
import com.elmetia.run2you.dialogs.LiveStatsSelectionDialogFragment;
import com.elmetia.run2you.fitness.models.FitnessActivityParcelable;
import com.elmetia.run2you.fitness.models.LiveStatsData;
import com.elmetia.run2you.utils.SettingsUtils;

import java.util.ArrayList;

/*
 * this gets the gps updates every time a new reading is added
 * it checks which data set is being show and updates the ui every time...
 * */

public class FitnessActivityFragment extends Fragment implements LiveStatsSelectionDialogFragment.OnUpdateDataSetListener {

    /**
     * The click handler uses this tag to look up the MainFitnessFragment in the activity's
     * fragment manager.
     */
    public static final String FRAGMENT_TAG = "visible_fragment";
    public static final String STEPS_FRAGMENT_TAG = "step_visible_fragment";

    /**
     * Set in onCreateView before initStatGrids, because initStatGrids looks up all tile views
     * inside this inflated layout.
     */
    private View rootView;

    /**
     * Latest activity snapshot read by setLiveDataSets. resetLiveDataSets replaces it with a
     * zeroed one, and every new-data broadcast replaces it with the extra it carries.
     */
    public FitnessActivityParcelable fitnessActivityParcelable;

    //data set modules: 1-3
    private ArrayList<ArrayList<TextView>> dataSetModules;

    //methods to get the data sets
    private LiveStatsData liveStatsData;

    public FitnessActivityFragment() {
    }

    /**
     * The arguments bundle is empty, and nothing here reads it back.
     */
    public static FitnessActivityFragment newInstance() {
        FitnessActivityFragment fragment = new FitnessActivityFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fitness_activity, container, false);

        // Must come before initStatGrids, which ends in resetLiveDataSets and then
        // setLiveDataSets. That call reads liveStatsData, so swapping the two lines would
        // dereference null.
        liveStatsData = new LiveStatsData(getActivity());

        initStatGrids();

        Button buttonOpenStepsFragment = rootView.findViewById(R.id.map_fragment_arrow_open_step_fragment);
        buttonOpenStepsFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts whatever fragment is registered under FRAGMENT_TAG to MainFitnessFragment
                // and passes it 1, so the arrow hands the switch to that parent.
                MainFitnessFragment mainFitnessFragment = (MainFitnessFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FitnessActivityFragment.FRAGMENT_TAG);
                mainFitnessFragment.setFragmentOnArrowClicked(1);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so updates only land while the fragment is in the
        // foreground. Broadcasts sent while paused are lost, and the tiles keep showing the last
        // snapshot until the next one.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver,
                new IntentFilter(SERVICE_UPDATE_EVENT_NAME));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // A broadcast without the mode extra leaves updateMode null, and the matches call then
            // throws. That exception is logged below and the tiles are not redrawn. matches tests
            // the whole string against the constant as a regular expression.
            try {
                String updateMode = intent.getStringExtra(SERVICE_UPDATE_MODE);
                if (updateMode.matches(SERVICE_UPDATE_MODE_NEW_DATA)) {
                    //normal gps job response

                    fitnessActivityParcelable = intent.getParcelableExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA);


                } else if (updateMode.matches(SERVICE_UPDATE_MODE_STOP_TRACK)) {
                    //track finished
                } else if (updateMode.matches(SERVICE_UPDATE_MODE_START_TRACK)) {
                    //track started
                }

                // Runs for every mode, including start and stop, so those broadcasts redraw the
                // tiles from the snapshot already held.
                setLiveDataSets();

            } catch (NullPointerException ex) {
                Log.d("EXCEPTION", "null pointer exception");
            }

        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void initStatGrids() {
        // Rebuilt on each view creation. Tile n is added at index n-1, and setLiveDataSets relies
        // on that position when it writes slot i.
        dataSetModules = new ArrayList<>();

        //generates 3 data sets

        //data set 1
        ArrayList<TextView> dataSet1List = new ArrayList<>(); // view[0] -> value , view[1] -> units

        // All three tiles include the same layout, so the value and unit ids are looked up inside
        // each tile's container rather than in rootView. Otherwise every lookup would hit the
        // first match.
        ConstraintLayout dataSet1Layout = rootView.findViewById(R.id.fragment_fitness_activity_data_set_1);
        dataSet1List.add(dataSet1Layout.findViewById(R.id.include_fragment_grid_set_value));
        dataSet1List.add(dataSet1Layout.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet1List);

        dataSet1Layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This key names the slot. It reaches the dialog through newInstance so the choice
                // is saved for this slot.
                selectDataSetToShow("live_data_set_pos_1");
                return true;
            }
        });

        //data set 2
        ArrayList<TextView> dataSet2List = new ArrayList<>(); // view[0] -> value , view[1] -> units

        ConstraintLayout dataSet2Layout = rootView.findViewById(R.id.fragment_fitness_activity_data_set_2);
        dataSet2List.add(dataSet2Layout.findViewById(R.id.include_fragment_grid_set_value));
        dataSet2List.add(dataSet2Layout.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet2List);

        dataSet2Layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_2");
                return true;
            }
        });

        //data set 3
        ArrayList<TextView> dataSet3List = new ArrayList<>(); // view[0] -> value , view[1] -> units

        ConstraintLayout dataSet3Layout = rootView.findViewById(R.id.fragment_fitness_activity_data_set_3);
        dataSet3List.add(dataSet3Layout.findViewById(R.id.include_fragment_grid_set_value));
        dataSet3List.add(dataSet3Layout.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet3List);

        dataSet3Layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_3");
                return true;
            }
        });

        // Called only after all three lists are added, because setLiveDataSets indexes slots 0 to
        // 2 and would fail on a shorter list.
        resetLiveDataSets();
    }

    private void resetLiveDataSets() {
        // Numeric stats start at zero and both pace fields at the string "0", so the first redraw
        // has a snapshot to format before the service sends any data.
        fitnessActivityParcelable = new FitnessActivityParcelable();
        fitnessActivityParcelable.currentSpeed = 0f;
        fitnessActivityParcelable.totalDistance = 0f;
        fitnessActivityParcelable.currentAltitude = 0f;
        fitnessActivityParcelable.maxAltitude = 0f;
        fitnessActivityParcelable.minAltitude = 0f;
        fitnessActivityParcelable.averageSpeed = 0f;
        fitnessActivityParcelable.maxSpeed = 0f;
        fitnessActivityParcelable.totalCalories = 0.0;
        fitnessActivityParcelable.powerWatts = 0.0;
        fitnessActivityParcelable.avgPace = "0";
        fitnessActivityParcelable.currentPace = "0";

        setLiveDataSets();
    }

    /**
     * Called back by the selection dialog after the user picks a data type, so the new choice
     * shows at once using the current snapshot.
     */
    @Override
    public void onUpdateDataSet() {
        setLiveDataSets();
    }

    //gets the accround module set and updates the values
    public void setLiveDataSets() {

        // The loop bound of 3 matches the three tiles built in initStatGrids. On each pass,
        // updateDataTypes supplies the array whose entry i is the data type chosen for slot i.
        for (int i = 0; i < 3; i++) {
            int dataType = liveStatsData.updateDataTypes()[i];
            String[] dataString = liveStatsData.getDataValues(dataType, fitnessActivityParcelable);
            // The index order is crossed. The value TextView, at list index 0, gets dataString[1],
            // and the units TextView, at index 1, gets dataString[0].
            dataSetModules.get(i).get(0).setText(dataString[1]);
            dataSetModules.get(i).get(1).setText(dataString[0]);
        }

    }

    public void selectDataSetToShow(String dataSet) {

        // The hint is recorded as shown as soon as any tile is long-pressed, before the dialog
        // opens.
        SettingsUtils.setLiveStatsHintShown(getActivity());

        // Any dialog already shown under the same tag is removed in this transaction so only one
        // stays open. Adding the transaction to the back stack lets Back pop it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("select_data_set_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        LiveStatsSelectionDialogFragment dialogFragment = LiveStatsSelectionDialogFragment.newInstance(dataSet);

        // Setting this fragment as target, with request code 0, is how the dialog can reach it to
        // call onUpdateDataSet.
        dialogFragment.setTargetFragment(this, 0);

        dialogFragment.show(ft, "select_data_set_dialog");

    }
}
