/*
 * Keeps a chess position on a 12x12 grid whose playable squares are rows and columns 2 to 9, and
 * plays moves forward and back on it. setPosition copies a grid in, clears the move history, and
 * rebuilds the per-side piece lists, material sums and hash key. After that, makeMove and
 * unmakeMove keep all of these in step incrementally instead of rebuilding them. A second grid,
 * fFiguresPosition, maps each occupied square to the 1-based index of its Field in that side's
 * list; a capture uses it to find the Field to disable, and an undo uses it to find the Field
 * again. Moves must be undone in reverse order, because each capture's list index is stored by
 * move number.
 */
package com.veldavia.pgnreader;

import java.util.ArrayList;
import java.util.List;

public class Board {
    /**
     * fillFigures lays out the slots this way: king at 0, queens from 1, rooks from 9, bishops
     * from 17, knights from 25 and pawns from 33. Each group therefore has eight slots, and unused
     * slots stay null.
     */
    private Field[] fWhiteFiguresArray;//содержит список белых фигур, можно брать по id фигуры и проверять на Null
    private Field[] fBlackFiguresArray;//содержит список черных фигур
    /**
     * Moves in the order they were played. A castling adds the rook step as a separate entry right
     * after the king step.
     */
    private List<Move> movesList;
    private int currentMove = 0;

    /**
     * Indexed by move number. Entry n holds the captured piece's 0-based index in the enemy list
     * for move n, and is written only when that move captures. So a capture can be recorded only
     * within the first 1024 moves.
     */
    private int[]  numList = new int [1024];//список взятий

    //вид фигуры для индекса в таблице хеша
    private int[] kindWhitePieces = new int[33];
    private int[] kindBlackPieces = new int[33];

    /**
     * makeMove and unmakeMove keep this up to date by XOR; only setPosition recomputes it from
     * scratch.
     */
    public long hash;

    /**
     * Material totals: pawn 100, knight and bishop 280, rook 500, queen 900, king 10000. A capture
     * subtracts the taken piece's value and an undo adds it back.
     */
    private int whitePiecesSum = 0;
    private int blackPiecesSum = 0;

    private byte fBoardSize = Types.BOARD_SIZE;
    /**
     * Built from the 41-slot arrays in slot order. For a side with a king, queen, two rooks, two
     * bishops, two knights and eight pawns, the king lands at index 0, the queen at 1 and the
     * pawns at 8 to 15. Captured pieces stay in the list with enable set to false, so indexes
     * never shift during play.
     */
    private List<Field> fWhiteFigures = null;
    private List<Field> fBlackFigures = null;

    /**
     * These hold the same Field objects as fWhiteFigures and fBlackFigures, split into pawns and
     * non-pawns. Moves and captures therefore show through them as well.
     */
    private List<Field> onlyWhitePieces;
    private List<Field> onlyBlackPieces;

    private List<Field> onlyWhitePawns;
    private List<Field> onlyBlackPawns;

    /**
     * Holds, per square, a 1-based index into fWhiteFigures or fBlackFigures; makeMove writes 0 on
     * squares it vacates. Index values of the two sides overlap, so the colour must be read from
     * fPosition.
     */
    private ChessPosition fFiguresPosition = new ChessPosition();

    /**
     * Piece codes: bit 0 is set for white, the 0x3c bits give the kind, and 0 is an empty square.
     */
    private ChessPosition fPosition;

