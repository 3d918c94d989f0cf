/*
 * Shows stored games in a list, filtered by search values kept in the shared "settings"
 * preferences. onStart opens the database, onResume loads the preferences and fills the list, and
 * onStop closes the database; the queries need this order because getQuery reads the static
 * preferences and rawQuery uses the static db. Those statics let updateListViewByFilter refresh
 * the list without an instance, using whatever the last onStart and onResume stored. Tapping a row
 * saves its index and asks MainActivity to load that game by _id.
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

public class DBFragment extends Fragment {

    /**
     * FilesFragment uses the same name, so both fragments share one preferences file: it writes
     * currentFile and clears the filters there, and this fragment reads them.
     */
    public final static String DB_PREFERENCES = "settings"; // name of preferences for saving search parameters

    private static SQLiteDatabase db;
    private static SharedPreferences preferences;
    private static Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_db, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity = getActivity();
        ChessDBHelper chessDBHelper = new ChessDBHelper(getActivity().getApplicationContext());
        // A new helper is built on every start; the connection it returns is closed again in
        // onStop.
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

    /**
     * Rebuilds the list on each call: runs the filtered query, binds six game columns to db_row's
     * views, closes the previous cursor and installs the new adapter.
     */
    private void updateListView() {
        // SimpleCursorAdapter pairs from and to by index, so the two arrays must stay in the same
        // order; for example the fifth column, the site, goes to ss_column.
        String[] from = new String[] {
                ChessDBHelper.GAMES_WHITE_PLAYER_COLUMN,
                ChessDBHelper.GAMES_BLACK_PLAYER_COLUMN,
                ChessDBHelper.GAMES_RESULT_COLUMN,
                ChessDBHelper.GAMES_ECO_COLUMN,
                ChessDBHelper.GAMES_SITE_COLUMN,
                ChessDBHelper.GAMES_DATE_COLUMN};
        String query = getQuery();
        // select * also returns _id, which SimpleCursorAdapter requires and which becomes the id
        // passed to the click listener.
        Cursor cursor = db.rawQuery(query, null);

        int[] to = new int[] {
                R.id.white_player_column,
                R.id.black_player_column,
                R.id.result_column,
                R.id.eco_column,
                R.id.ss_column,
                R.id.date_column};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.db_row, cursor, from, to, 0);
        ListView listView = getActivity().findViewById(R.id.list_view);
        // The new query replaces the list's rows, so the old cursor is closed.
        if (listView.getAdapter() != null) ((SimpleCursorAdapter) listView.getAdapter()).getCursor().close();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                savePosition(position);
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.loadGameFromDB(id);
            }
        });
        listView.setAdapter(adapter);
        // Runs after setAdapter so the saved selection applies to the new rows.
        loadPosition(listView);
    }

    /**
     * Runs the same query and binding as updateListView, but through the stored activity; it sets
     * no click listener and restores no position, so the listener set by the last updateListView
     * stays on the list.
     */
    public static void updateListViewByFilter() {
        String[] from = new String[] {
                ChessDBHelper.GAMES_WHITE_PLAYER_COLUMN,
                ChessDBHelper.GAMES_BLACK_PLAYER_COLUMN,
                ChessDBHelper.GAMES_RESULT_COLUMN,
                ChessDBHelper.GAMES_ECO_COLUMN,
                ChessDBHelper.GAMES_SITE_COLUMN,
                ChessDBHelper.GAMES_DATE_COLUMN};
        String query = getQuery();
        Cursor cursor = db.rawQuery(query, null);

        int[] to = new int[] {
                R.id.white_player_column,
                R.id.black_player_column,
                R.id.result_column,
                R.id.eco_column,
                R.id.ss_column,
                R.id.date_column};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity.getApplicationContext(), R.layout.db_row, cursor, from, to, 0);
        ListView listView = activity.findViewById(R.id.list_view);
        if (listView.getAdapter() != null) ((SimpleCursorAdapter) listView.getAdapter()).getCursor().close();
        listView.setAdapter(adapter);
    }

    // builds the games query from the saved filters; quotes in values are doubled for SQL literals
    private static String getQuery() {
        // The clause starts as " where " and is compared with that literal later, which decides
        // both whether " and " is needed before a new condition and whether the clause is kept.
        String result = " where ";
        final String sqlEqual = " = ";
        final String sqlLike = " like ";
        final String sqlAnd = " and ";
        String cf = getCurrentFile();

        // Absent or empty filters are skipped; the others match substrings, so eco "B2" gives
        // games_eco like '%B2%', which matches B20 through B29.
        if (preferences.contains("white_player")) {
            String whitePlayer = preferences.getString("white_player", "");
            if (!whitePlayer.equals("")) {
                result += ChessDBHelper.GAMES_WHITE_PLAYER_COLUMN + sqlLike + "'%" + whitePlayer.replace("'", "''") + "%'";
            }
        }
        if (preferences.contains("black_player")) {
            String blackPlayer = preferences.getString("black_player", "");
            if (!blackPlayer.equals("")) {
                if (!result.equals(" where ")) result += sqlAnd;
                result += ChessDBHelper.GAMES_BLACK_PLAYER_COLUMN + sqlLike + "'%" + blackPlayer.replace("'", "''") + "%'";
            }
        }
        if (preferences.contains("eco")) {
            String eco = preferences.getString("eco", "");
            if (!eco.equals("")) {
                if (!result.equals(" where ")) result += sqlAnd;
                result += ChessDBHelper.GAMES_ECO_COLUMN + sqlLike + "'%" + eco.replace("'", "''") + "%'";
            }
        }
        // The file filter needs an exact match; with no current file, games from every file are
        // listed.
        if (!cf.equals("")) {
            if (!result.equals(" where ")) result += sqlAnd;
            result += ChessDBHelper.GAMES_FILE_COLUMN + sqlEqual + "'" + cf.replace("'", "''") + "'";
        }

        // Example: with only black_player "x" set and no file, the query is "select * from games
        // where games_black_player like '%x%'".
        if (!result.equals(" where ")) {
            result = "select * from " + ChessDBHelper.GAMES_TABLE_NAME + result;
        } else {
            result = "select * from " + ChessDBHelper.GAMES_TABLE_NAME;
        }

        return result;
    }

    private static String getCurrentFile () {
        String result = "";
        if (preferences.contains("currentFile")) {
            result = preferences.getString("currentFile", "");
        }
        return result;
    }

    private void savePosition(int position) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("position", position);
        editor.apply();
    }

    /**
     * Without a saved position the selection is left as it is.
     */
    private void loadPosition(ListView listView) {
        if (preferences.contains("position")) {
            int pos  = preferences.getInt("position", 0);
            listView.setSelection(pos);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateListView();
        }
    }
}
