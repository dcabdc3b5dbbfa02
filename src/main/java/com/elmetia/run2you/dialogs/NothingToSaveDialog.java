package com.elmetia.run2you.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elmetia.run2you.R;

/**
 * Shown when a stopped track has too few points: discard it or save it anyway. The answer goes to
 * the host activity, which must implement OnNothingToSaveDialogListener.
 */
public class NothingToSaveDialog extends DialogFragment {

    public interface OnNothingToSaveDialogListener {
        void onDiscardTrackDialogClick(DialogFragment dialog);

        void onSaveTrackAnywayDialogClick(DialogFragment dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The recording is already stopped, so one of the two answers is needed to finish it.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_nothing_to_save_message);
        builder.setPositiveButton(R.string.dialog_nothing_to_save_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((OnNothingToSaveDialogListener) getActivity()).onDiscardTrackDialogClick(NothingToSaveDialog.this);
            }
        });
        builder.setNegativeButton(R.string.dialog_nothing_to_save_save_anyway, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((OnNothingToSaveDialogListener) getActivity()).onSaveTrackAnywayDialogClick(NothingToSaveDialog.this);
            }
        });
        return builder.create();
    }
}