    public Board() {
        fWhiteFiguresArray = new Field[41];
        fBlackFiguresArray = new Field[41];
        this.currentMove = 0;
        numList = new int[1024];

        // White kinds get odd numbers 1 to 11 and black kinds even numbers 0 to 10, so twelve
        // kinds times 64 squares fill indexes 0 to 767 of Hash.RANDOM_64_LONG. Both tables are
        // indexed by the 0x3c-masked piece code, so every code used must be below 33. ROOK and
        // ROOK_M share a kind, as do KING and KING_M, so switching between them leaves the hash
        // unchanged.
        kindWhitePieces[Types.PAWN] = 1;
        kindWhitePieces[Types.KNIGHT] = 3;
        kindWhitePieces[Types.BISHOP] = 5;
        kindWhitePieces[Types.ROOK] = 7;
        kindWhitePieces[Types.ROOK_M] = 7;
        kindWhitePieces[Types.QUEEN] = 9;
        kindWhitePieces[Types.KING] = 11;
        kindWhitePieces[Types.KING_M] = 11;
        kindBlackPieces[Types.PAWN] = 0;
        kindBlackPieces[Types.KNIGHT] = 2;
        kindBlackPieces[Types.BISHOP] = 4;
        kindBlackPieces[Types.ROOK] = 6;
        kindBlackPieces[Types.ROOK_M] = 6;
        kindBlackPieces[Types.QUEEN] = 8;
        kindBlackPieces[Types.KING] = 10;
        kindBlackPieces[Types.KING_M] = 10;

        fPosition = new ChessPosition();

        setPosition(Types.INIT_CHESS_POSITION);
    }
    /**
     * @brief clearFiguresPosition - заполнить fFiguresPosition нулями
     */
    private void clearFiguresPosition()
    {
        // Copies the whole 12x12 template, including the border rows and columns outside rows and
        // columns 2 to 9.
        for (byte y = 0; y < 12; y++)
        {
            for (byte x = 0; x < 12; x++)
            {
                fFiguresPosition.elements[y][x] = Types.EMPTY_CHESS_POSITION[y][x];
            }
        }
    }

