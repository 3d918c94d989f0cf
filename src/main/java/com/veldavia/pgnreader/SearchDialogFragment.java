/*
 * Builds a modal filter dialog with three auto-completing fields for the white player, the black
 * player and the ECO code. When the dialog is created, it opens the games database and fills each
 * field's suggestions with the distinct values of one column. Those suggestions are limited to the
 * current file when one is stored, and the last filter is restored from the "settings"
 * preferences. Apply stores the typed values and Reset stores empty strings. Both buttons then set
 * the stored position to 0 and ask DBFragment to refresh its list.
 */
package com.veldavia.pgnreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

public class SearchDialogFragment extends DialogFragment{
    public static final String DB_PREFERENCES = "settings";

    private static final String SEARCH_FRAGMENT = "search";
    private View layout = null;
    private AutoCompleteTextView whitePlayerField;
    private AutoCompleteTextView blackPlayerField;
    private AutoCompleteTextView ecoField;
    private SQLiteDatabase db;
    private SharedPreferences preferences;

    /**
     * The fields are looked up in the inflated dialog layout, not the activity, so this must run
     * after onCreateDialog has set layout.
     */
    private void getViews(){
        whitePlayerField = layout.findViewById(R.id.white_player_field);
        blackPlayerField = layout.findViewById(R.id.black_player_field);
        ecoField = layout.findViewById(R.id.eco_field);
    }

    private void setAdapters(){
        ArrayAdapter<String> adapter;
        adapter = getAdapter("games_white_player");
        whitePlayerField.setAdapter(adapter);
        adapter = getAdapter("games_black_player");
        blackPlayerField.setAdapter(adapter);
        adapter = getAdapter("games_eco");
        ecoField.setAdapter(adapter);

    }

    /**
     * Turns the distinct values of one games column into a dropdown adapter. The column name is
     * concatenated into the SQL, so callers pass fixed names. For example, "games_eco" with a
     * stored file gives "select games_eco from games where games_file = ? group by games_eco".
     */
    private ArrayAdapter<String> getAdapter(String column){
        ArrayList<String> list = new ArrayList<String>();
        String query = "select " + column + " from games";
        String[] args = null;
        // Only the presence of the key is checked, so any stored file name, even an empty one,
        // narrows the suggestions. Without the key, values from all files are offered.
        boolean hasCondition = preferences.contains("currentFile");
        if (hasCondition){
            // file name is passed as a bound argument
            query += " where games_file = ?";
            args = new String[]{preferences.getString("currentFile", "")};
        }
        // Grouping on the queried column leaves one row per distinct value, so each suggestion
        // appears once.
        query += " group by " + column;
        Cursor c = db.rawQuery(query, args);
        while (c.moveToNext()){
            String item = c.getString(c.getColumnIndex(column));
            list.add(item);
        }
        c.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, list);
        return adapter;
    }

    /**
     * A key that was never saved leaves the field's layout text as it is, while a saved empty
     * string clears the field.
     */
    private void setValues(){
        if (preferences.contains("white_player")){
            whitePlayerField.setText(preferences.getString("white_player", ""));
        }
        if (preferences.contains("black_player")){
            blackPlayerField.setText(preferences.getString("black_player", ""));
        }
        if (preferences.contains("eco")){
            ecoField.setText(preferences.getString("eco", ""));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog searchDialog;
        AlertDialog.Builder adBuilder;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        layout = inflater.inflate(R.layout.fragment_search_dialog,
                getActivity().findViewById(R.id.search_dialog_root));

        ChessDBHelper dbHelper;
        // The helper is built on the application context, so it holds no reference to the
        // activity.
        dbHelper = new ChessDBHelper(getActivity().getApplicationContext());
        db = dbHelper.getReadableDatabase();
        preferences = getActivity().getSharedPreferences(DB_PREFERENCES, Context.MODE_PRIVATE);

        // The order matters: the views must exist before adapters and text are set, and
        // preferences must be loaded above because getAdapter and setValues both read them.
        getViews();
        setAdapters();
        setValues();
        // The suggestions are copied into the adapters, so the database is not kept open.
        dbHelper.close();

        adBuilder = new AlertDialog.Builder(getActivity());
        adBuilder.setView(layout);
        adBuilder.setTitle(R.string.new_game);

        adBuilder.setPositiveButton(R.string.apply_button_text, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("white_player", whitePlayerField.getText().toString());
                editor.putString("black_player", blackPlayerField.getText().toString());
                editor.putString("eco", ecoField.getText().toString());
                // The position is reset because the list behind it changes with the new filter.
                editor.putInt("position", 0);
                editor.apply();
                // The list is refreshed through a static call, so this dialog needs no reference
                // to the list fragment.
                DBFragment.updateListViewByFilter();
            }
        });
        adBuilder.setNegativeButton(R.string.reset_button_text, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                // Reset stores empty strings instead of removing the keys, so the next setValues
                // call clears the fields too.
                editor.putString("white_player", "");
                editor.putString("black_player", "");
                editor.putString("eco", "");
                editor.putInt("position", 0);
                editor.apply();
                DBFragment.updateListViewByFilter();
                // cancel still closes the dialog here even though user cancelling is switched off
                // below.
                dialog.cancel();
            }
        });
        // Both the builder and the fragment are made non-cancelable, so back presses and outside
        // touches leave the dialog open and only the two buttons close it.
        adBuilder.setCancelable(false);
        setCancelable(false);
        searchDialog = adBuilder.create();
        return searchDialog;
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
