/*
 * Loads the test games into the running app and checks what the board shows after the history
 * buttons are used. The games cover captures, en passant, both castlings, promotion and a FEN
 * start, and moved kings and rooks carry their _M codes until a step back restores them. Autoplay,
 * the favourite star (checked against the games table) and the move sound are tested too, the
 * sound through Robolectric's media player shadows.
 */
package com.veldavia.pgnreader;

import static com.veldavia.pgnreader.AppDriver.at;
import static com.veldavia.pgnreader.AppDriver.click;
import static com.veldavia.pgnreader.AppDriver.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The history buttons, autoplay, the favourite star and the move sound. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Test
    public void historyButtonsStepThroughEveryKindOfMove() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));
        ChessGraphBoard board = activity.findViewById(R.id.board);

        // Five half-moves forward reach the en passant capture on f6.
        for (int i = 0; i < 5; i++)
            click(activity, R.id.button_next);
        // 3. exf6: the pawn taken en passant is gone; the move is highlighted
        int[][] position = AppDriver.position(activity);
        assertEquals(Types.WHITE_PAWN, at(position, "f6"));
        assertEquals(0, at(position, "f5"));
        assertEquals(0, at(position, "e5"));
        assertEquals(2, AppDriver.selectedFields(activity).size());

        click(activity, R.id.button_last);
        // getCurrentMove counts played half-moves: 0 at the start and 20 at the end of this game.
        assertEquals(20, board.getCurrentMove());
        position = AppDriver.position(activity);
        // 4... Nbd7 (not the f6 knight), both castlings with their rooks, 8. Re1 by the f1 rook
        assertEquals(Types.BLACK_KNIGHT, at(position, "d7"));
        assertEquals(Types.BLACK_KNIGHT, at(position, "f6"));
        // The castled king and rooks carry the moved codes, while the untouched a1 rook keeps the
        // plain one.
        assertEquals(Types.WHITE_KING_M, at(position, "g1"));
        assertEquals(Types.WHITE_ROOK_M, at(position, "e1"));
        assertEquals(0, at(position, "f1"));
        assertEquals(Types.WHITE_ROOK, at(position, "a1"));
        assertEquals(Types.BLACK_KING_M, at(position, "c8"));
        assertEquals(Types.BLACK_ROOK_M, at(position, "d8"));
        assertEquals(0, at(position, "a8"));

        // Back over O-O-O: king and rook return and may castle again
        click(activity, R.id.button_prev);
        position = AppDriver.position(activity);
        assertEquals(Types.BLACK_KING, at(position, "e8"));
        assertEquals(Types.BLACK_ROOK, at(position, "a8"));
        assertEquals(0, at(position, "c8"));
        assertEquals(0, at(position, "d8"));
        // Undoing the long castle puts back the plain codes, which castling needs, and goes back
        // one half-move.
        assertEquals(19, board.getCurrentMove());

        for (int i = 0; i < 19; i++)
            click(activity, R.id.button_prev);
        // Nineteen more steps back reach the initial position; a further tap at zero changes
        // nothing.
        assertArrayEquals(Types.INIT_CHESS_POSITION, AppDriver.position(activity));
        click(activity, R.id.button_prev);
        assertEquals(0, board.getCurrentMove());

        click(activity, R.id.button_last);
        click(activity, R.id.button_first);
        assertEquals(0, board.getCurrentMove());
        assertArrayEquals(Types.INIT_CHESS_POSITION, AppDriver.position(activity));

        // Each tap flips the board's rotation.
        click(activity, R.id.button_rotate);
        assertTrue(board.getRotate());
        click(activity, R.id.button_rotate);
        assertFalse(board.getRotate());
    }

    @Test
    public void fenGameStartsFromItsPositionAndPromotes() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));
        // Game 2 starts from a FEN position; its loading is done once the main thread has run.
        activity.loadGameFromDB(2);
        AppDriver.idle();

        int[][] position = AppDriver.position(activity);
        assertEquals(Types.WHITE_PAWN, at(position, "a7"));
        // The FEN start already gives this rook and the black king their moved codes.
        assertEquals(Types.WHITE_ROOK_M, at(position, "e1"));
        assertEquals(Types.BLACK_KING_M, at(position, "h8"));
        assertEquals(0, at(position, "e2"));

        click(activity, R.id.button_last);
        ChessGraphBoard board = activity.findViewById(R.id.board);
        // This game is four half-moves long.
        assertEquals(4, board.getCurrentMove());
        position = AppDriver.position(activity);
        // 1. R1e2: the rook of rank 1, not the one on e4; 2. a8=Q+
        assertEquals(Types.WHITE_ROOK_M, at(position, "e2"));
        // The e4 rook stays where it was, so the rank digit in R1e2 chose the rook that moved.
        assertEquals(Types.WHITE_ROOK_M, at(position, "e4"));
        assertEquals(0, at(position, "e1"));
        // The pawn became a queen on a8, and black's king went to g7.
        assertEquals(Types.WHITE_CHESS_QUEEN, at(position, "a8"));
        assertEquals(Types.BLACK_KING_M, at(position, "g7"));

        click(activity, R.id.button_first);
        // First goes back to the FEN position, not to the standard initial one.
        assertEquals(Types.WHITE_PAWN, at(AppDriver.position(activity), "a7"));
    }

    @Test
    public void autoplayStepsUntilTheLastMoveOrASecondTap() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));
        GameSettings settings = activity.game.getSettings();
        settings.autoplaySpeed = 1;
        // Speed 1 is set before play starts; waitUntil allows about ten seconds for the two steps
        // below.
        activity.game.setSettings(settings);
        ChessGraphBoard board = activity.findViewById(R.id.board);
        ImageButton play = activity.findViewById(R.id.buttonPlay);

        click(activity, R.id.buttonPlay);
        // The pause icon shows that autoplay is running.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        AppDriver.waitUntil(() -> board.getCurrentMove() == 2);
        // Manual steps are ignored while it plays
        click(activity, R.id.button_first);
        // At least two, because autoplay may step again before this check.
        assertTrue(board.getCurrentMove() >= 2);
        click(activity, R.id.buttonPlay);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        int stoppedAt = board.getCurrentMove();
        Thread.sleep(1500);
        AppDriver.idle();
        // After the second tap, the move number holds for a second and a half.
        assertEquals(stoppedAt, board.getCurrentMove());

        click(activity, R.id.button_last);
        click(activity, R.id.button_prev);
        click(activity, R.id.buttonPlay);
        AppDriver.waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_play);
        // Started one move before the end, autoplay plays the last move and turns itself off,
        // which brings back the play icon.
        assertEquals(20, board.getCurrentMove());
    }

    @Test
    public void starFlipsTheFavouriteInTheDatabase() throws Exception {
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));
        ImageButton star = activity.findViewById(R.id.buttonFavorite);

        click(activity, R.id.buttonFavorite);
        // count reads the first column of the first row, here the game's favourite flag.
        assertEquals(1, count("select games_favorite from games where _id = 1"));
        assertEquals(R.drawable.ic_favorite_yellow, shadowOf(star.getDrawable()).getCreatedFromResId());

        // The star follows the game that is shown
        activity.loadGameFromDB(2);
        // Loading another game redraws the star from that game's own flag.
        assertEquals(R.drawable.ic_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        activity.loadGameFromDB(1);
        assertEquals(R.drawable.ic_favorite_yellow, shadowOf(star.getDrawable()).getCreatedFromResId());

        click(activity, R.id.buttonFavorite);
        // A second tap clears the flag again.
        assertEquals(0, count("select games_favorite from games where _id = 1"));
        assertEquals(R.drawable.ic_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachNextMovePlaysTheMoveSoundUnlessSoundsAreOff() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every sound reports a length of 60 ms and no preparation delay, so playback can finish
        // within the idle below.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // The listener and the test use the list under the same lock, since players may be
            // created off the main thread.
            synchronized (players) {
                players.add(shadow);
            }
        });
        MainActivity activity = AppDriver.start().get();
        AppDriver.load(activity, AppDriver.pgnFile("games.pgn"));

        click(activity, R.id.button_next);
        AppDriver.waitUntil(() -> {
            synchronized (players) {
                // Exactly one player was created for the move, and it has started playing.
                return players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
        // Once played, the player is released
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Running the main looper for 100 ms, past the 60 ms length, lets the completion fire.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        GameSettings settings = activity.game.getSettings();
        settings.sounds = false;
        activity.game.setSettings(settings);
        click(activity, R.id.button_next);
        // With sounds off, another move creates no new player within 300 ms.
        Thread.sleep(300);
        synchronized (players) {
            assertEquals(1, players.size());
        }
    }
}