    /**
     * @brief fillFigures - заполняет список фигур из fPosition и заполняет fWhite/BlackFigures, если мы что-то удаляем из списка, то делаем его активным false, а в fPosition обновляем его позицию и перемещаем.
     */
    private void fillFigures()
    {
        // Lists and arrays are created fresh on each call. A caller still holding a list from an
        // earlier position keeps that old list, not the new one.
        fWhiteFigures = new ArrayList<>();
        fBlackFigures = new ArrayList<>();

        onlyWhitePieces = new ArrayList<>();
        onlyBlackPieces = new ArrayList<>();
        onlyWhitePawns = new ArrayList<>();
        onlyBlackPawns = new ArrayList<>();

        fWhiteFiguresArray = new Field[41];
        fBlackFiguresArray = new Field[41];
        whitePiecesSum = 0;
        blackPiecesSum = 0;
        //король всегда под индексом 0, остальные фигуры группами
        byte kingIndex = 0;
        byte whiteQueenIndex = 1;
        byte blackQueenIndex = 1;
        byte whiteRookIndex = 9;
        byte blackRookIndex = 9;
        byte whiteBishopIndex = 17;
        byte blackBishopIndex = 17;
        byte whiteHorseIndex = 25;
        byte blackHorseIndex = 25;
        byte blackPawnIndex = 33;
        byte whitePawnIndex = 33;

        // This must run before the final loop, which writes indexes only on occupied squares.
        clearFiguresPosition();

        // The scan runs row by row over rows and columns 2 to 9, so within a group pieces are
        // ordered by where they fall in this scan.
        for (byte y = 2; y <= 9; ++y) {
            for (byte x = 2; x <= 9; ++x) {
                if (fPosition.elements[y][x] == 0)
                    continue;

                Field field = new Field();
                field.x = x;
                field.y = y;
                // Only the kind bits are kept. Colour is implied by the list the Field goes into,
                // and unmakeMove adds colour bits back when it restores a captured piece.
                field.figure = (byte)(fPosition.elements[y][x] & 0x3c);
                field.enable = true;
                field.numInList = 0;

                if ((fPosition.elements[y][x] & 1) == 1) {

                    if ((fPosition.elements[y][x] & 0x3c) != Types.PAWN)
                            onlyWhitePieces.add(field);
                    else onlyWhitePawns.add(field);
                    // Each case stores the Field into the next free slot of its group and adds the
                    // piece's material value. A second king would overwrite slot 0 while still
                    // adding 10000.
                    switch (fPosition.elements[y][x] & 0x3c) {
                        case Types.PAWN:
                            fWhiteFiguresArray[whitePawnIndex] = field;
                            whitePiecesSum += 100;
                            whitePawnIndex++;
                            break;
                        case Types.KNIGHT:
                            fWhiteFiguresArray[whiteHorseIndex] = field;
                            whitePiecesSum += 280;
                            whiteHorseIndex++;
                            break;
                        case Types.BISHOP:
                            fWhiteFiguresArray[whiteBishopIndex] = field;
                            whitePiecesSum += 280;
                            whiteBishopIndex++;

                            break;
                        case Types.ROOK:
                            fWhiteFiguresArray[whiteRookIndex] = field;
                            whitePiecesSum += 500;
                            whiteRookIndex++;
                            break;
                        case Types.ROOK_M:
                            fWhiteFiguresArray[whiteRookIndex] = field;
                            whitePiecesSum += 500;
                            whiteRookIndex++;
                            break;
                        case Types.QUEEN:
                            fWhiteFiguresArray[whiteQueenIndex] = field;
                            whitePiecesSum += 900;
                            whiteQueenIndex++;
                            break;
                        case Types.KING:
                            fWhiteFiguresArray[kingIndex] = field;
                            whitePiecesSum += 10000;
                            break;
                        case Types.KING_M:
                            fWhiteFiguresArray[kingIndex] = field;
                            whitePiecesSum += 10000;
                            break;
                    }
                } else {
                    if ((fPosition.elements[y][x] & 0x3c) != Types.PAWN) onlyBlackPieces.add(field);
                    else onlyBlackPawns.add(field);
                    switch (fPosition.elements[y][x] & 0x3c) {
                        case Types.PAWN:
                            fBlackFiguresArray[blackPawnIndex] = field;
                            blackPiecesSum += 100;
                            blackPawnIndex++;
                            break;
                        case Types.KNIGHT:
                            fBlackFiguresArray[blackHorseIndex] = field;
                            blackPiecesSum += 280;
                            blackHorseIndex++;
                            break;
                        case Types.BISHOP:
                            fBlackFiguresArray[blackBishopIndex] = field;
                            blackPiecesSum += 280;
                            blackBishopIndex++;
                            break;
                        case Types.ROOK:
                            fBlackFiguresArray[blackRookIndex] = field;
                            blackPiecesSum += 500;
                            blackRookIndex++;
                            break;
                        case Types.ROOK_M:
                            fBlackFiguresArray[blackRookIndex] = field;
                            blackPiecesSum += 500;
                            blackRookIndex++;
                            break;
                        case Types.QUEEN:
                            fBlackFiguresArray[blackQueenIndex] = field;
                            blackPiecesSum += 900;
                            blackQueenIndex++;
                            break;
                        case Types.KING:
                            fBlackFiguresArray[kingIndex] = field;
                            blackPiecesSum += 10000;
                            break;
                        case Types.KING_M:
                            fBlackFiguresArray[kingIndex] = field;
                            blackPiecesSum += 10000;
                            break;
                    }

                }
            }
        }


        // Compacts the slots into the lists and writes list size after add, i.e. list index + 1,
        // onto the piece's square. For example, the eighth non-null white slot gets list index 7
        // and the value 8 on its square.
        for (byte i = 0; i < 41; ++i) {
            Field field;
            field = fWhiteFiguresArray[i];
            if (field != null) {
            fWhiteFigures.add(field);
                fFiguresPosition.elements[fWhiteFiguresArray[i].y][fWhiteFiguresArray[i].x] = fWhiteFigures.size();
        }
            field = fBlackFiguresArray[i];
            if (field != null)
            {
                fBlackFigures.add(field);
                fFiguresPosition.elements[fBlackFiguresArray[i].y][fBlackFiguresArray[i].x] = fBlackFigures.size();
            }
        }
    }

    public List<Field> getWhiteFigures()
    {
        return fWhiteFigures;
    }

    public List<Field> getBlackFigures()
    {
        return fBlackFigures;
    }

    public List<Field> getOnlyWhitePieces()
    {
        return onlyWhitePieces;
    }

    public List<Field> getOnlyBlackPieces()
    {
        return onlyBlackPieces;
    }

    public List<Field> getOnlyWhitePawns()
    {
        return onlyWhitePawns;
    }

    public List<Field> getOnlyBlackPawns()
    {
        return onlyBlackPawns;
    }

    public int getWhitePiecesSum()
    {
        return whitePiecesSum;
    }

    public int getBlackPiecesSum()
    {
        return blackPiecesSum;
    }

    public byte getBoardSize()
    {
        return fBoardSize;
    }

    /**
     * Returns the live grid, not a copy. Writing into it bypasses the piece lists, the material
     * sums and the hash.
     */
    public int[][] getPosition()
    {
        return fPosition.elements;
    }

