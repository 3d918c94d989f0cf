/*
 * Holds the piece encoding, the 12x12 board layout and the text helpers of a PGN reader. It
 * converts between Move objects and coordinate strings, resolves algebraic move text against a
 * list of candidate moves, and turns PGN text into either a bare move stream or styled Android
 * text. Squares are addressed position[y][x], with files a..h at x = 2..9 and ranks 8..1 at y =
 * 2..9. Every helper is static and keeps no state of its own. The starting arrays are public and
 * mutable, so callers should copy them with copyPosition before changing them.
 */
package com.veldavia.pgnreader;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.List;

public class Types {
    /**
     * Piece codes keep the colour in the two low bits (1 white, 2 black) and the type in multiples
     * of four, so a coloured piece is its type plus its colour. For example, WHITE_KNIGHT 9 =
     * KNIGHT 8 + WHITE_FIGURE 1, and masking with 0x3C gives back the type.
     */
    public static final int EMPTY_FIELD        = 0;
    public static final int WHITE_FIGURE       = 1;
    public static final int BLACK_FIGURE       = 2;
    public static final int BLACK_AND_WHITE    = 3;
    public static final int PAWN               = 4;
    public static final int WHITE_PAWN         = 5;
    public static final int BLACK_PAWN         = 6;
    public static final int KNIGHT             = 8;
    public static final int WHITE_KNIGHT       = 9;
    public static final int BLACK_KNIGHT       = 10;
    public static final int BISHOP             = 12;
    public static final int WHITE_BISHOP       = 13;
    public static final int BLACK_BISHOP       = 14;
    public static final int ROOK               = 16;
    public static final int WHITE_ROOK         = 17;
    public static final int BLACK_ROOK         = 18;
    public static final int QUEEN              = 20;
    public static final int WHITE_CHESS_QUEEN  = 21;
    public static final int BLACK_CHESS_QUEEN  = 22;
    public static final int KING               = 24;
    public static final int WHITE_KING         = 25;
    public static final int BLACK_KING         = 26;
    /**
     * The _M codes are types distinct from ROOK and KING. strToMove(String, ...) asks for ROOK_M
     * or KING_M but also accepts a plain ROOK or KING on the source square, and rook promotions
     * use ROOK_M.
     */
    public static final int ROOK_M             = 28;
    public static final int WHITE_ROOK_M       = 29;
    public static final int BLACK_ROOK_M       = 30;
    public static final int KING_M             = 32;
    public static final int WHITE_KING_M       = 33;
    public static final int BLACK_KING_M       = 34;
    public static final int PAWN_M             = 44;

    public static final int BOARD_SIZE = 7;
    public static final int INTER_BOARD_SIZE = 9;

    public static final int MIN_SCORE = -1000000;
    public static final int MAX_SCORE = 1000000;

    // 12x12 board: the 8x8 field surrounded by a two-square border marked with 0xFC
    public static int[][] EMPTY_CHESS_POSITION =
            {{0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC}};

    /**
     * The starting position uses the same layout: black pieces on row 2 (rank 8) and white on row
     * 9 (rank 1), with queens at x = 5 (d-file) and kings at x = 6 (e-file).
     */
    public static int[][] INIT_CHESS_POSITION =
            {{0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC},
                    {0xFC, 0xFC, BLACK_ROOK, BLACK_KNIGHT, BLACK_BISHOP, BLACK_CHESS_QUEEN, BLACK_KING, BLACK_BISHOP, BLACK_KNIGHT, BLACK_ROOK, 0xFC, 0xFC},
                    {0xFC, 0xFC, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xFC},
                    {0xFC, 0xFC, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, 0xFC, 0xFC},
                    {0xFC, 0xFC, WHITE_ROOK, WHITE_KNIGHT, WHITE_BISHOP, WHITE_CHESS_QUEEN, WHITE_KING, WHITE_BISHOP, WHITE_KNIGHT, WHITE_ROOK, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC},
                    {0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC, 0xFC}};

    public static boolean moveIsCapture(Move move) { return move.capture; }
    /**
     * A move counts as empty when all four coordinates are zero. Real squares use 2..9, so a zero
     * never names a square and marks a field that was not set.
     */
    public static boolean moveIsEmpty(Move move) { return move.srcX == 0 && move.srcY == 0 && move.dstX == 0 && move.dstY == 0;}

    public static Move getEmptyMove() { return new Move(); }

