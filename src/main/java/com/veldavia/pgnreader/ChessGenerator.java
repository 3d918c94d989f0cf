package com.veldavia.pgnreader;

import java.util.ArrayList;
import java.util.List;

/**
 * Move generator for the 12x12 board: squares 2..9, row 2 is rank 8, colour 1 white, 2 black.
 * Border cells hold 0xFC, whose colour bits are 0, so every walk stops on them.
 */
public class ChessGenerator extends Generator {
    // Steps: four diagonal (0..3), four straight (4..7), eight knight jumps (8..15)
    private static final int[][] STEPS = {
            {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, -1}, {0, 1}, {-1, 0}, {1, 0},
            {1, 2}, {2, 1}, {-1, 2}, {-2, 1}, {1, -2}, {2, -1}, {-1, -2}, {-2, -1}};

    // Promotion choices, as Types.strToMove reads them
    private static final int[] PROMOTIONS = {Types.QUEEN, Types.ROOK_M, Types.BISHOP, Types.KNIGHT};

    private Board board;
    // Attack counts handed in by ChessGraphBoard.updateCapturedFields
    private int[][] whiteCapturedFields;
    private int[][] blackCapturedFields;

    @Override
    public void setBoard(Board value) {
        board = value;
    }

    @Override
    public void setWhiteCapturedFields(int[][] value) {
        whiteCapturedFields = value;
    }

    @Override
    public void setBlackCapturedFields(int[][] value) {
        blackCapturedFields = value;
    }

    /**
     * True when, after move (in the current position when move is null), side currentColor
     * attacks the other side's king. The board is restored before returning.
     */
    @Override
    public boolean checkDetect(Move move, int currentColor) {
        if (move == null) return kingAttacked(3 - currentColor, currentColor);
        board.makeMove(move);
        boolean result = kingAttacked(3 - currentColor, currentColor);
        board.unmakeMove();
        return result;
    }

    /**
     * Counts the attacks of side currentColor on each square of a 12x12 grid. The other arguments
     * are not used: the whole side is counted.
     */
    @Override
    public int[][] getCapturedFields(byte fromX, byte fromY, byte dx, byte dy, byte piece,
                                     int currentColor) {
        int[][] pos = board.getPosition();
        int[][] fields = new int[12][12];
        for (int y = 2; y <= 9; y++) {
            for (int x = 2; x <= 9; x++) {
                if ((pos[y][x] & 3) != currentColor) continue;
                int kind = pos[y][x] & 0x3c;
                if (kind == Types.PAWN) {
                    int ty = y + (currentColor == 1 ? -1 : 1);
                    if (x > 2) fields[ty][x - 1]++;
                    if (x < 9) fields[ty][x + 1]++;
                    continue;
                }
                for (int d = firstStep(kind); d < lastStep(kind); d++) {
                    int tx = x + STEPS[d][0];
                    int ty = y + STEPS[d][1];
                    while (pos[ty][tx] != 0xFC) {
                        fields[ty][tx]++;
                        if (pos[ty][tx] != 0 || !slides(kind)) break;
                        tx += STEPS[d][0];
                        ty += STEPS[d][1];
                    }
                }
            }
        }
        return fields;
    }

    /**
     * Moves of side color before the own-king test, only captures when searchCapture is true.
     */
    @Override
    public ArrayList<Move> generate(int color, boolean searchCapture) {
        return collect(color, searchCapture, false);
    }

    /**
     * Legal moves of side currentColor on board; the generator's own board is kept.
     */
    @Override
    public List<Move> generateLegalMoves(Board board, int currentColor) {
        Board saved = this.board;
        this.board = board;
        List<Move> moves = collect(currentColor, false, true);
        this.board = saved;
        return moves;
    }

    /**
     * Builds the moves, then makes and unmakes each one to set check and, when legalOnly is true,
     * to drop the moves that leave the own king attacked.
     */
    private ArrayList<Move> collect(int color, boolean searchCapture, boolean legalOnly) {
        ArrayList<Move> moves = new ArrayList<>();
        int[][] pos = board.getPosition();
        for (int y = 2; y <= 9; y++) {
            for (int x = 2; x <= 9; x++) {
                if ((pos[y][x] & 3) != color) continue;
                int kind = pos[y][x] & 0x3c;
                if (kind == Types.PAWN) {
                    pawnMoves(moves, pos, x, y, color, searchCapture);
                    continue;
                }
                for (int d = firstStep(kind); d < lastStep(kind); d++) {
                    int tx = x + STEPS[d][0];
                    int ty = y + STEPS[d][1];
                    while (pos[ty][tx] == 0) {
                        if (!searchCapture) moves.add(pieceMove(x, y, tx, ty, kind, false));
                        if (!slides(kind)) break;
                        tx += STEPS[d][0];
                        ty += STEPS[d][1];
                    }
                    // A step piece stops on its first square, so this is its only capture too.
                    if ((pos[ty][tx] & 3) == 3 - color)
                        moves.add(pieceMove(x, y, tx, ty, kind, true));
                }
                if (kind == Types.KING && !searchCapture) castlingMoves(moves, pos, x, y, color);
            }
        }

        ArrayList<Move> result = new ArrayList<>();
        for (Move move : moves) {
            board.makeMove(move);
            boolean legal = !kingAttacked(color, 3 - color);
            move.check = kingAttacked(3 - color, color);
            board.unmakeMove();
            if (legal || !legalOnly) result.add(move);
        }
        return result;
    }

