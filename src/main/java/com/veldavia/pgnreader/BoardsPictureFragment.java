/*
 * Shows a dialog of radio buttons for choosing the board's square skin and reports the choice as a
 * number. The caller should call setCurrentValue and setSettingsFragment before the dialog is
 * created, because onCreateDialog reads currentValue to pre-check a button. On OK, the checked
 * button is mapped to 0 to 5, 7 or 8 and passed to setFieldsSkin; Cancel just closes the dialog.
 */
package com.veldavia.pgnreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class BoardsPictureFragment extends DialogFragment
{

    private View layout;
    /**
     * Skin number. The value 6 is never produced, and values without a matching case fall back to
     * the default button.
     */
    private int currentValue = 0;
    private SettingsFragment settingsFragment;

    /**
     * Ids not found in the inflated layout are skipped without error.
     */
    private void setRadioButton(int id_radio_button)
    {
        RadioButton radioButton = layout.findViewById(id_radio_button);
        if (radioButton != null) radioButton.setChecked(true);
    }

    public void setCurrentValue(int value)
    {
        currentValue = value;
    }

    public void setSettingsFragment(SettingsFragment settingsFragment)
    {
        this.settingsFragment = settingsFragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        layout = inflater.inflate(R.layout.fragment_boards_picture, getActivity().findViewById(R.id.boar_picture_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        // The checked button is read when OK is clicked, so the pre-check below only sets the
        // starting choice.
        builder.setPositiveButton(R.string.ok_button,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RadioGroup radioGroup = layout.findViewById(R.id.fields_group);
                if (radioGroup != null)
                {
                    int id_button = radioGroup.getCheckedRadioButtonId();
                    // Example: the old paper button gives 7. With no button checked the id is -1,
                    // which lands in the default and gives 0.
                    switch (id_button)
                    {
                        case R.id.default_field:
                            currentValue = 0;
                            break;
                        case R.id.red_field:
                            currentValue = 1;
                            break;
                        case R.id.blue_field:
                            currentValue = 2;
                            break;
                        case R.id.green_field:
                            currentValue = 3;
                            break;
                        case R.id.gray_field:
                            currentValue = 4;
                            break;
                        case R.id.wood_field:
                            currentValue = 5;
                            break;
                        case R.id.oldpaper_field:
                            currentValue = 7;
                            break;
                        case R.id.metal_field:
                            currentValue = 8;
                            break;
                        default:
                            currentValue = 0;
                            break;
                    }

                    // If no receiver was set, nothing is reported, though currentValue is still
                    // updated.
                    if (settingsFragment != null)
                        settingsFragment.setFieldsSkin(currentValue);

                }
            }
        });

        builder.setNegativeButton(R.string.cancel_button_text,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // This runs after the layout is inflated, since setRadioButton looks the buttons up in it.
        switch (currentValue)
        {
            case 0:
                setRadioButton(R.id.default_field);
                break;
            case 1:
                setRadioButton(R.id.red_field);
                break;
            case 2:
                setRadioButton(R.id.blue_field);
                break;
            case 3:
                setRadioButton(R.id.green_field);
                break;
            case 4:
                setRadioButton(R.id.gray_field);
                break;
            case 5:
                setRadioButton(R.id.wood_field);
                break;
            case 7:
                setRadioButton(R.id.oldpaper_field);
                break;
            case 8 :
                setRadioButton(R.id.metal_field);
                break;
            default:
                setRadioButton(R.id.default_field);
                break;
        }

        builder.setCancelable(false);
        // The fragment's own flag decides for a dialog it shows.
        setCancelable(false);

        return builder.create();
    }
}