    /**
     * Builds a new Move and copies each field across one at a time. A field added to Move must
     * also be added here, or copies will hold its default value.
     */
    public static Move copyMove(Move move) {
        Move newMove = Types.getEmptyMove();

        newMove.srcX           = move.srcX;
        newMove.srcY           = move.srcY;

        newMove.dstX           = move.dstX;
        newMove.dstY           = move.dstY;

        newMove.initFigure  = move.initFigure;
        newMove.finalFigure = move.finalFigure;
        newMove.transformation = move.transformation;

        newMove.score           = move.score;
        newMove.check           = move.check;
        newMove.castling        = move.castling;
        newMove.capture         = move.capture;
        newMove.enpassant   = move.enpassant;

        return newMove;
    }

    /**
     * Compares only the source and destination squares, so flags, score and promotion piece are
     * ignored: e7e8 promoting to a queen equals e7e8 promoting to a knight.
     */
    public static boolean movesIsEqual(Move first, Move second) {
        return first.srcX == second.srcX && first.srcY == second.srcY && first.dstX == second.dstX && first.dstY == second.dstY;
    }

    /**
     * Writes coordinate notation. The file letter comes from x - 2 (x = 6 gives 'e') and the rank
     * digit from '0' + 8 - (y - 2) (y = 8 gives '2'), so a pawn going from (6,8) to (6,6) becomes
     * "e2e4".
     */
    public static String moveToStr(Move move) {
        String moveStr = "";
        if (move.castling) {
            // Castling writes only the side, decided by the king moving right ("o-o") or left
            // ("o-o-o"); the squares are not written.
            if (move.dstX > move.srcX)
                moveStr += "o-o";
            else
                moveStr += "o-o-o";
        }
        else {
            // A coordinate outside 2..9 matches no case and adds no letter.
            switch (move.srcX - 2) {
                case 0: moveStr += "a"; break;
                case 1: moveStr += "b"; break;
                case 2: moveStr += "c"; break;
                case 3: moveStr += "d"; break;
                case 4: moveStr += "e"; break;
                case 5: moveStr += "f"; break;
                case 6: moveStr += "g"; break;
                case 7: moveStr += "h"; break;
            }
            moveStr += (char)('0' + 8 - (move.srcY - 2));
            switch (move.dstX - 2) {
                case 0: moveStr += "a"; break;
                case 1: moveStr += "b"; break;
                case 2: moveStr += "c"; break;
                case 3: moveStr += "d"; break;
                case 4: moveStr += "e"; break;
                case 5: moveStr += "f"; break;
                case 6: moveStr += "g"; break;
                case 7: moveStr += "h"; break;
            }
            moveStr += (char)('0' + 8 - (move.dstY - 2));
            // A suffix is written only for a pawn move that has a promotion piece. The knight is
            // written as 'K', which strToMove(String) reads back as KNIGHT, so the two stay in
            // step.
            if ((move.initFigure == PAWN) && (move.finalFigure != EMPTY_FIELD)) {
                switch (move.finalFigure) {
                    case QUEEN:   moveStr += "Q"; break;
                    case ROOK_M:  moveStr += "R"; break;
                    case BISHOP:  moveStr += "B"; break;
                    case KNIGHT:  moveStr += "K"; break;
                }
            }
        }

        return moveStr;
    }

