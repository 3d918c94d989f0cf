/*
 * Loads the bundled test games and drives the app through AppDriver. It steps between games from
 * the menu, with the interstitial gate closing after an ad is shown and reopening when its timer
 * runs. The games list opens a tapped game and reselects it later, the files list makes a file
 * current and clears the stored filter, and the search dialog narrows both the list and the game
 * steps. Results are read from the white player header view.
 */
package com.veldavia.pgnreader;

import static com.veldavia.pgnreader.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

/** Previous / next game with its interstitial, the games and files lists, search. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {
    /**
     * Headers the board shows for the three games, in file order; the second game starts from a
     * FEN position.
     */
    private static final String GAME_1 = "Tal, M - Petrosian, T, 1992, 1-0";
    private static final String GAME_2 = "Petrosian, T - Tal, M, 1992.05.02, 0-1";
    private static final String GAME_3 = "Karpov, A - Kasparov, G, 1993.01.03, 1/2-1/2";

    /**
     * Fails the test unless the fragment with this tag is showing, then returns the list inside
     * it.
     */
    private static ListView listOf(MainActivity activity, String tag, int id) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        assertTrue(fragment.isVisible());
        return fragment.getView().findViewById(id);
    }

    /**
     * Builds the row straight from the adapter, with no view to reuse, so a cell can be read
     * without a layout pass.
     */
    private static String cell(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void menuStepsToTheNearestGameAndShowsAnInterstitial() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));
        ChessGraphBoard board = activity.findViewById(R.id.board);
        // Right after loading, the gate is open, so the first step to another game shows an
        // interstitial and closes it.
        assertTrue(activity.availableInterstitial);

        shadowOf(activity).clickMenuItem(R.id.action_next_game);
        AppDriver.idle();
        assertEquals(GAME_2, text(activity, R.id.whitePlayerText));
        // The stand-in ad was loaded and shown; the gate stays shut for the timer's time
        assertFalse(activity.availableInterstitial);
        // Runs the gate's timer with 100. waitUntil then runs the main thread every 50 ms until
        // the gate reopens, and fails after about ten seconds.
        activity.runAppodealTimer(100);
        AppDriver.waitUntil(() -> activity.availableInterstitial);

        // From the FEN game to a game from the initial position
        shadowOf(activity).clickMenuItem(R.id.action_next_game);
        AppDriver.idle();
        assertEquals(GAME_3, text(activity, R.id.whitePlayerText));
        assertEquals(4, board.getCountGameMoves());
        // Reaching another game puts the board at that game's start: four half-moves, from the
        // initial position.
        assertArrayEquals(Types.INIT_CHESS_POSITION, AppDriver.position(activity));
        shadowOf(activity).clickMenuItem(R.id.action_next_game);
        AppDriver.idle();
        // The last game has no next game, so the header stays the same.
        assertEquals(GAME_3, text(activity, R.id.whitePlayerText));

        shadowOf(activity).clickMenuItem(R.id.action_prev_game);
        shadowOf(activity).clickMenuItem(R.id.action_prev_game);
        // Both taps are queued before the main thread runs; two steps back from the third game
        // land on the first.
        AppDriver.idle();
        assertEquals(GAME_1, text(activity, R.id.whitePlayerText));
    }

    @Test
    public void gamesListOpensTheTappedGameAndComesBackThere() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));

        shadowOf(activity).clickMenuItem(R.id.action_db);
        AppDriver.idle();
        ListView list = listOf(activity, "db", R.id.list_view);
        assertEquals(3, list.getCount());
        assertEquals("Karpov, A", cell(list, 2, R.id.white_player_column));
        assertEquals("Kasparov, G", cell(list, 2, R.id.black_player_column));
        assertEquals("1/2-1/2", cell(list, 2, R.id.result_column));
        assertEquals("C42", cell(list, 2, R.id.eco_column));
        assertEquals("Moscow", cell(list, 2, R.id.ss_column));
        assertEquals("1993.01.03", cell(list, 2, R.id.date_column));

        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        AppDriver.idle();
        assertEquals(GAME_3, text(activity, R.id.whitePlayerText));
        // Opening a game hides the list fragment; the fragment can still be found by its tag.
        assertTrue(activity.getFragmentManager().findFragmentByTag("db").isHidden());

        shadowOf(activity).clickMenuItem(R.id.action_db);
        AppDriver.idle();
        // The reopened list selects the row of the game now shown.
        assertEquals(2, listOf(activity, "db", R.id.list_view).getSelectedItemPosition());
    }

    @Test
    public void filesListMakesTheTappedFileCurrentWithoutFilters() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("first.pgn"));
        // pgnFile writes first.pgn again. Renaming that copy gives a second file with the same
        // games, and first.pgn is no longer on disk when it is later opened from the list.
        File second = new File(AppDriver.pgnFile("first.pgn").getParentFile(), "second.pgn");
        assertTrue(new File(second.getParentFile(), "first.pgn").renameTo(second));
        AppDriver.load(activity, second);
        // A stored white player filter, which opening a file from the list must clear.
        activity.getSharedPreferences("settings", 0).edit().putString("white_player", "Karpov").apply();

        AppDriver.selectDrawerItem(activity, R.id.nav_open_db);
        ListView list = listOf(activity, "files", R.id.files_list);
        assertEquals(2, list.getCount());
        assertEquals("first.pgn", cell(list, 0, R.id.file_name));

        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        AppDriver.idle();
        SharedPreferences preferences = activity.getSharedPreferences("settings", 0);
        // The games of first.pgn still come up even though its file was renamed away.
        assertEquals("first.pgn", preferences.getString("currentFile", ""));
        assertEquals("", preferences.getString("white_player", null));
        assertEquals(GAME_1, text(activity, R.id.whitePlayerText));
        assertTrue(activity.getFragmentManager().findFragmentByTag("files").isHidden());
        // Next game stays within the first file
        shadowOf(activity).clickMenuItem(R.id.action_next_game);
        // From the first game, three steps forward stop at id 3; the copies loaded from second.pgn
        // are not reached.
        shadowOf(activity).clickMenuItem(R.id.action_next_game);
        shadowOf(activity).clickMenuItem(R.id.action_next_game);
        AppDriver.idle();
        assertEquals(3, activity.getSharedPreferences("settings", 0).getLong("currentId", 0));
    }

    @Test
    public void searchFiltersTheListAndTheGameSteps() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));

        AppDriver.selectDrawerItem(activity, R.id.nav_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView white = dialog.findViewById(R.id.white_player_field);
        // Suggestions are the distinct white players of the current file
        assertEquals(3, white.getAdapter().getCount());
        white.setText("Karpov");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        ListView list = listOf(activity, "db", R.id.list_view);
        // Only the matching game stays in the list, and the next step from the first game jumps to
        // it.
        assertEquals(1, list.getCount());
        assertEquals("Karpov, A", cell(list, 0, R.id.white_player_column));
        shadowOf(activity).clickMenuItem(R.id.action_next_game);
        AppDriver.idle();
        assertEquals(GAME_3, text(activity, R.id.whitePlayerText));

        AppDriver.selectDrawerItem(activity, R.id.nav_search);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with the last query filled in; the negative button brings the full list
        // back.
        assertEquals("Karpov", ((TextView) dialog.findViewById(R.id.white_player_field)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals(3, listOf(activity, "db", R.id.list_view).getCount());
    }

    @Test
    public void searchFormSuggestsFromTheDatabaseAndLeavesNothingOpen() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));
        // Close-guard reports are counted first, so the later comparison sees only reports raised
        // by the form.
        int open = ShadowCloseGuard.getErrors().size();

        // The search form is added directly and committed at once, so its fields exist as soon as
        // this call returns.
        activity.getFragmentManager().beginTransaction()
                .add(R.id.contentFrame, new SearchFragment(), "search").commitNow();
        AutoCompleteTextView eco = activity.findViewById(R.id.eco_field);
        // Three ECO suggestions come from the loaded games.
        assertEquals(3, eco.getAdapter().getCount());
        // No cursor or database connection is left open
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
