/*
 * Shows the user's units, gender and weight settings and lets the user change them. onCreateView
 * inflates the layout, caches three result labels, fills them through setResults and wires the
 * rows through onLayoutsSelected. Units and gender come from SettingsUtils and weight from the
 * DatabaseHelper singleton. The units and gender rows open dialogs, the weight row starts
 * AddWeightActivity, and the auto-pause switch writes its state back through SettingsUtils.
 * onResume calls setResults again so the labels show values saved while the fragment was away.
 */
package com.elmetia.run2you.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elmetia.run2you.FitzeeeRunApplication;
import com.elmetia.run2you.R;
import com.elmetia.run2you.activities.AddWeightActivity;
import com.elmetia.run2you.dialogs.SettingsFragmentGenderSelectionDialog;
import com.elmetia.run2you.dialogs.SettingsFragmentUnitSelectionDialog;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.utils.SettingsUtils;

public class SettingsFragment extends Fragment{
    private View rootView;

    /**
     * Shared database instance, used here only to read the stored user weight.
     */
    private DatabaseHelper myDb;

    private TextView units_result;
    private TextView gender_result;
    private TextView weight_result;

    public FitzeeeRunApplication app;	// use application for app settings

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Must be set before setResults, which reads the weight from it.
        myDb = DatabaseHelper.getInstance(getActivity());

        units_result = rootView.findViewById(R.id.activity_settings_units_result);
        gender_result = rootView.findViewById(R.id.activity_settings_gender_result);
        weight_result = rootView.findViewById(R.id.activity_settings_weight_result);

        // setResults needs the three labels found above, and onLayoutsSelected needs rootView, so
        // both calls come after the lookups.
        setResults();
        onLayoutsSelected();

        // Assigned after the click listeners are registered; they read app only when a row is
        // clicked, by which time this line has run.
        app = (FitzeeeRunApplication)(getActivity().getApplication());
        return rootView;
    }

    /**
     * Maps the stored settings to display strings: any units value that does not match
     * SETTINGS_METERS shows imperial, and any gender value that does not match SETTINGS_MALE shows
     * female.
     */
    public void setResults(){
        String unitsSetting;
        String genderSetting;
        // matches() is a full regular-expression match, so the stored value must equal the whole
        // pattern and not just contain it.
        if(SettingsUtils.getUnitsSetting(getActivity()).matches(SettingsUtils.SETTINGS_METERS)){
            unitsSetting = getString(R.string.settings_fragment_metric);
        } else {
            unitsSetting = getString(R.string.settings_fragment_imperial);
        }
        if(SettingsUtils.getGenderSetting(getActivity()).matches(SettingsUtils.SETTINGS_MALE)){
            genderSetting = getString(R.string.settings_fragment_male);
        } else {
            genderSetting = getString(R.string.settings_fragment_female);
        }

        units_result.setText(unitsSetting);
        gender_result.setText(genderSetting);
        // The weight is shown unformatted, so 70 appears as "70.0".
        weight_result.setText(Double.toString(myDb.getUserWeight()));
    }

    /**
     * Reads rootView, so it may only run after onCreateView has inflated the layout.
     */
    public void onLayoutsSelected(){
        Switch auto_pause = rootView.findViewById(R.id.fragment_settings_auto_pause_on_off_switch);

        // Set checked state
        auto_pause.setChecked(SettingsUtils.getAutoPauseOn(getActivity()));

        // Registered after setChecked, so showing the stored state does not fire a write back to
        // SettingsUtils.
        auto_pause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtils.setAutoPauseOn(getActivity(), isChecked);
            }
        });

        LinearLayout units = rootView.findViewById(R.id.activity_settings_units_selection);
        LinearLayout gender = rootView.findViewById(R.id.activity_settings_gender_selection);
        LinearLayout weight = rootView.findViewById(R.id.activity_settings_weight_selection);
        // Each dialog is shown through a new transaction from the host activity's support fragment
        // manager.
        units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragmentUnitSelectionDialog dialogFragment = SettingsFragmentUnitSelectionDialog.newInstance();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                dialogFragment.show(ft, "select_data_set_dialog");
                app.updateGlobalPreferences();  // update app preferences for metric/imperial
            }
        });
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragmentGenderSelectionDialog dialogFragment = SettingsFragmentGenderSelectionDialog.newInstance();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                dialogFragment.show(ft, "select_data_set_dialog");
                app.updateGlobalPreferences();
            }
        });
        // The weight is edited in a separate activity; the new value appears here when onResume
        // calls setResults.
        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getActivity(), AddWeightActivity.class);
               startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        setResults();
    }
}