    /**
     * Reverses moveToStr: "e7e8Q" gives src (6,3), dst (6,2), initFigure PAWN and finalFigure
     * QUEEN. A string of any other length returns an empty move, and a character outside a..h or
     * 1..8 leaves its coordinate at zero.
     */
    public static Move strToMove(String moveStr){
        Move move = Types.getEmptyMove();
        // Both castling strings give the same move, with only castling set and every coordinate
        // zero. The side is therefore not kept, and moveIsEmpty reports the move as empty.
        if (moveStr.equals("o-o") || moveStr.equals("o-o-o")) {
            move.castling = true;
        } else if (moveStr.length() == 4 || moveStr.length() == 5) {
            switch (moveStr.charAt(0)) {
                case 'a': move.srcX = 2; break;
                case 'b': move.srcX = 3; break;
                case 'c': move.srcX = 4; break;
                case 'd': move.srcX = 5; break;
                case 'e': move.srcX = 6; break;
                case 'f': move.srcX = 7; break;
                case 'g': move.srcX = 8; break;
                case 'h': move.srcX = 9; break;
            }
            switch (moveStr.charAt(1)) {
                case '1': move.srcY = 9; break;
                case '2': move.srcY = 8; break;
                case '3': move.srcY = 7; break;
                case '4': move.srcY = 6; break;
                case '5': move.srcY = 5; break;
                case '6': move.srcY = 4; break;
                case '7': move.srcY = 3; break;
                case '8': move.srcY = 2; break;
            }
            switch (moveStr.charAt(2)) {
                case 'a': move.dstX = 2; break;
                case 'b': move.dstX = 3; break;
                case 'c': move.dstX = 4; break;
                case 'd': move.dstX = 5; break;
                case 'e': move.dstX = 6; break;
                case 'f': move.dstX = 7; break;
                case 'g': move.dstX = 8; break;
                case 'h': move.dstX = 9; break;
            }
            switch (moveStr.charAt(3)) {
                case '1': move.dstY = 9; break;
                case '2': move.dstY = 8; break;
                case '3': move.dstY = 7; break;
                case '4': move.dstY = 6; break;
                case '5': move.dstY = 5; break;
                case '6': move.dstY = 4; break;
                case '7': move.dstY = 3; break;
                case '8': move.dstY = 2; break;
            }
            // A fifth character marks a promotion, so the move is taken as a pawn's even if the
            // letter matches no case and finalFigure stays zero.
            if (moveStr.length() == 5) {
                move.initFigure = PAWN;
                switch (moveStr.charAt(4)) {
                    case 'Q': move.finalFigure = QUEEN;  break;
                    case 'R': move.finalFigure = ROOK_M; break;
                    case 'B': move.finalFigure = BISHOP; break;
                    case 'K': move.finalFigure = KNIGHT; break;
                }
            }
        }

        return move;
    }

    /**
     * Fills only dstX and dstY from a two-character square: "f3" gives dstX 7, dstY 7. Any other
     * length leaves every coordinate at zero.
     */
    public static Move strToDst(String dstStr) {
        Move move = Types.getEmptyMove();

        if (dstStr.length() == 2) {
            switch (dstStr.charAt(0)) {
                case 'a': move.dstX = 2; break;
                case 'b': move.dstX = 3; break;
                case 'c': move.dstX = 4; break;
                case 'd': move.dstX = 5; break;
                case 'e': move.dstX = 6; break;
                case 'f': move.dstX = 7; break;
                case 'g': move.dstX = 8; break;
                case 'h': move.dstX = 9; break;
            }
            switch (dstStr.charAt(1)) {
                case '1': move.dstY = 9; break;
                case '2': move.dstY = 8; break;
                case '3': move.dstY = 7; break;
                case '4': move.dstY = 6; break;
                case '5': move.dstY = 5; break;
                case '6': move.dstY = 4; break;
                case '7': move.dstY = 3; break;
                case '8': move.dstY = 2; break;
            }
        }

        return move;
    }

    /**
     * Removes every bracketed section (tags, comments and variations alike) together with its
     * brackets, and keeps the rest. For example, "1.e4 {good} (1.d4) e5" becomes "1.e4   e5".
     */
    public static String prepareText(String pgnText) {
        String newPgnText = "";

        char firstBracket = ' ';
        char lastBracket = ' ';
        int countVariations = 0;

        for (int i = 0; i < pgnText.length(); i++) {
            if ((pgnText.charAt(i) == '(') || (pgnText.charAt(i) == '{') || (pgnText.charAt(i) == '[')) {
                    // The bracket kind is fixed by the first opener at depth zero and cleared when
                    // depth returns to zero. Only that kind is counted, so a '(' inside a brace
                    // comment changes nothing, and the next section may use a different kind.
                    if (firstBracket == ' ') {
                        firstBracket = pgnText.charAt(i);
                        lastBracket = getLastBracket(firstBracket);
                    }
                    if (pgnText.charAt(i) == firstBracket)
                        countVariations++;
            } else if ((pgnText.charAt(i) == ')') || (pgnText.charAt(i) == '}') || (pgnText.charAt(i) == ']')) {
                    if (pgnText.charAt(i) == lastBracket)
                        countVariations--;

                    // A closer at depth zero, even one of another kind, only resets the state and
                    // is itself dropped.
                    if (countVariations == 0) {
                        firstBracket = ' ';
                        lastBracket = ' ';
                    }
            } else if (countVariations == 0) {
                // Only characters outside every section are kept. After an opener that has no
                // closer, depth stays above zero to the end, so nothing further is kept.
                newPgnText += pgnText.charAt(i);
            }
        }

        return newPgnText;
    }

