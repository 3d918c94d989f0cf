/*
 * Starts MainActivity under Robolectric and checks the first screen, the return of the last game
 * and move after a restart, the database helper's upgrade, the back key and the board layout in
 * each orientation. The restart test loads a file, steps through moves, destroys the activity and
 * starts a new one that must show the same game and position. pressBack sends a full back key
 * press and then advances the main looper in 20 ms steps, calling computeScroll so the drawer's
 * closing slide ends before the test checks it. params reads a view's RelativeLayout size and
 * rules, which the orientation tests compare with the display metrics.
 */
package com.veldavia.pgnreader;

import static com.veldavia.pgnreader.AppDriver.click;
import static com.veldavia.pgnreader.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start, with the board laid out for the orientation, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheScreenAndBringsBackTheLastGameAndMove() throws Exception {
        ActivityController<MainActivity> controller = AppDriver.start();
        MainActivity activity = controller.get();
        assertNotNull(activity.getSupportActionBar());
        // The drawer menu holds four items, and the main fragment is shown with the board and the
        // history buttons.
        assertEquals(4, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        assertTrue(activity.getFragmentManager().findFragmentByTag("main").isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.board).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_buttons).getVisibility());
        // Before any load the caption is empty.
        assertEquals("", text(activity, R.id.whitePlayerText));

        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));
        // Game 3 is Karpov - Kasparov; two Next clicks leave it at move 2 when the activity is
        // destroyed.
        activity.loadGameFromDB(3);
        click(activity, R.id.button_next);
        click(activity, R.id.button_next);
        controller.pause().stop().destroy();

        MainActivity again = AppDriver.start().get();
        assertEquals("Karpov, A - Kasparov, G, 1993.01.03, 1/2-1/2", text(again, R.id.whitePlayerText));
        assertEquals(2, ((ChessGraphBoard) again.findViewById(R.id.board)).getCurrentMove());
        // The black pawn on e5 shows the position was replayed to the saved move, not only the
        // move counter.
        assertEquals(Types.BLACK_PAWN, AppDriver.at(AppDriver.position(again), "e5"));
    }

    @Test
    public void aRaisedDatabaseVersionCreatesTheTablesAnew() {
        MainActivity activity = AppDriver.start().get();
        // Opening the same database name one version higher runs the helper's upgrade, after which
        // games and files both exist and are empty.
        SQLiteDatabase db = new ChessDBHelper(activity, ChessDBHelper.DB_NAME, null,
                ChessDBHelper.DB_VERSION + 1).getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "games"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "files"));
    }

    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The drawer slides closed as frames are drawn
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 50 steps of 20 ms give the drawer one second of frames to finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheDrawerThenHidesTheScreensThenFinishes() {
        MainActivity activity = AppDriver.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once for the first check.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        pressBack(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        AppDriver.selectDrawerItem(activity, R.id.nav_settings);
        assertTrue(activity.getFragmentManager().findFragmentByTag("settings").isVisible());
        // With the drawer closed, back hides the settings screen but does not finish.
        pressBack(activity);
        assertTrue(activity.getFragmentManager().findFragmentByTag("settings").isHidden());
        assertFalse(activity.isFinishing());
        // With nothing left to hide, the next back finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static RelativeLayout.LayoutParams params(MainActivity activity, int id) {
        return (RelativeLayout.LayoutParams) activity.findViewById(id).getLayoutParams();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void portraitPutsButtonsAndTextBelowAScreenWideBoard() {
        MainActivity activity = AppDriver.start().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // At 360 dp wide the board is a square as wide as the screen.
        assertEquals(metrics.widthPixels, params(activity, R.id.board).width);
        assertEquals(metrics.widthPixels, params(activity, R.id.board).height);
        // The buttons lie below the board in a horizontal row, and the game text below the
        // buttons.
        assertEquals(R.id.board, params(activity, R.id.history_buttons).getRules()[RelativeLayout.BELOW]);
        assertEquals(LinearLayout.HORIZONTAL,
                ((LinearLayout) activity.findViewById(R.id.history_buttons_layout)).getOrientation());
        assertEquals(R.id.history_buttons, params(activity, R.id.scroll_container).getRules()[RelativeLayout.BELOW]);
        // The game text gets the app's own font
        assertNotSame(new TextView(activity).getTypeface(),
                ((TextView) activity.findViewById(R.id.game_text)).getTypeface());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapePutsButtonsAndTextBesideABoardAsHighAsTheScreenAllows() {
        MainActivity activity = AppDriver.start().get();
        // The screen height less 2 * 16 + 40 dp for the buttons, at 2 pixels a dp
        int size = activity.getResources().getDisplayMetrics().heightPixels - 144;
        // The board stays square at this size in landscape.
        assertEquals(size, params(activity, R.id.board).width);
        assertEquals(size, params(activity, R.id.board).height);
        RelativeLayout.LayoutParams buttons = params(activity, R.id.history_buttons);
        // The buttons sit right of the board with no BELOW rule, stacked vertically, and the game
        // text sits right of the buttons.
        assertEquals(R.id.board, buttons.getRules()[RelativeLayout.RIGHT_OF]);
        assertEquals(0, buttons.getRules()[RelativeLayout.BELOW]);
        assertEquals(LinearLayout.VERTICAL,
                ((LinearLayout) activity.findViewById(R.id.history_buttons_layout)).getOrientation());
        assertEquals(R.id.history_buttons, params(activity, R.id.scroll_container).getRules()[RelativeLayout.RIGHT_OF]);
    }
}
