/*
 * A confirm-only dialog with no arguments and no state of its own. deleteActivity takes no track,
 * so which track goes is decided inside HistoryFragment, not here. The answer reaches the fragment
 * through a tag lookup rather than a listener or target fragment.
 */
package com.elmetia.run2you.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elmetia.run2you.R;
import com.elmetia.run2you.activities.MainActivity;
import com.elmetia.run2you.fragments.HistoryFragment;

/**
 * Confirms deleting the long-pressed track. Confirming calls deleteActivity on the HistoryFragment
 * shown under MainActivity.FRAGMENT_TAG; cancelling does nothing.
 */
public class HistoryFragmentActivityDeletionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_delete_activity_message);
        builder.setPositiveButton(R.string.dialog_delete_activity_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fragment is looked up at click time, not when the dialog is built, so a
                // HistoryFragment recreated while the dialog was open is still reached.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG);
                // The user may have switched screens while the dialog was open.
                if (fragment instanceof HistoryFragment) {
                    ((HistoryFragment) fragment).deleteActivity();
                }
            }
        });
        // With a null listener, the negative button only dismisses the dialog and calls nothing.
        builder.setNegativeButton(R.string.prompt_cancel, null);
        return builder.create();
    }
}