    /**
     * Converts HTML to styled text. On Android N and later it uses the overload that takes a mode;
     * on earlier versions it uses the one-argument call, which is the only branch the deprecation
     * warning concerns.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else
            result = Html.fromHtml(html);

        return result;
    }

    /**
     * Builds the display text. Top-level move text has its piece letters replaced, variations and
     * bracketed tags become grey paragraphs, and brace comments become grey spans in a paragraph
     * of their own. One depth counter serves all three bracket kinds, so any bracket nested inside
     * a section is kept as a plain character.
     */
    public static Spanned prepareTextForView(String pgnText) {
        String newPgnText;

        String res = "";
        // Pads nested parentheses and square brackets with three non-breaking spaces. It is added
        // after escaping, so its entities are not themselves escaped.
        final String max_level = "&nbsp;&nbsp;&nbsp;";

        int level = 0;

        // The pattern drops a '$' plus exactly one character when a space follows, so "$1 "
        // becomes " ". A longer code such as "$14 " has no match and stays.
        pgnText = pgnText.replaceAll("\\$. ", " ");
        // The file's own text is escaped, so only the tags added here are read as markup.
        pgnText = pgnText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

        for (int i = 0; i < pgnText.length(); i++) {
            // A top-level brace opens a paragraph but keeps its '{'. The replacement after the
            // loop turns that into a grey font tag, and the matching '}' into the closing tag.
            if (pgnText.charAt(i) == '{') {
                if (level == 0)
                    res += "<p>" + pgnText.charAt(i);
                else
                    res += pgnText.charAt(i);
                level++;
            } else if (pgnText.charAt(i) == '}') {
                level--;
                if (level == 0)
                    res += pgnText.charAt(i) + "</p>";
                else
                    res += pgnText.charAt(i);
            } else if (pgnText.charAt(i) == '(') {
                // A top-level parenthesis is dropped and replaced by an opening grey paragraph, so
                // the variation shows without its brackets.
                if (level == 0)
                    res += "<p><font color='#CCCCCC'>";
                else
                    res += max_level + pgnText.charAt(i);
                level++;
            } else if (pgnText.charAt(i) == ')') {
                level--;
                if (level == 0)
                    res += "</font></p>";
                else
                    res += pgnText.charAt(i) + max_level;
            } else if (pgnText.charAt(i) == '[') {
                // Square brackets are handled the same way as parentheses.
                if (level == 0)
                    res += "<p><font color='#CCCCCC'>";
                else
                    res += max_level + pgnText.charAt(i);
                level++;
            } else if (pgnText.charAt(i) == ']') {
                level--;
                if (level == 0)
                    res += "</font></p>";
                else
                    res += pgnText.charAt(i) + max_level;
            } else {
                // Only top-level characters go through replaceChar, so a letter inside a comment
                // or variation stays as typed.
                if (level == 0)
                    res += replaceChar(pgnText.charAt(i));
                else
                    res += pgnText.charAt(i);
            }
        }

        // Every brace left in the result becomes a font tag, whether it belongs to a top-level
        // comment or one nested in a variation, so nested comments also show grey. The tags this
        // loop inserted contain no braces, so they are left alone.
        newPgnText = res.replace("{", "<font color='#CCCCCC'>");
        newPgnText = newPgnText.replace("}", "</font>");

        return Types.fromHtml(newPgnText);
    }

    /**
     * Returns the closer that matches an opener. Any other character gives a space, which
     * prepareText uses to mean "no open section".
     */
    static private char getLastBracket(char firstBracket) {
        char lastBracket;

        switch (firstBracket) {
            case '{' :
                lastBracket = '}';
                break;
            case '(' :
                lastBracket = ')';
                break;
            case '[' :
                lastBracket = ']';
                break;
            default :
                lastBracket = ' ';
        }

        return lastBracket;
    }

    /**
     * Maps the piece letters B, R, Q, K and N to single Unicode chess figurines and returns any
     * other character unchanged. Pawn moves and squares such as "e4" therefore pass through as
     * they are.
     */
    static private char replaceChar(char zn) {
        char newZn;
        switch (zn) {
            case 'B': newZn = '\u265d'; break;
            case 'R': newZn = '\u265c'; break;
            case 'Q': newZn = '\u265b'; break;
            case 'K': newZn = '\u265a'; break;
            case 'N': newZn = '\u265e'; break;
            default: newZn = zn;
        }

        return newZn;
    }

