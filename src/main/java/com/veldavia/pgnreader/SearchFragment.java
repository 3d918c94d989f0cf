/*
 * Shows the same player and ECO filter embedded in the activity's layout rather than as a dialog.
 * onStart opens the games database and loads distinct column values as suggestions for the three
 * fields. onResume, and every un-hide, restores the saved filter from the "settings" preferences.
 * The fields are found through the activity, so the fragment's view must be attached before
 * onStart runs.
 */
package com.veldavia.pgnreader;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    public static final String DB_PREFERENCES = "settings";

    private static final String SEARCH_FRAGMENT = "search";
    private Button applyButton;
    private Button resetButton;
    private AutoCompleteTextView whitePlayerField;
    private AutoCompleteTextView blackPlayerField;
    private AutoCompleteTextView ecoField;
    private SQLiteDatabase db;
    private SharedPreferences preferences;

    /**
     * The lookup covers the whole activity, so these ids must not also belong to another visible
     * view.
     */
    private void getViews(){
        whitePlayerField = getActivity().findViewById(R.id.white_player_field);
        blackPlayerField = getActivity().findViewById(R.id.black_player_field);
        ecoField = getActivity().findViewById(R.id.eco_field);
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
     * Finds the fragment registered under the "search" tag and hides it. If nothing carries that
     * tag, no transaction is made.
     */
    private void hideThisFragment(){
        FragmentManager fragmentManager = getFragmentManager();
        Fragment searchFragment = fragmentManager.findFragmentByTag(SEARCH_FRAGMENT);
        if (searchFragment != null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(searchFragment);
            transaction.commit();
        }
    }

    /**
     * The column name is concatenated into the query, while a stored current file is bound as an
     * argument. The group by on the same column makes every suggestion distinct.
     */
    private ArrayAdapter<String> getAdapter(String column){
        ArrayList<String> list = new ArrayList<String>();
        String query = "select " + column + " from games";
        String[] args = null;
        boolean hasCondition = preferences.contains("currentFile");
        if (hasCondition){
            // file name is passed as a bound argument
            query += " where games_file = ?";
            args = new String[]{preferences.getString("currentFile", "")};
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ChessDBHelper dbHelper;
        dbHelper = new ChessDBHelper(getActivity().getApplicationContext());
        // The database is opened on every start and closed once the adapters are filled, so
        // nothing stays open between starts.
        db = dbHelper.getReadableDatabase();
        preferences = getActivity().getSharedPreferences(DB_PREFERENCES, Context.MODE_PRIVATE);

        getViews();
        setAdapters();
        // The suggestions are copied into the adapters, so the database is not kept open.
        dbHelper.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The values are restored after onStart has built the adapters, so the saved filter shows
        // each time the fragment returns to the foreground.
        setValues();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // preferences stays null until onStart has run, so a visibility change before then is
        // skipped. Hiding the fragment never reloads the values.
        if (!hidden && preferences != null){
            setValues();
        }
    }
}