    private void pawnMoves(List<Move> moves, int[][] pos, int x, int y, int color,
                           boolean searchCapture) {
        int dir = color == 1 ? -1 : 1;
        int ty = y + dir;
        if (!searchCapture && pos[ty][x] == 0) {
            addPawnMove(moves, x, y, x, ty, false);
            // Two squares from the start row: row 8 for white, row 3 for black
            if (y == (color == 1 ? 8 : 3) && pos[ty + dir][x] == 0)
                addPawnMove(moves, x, y, x, ty + dir, false);
        }
        for (int tx = x - 1; tx <= x + 1; tx += 2) {
            if ((pos[ty][tx] & 3) == 3 - color) addPawnMove(moves, x, y, tx, ty, true);
        }
        // En passant: the last move pushed an enemy pawn two squares to a square beside this one
        Move last = board.getLastMove();
        if (last.dstY == y && Math.abs(last.dstX - x) == 1 && Math.abs(last.dstY - last.srcY) == 2
                && pos[y][last.dstX] == ((3 - color) | Types.PAWN) && pos[ty][last.dstX] == 0) {
            Move move = newMove(x, y, last.dstX, ty, true);
            move.enpassant = true;
            moves.add(move);
        }
    }

    // A move to the last row becomes four promotions; other pawn moves keep finalFigure 0.
    private void addPawnMove(List<Move> moves, int x, int y, int tx, int ty, boolean capture) {
        if (ty != 2 && ty != 9) {
            moves.add(newMove(x, y, tx, ty, capture));
            return;
        }
        for (int figure : PROMOTIONS) {
            Move move = newMove(x, y, tx, ty, capture);
            move.transformation = true;
            move.initFigure = Types.PAWN;
            move.finalFigure = (byte) figure;
            moves.add(move);
        }
    }

    /**
     * King's half of a castle: an unmoved king and rook, empty squares between them, and a king
     * that is not in check and crosses no attacked square. The destination is left to the
     * own-king test; Board.makeMove plays the rook's half.
     */
    private void castlingMoves(List<Move> moves, int[][] pos, int x, int y, int color) {
        int rook = color | Types.ROOK;
        int enemy = 3 - color;
        if (x != 6 || isAttacked(pos, x, y, enemy)) return;
        if (pos[y][9] == rook && pos[y][7] == 0 && pos[y][8] == 0 && !isAttacked(pos, 7, y, enemy))
            moves.add(castlingMove(x, y, 8));
        if (pos[y][2] == rook && pos[y][3] == 0 && pos[y][4] == 0 && pos[y][5] == 0
                && !isAttacked(pos, 5, y, enemy))
            moves.add(castlingMove(x, y, 4));
    }

    private Move castlingMove(int x, int y, int tx) {
        Move move = pieceMove(x, y, tx, y, Types.KING, false);
        move.castling = true;
        return move;
    }

    // The first move of an unmoved king or rook turns it into KING_M or ROOK_M.
    private Move pieceMove(int x, int y, int tx, int ty, int kind, boolean capture) {
        Move move = newMove(x, y, tx, ty, capture);
        if (kind == Types.KING || kind == Types.ROOK) {
            move.transformation = true;
            move.initFigure = (byte) kind;
            move.finalFigure = (byte) (kind == Types.KING ? Types.KING_M : Types.ROOK_M);
        }
        return move;
    }

    private Move newMove(int x, int y, int tx, int ty, boolean capture) {
        Move move = Types.getEmptyMove();
        move.srcX = x;
        move.srcY = y;
        move.dstX = tx;
        move.dstY = ty;
        move.capture = capture;
        return move;
    }

    // True when side byColor attacks the king of side kingColor; false without such a king.
    private boolean kingAttacked(int kingColor, int byColor) {
        int[][] pos = board.getPosition();
        for (int y = 2; y <= 9; y++) {
            for (int x = 2; x <= 9; x++) {
                int value = pos[y][x];
                int kind = value & 0x3c;
                if ((value & 3) == kingColor && (kind == Types.KING || kind == Types.KING_M))
                    return isAttacked(pos, x, y, byColor);
            }
        }
        return false;
    }

    // True when side byColor attacks square x, y.
    private boolean isAttacked(int[][] pos, int x, int y, int byColor) {
        // A white pawn attacks from the row below (y + 1), a black one from the row above.
        int py = byColor == 1 ? y + 1 : y - 1;
        int pawn = byColor | Types.PAWN;
        if (pos[py][x - 1] == pawn || pos[py][x + 1] == pawn) return true;
        for (int d = 8; d < 16; d++) {
            if (pos[y + STEPS[d][1]][x + STEPS[d][0]] == (byColor | Types.KNIGHT)) return true;
        }
        for (int d = 0; d < 8; d++) {
            int tx = x + STEPS[d][0];
            int ty = y + STEPS[d][1];
            boolean near = true;
            while (pos[ty][tx] == 0) {
                tx += STEPS[d][0];
                ty += STEPS[d][1];
                near = false;
            }
            if ((pos[ty][tx] & 3) != byColor) continue;
            int kind = pos[ty][tx] & 0x3c;
            boolean straight = kind == Types.ROOK || kind == Types.ROOK_M;
            if (kind == Types.QUEEN || (d < 4 ? kind == Types.BISHOP : straight)
                    || (near && (kind == Types.KING || kind == Types.KING_M)))
                return true;
        }
        return false;
    }

    // Step range and sliding for a piece kind: bishop diagonals, rook straight lines, queen and
    // king both, knight jumps.
    private static int firstStep(int kind) {
        return (kind == Types.ROOK || kind == Types.ROOK_M) ? 4 : (kind == Types.KNIGHT ? 8 : 0);
    }

    private static int lastStep(int kind) {
        return kind == Types.BISHOP ? 4 : (kind == Types.KNIGHT ? 16 : 8);
    }

    private static boolean slides(int kind) {
        return kind == Types.BISHOP || kind == Types.ROOK || kind == Types.ROOK_M
                || kind == Types.QUEEN;
    }
}