    public void setPosition(int[][] newPosition)
    {
        for (byte y = 0; y < 12; y++)
        {
            for (byte x = 0; x < 12; x++)
            {
                fPosition.elements[y][x] = newPosition[y][x];
            }
        }
        this.movesList = new ArrayList<Move>();
        this.currentMove = 0;
        this.numList = new int[1024];

        fillFigures();
        // Computed after fillFigures, so the key comes from the rebuilt board. This overload uses
        // the colour-free key, unlike the one below.
        hash = Hash.getPositionKeyWithoutColor(this);
    }
    public void setPosition(int[][] newPosition, int color)
    {
        for (byte y = 0; y < 12; y++)
        {
            for (byte x = 0; x < 12; x++)
            {
                fPosition.elements[y][x] = newPosition[y][x];
                }
            }
        this.movesList = new ArrayList<Move>();
        this.currentMove = 0;
        this.numList = new int[1024];

        fillFigures();
        // Same reset as the overload above, but here the key also depends on the given colour.
        hash = Hash.getPositionKey(this, color);
    }

    //do_move
    public void makeMove(Move move)
    {
        int figure;
        int side;
        int startIndex, endIndex;
        // side is 1 for white and 0 for black. It is read before the source square is cleared.
        side = fPosition.elements[move.srcY][move.srcX] & 1;
        figure = fPosition.elements[move.srcY][move.srcX];//Получаем фигуру нашего хода
        fPosition.elements[move.srcY][move.srcX] = 0;//Очищаем поле с которого ходили

        int fig = side == 1 ? kindWhitePieces[figure & 0x3c] : kindBlackPieces[figure & 0x3c];

        // The square index flips rows: y=2 gives row 7 and y=9 gives row 0. Example: white kind 1
        // at x=2, y=8 gives 1*64 + (7-6)*8 + 0 = 72.
        startIndex = (fig * 64) + ((7 - (move.srcY - 2)) * 8) + (move.srcX - 2);
        endIndex = (fig * 64) + ((7 - (move.dstY - 2)) * 8) + (move.dstX - 2);

        // Both XORs use the mover's kind from before any promotion, the same kind unmakeMove uses
        // when it reverses them.
        hash ^= Hash.RANDOM_64_LONG[startIndex];
        hash ^= Hash.RANDOM_64_LONG[endIndex];

        int fig_eat = 0;

        if (move.capture)
        {
            // Must read the taken piece's square (beside the target for en passant) before the
            // moving piece is written onto the target.
            int eatY = move.enpassant ? move.srcY : move.dstY;
            int eaten = fPosition.elements[eatY][move.dstX];
            // Takes the captured piece out of the key, using the opposite colour's kind table and
            // the square that is actually emptied.
            hash ^= Hash.RANDOM_64_LONG[((side == 1 ? kindBlackPieces : kindWhitePieces)[eaten & 0x3c] * 64) + ((7 - (eatY - 2)) * 8) + (move.dstX - 2)];
            switch (eaten & 0x3c)
            {
                case Types.PAWN:
                    fig_eat = 100;
                    break;
                case Types.KNIGHT:
                case Types.BISHOP:
                    fig_eat = 280;
                    break;
                case Types.ROOK_M:
                case Types.ROOK:
                    fig_eat = 500;
                    break;
                case Types.QUEEN:
                    fig_eat = 900;
                    break;
                case Types.KING_M:
                case Types.KING:
                    fig_eat = 10000;
                    break;
            }

            if (side == 1) blackPiecesSum -= fig_eat;
            else whitePiecesSum -= fig_eat;
        }

        fPosition.elements[move.dstY][move.dstX] = figure;//устанавливаем на новое поле

        // Promotion keeps the two low colour bits and replaces the kind with finalFigure.
        if (move.transformation) fPosition.elements[move.dstY][move.dstX] = (fPosition.elements[move.dstY][move.dstX] & 3) | move.finalFigure;

        List<Field> ourFigures;
        List<Field> enemyFigures;

        // Colour is read after the write. Promotion keeps bit 0, so the side is the same as the
        // mover's.
        if ((fPosition.elements[move.dstY][move.dstX] & 1) == 1)
        {
            ourFigures = fWhiteFigures;
            enemyFigures = fBlackFigures;
        }
        else
        {
            ourFigures = fBlackFigures;
            enemyFigures = fWhiteFigures;
        }

        if (move.capture == true)
        {
            if (move.enpassant != true)
            {
                // At this point the target square in fFiguresPosition still holds the captured
                // piece's index, because the mover's index is copied over it only below.
                enemyFigures.get(fFiguresPosition.elements[move.dstY][move.dstX] - 1).enable = false;
                // The slot is this move's number: movesList.size() equals the index the move gets
                // when it is added below. unmakeMove reads the same slot before the move is
                // removed.
                this.numList[this.movesList.size()] = fFiguresPosition.elements[move.dstY][move.dstX] - 1;
            }
            else
            {
                enemyFigures.get(fFiguresPosition.elements[move.srcY][move.dstX] - 1).enable = false;
                this.numList[this.movesList.size()] = fFiguresPosition.elements[move.srcY][move.dstX] - 1;
                // In en passant the target square is empty, so the taken pawn's square must be
                // cleared in both grids here.
                fFiguresPosition.elements[move.srcY][move.dstX] = 0;
                fPosition.elements[move.srcY][move.dstX] = 0;
            }
        }
        fFiguresPosition.elements[move.dstY][move.dstX] = fFiguresPosition.elements[move.srcY][move.srcX];
        fFiguresPosition.elements[move.srcY][move.srcX] = 0;

        Field field = ourFigures.get(fFiguresPosition.elements[move.dstY][move.dstX] - 1);
        field.x = (byte)move.dstX;
        field.y = (byte)move.dstY;
        if (move.transformation) field.figure = move.finalFigure;
        movesList.add(move);

        // A castling gets a second entry only when the move is flagged as castling and both 0x18
        // bits of the moving code are set. The rook step is made and recorded after the king's.
        if (move.castling && ((figure & 0x18) == 24))
        {
            makeCastling(move);
        }
    }

