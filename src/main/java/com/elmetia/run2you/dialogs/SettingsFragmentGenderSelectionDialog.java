/*
 * A single-choice list whose checked row comes from the stored gender. Tapping a row saves the
 * matching constant, refreshes the app's cached preferences and the settings screen through the
 * unit dialog's shared helper, and then closes the dialog.
 */
package com.elmetia.run2you.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elmetia.run2you.R;
import com.elmetia.run2you.utils.SettingsUtils;

/**
 * Picks male or female. The choice is saved and the settings labels are refreshed.
 */
public class SettingsFragmentGenderSelectionDialog extends DialogFragment {

    /**
     * Indexed by list position, so it must keep the order of the labels array: 0 is male, 1 is
     * female.
     */
    private static final String[] GENDERS = {SettingsUtils.SETTINGS_MALE, SettingsUtils.SETTINGS_FEMALE};

    public static SettingsFragmentGenderSelectionDialog newInstance() {
        return new SettingsFragmentGenderSelectionDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Label order must match GENDERS, since the tapped index picks the saved value.
        String[] labels = {getString(R.string.settings_fragment_male), getString(R.string.settings_fragment_female)};
        // Anything but male counts as female, as in SettingsFragment.
        int checked = SettingsUtils.SETTINGS_MALE.equals(SettingsUtils.getGenderSetting(getActivity())) ? 0 : 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_gender_title);
        builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is 0 or 1 here, one per label, so GENDERS[which] stays in range.
                SettingsUtils.saveGenderSetting(getActivity(), GENDERS[which]);
                // Runs after the save so that refreshSettings rereads the new value.
                SettingsFragmentUnitSelectionDialog.refreshSettings(getActivity());
                // Single-choice items do not close an AlertDialog by themselves, so it is
                // dismissed here.
                dismiss();
            }
        });
        return builder.create();
    }
}
