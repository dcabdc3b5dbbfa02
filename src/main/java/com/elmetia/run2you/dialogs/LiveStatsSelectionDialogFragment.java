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
 * Lets the user pick which stat one live stats tile shows. The pick is saved under the tile's
 * preference key and the target fragment is told through OnUpdateDataSetListener.
 */
public class LiveStatsSelectionDialogFragment extends DialogFragment {

    private static final String ARG_KEY = "key";

    /**
     * Labels of the data type codes known to LiveStatsData.getDataValues; index i is code i + 1.
     */
    private static final int[] DATA_SET_LABELS = {
            R.string.speed,
            R.string.average_speed,
            R.string.distance,
            R.string.calories,
            R.string.altitude,
            R.string.maximum_altitude,
            R.string.minimum_altitude,
            R.string.power,
            R.string.maximum_speed,
            R.string.steps,
            R.string.current_pace,
            R.string.avg_pace
    };

    public interface OnUpdateDataSetListener {
        void onUpdateDataSet();
    }

    /**
     * @param key the tile's preference key, live_data_set_pos_1 to live_data_set_pos_4
     */
    public static LiveStatsSelectionDialogFragment newInstance(String key) {
        LiveStatsSelectionDialogFragment fragment = new LiveStatsSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] labels = new String[DATA_SET_LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(DATA_SET_LABELS[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_live_stats_title);
        // A list item click also closes the dialog.
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsUtils.saveDataSetTypeAtPos(getActivity(), getArguments().getString(ARG_KEY), which + 1);
                // apply() updates the in-memory preferences at once, so the target reads the new
                // code.
                if (getTargetFragment() instanceof OnUpdateDataSetListener) {
                    ((OnUpdateDataSetListener) getTargetFragment()).onUpdateDataSet();
                }
            }
        });
        return builder.create();
    }
}
