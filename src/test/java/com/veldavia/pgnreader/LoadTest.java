/*
 * Drives MainActivity under Robolectric through the two ways a PGN file reaches the loader: the
 * document picker, and the read permission that opens FileDialog and hands back its pick. Each
 * test starts the activity with AppDriver.start, gives it a file, lets the main looper run with
 * AppDriver.idle and waits for the loader before it reads the database with count and the screen
 * with text. The order matters: stored games and the caption are only checked after waitForLoader
 * returns, and the reload test needs the file stored once before its second pick.
 */
package com.veldavia.pgnreader;

import static com.veldavia.pgnreader.AppDriver.count;
import static com.veldavia.pgnreader.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Loading a PGN file through the document picker or the file browser. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    @Test
    public void loadPgnStoresGamesAndShowsTheFirst() throws Exception {
        MainActivity activity = AppDriver.start().get();

        AppDriver.pickDocument(activity, AppDriver.pgnFile("games.pgn"));
        // A dialog is already showing while the load runs, so it is checked before the loader is
        // waited for.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.waitForLoader();

        // The file is stored once under its name, and each of its three games points back to that
        // name through games_file.
        assertEquals(1, count("select count(*) from files where files_name = ?", "games.pgn"));
        assertEquals(3, count("select count(*) from games where games_file = ?", "games.pgn"));
        // Tag values, shortened first names and an unknown day as PGNReader reads them
        assertEquals("Tal, M - Petrosian, T, 1992, 1-0", text(activity, R.id.whitePlayerText));
        // The whole game text is passed as the failure message, so a failed check prints what was
        // shown.
        String gameText = text(activity, R.id.game_text);
        assertTrue(gameText, gameText.contains("en passant"));
        assertTrue(gameText, gameText.contains("4... Bg4 5. h3"));
        // U+265E is the Unicode black chess knight, so piece moves are written with figures rather
        // than letters.
        assertTrue(gameText, gameText.contains("\u265ebd7"));
        ChessGraphBoard board = activity.findViewById(R.id.board);
        // All 20 moves are loaded, but the board stays at move 0, the initial position.
        assertEquals(20, board.getCountGameMoves());
        assertEquals(0, board.getCurrentMove());
        assertArrayEquals(Types.INIT_CHESS_POSITION, AppDriver.position(activity));
    }

    @Test
    public void aLoadThatEndsWhileTheAppIsAwayShowsItsGameOnReturn() throws Exception {
        ActivityController<MainActivity> controller = AppDriver.start();
        MainActivity activity = controller.get();
        // The files list is open, so the end of the load has a screen to hide
        AppDriver.selectDrawerItem(activity, R.id.nav_open_db);
        AppDriver.pickDocument(activity, AppDriver.pgnFile("games.pgn"));
        // The activity pauses, saves its state and stops before the loader finishes, so the load
        // ends while the app is in the background.
        controller.pause().saveInstanceState(new Bundle()).stop();

        AppDriver.waitForLoader();
        // Coming back to the foreground must show the loaded game and hide the files list that was
        // open.
        controller.start().resume();
        assertEquals("Tal, M - Petrosian, T, 1992, 1-0", text(activity, R.id.whitePlayerText));
        assertTrue(activity.getFragmentManager().findFragmentByTag("files").isHidden());
    }

    @Test
    public void reloadAsksFirstAndOnlyOkReplacesTheGames() throws Exception {
        MainActivity activity = AppDriver.start().get();
        File file = AppDriver.pgnFile("games.pgn");
        AppDriver.load(activity, file);
        // The lowest game id marks the first load, so a replace can be told from a kept set
        // because new rows get higher ids.
        int firstId = count("select min(_id) from games");

        AppDriver.pickDocument(activity, file);
        // Picking a file that is already stored opens a confirmation, held by a fragment tagged
        // reload_confirm_dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(activity.getFragmentManager().findFragmentByTag("reload_confirm_dialog") != null);
        // Cancel starts no load: no newer dialog appears and the games keep their ids.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals(firstId, count("select min(_id) from games"));

        AppDriver.pickDocument(activity, file);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK starts the load again.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        AppDriver.waitForLoader();
        // There are still three games and one file, and the ids rose, so the old rows were
        // replaced rather than added to.
        assertEquals(3, count("select count(*) from games"));
        assertEquals(1, count("select count(*) from files"));
        assertTrue(count("select min(_id) from games") > firstId);
    }

    @Test
    public void fileDialogListsFoldersAndPgnFilesAndReturnsThePick() throws Exception {
        MainActivity activity = AppDriver.start().get();
        // Request code 1 with the read permission granted starts FileDialog for a result, at
        // /sdcard, filtered to pgn, in open mode.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileDialog.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/sdcard", started.intent.getStringExtra("START_PATH"));
        assertArrayEquals(new String[]{"pgn"}, started.intent.getStringArrayExtra("FORMAT_FILTER"));
        assertEquals(SelectionMode.MODE_OPEN, started.intent.getIntExtra("SELECTION_MODE", -1));

        // A subfolder and a non-PGN file are put next to games.pgn, and FileDialog is started on
        // that folder with the same extras.
        File folder = AppDriver.pgnFile("games.pgn").getParentFile();
        File sub = new File(folder, "sub");
        assertTrue(sub.mkdir());
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        Intent intent = new Intent(started.intent).putExtra("START_PATH", folder.getPath());
        FileDialog fileDialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
        ListView list = fileDialog.getListView();
        // The list holds the parent entry, then folders with a trailing slash, then PGN files;
        // notes.txt is filtered out.
        assertEquals(3, list.getCount());
        assertEquals("..", list.getItemAtPosition(0));
        assertEquals("sub/", list.getItemAtPosition(1));
        assertEquals("games.pgn", list.getItemAtPosition(2));

        // Clicking sub/ enters the empty folder, where only .. is listed; clicking .. comes back
        // to the three entries.
        list.performItemClick(null, 1, 1);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(3, list.getCount());
        // Clicking games.pgn finishes FileDialog with OK and the file's full path as RESULT_PATH.
        list.performItemClick(null, 2, 2);
        assertTrue(fileDialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fileDialog).getResultCode());
        Intent result = shadowOf(fileDialog).getResultIntent();
        assertEquals(new File(folder, "games.pgn").getPath(), result.getStringExtra("RESULT_PATH"));

        // The result is handed to MainActivity as if FileDialog returned, and the picked file
        // loads as it does from the document picker.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        AppDriver.idle();
        AppDriver.waitForLoader();
        assertEquals("Tal, M - Petrosian, T, 1992, 1-0", text(activity, R.id.whitePlayerText));
    }

    @Test
    public void deniedPermissionOrBackingOutLoadsNothing() throws Exception {
        MainActivity activity = AppDriver.start().get();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denied permission starts no activity at all.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent fileDialog = shadowOf(activity).getNextStartedActivity();
        Dialog before = ShadowDialog.getLatestDialog();
        // Backing out of FileDialog with RESULT_CANCELED and no data shows no new dialog, stores
        // no file and leaves the activity running.
        shadowOf(activity).receiveResult(fileDialog, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(0, count("select count(*) from files"));
        assertFalse(activity.isFinishing());
    }
}
