package com.veldavia.pgnreader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives MainActivity, started by Robolectric as Android starts it, through its own screens.
 */
final class AppDriver {
    private AppDriver() {
    }

    static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs what is due on the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work done on the app's timer threads, running the main thread meanwhile. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The test games (src/test/resources/games.pgn) as a file named name. */
    static File pgnFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = AppDriver.class.getResourceAsStream("/games.pgn")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    static void selectDrawerItem(MainActivity activity, int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().findItem(id);
        activity.onNavigationItemSelected(item);
        idle();
    }

    /** Drawer "Load PGN", then the document picker hands the file back. */
    static void pickDocument(MainActivity activity, File file) {
        selectDrawerItem(activity, R.id.nav_load_pgn);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Waits until the progress dialog of a load is gone again. */
    static void waitForLoader() throws InterruptedException {
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        waitUntil(() -> !progress.isShowing());
    }

    static void load(MainActivity activity, File file) throws InterruptedException {
        pickDocument(activity, file);
        waitForLoader();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The position the board shows, as rows of piece codes (Types), rank 8 first. */
    static int[][] position(MainActivity activity) throws Exception {
        return boardOf(activity.findViewById(R.id.board)).getPosition();
    }

    /** The Board behind a ChessGraphBoard (private to it). */
    static Board boardOf(ChessGraphBoard view) throws Exception {
        Field field = ChessGraphBoard.class.getDeclaredField("fBoard");
        field.setAccessible(true);
        return (Board) field.get(view);
    }

    /** The piece code on a square such as "e4" of a position. */
    static int at(int[][] position, String square) {
        return position[10 - (square.charAt(1) - '0')][square.charAt(0) - 'a' + 2];
    }

    /** What the board shows highlighted (private to ChessGraphBoard). */
    static java.util.List<?> selectedFields(MainActivity activity) throws Exception {
        Field field = ChessGraphBoard.class.getDeclaredField("selectFields");
        field.setAccessible(true);
        return (java.util.List<?>) field.get(activity.findViewById(R.id.board));
    }

    static int count(String sql, String... args) {
        SQLiteDatabase db = new ChessDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
