package com.elmetia.run2you.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elmetia.run2you.FitzeeeRunApplication;
import com.elmetia.run2you.R;
import com.elmetia.run2you.activities.MainActivity;
import com.elmetia.run2you.fragments.SettingsFragment;
import com.elmetia.run2you.utils.SettingsUtils;

/**
 * Picks metric or imperial units. The choice is saved, then the application's preferences and the
 * settings labels are refreshed.
 */
public class SettingsFragmentUnitSelectionDialog extends DialogFragment {

    private static final String[] UNITS = {SettingsUtils.SETTINGS_METERS, SettingsUtils.SETTINGS_FEET};

    public static SettingsFragmentUnitSelectionDialog newInstance() {
        return new SettingsFragmentUnitSelectionDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] labels = {getString(R.string.settings_fragment_metric), getString(R.string.settings_fragment_imperial)};
        // Anything but meters counts as imperial, as in SettingsFragment.
        int checked = SettingsUtils.SETTINGS_METERS.equals(SettingsUtils.getUnitsSetting(getActivity())) ? 0 : 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_units_title);
        builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsUtils.saveUnitsSetting(getActivity(), UNITS[which]);
                refreshSettings(getActivity());
                dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Rereads the application's cached preferences and, if the settings screen is the fragment
     * under MainActivity.FRAGMENT_TAG, redraws its labels. SettingsFragment refreshes the
     * application right after show(), before any choice, so the dialogs do it again here.
     */
    static void refreshSettings(FragmentActivity activity) {
        ((FitzeeeRunApplication) activity.getApplication()).updateGlobalPreferences();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG);
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).setResults();
        }
    }
}
