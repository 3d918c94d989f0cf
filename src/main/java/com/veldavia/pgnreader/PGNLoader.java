/*
 * Imports PGN games into the SQLite database opened through ChessDBHelper. Each load first deletes
 * the files and games rows for the file's short name. It then inserts one files row, plus one
 * games row per parsed game, tagging every game with that name. Files are keyed only by the last
 * path segment, so two paths with the same file name share rows.
 */
package com.veldavia.pgnreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class PGNLoader {
    private Context context;
    private SQLiteDatabase db;

    public PGNLoader(Context context) {
        this.context = context;
        ChessDBHelper chessDBHelper = new ChessDBHelper(this.context);
        db = chessDBHelper.getWritableDatabase();
    }

    /**
     * Keeps the text after the last slash: "/storage/games/open.pgn" gives "open.pgn", and a
     * string with no slash comes back whole.
     */
    public String getShortName(String newFileName) {
        String currentFileName = "";
        String[] fnParts = newFileName.split("/");
        int cnt = fnParts.length;
        if (cnt > 0) {
            currentFileName = fnParts[cnt - 1];
        }
        return currentFileName;
    }

    public boolean isLoaded(String fn) {
        String sql = "select * from files where files_name = ?";
        // The cursor is closed when the try block ends.
        try (Cursor cursor = db.rawQuery(sql, new String[]{getShortName(fn)})) {
            return cursor.getCount() > 0;
        }
    }

    public boolean isLoaded(Uri fn) {
        return isLoaded(fn.toString());
    }

    public void load(String fullFileName) {
        // Deleting first makes reloading a file replace its games instead of adding duplicates.
        delete(fullFileName);

        String fileName = getShortName(fullFileName);

        ContentValues cv = new ContentValues();
        cv.put("files_name", fileName);
        db.insert("files", "files_name", cv);
        List<PGNGame> pgnGames = PGNReader.read(context, fullFileName);
        saveToDb(pgnGames, fileName);
    }


    /**
     * The Uri's string form serves as the path, so its last segment becomes the stored name.
     */
    public void load(Uri uri) {
        String path = uri.toString();
        delete(path);

        String fileName = getShortName(path);

        ContentValues cv = new ContentValues();
        cv.put("files_name", fileName);
        db.insert("files", "files_name", cv);
        List<PGNGame> pgnGames = PGNReader.read(context, uri);
        saveToDb(pgnGames, fileName);
    }


    public void delete(String path) {
        String fileName = getShortName(path);

        String query = "delete from files where files_name = ?";
        db.execSQL(query, new Object[]{fileName});
        query = "delete from games where games_file = ?";
        db.execSQL(query, new Object[]{fileName});
    }

    private void saveToDb(List<PGNGame> pgnGames, String fileName) {
        for (PGNGame pgnGame : pgnGames) {
            ContentValues cv = new ContentValues();
            cv.put("games_white_player", pgnGame.white);
            cv.put("games_black_player", pgnGame.black);
            cv.put("games_date", pgnGame.date);
            cv.put("games_result", pgnGame.result);
            // games_name and games_event both take the Event tag.
            cv.put("games_name", pgnGame.event);
            cv.put("games_event", pgnGame.event);
            cv.put("games_eco", pgnGame.eco);
            cv.put("games_fen", pgnGame.fen);
            cv.put("games_site", pgnGame.site);
            cv.put("games_round", pgnGame.round);
            cv.put("games_text", pgnGame.text);
            cv.put("games_file", fileName);
            db.insert("games", "games_name", cv);
        }
    }

}