    private void makeCastling(Move move)
    {
        Move newMove = Types.getEmptyMove();
        newMove.castling = true;

        newMove.dstY = move.dstY;
        newMove.srcY = move.srcY;

        // For a two-square move to the right, the rook goes from three right of the start to one
        // right of it. Otherwise it goes from four left to one left. Example: start x=6 and target
        // x=8 move the rook from 9 to 7; target x=4 moves it from 2 to 5.
        if (move.dstX == move.srcX + 2)
        {
            newMove.srcX = move.srcX + 3;
            newMove.dstX = move.srcX + 1;
        } else
        {
            newMove.srcX = move.srcX - 4;
            newMove.dstX = move.srcX - 1;
        }

        // Flagged as a promotion from ROOK to ROOK_M, so makeMove rewrites the rook's code and
        // Field.figure. Both kinds share a hash kind and a value, so the hash and sums stay the
        // same. initFigure ROOK is also how unmakeMove and getMovesAsString recognise this step.
        newMove.transformation = true;
        newMove.initFigure = Types.ROOK;
        newMove.finalFigure = Types.ROOK_M;

        makeMove(newMove);

    }

    /**
     * Reverses one move. It must be given the last move while that move is still in movesList,
     * because the capture slot is read at movesList.size() - 1.
     */
    private void unmakeMove(Move move)
    {
        int figure;
        int side;
        int startIndex, endIndex;
        side = fPosition.elements[move.dstY][move.dstX] & 1;
        figure = fPosition.elements[move.dstY][move.dstX];

        if (move.transformation) fPosition.elements[move.srcY][move.srcX] = (figure & 3) | move.initFigure;
        else fPosition.elements[move.srcY][move.srcX] = figure;

        // Uses the kind of the restored piece, i.e. the kind before promotion, matching what
        // makeMove XORed for both squares.
        int fig = side == 1 ? kindWhitePieces[fPosition.elements[move.srcY][move.srcX] & 0x3c] : kindBlackPieces[fPosition.elements[move.srcY][move.srcX] & 0x3c];
        startIndex = (fig * 64) + ((7 - (move.srcY - 2)) * 8) + (move.srcX - 2);
        endIndex = (fig * 64) + ((7 - (move.dstY - 2)) * 8) + (move.dstX - 2);

        hash ^= Hash.RANDOM_64_LONG[endIndex];
        hash ^= Hash.RANDOM_64_LONG[startIndex];

        fFiguresPosition.elements[move.srcY][move.srcX] = fFiguresPosition.elements[move.dstY][move.dstX];
        fFiguresPosition.elements[move.dstY][move.dstX] = 0;

        Field field;
        // These are the colour bits added back to a restored captured piece: 2 when white made the
        // capture, 1 when black did.
        byte color = 2;

        List<Field> ourFigures;
        List<Field> enemyFigures;

        if ((fPosition.elements[move.srcY][move.srcX] & 1) == 1)
        {
            ourFigures = fWhiteFigures;
            enemyFigures = fBlackFigures;
            color = 2;
        }
        else
        {
            ourFigures = fBlackFigures;
            enemyFigures = fWhiteFigures;
            color = 1;
        }

        if (move.capture == true)
        {
            int ind = numList[this.movesList.size() - 1];
            field = enemyFigures.get(ind);
            field.enable = true;
            int fig_eat = 0;
            switch (field.figure & 0x3c) {
                case Types.PAWN:
                    fig_eat = 100;
                    break;
                case Types.KNIGHT:
                case Types.BISHOP:
                    fig_eat = 280;
                    break;
                case Types.ROOK_M:
                case Types.ROOK:
                    fig_eat = 500;
                    break;
                case Types.QUEEN:
                    fig_eat = 900;
                    break;
                case Types.KING_M:
                case Types.KING:
                    fig_eat = 10000;
                    break;
            }
            if (side == 1) blackPiecesSum += fig_eat;
            else whitePiecesSum += fig_eat;
            int eatY = move.enpassant ? move.srcY : move.dstY;
            hash ^= Hash.RANDOM_64_LONG[((side == 1 ? kindBlackPieces : kindWhitePieces)[field.figure & 0x3c] * 64) + ((7 - (eatY - 2)) * 8) + (move.dstX - 2)];

            if (move.enpassant == false)
            {
                // Field.figure holds only kind bits, so the colour chosen above is added to
                // rebuild the full code.
                fPosition.elements[move.dstY][move.dstX] = (field.figure & 0xfc) + color;
                fFiguresPosition.elements[move.dstY][move.dstX] = ind + 1;
            }
            else
            {
                // In en passant the pawn goes back beside the target square and the target is
                // emptied.
                fPosition.elements[move.srcY][move.dstX] = (field.figure & 0xfc) + color;
                fPosition.elements[move.dstY][move.dstX] = 0;
                fFiguresPosition.elements[move.srcY][move.dstX] = ind + 1;
            }
        }
        else
        {
            // For a non-capture the target square simply becomes empty again.
            fPosition.elements[move.dstY][move.dstX] = 0;
        }

        field = ourFigures.get(fFiguresPosition.elements[move.srcY][move.srcX] - 1);
        field.x = (byte)move.srcX;
        field.y = (byte)move.srcY;

        // Restoring initFigure also turns a castled ROOK_M back into ROOK.
        if (move.transformation) field.figure = move.initFigure;
    }

