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
 * Asked on back while recording: save the track and quit, or discard it and quit. The answer goes
 * to the host activity, which must implement OnExitDialogListener; the target fragment the caller
 * sets is not used.
 */
public class AppExitConfirmationDialog extends DialogFragment {

    public interface OnExitDialogListener {
        void onExitSaveDialogClick(DialogFragment dialog);

        void onExitDiscardDialogClick(DialogFragment dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_exit_message);
        builder.setPositiveButton(R.string.dialog_exit_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((OnExitDialogListener) getActivity()).onExitSaveDialogClick(AppExitConfirmationDialog.this);
            }
        });
        builder.setNegativeButton(R.string.dialog_exit_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((OnExitDialogListener) getActivity()).onExitDiscardDialogClick(AppExitConfirmationDialog.this);
            }
        });
        return builder.create();
    }
}
