/*
 * Shows a dialog for choosing one of three piece sets with radio buttons. The caller sets
 * currentValue and the SettingsFragment before the dialog is shown, and onCreateDialog checks the
 * button that matches currentValue. OK maps the checked button back to 0, 1 or 2 and passes it to
 * setPiecesSkin, while Cancel only closes the dialog. The two buttons are the only way to dismiss
 * it.
 */
package com.veldavia.pgnreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PiecesPictureFragment extends DialogFragment {
    /**
     * Kept so the OK listener and setRadioButton can look up views after inflation.
     */
    private View layout;
    private int currentValue = 0;
    private SettingsFragment settingsFragment;

    /**
     * Does nothing when the id isn't found in the layout.
     */
    private void setRadioButton(int radioButtonId) {
        RadioButton radioButton = layout.findViewById(radioButtonId);
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public void setSettingsFragment(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        layout = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_pieces_picture,
                getActivity().findViewById(R.id.pieces_picture_root)
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);

        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RadioGroup radioGroup = layout.findViewById(R.id.pieces_group);
                if (radioGroup != null) {
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.default_pieces:
                            currentValue = 0;
                            break;
                        case R.id.white_red_new_pieces:
                            currentValue = 1;
                            break;
                        case R.id.glass_pieces:
                            currentValue = 2;
                            break;
                        // No checked button, or an unknown one, falls back to the default set, 0.
                        default:
                            currentValue = 0;
                            break;
                    }
                    // Without a SettingsFragment the choice is stored in currentValue only.
                    if (settingsFragment != null) {
                        settingsFragment.setPiecesSkin(currentValue);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // A value outside 0..2 preselects the default set.
        switch (currentValue) {
            case 0:
                setRadioButton(R.id.default_pieces);
                break;
            case 1:
                setRadioButton(R.id.white_red_new_pieces);
                break;
            case 2:
                setRadioButton(R.id.glass_pieces);
                break;
            default:
                setRadioButton(R.id.default_pieces);
                break;
        }
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // taps don't close it.
        builder.setCancelable(false);
        setCancelable(false);

        return builder.create();
    }
}
