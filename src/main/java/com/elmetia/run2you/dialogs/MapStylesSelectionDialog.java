package com.elmetia.run2you.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.elmetia.run2you.R;
import com.elmetia.run2you.utils.SettingsUtils;

/**
 * One list of the five styles of the normal map followed by the satellite, terrain and hybrid map
 * types. The pick is saved in SettingsUtils and handed to the target fragment through
 * OnUpdateMapStyleListener. The window is placed at the y given to newInstance.
 */
public class MapStylesSelectionDialog extends DialogFragment {

    private static final String ARG_Y = "y";

    // List positions 0 to 4; each of these sets the normal map type.
    private static final int[] MAP_STYLES = {
            SettingsUtils.MAP_STYLE_NORMAL,
            SettingsUtils.MAP_STYLE_BLACK,
            SettingsUtils.MAP_STYLE_RETRO,
            SettingsUtils.MAP_STYLE_NIGHT,
            SettingsUtils.MAP_STYLE_AUBERGINE
    };

    // List positions 5 to 7.
    private static final int[] MAP_TYPES = {
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_HYBRID
    };

    private static final int[] LABELS = {
            R.string.dialog_map_style_normal,
            R.string.dialog_map_style_black,
            R.string.dialog_map_style_retro,
            R.string.dialog_map_style_night,
            R.string.dialog_map_style_aubergine,
            R.string.dialog_map_type_satellite,
            R.string.dialog_map_type_terrain,
            R.string.dialog_map_type_hybrid
    };

    public interface OnUpdateMapStyleListener {
        void onUpdateMapStyle(int mapType, MapStyleOptions mapStyleOptions);
    }

    /**
     * @param y on-screen y of the style button, used as the window's top offset
     */
    public static MapStylesSelectionDialog newInstance(int y) {
        MapStylesSelectionDialog fragment = new MapStylesSelectionDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_Y, y);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(LABELS[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_map_style_title);
        // A list item click also closes the dialog.
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = getActivity();
                if (which < MAP_STYLES.length) {
                    SettingsUtils.setMapType(context, GoogleMap.MAP_TYPE_NORMAL);
                    SettingsUtils.setMapStylePrefs(context, MAP_STYLES[which]);
                } else {
                    // The saved style is kept for the next switch back to the normal map.
                    SettingsUtils.setMapType(context, MAP_TYPES[which - MAP_STYLES.length]);
                }
                if (getTargetFragment() instanceof OnUpdateMapStyleListener) {
                    ((OnUpdateMapStyleListener) getTargetFragment()).onUpdateMapStyle(
                            SettingsUtils.getMapType(context), SettingsUtils.getMapStyle(context));
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is created, so it is placed here.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            params.y = getArguments().getInt(ARG_Y);
            window.setAttributes(params);
        }
    }
}
