/*
 * Shows a confirmation alert after a file has been loaded. Confirming calls back into the hosting
 * MainActivity so it goes on loading; cancelling only closes the alert.
 */
package com.veldavia.pgnreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ReloadConfirmDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String positiveButtonText = getResources().getString(R.string.ok_button);
        String negativeButtonText = getResources().getString(R.string.cancel_button);

        AlertDialog loadConfirmDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.file_loaded))

                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).continueLoading();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    // The alert closes itself after any button click, so an empty listener is
                    // enough here and continueLoading is not reached.
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .create();

        return loadConfirmDialog;
    }
}
