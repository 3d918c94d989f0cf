/*
 * Lists the rows of the files table and lets the user pick one as the current file. The lifecycle
 * matches DBFragment: onStart opens the database, onResume loads the shared "settings" preferences
 * and fills the list, and onStop closes the database. Picking a file stores its name as
 * currentFile, clears the player and eco filters, sets the saved list position to 0 and asks
 * MainActivity to load the first game. The games list then shows only that file's games, starting
 * from the top.
 */
package com.veldavia.pgnreader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class FilesFragment extends Fragment {

    public final static String DB_PREFERENCES = "settings"; // name of preferences for saving search parameters

    private static SQLiteDatabase db;
    private static SharedPreferences preferences;
    private static Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_files, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity = getActivity();
        ChessDBHelper chessDBHelper = new ChessDBHelper(getActivity().getApplicationContext());
        db = chessDBHelper.getReadableDatabase();
    }

    /**
     * onStart opens the database again, and onResume queries the list from it.
     */
    @Override
    public void onStop() {
        super.onStop();
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences = getActivity().getSharedPreferences(DB_PREFERENCES, Context.MODE_PRIVATE);
        updateListView();
    }

    public void updateListView() {

        String[] from = {ChessDBHelper.FILES_NAME_COLUMN};
        // This is a distinct query over all columns, but each row has its own _id, so every row is
        // returned even when two names repeat.
        Cursor cursor = db.query(true, ChessDBHelper.FILES_TABLE_NAME, null, null,
                null,null,null,null,null);
        int[] to = new int[] {R.id.file_name};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),
                R.layout.files_row, cursor, from, to, 0);
        ListView listView = getActivity().findViewById(R.id.files_list);
        // The new query replaces the list's rows, so the old cursor is closed.
        if (listView.getAdapter() != null) ((SimpleCursorAdapter) listView.getAdapter()).getCursor().close();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // id is the clicked row's _id, a long, so concatenating it gives a numeric literal
                // in the SQL.
                Cursor c = db.rawQuery("select * from " + ChessDBHelper.FILES_TABLE_NAME + " where _id = " + id,
                        null);
                // If the row is gone since the list was built, the cursor is empty and nothing is
                // changed or loaded; the cursor is closed either way.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String fn = c.getString(c.getColumnIndex(ChessDBHelper.FILES_NAME_COLUMN));
                    SharedPreferences.Editor ed = preferences.edit();
                    // The filters are set to empty strings rather than removed; DBFragment's
                    // getQuery skips empty values, so they stop restricting the games list.
                    ed.putString("currentFile", fn);
                    ed.putString("white_player", "");
                    ed.putString("black_player", "");
                    ed.putString("eco", "");
                    ed.putInt("position", 0);
                    ed.apply();
                    MainActivity ma = (MainActivity) getActivity();
                    ma.loadFirstGame();
                }
                c.close();
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateListView();
        }
    }
}
