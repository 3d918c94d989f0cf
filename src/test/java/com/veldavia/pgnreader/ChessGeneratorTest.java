/*
 * Checks ChessGenerator on positions read from FEN by a ChessGraphBoard, whose private Board is
 * taken out through AppDriver. Each legal move becomes a string (the move text, then x for a
 * capture, + for check, ep for en passant), so each rule can be checked with a list lookup.
 * Capture-only generation and checkDetect are tested directly after setBoard.
 */
package com.veldavia.pgnreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The move rules that reading a game rests on, on positions set up as the app reads FEN tags. */
@RunWith(RobolectricTestRunner.class)
public class ChessGeneratorTest {
    private final ChessGenerator generator = new ChessGenerator();

    /**
     * The side to move that setPositionFromFEN returns is dropped here, so callers pass the colour
     * themselves (1 white, 2 black).
     */
    private static Board fromFen(String fen) throws Exception {
        ChessGraphBoard view = new ChessGraphBoard(RuntimeEnvironment.getApplication(), null);
        view.setPositionFromFEN(fen);
        return AppDriver.boardOf(view);
    }

    private List<String> moves(Board board, int color) {
        List<String> result = new ArrayList<>();
        // generateLegalMoves works on the board it is given and then puts the generator's own
        // board back, so one generator can serve every position in a test.
        for (Move move : generator.generateLegalMoves(board, color))
            result.add(Types.moveToStr(move) + (move.capture ? "x" : "") + (move.check ? "+" : "")
                    + (move.enpassant ? "ep" : ""));
        return result;
    }

    @Test
    public void castlingNeedsRightsFreeSquaresAndNoAttackedKingPath() throws Exception {
        assertTrue(moves(fromFen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1"), 1).containsAll(List.of("o-o", "o-o-o")));
        assertTrue(moves(fromFen("r3k2r/8/8/8/8/8/8/R3K2R b KQkq - 0 1"), 2).containsAll(List.of("o-o", "o-o-o")));
        // f1 attacked: only the long castling
        List<String> moves = moves(fromFen("r3k2r/8/8/8/8/8/5r2/R3K2R w KQkq - 0 1"), 1);
        assertFalse(moves.contains("o-o"));
        assertTrue(moves.contains("o-o-o"));
        // In check, without the right, or with a piece between: none
        assertFalse(moves(fromFen("4k3/8/8/8/8/8/4r3/R3K2R w KQ - 0 1"), 1).toString().contains("o-o"));
        // Castling is tried only for a piece coded Types.KING with a rook coded Types.ROOK on the
        // corner. This case passes only if a FEN without rights leaves those squares with other
        // codes.
        assertFalse(moves(fromFen("4k3/8/8/8/8/8/8/R3K2R w - - 0 1"), 1).toString().contains("o-o"));
        assertFalse(moves(fromFen("4k3/8/8/8/8/8/8/RN2K1NR w KQ - 0 1"), 1).toString().contains("o-o"));
    }

    @Test
    public void enPassantOnlyRightAfterTheDoublePush() throws Exception {
        Board board = new Board();
        HashTest.play(board, 1, "e2e4", "a7a6", "e4e5", "d7d5");
        // The d7d5 push moved two rows and ended beside the e5 pawn, so the en passant capture
        // onto the empty d6 is offered.
        assertTrue(moves(board, 1).contains("e5d6xep"));
        HashTest.play(board, 1, "h2h3", "a6a5");
        // After a6a5 the last move is a one-square push, so en passant is gone. d6 is empty, so
        // there is no ordinary capture there either.
        assertFalse(moves(board, 1).toString().contains("ep"));
        assertFalse(moves(board, 1).contains("e5d6x"));
    }

    @Test
    public void movesAreReadAfterBlackMoveNumbersAndWithCheckSigns() {
        ChessGraphBoard view = new ChessGraphBoard(RuntimeEnvironment.getApplication(), null);
        view.generator = generator;
        int color = view.setPositionFromFEN("5k2/8/8/8/8/8/8/4K2R w K - 0 1");
        // Setting generator lets the parser check the moves. The string mixes a black continuation
        // number (1...) with check signs, and all four half-moves must be read.
        view.setMovesFromString("1. O-O+ 1...Ke7 2. Re1+ Kd6 *", color);
        assertEquals(4, view.getCountGameMoves());
    }

    @Test
    public void promotionPinsAndChecks() throws Exception {
        Board board = fromFen("4k3/P3r3/8/8/8/8/4N3/4K2R w - - 0 1");
        List<String> moves = moves(board, 1);
        // Four promotions, the queen and rook ones giving check along rank 8
        assertTrue(moves.containsAll(List.of("a7a8Q+", "a7a8R+", "a7a8B", "a7a8K")));
        assertTrue(moves.contains("h1h8+"));
        // The knight on e2 is pinned by the rook on e7
        assertFalse(moves.toString().contains("e2"));
        generator.setBoard(board);
        List<String> captures = new ArrayList<>();
        // generate skips the own-king test and keeps only captures. The rook on e7 reaches a7
        // along rank 7 and e2 down the file. The list is sorted because generation follows the
        // squares.
        for (Move move : generator.generate(2, true))
            captures.add(Types.moveToStr(move) + (move.capture ? "x" : ""));
        assertEquals(List.of("e7a7x", "e7e2x"), captures.stream().sorted().toList());
        generator.setBoard(fromFen("4k3/8/8/8/8/8/8/4R1K1 b - - 0 1"));
        // The argument names the attacking side, not the side to move: white's rook on e1 sees the
        // king on e8 although black is to move.
        assertTrue(generator.checkDetect(null, 1));
        assertFalse(generator.checkDetect(null, 2));
    }
}