    //unmake_move
    public void unmakeMove()
    {
        int index = this.movesList.size() - 1;
        if (index >= 0)
        {
            Move move = movesList.get(index);
            unmakeMove(move);
            this.movesList.remove(index);
            // getLastMove returns an empty move when the history is empty, so no null check is
            // needed.
            move = this.getLastMove();
            if (move.castling && (move.initFigure == Types.KING))
            {
                unmakeMove();
            }
        }
    }
    public Move getLastMove() {
        Move move = Types.getEmptyMove();
        if (this.movesList.size() > 0) {
            int index = this.movesList.size() - 1;
            move = this.movesList.get(index);
        }
        return move;
    }
    /**
     * Joins the moves with spaces and skips castling rook steps, so a castling appears once. An
     * empty history gives an empty string.
     */
    public String getMovesAsString()
    {
        String result = "";
        if (this.movesList.size() > 0)
            for (int i = 0; i < this.movesList.size(); i++) {
                Move move = this.movesList.get(i);
                if (!(move.castling && (move.initFigure == Types.ROOK)))//не выводим ход ладьей в рокировке
                {
                    if (i > 0) result += " "; //пробел
                    result += Types.moveToStr(move);
                }
            }
        return result;
    }
    public List<Move> getMoves()
    {
        return this.movesList;
    }
    public int getCountMoves()
    {
        return this.movesList.size();
    }
}
