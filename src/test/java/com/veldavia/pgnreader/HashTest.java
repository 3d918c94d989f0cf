package com.veldavia.pgnreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Polyglot opening-book keys of Board positions, as Player hands them to OpeningsBookReader. */
public class HashTest {
    private static final ChessGenerator GENERATOR = new ChessGenerator();

    /** Plays coordinate moves ("e2e4") as the legal moves the generator makes. */
    static void play(Board board, int color, String... moves) {
        for (String text : moves) {
            Move wanted = Types.strToMove(text);
            Move move = null;
            for (Move legal : GENERATOR.generateLegalMoves(board, color))
                if (Types.movesIsEqual(legal, wanted))
                    move = legal;
            board.makeMove(move);
            color = 3 - color;
        }
    }

    @Test
    public void keysArePolyglotKeys() {
        Hash.stringKeysToLongKeys();
        Board board = new Board();
        assertEquals(0x463B96181691FC9CL, Hash.getPositionKey(board, 1));
        assertArrayEquals(new byte[]{70, 59, -106, 24, 22, -111, -4, -100},
                Hash.getPositionKeyAsByteArray(board, 1));

        play(board, 1, "e2e4");
        assertEquals(0x823C9B50FD114196L, Hash.getPositionKey(board, 2));
        // En passant is possible: its file counts
        play(board, 2, "d7d5", "e4e5", "f7f5");
        assertEquals(0x22A48B5A8E47FF78L, Hash.getPositionKey(board, 1));
        // The king has moved: white's castling rights are gone
        play(board, 1, "e1e2");
        assertEquals(0x652A607CA3F242C1L, Hash.getPositionKey(board, 2));
    }

    @Test
    public void capturesAndTheirUndoKeepTheKeyAndMaterial() {
        Hash.stringKeysToLongKeys();
        Board board = new Board();
        int black = board.getBlackPiecesSum();
        play(board, 1, "e2e4", "d7d5", "e4d5", "e7e5");
        assertEquals(Hash.getPositionKeyWithoutColor(board), board.hash);
        // d5xe6 en passant takes the pawn on e5
        play(board, 1, "d5e6");
        assertEquals(Hash.getPositionKeyWithoutColor(board), board.hash);
        assertEquals(black - 200, board.getBlackPiecesSum());

        board.unmakeMove();
        assertEquals(black - 100, board.getBlackPiecesSum());
        board.unmakeMove();
        board.unmakeMove();
        assertEquals(black, board.getBlackPiecesSum());
        assertEquals(Hash.getPositionKeyWithoutColor(board), board.hash);
    }
}
