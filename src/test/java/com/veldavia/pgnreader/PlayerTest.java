/*
 * Builds a ChessGraphBoard view and a Player by hand, setting their fields directly, to check the
 * clocks and the search timer. The clock stub writes each start and stop call into a shared list,
 * so the order of calls can be asserted.
 */
package com.veldavia.pgnreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timing of the play modes, which no start reaches: the clocks and the search timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static ChessClock clock(String side, List<String> log) {
        return new ChessClock() {
            @Override
            public void start() {
                log.add(side + " start");
            }

            @Override
            public void stop() {
                log.add(side + " stop");
            }
        };
    }

    @Test
    public void aMoveStopsTheMoversClockAndStartsTheOther() {
        ChessGraphBoard view = new ChessGraphBoard(RuntimeEnvironment.getApplication(), null);
        view.generator = new ChessGenerator();
        view.animation = false;
        view.currentColor = 1;
        List<String> log = new ArrayList<>();
        view.whiteClock = clock("white", log);
        view.blackClock = clock("black", log);

        // e4 is found among white's legal moves from the initial position and played on the view.
        view.makeMove(Types.strToMove("e4", Types.INIT_CHESS_POSITION, 1,
                view.generator.generateLegalMoves(new Board(), 1)));
        // White's clock stops before black's starts.
        assertEquals(List.of("white stop", "black start"), log);
    }

    @Test
    public void aStoppedSearchsTimerDoesNotCutTheNextSearchShort() throws Exception {
        Player player = new Player(1);
        player.generator = new ChessGenerator();
        // The stub returns an empty move at once, so only the timers are left running.
        player.searcher = new Searcher() {
            @Override
            public Move search(int color) {
                return Types.getEmptyMove();
            }
        };
        player.timeForMove = 1;
        player.search();
        player.stopSearch();
        player.timeForMove = 3;
        player.search();
        // overtime is cleared after both searches have started, so a flag set during the wait can
        // only come from a timer that outlived stopSearch.
        player.searcher.overtime = false;

        // The first search's second is over; the second search has one more
        Thread.sleep(2000);
        assertFalse(player.searcher.overtime);
    }
}