    /**
     * Resolves one algebraic move token against the candidate moves. It reads the moving piece,
     * the destination, any source file or rank and any promotion from the text, then returns the
     * first list entry that fits. The position is read only to find which piece stands on each
     * candidate's source square. Null or empty text gives an empty move; if nothing fits, the
     * result is a Move not taken from the list.
     */
    public static Move strToMove(String strMove, int[][] position, int color, List<Move> moves) {
        Move resMove = Types.getEmptyMove();

        Move curMove;

        if ((strMove != null) && (!strMove.equals(""))) {
            // Only the text after the last '.' is kept, so "12.Nf3" and "12...Nf3" become "Nf3".
            // The result must not be empty, or charAt(0) throws.
            int pos = strMove.lastIndexOf(".");
            if (pos > -1)
                strMove = strMove.substring(pos + 1);
            // A check or mate sign is dropped, so "e8=Q+" and "O-O+" read as "e8=Q" and "O-O".
            strMove = strMove.replaceAll("[+#]+$", "");
            // A token that starts with '$' is an annotation, not a move, and gives null, which
            // differs from the empty Move returned for blank text.
            if (strMove.charAt(0) == '$') {
                resMove = null;
            } else {
                // Two characters mean a pawn push such as "e4": the first candidate ending on that
                // square with a pawn on its source is taken. If there is none, the
                // destination-only move from strToDst is returned.
                if (strMove.length() == 2) {
                    resMove = Types.strToDst(strMove);

                    // 0x3C masks out the colour bits and leaves the figure type
                    for (Move move : moves) {
                        if ((move.dstX == resMove.dstX) && (move.dstY == resMove.dstY) && ((position[move.srcY][move.srcX] & 0x3C) == PAWN)) {
                            resMove = move;
                            break;
                        }
                    }
                } else {
                    // Castling is matched by direction alone: the first castling candidate whose
                    // king moves right is kingside, and left is queenside. If none is found, the
                    // empty move is returned.
                    if (strMove.equals("O-O") || strMove.equals("0-0")) {
                        for (Move move : moves) {
                            if (move.castling && (move.dstX > move.srcX)) {
                                resMove = move;
                                break;
                            }
                        }
                    } else if (strMove.equals("O-O-O") || strMove.equals("0-0-0")) {
                        for (Move move : moves) {
                            if (move.castling && (move.dstX < move.srcX)) {
                                resMove = move;
                                break;
                            }
                        }
                    } else {
                        // A first character that is not a piece letter, such as a file letter,
                        // leaves fig as PAWN.
                        int fig = PAWN;

                        switch (strMove.charAt(0)) {
                            case 'N':
                                fig = KNIGHT;
                                break;
                            case 'B':
                                fig = BISHOP;
                                break;
                            case 'R':
                                fig = ROOK_M;
                                break;
                            case 'Q':
                                fig = QUEEN;
                                break;
                            case 'K':
                                fig = KING_M;
                                break;
                        }

                        // The destination is found from the token's shape. A pawn move without a
                        // capture, like "e8=Q", has it in the first two characters, and "Nf3" in
                        // characters 1-2. For "Nxf3" and "exd5" it follows the 'x', and a pawn's
                        // file letter also sets srcX. Otherwise character 1 disambiguates: "Nbd7"
                        // gives srcX 3 and destination d7, and "R1a3" gives srcY 9.
                        if ((fig == PAWN) && (strMove.charAt(1) != 'x')) {
                            curMove = Types.strToDst(strMove.substring(0, 2));
                        } else if ((strMove.length() == 3) || ((strMove.length() == 4) && ((strMove.charAt(3) == '+') || (strMove.charAt(3) == '#')))) {
                            curMove = Types.strToDst(strMove.substring(1,3));
                        } else if (strMove.charAt(1) == 'x') {
                            curMove = Types.strToDst(strMove.substring(2, 4));
                            if (fig == PAWN) {
                                switch (strMove.charAt(0)) {
                                    case 'a':
                                        curMove.srcX = 2;
                                        break;
                                    case 'b':
                                        curMove.srcX = 3;
                                        break;
                                    case 'c':
                                        curMove.srcX = 4;
                                        break;
                                    case 'd':
                                        curMove.srcX = 5;
                                        break;
                                    case 'e':
                                        curMove.srcX = 6;
                                        break;
                                    case 'f':
                                        curMove.srcX = 7;
                                        break;
                                    case 'g':
                                        curMove.srcX = 8;
                                        break;
                                    case 'h':
                                        curMove.srcX = 9;
                                        break;
                                }
                            }
                        } else {
                            if ((strMove.length() > 2) && (strMove.charAt(2) == 'x'))
                                curMove = Types.strToDst(strMove.substring(3, 5));
                            else
                                curMove = Types.strToDst(strMove.substring(2, 4));
                            switch (strMove.charAt(1)) {
                                case 'a':
                                    curMove.srcX = 2;
                                    break;
                                case 'b':
                                    curMove.srcX = 3;
                                    break;
                                case 'c':
                                    curMove.srcX = 4;
                                    break;
                                case 'd':
                                    curMove.srcX = 5;
                                    break;
                                case 'e':
                                    curMove.srcX = 6;
                                    break;
                                case 'f':
                                    curMove.srcX = 7;
                                    break;
                                case 'g':
                                    curMove.srcX = 8;
                                    break;
                                case 'h':
                                    curMove.srcX = 9;
                                    break;
                                case '1':
                                    curMove.srcY = 9;
                                    break;
                                case '2':
                                    curMove.srcY = 8;
                                    break;
                                case '3':
                                    curMove.srcY = 7;
                                    break;
                                case '4':
                                    curMove.srcY = 6;
                                    break;
                                case '5':
                                    curMove.srcY = 5;
                                    break;
                                case '6':
                                    curMove.srcY = 4;
                                    break;
                                case '7':
                                    curMove.srcY = 3;
                                    break;
                                case '8':
                                    curMove.srcY = 2;
                                    break;
                            }
                        }

                        int transf = 0;

                        // A promotion is read only from an '=' just before the last character:
                        // "e8=Q" gives QUEEN, and a rook gives ROOK_M, the same codes moveToStr
                        // writes. Without it, transf stays 0.
                        if (strMove.charAt(strMove.length() - 2) == '=') {
                            switch (strMove.charAt(strMove.length() - 1)) {
                                case 'N':
                                    transf = KNIGHT;
                                    break;
                                case 'B':
                                    transf = BISHOP;
                                    break;
                                case 'R':
                                    transf = ROOK_M;
                                    break;
                                case 'Q':
                                    transf = QUEEN;
                                    break;
                            }
                        }

                        // If no candidate fits, the parsed move itself is returned, holding only
                        // the fields the text supplied.
                        resMove = curMove;
                        for (Move move : moves) {
                            // A candidate fits when all of these hold: it ends on the destination;
                            // its source square holds the wanted type, with KING_M also accepting
                            // KING and ROOK_M also accepting ROOK; a pawn's promotion piece equals
                            // transf, so a plain pawn move needs finalFigure 0; and it agrees with
                            // srcX and srcY wherever those were set. The first fit in list order
                            // wins.
                            if ((move.dstX == curMove.dstX) && (move.dstY == curMove.dstY) &&
                                    (((position[move.srcY][move.srcX] & 0x3C) == fig) || (((fig == KING_M) && ((position[move.srcY][move.srcX] & 0x3C) == KING))) || ((fig == ROOK_M) && ((position[move.srcY][move.srcX] & 0x3C) == ROOK))) &&
                                    (((fig != PAWN) || (fig == PAWN) && (move.finalFigure == transf))) &&
                                    ((curMove.srcX == 0) || ((curMove.srcX != 0) && (move.srcX == curMove.srcX))) &&
                                    ((curMove.srcY == 0) || ((curMove.srcY != 0) && (move.srcY == curMove.srcY)))) {
                                resMove = move;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return resMove;
    }

    /**
     * Copies a 12x12 board value by value into a new array, so the copy can be changed without
     * touching the source. Use it before changing the shared static starting arrays, which are
     * public and not final. The input must be at least 12x12, or the loop throws.
     */
    public static int[][] copyPosition(int[][] workPosition) {
        int[][] newPosition = new int[12][12];
        for (byte i = 0; i < 12; i++)
            for (byte j = 0; j < 12; j++)
                newPosition[i][j] = workPosition[i][j];
        return newPosition;
    }
}
