/*
 * Creates and versions the SQLite database that holds imported PGN games and the names of the
 * files they came from. The games table keeps one row per game, with its header fields, move text,
 * a favorite flag that defaults to 0 and its source file name. The files table keeps only names.
 * Both tables have an autoincrement _id, which the cursor-backed lists use as the row id. Any
 * version change drops both tables and rebuilds them empty.
 */
package com.veldavia.pgnreader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChessDBHelper extends SQLiteOpenHelper {

    /**
     * Raising DB_VERSION makes the next open run onUpgrade, which discards all stored games and
     * files.
     */
    public static final String DB_NAME = "pgn.db";
    public static final int DB_VERSION = 1;

    // games table
    public static final String GAMES_TABLE_NAME = "games";
    public static final String GAMES_NAME_COLUMN = "games_name";
    public static final String GAMES_DATE_COLUMN = "games_date";
    public static final String GAMES_WHITE_PLAYER_COLUMN = "games_white_player";
    public static final String GAMES_BLACK_PLAYER_COLUMN = "games_black_player";
    public static final String GAMES_TEXT_COLUMN = "games_text";
    public static final String GAMES_EVENT_COLUMN = "games_event";
    public static final String GAMES_ECO_COLUMN = "games_eco";
    public static final String GAMES_FEN_COLUMN = "games_fen";
    public static final String GAMES_SITE_COLUMN = "games_site";
    public static final String GAMES_ROUND_COLUMN = "games_round";
    public static final String GAMES_FAVORITE_COLUMN = "games_favorite";
    public static final String GAMES_RESULT_COLUMN = "games_result";
    public static final String GAMES_FILE_COLUMN = "games_file";
    // files table
    public static final String FILES_TABLE_NAME = "files";
    public static final String FILES_NAME_COLUMN = "files_name";

    /**
     * Lets a caller choose another name, cursor factory or version; the one-argument constructor
     * fixes them to pgn.db and DB_VERSION.
     */
    public ChessDBHelper (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super (context, name, factory, version);
    }

    public ChessDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; the column names come from the
        // constants above, so queries elsewhere use the same names.
        db.execSQL("CREATE TABLE " + GAMES_TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                GAMES_NAME_COLUMN + " TEXT, " +
                GAMES_DATE_COLUMN + " TEXT, " +
                GAMES_WHITE_PLAYER_COLUMN + " TEXT, " +
                GAMES_BLACK_PLAYER_COLUMN + " TEXT, " +
                GAMES_TEXT_COLUMN + " TEXT, " +
                GAMES_EVENT_COLUMN + " TEXT, " +
                GAMES_ECO_COLUMN + " TEXT, " +
                GAMES_FEN_COLUMN + " TEXT, " +
                GAMES_SITE_COLUMN + " TEXT, " +
                GAMES_ROUND_COLUMN + " TEXT, " +
                GAMES_FAVORITE_COLUMN + " INTEGER default 0, " +
                GAMES_RESULT_COLUMN + " TEXT, " +
                GAMES_FILE_COLUMN + " TEXT);");
        db.execSQL("CREATE TABLE " + FILES_TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FILES_NAME_COLUMN + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from any older version loses all imported data, because both tables are
        // dropped before they are recreated.
        db.execSQL("drop table if exists " + GAMES_TABLE_NAME);
        db.execSQL("drop table if exists " + FILES_TABLE_NAME);
        onCreate(db);
    }
}
