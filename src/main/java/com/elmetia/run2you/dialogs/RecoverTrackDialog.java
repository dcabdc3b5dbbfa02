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
 * Offers to continue or discard an unfinished recording found at start. The answer goes to the
 * host activity, which must implement RecoverDialogListener. Cancelling answers nothing, so the
 * question comes back on the next start.
 */
public class RecoverTrackDialog extends DialogFragment {

    public interface RecoverDialogListener {
        void onRecoverDialogContinueClick(DialogFragment dialog);

        void onRecoverDialogDiscardClick(DialogFragment dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_recover_message);
        builder.setPositiveButton(R.string.dialog_recover_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((RecoverDialogListener) getActivity()).onRecoverDialogContinueClick(RecoverTrackDialog.this);
            }
        });
        builder.setNegativeButton(R.string.dialog_recover_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((RecoverDialogListener) getActivity()).onRecoverDialogDiscardClick(RecoverTrackDialog.this);
            }
        });
        return builder.create();
    }
}
