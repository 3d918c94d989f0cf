/*
 * Edits the game's settings: sounds, last-move display, autoplay speed, and the field and piece
 * skins. onStart wires the views and loads the current GameSettings from MainActivity's game.
 * After that, each checkbox change, speed edit or skin choice calls setSettings, which builds a
 * new GameSettings from the widgets and hands it back to the game. Skins are picked in dialogs
 * that receive this fragment and call setFieldsSkin or setPiecesSkin.
 */
package com.veldavia.pgnreader;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

public class SettingsFragment extends Fragment {
    /**
     * The click listeners below pass this reference to the picker dialogs, because inside an
     * anonymous listener "this" is the listener itself.
     */
    private SettingsFragment currentFragment = this;
    private CheckBox soundsSetting;
    private CheckBox lastMoveSetting;
    private EditText autoplaySpeed;
    private ImageView fieldsSkinSetting;
    private ImageView figuresSkinSetting;
    private int currentFieldsSkin;
    private int currentPiecesSkin;

    /**
     * Rewrites the shown speed only at the edges: 35 becomes "20", 0 becomes "2", and 7 leaves the
     * text untouched.
     */
    private void setSpeed(int speed){
        if (speed > 20){
            autoplaySpeed.setText(Integer.toString(20));
        } else if (speed == 0) {
            autoplaySpeed.setText(Integer.toString(2));
        }
    }

    /**
     * Maps a field skin index to its preview image. Unlisted indices, including 6 and any negative
     * value, show the default skin.
     */
    private void updateFieldsSkinView(){
        switch (currentFieldsSkin){
            case 0:
                fieldsSkinSetting.setImageResource(R.drawable.default_field_skin);
                break;
            case 1:
                fieldsSkinSetting.setImageResource(R.drawable.red);
                break;
            case 2:
                fieldsSkinSetting.setImageResource(R.drawable.blue);
                break;
            case 3:
                fieldsSkinSetting.setImageResource(R.drawable.green);
                break;
            case 4:
                fieldsSkinSetting.setImageResource(R.drawable.gray);
                break;
            case 5:
                fieldsSkinSetting.setImageResource(R.drawable.maple);
                break;
            case 7:
                fieldsSkinSetting.setImageResource(R.drawable.oldpaper);
                break;
            case 8:
                fieldsSkinSetting.setImageResource(R.drawable.metal);
                break;
            default:
                fieldsSkinSetting.setImageResource(R.drawable.default_field_skin);
        }
    }

    /**
     * Only indices 1 and 2 have their own preview; every other value shows the default pieces.
     */
    private void updatePiecesSkinView(){
        switch (currentPiecesSkin){
            case 0:
                figuresSkinSetting.setImageResource(R.drawable.default_figures_skin);
                break;
            case 1:
                figuresSkinSetting.setImageResource(R.drawable.pieces_skin_1);
                break;
            case 2:
                figuresSkinSetting.setImageResource(R.drawable.pieces_skin_2);
                break;
            default:
                figuresSkinSetting.setImageResource(R.drawable.default_figures_skin);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listeners are attached before the stored values are applied below, so setChecked
        // there can already trigger setSettings.
        soundsSetting = getActivity().findViewById(R.id.sounds_setting);
        soundsSetting.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });

        lastMoveSetting = getActivity().findViewById(R.id.last_move_setting);
        lastMoveSetting.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });

        fieldsSkinSetting = getActivity().findViewById(R.id.fields_skin_setting);

        figuresSkinSetting = getActivity().findViewById(R.id.figures_skin_setting);

        fieldsSkinSetting.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                BoardsPictureFragment boardsPictureDialog = new BoardsPictureFragment();
                boardsPictureDialog.setCurrentValue(currentFieldsSkin);
                boardsPictureDialog.setSettingsFragment(currentFragment);
                boardsPictureDialog.show(getFragmentManager(), "boardsPictureDialog");
            }
        });

        figuresSkinSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PiecesPictureFragment piecesPictureDialog = new PiecesPictureFragment();
                piecesPictureDialog.setCurrentValue(currentPiecesSkin);
                piecesPictureDialog.setSettingsFragment(currentFragment);
                piecesPictureDialog.show(getFragmentManager(), "piecesPictureDialog");
            }
        });

        // The cast assumes a MainActivity host whose game field is already set.
        GameSettings settings = ((MainActivity)getActivity()).game.getSettings();

        autoplaySpeed = getActivity().findViewById(R.id.autoplay_speed);
        // The stored speed is written before the watcher is added, so loading it does not
        // immediately save the settings again.
        autoplaySpeed.setText(Integer.toString(settings.autoplaySpeed));
        autoplaySpeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSettings();
            }
        });

        // The skins are read first: a checkbox that changes here pushes all settings at once.
        this.currentFieldsSkin = settings.fieldsSkin;
        this.currentPiecesSkin = settings.figuresSkin;
        // setChecked fires the listener only when the state actually changes; in that case
        // setSettings saves the skins read just above.
        this.soundsSetting.setChecked(settings.sounds);
        this.lastMoveSetting.setChecked(settings.lastMove);

        updateFieldsSkinView();
        updatePiecesSkinView();
    }

    /**
     * Called by the field skin picker dialog. The full settings are saved first, and then the
     * preview is refreshed.
     */
    public void setFieldsSkin(int skin) {
        currentFieldsSkin = skin;
        setSettings();
        updateFieldsSkinView();
    }

    public void setPiecesSkin(int skin){
        this.currentPiecesSkin = skin;
        setSettings();
        updatePiecesSkinView();
    }

    /**
     * A complete new GameSettings is built each time. Fields with no widget here (legalMoves,
     * autosave, level and useOpeningsBook) are always written as false or 0.
     */
    public void setSettings(){
        GameSettings settings = new GameSettings();
        settings.sounds = soundsSetting.isChecked();
        settings.lastMove = lastMoveSetting.isChecked();
        settings.legalMoves = false;
        settings.autosave = false;
        settings.fieldsSkin = currentFieldsSkin;
        settings.figuresSkin = currentPiecesSkin;
        settings.level = 0;
        settings.useOpeningsBook = false;

        int newSpeed;
        String newSpeedValue = autoplaySpeed.getText().toString();
        // An empty field counts as 0, which the clamp below turns into 2.
        if (newSpeedValue.isEmpty()){
            newSpeed = 0;
        } else {
            newSpeed = Integer.parseInt(autoplaySpeed.getText().toString());
        }

        // Same limits as setSpeed, but applied to the saved value: "35" saves 20, an empty field
        // or "0" saves 2, and "7" saves 7. The text shown in the field is not changed.
        if (newSpeed > 20){
            newSpeed = 20;
        } else if (newSpeed == 0) {
            newSpeed = 2;
        }
        settings.autoplaySpeed = newSpeed;
        ((MainActivity)getActivity()).game.setSettings(settings);
    }
}
