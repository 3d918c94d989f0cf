/*
 * Shows a chess position in an Android view, lets a person choose and play legal moves by touch,
 * animates each move, and replays a game record that has been parsed. A Board object holds the
 * position in arrays indexed 2 to 9. Highlights, hidden pieces and tapped squares use 0 to 7 and
 * are mirrored only when a rotated board is drawn or tapped. A tap goes from userTapped to
 * makeMove, which either starts a Timer-driven animation whose last tick calls simpleMove or calls
 * simpleMove at once. simpleMove applies the move, rewrites the game text, checks for the end of
 * the game, then passes the turn, switches the clocks and starts a bot search. In history mode,
 * setPositionFromFEN and setMovesFromString load a game, and firstMove, nextMove, prevMove and
 * lastMove step through it from the stored start position.
 */
package com.veldavia.pgnreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// Шахматная доска
public class ChessGraphBoard extends View 
{
    /**
     * Piece letters used when the game text is written: index 0 king, 1 queen, 2 rook, 3 bishop, 4
     * knight. setAbbr must supply them before any non-pawn move is written down.
     */
    private String[] abbr; // сокращённые названия фигур
    // ---------------- //
    public BoardMode mode; // режим доски
    /**
     * Supplies the legal moves for taps, highlights, game-end checks and record parsing. While it
     * is null, userTapped ignores taps and setMovesFromString returns false.
     */
    public Generator generator; // генератор ходов
    /**
     * simpleMove switches them after each completed move, and only when both are set.
     */
    public ChessClock whiteClock, blackClock; // часы белых и чёрных
    /**
     * player1 is asked to search in every computer mode, player2 only in CompVsComp. Each is
     * matched to the side to move by its color field.
     */
    public Player player1, player2; // шахматные боты
    /**
     * Read by makeMove: true sends moves through the timer animation, false applies them at once.
     */
    public boolean animation;   // разрешена ли анимация
    /**
     * When false, legalMovesFields is still filled when a piece is selected, but draw() does not
     * paint it.
     */
    public boolean legalMoves;  // отображать ли ходы фигуры
    /**
     * When true, selectMove highlights the source and target squares of every move that is
     * applied.
     */
    public boolean lastMove;    // подсвечивать ходы
    /**
     * Side to move, 1 for white and 2 for black. userTapped refuses taps while it is 0.
     */
    public int currentColor;    // текущий цвет
    // ------------- //
    private final int SELECTION_COLOR = 0xBB00FF00; // цвет подсветки (в формате ARGB)
    private final int LEGAL_MOVES_COLOR = 0xDDFFFF00; // цвет возможных ходов фигуры (в формате ARGB)
    // --------------- //
    private ArrayList<SelectFieldCoord> selectFields; // список подсвеченных полей
    /**
     * Target squares of the selected piece in 0..7 coordinates, drawn as dots when legalMoves is
     * set.
     */
    private ArrayList<SelectFieldCoord> legalMovesFields; // список полей ходов фигуры
    /**
     * Squares in screen coordinates (rotation already applied) where drawFigures paints the bare
     * field instead of the piece, so that only the animated copy of the moving piece shows.
     */
    private ArrayList<FieldCoord> hiddenFigures; // список скрытых фигур
    /**
     * Moves parsed by setMovesFromString. The field is null until that method runs, and the
     * history navigation methods act only once it is set.
     */
    private List<Move> gameMoves; // список ходов данной игры (используется в режиме истории)
    // ---------------------- //
    private Board fBoard; // доска
    /**
     * onDraw sets it just before draw(), so the drawing helpers only work during a draw pass.
     */
    private Canvas canvas; // рисовальщик
    /**
     * Side of one square in pixels. It is recomputed from the view width at each draw, each
     * animation start and each animation tick.
     */
    private int fieldSize; // размер поля
    /**
     * fSkinSizeField is half the width of the default field skin, which holds two square images
     * side by side. The figure sizes are taken from each piece bitmap just before it is drawn.
     */
    private int fSkinSizeField, fFiguresSizeFieldWidth, fFiguresSizeFieldHeight; // размер поля скина, размер шáшки
    // --------------- //
    // скины шáшек
    private Bitmap blackKingSkin,
                   blackQueenSkin,
                   blackRookSkin, 
                   blackBishopSkin,
                   blackKnightSkin,
                   blackPawnSkin,
                   whiteKingSkin,
                   whiteQueenSkin,
                   whiteRookSkin,
                   whiteBishopSkin,
                   whiteKnightSkin,
                   whitePawnSkin;
    // ------------------------- //
    private Bitmap currentFiguresSkin;  // текущий скин для шáшек
    /**
     * Bitmap with two square images next to each other. drawBoard copies either its left or its
     * right square-sized part into each board square.
     */
    private Bitmap currentFieldsSkin;   // текущий скин для полей
    // -------------------------- //
    private TextView gameTextView; // TextView представления записи игры
    // ------------- //
    private OnMoveListener moveListener; // обработчик события "после хода"
    /**
     * simpleMove calls it with the side that made the last move and the result from isDraw.
     * GameResult.None there means the other side has no legal move and no draw rule matched.
     */
    private OnGameOverListener gameOverListener; // обработчик события "конец игры"
    // ------------------- //
    private boolean isAnimation; // происходит ли анимация
    /**
     * Bound to the main looper, so steps triggered on the Timer's own thread move the piece and
     * redraw on the UI thread.
     */
    private Handler animationHandler; //обработчик анимации
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so createAnimationTimer builds a new
     * one for every animation.
     */
    private Timer animationTimer;  //таймер для анимации
    /**
     * A TimerTask can be scheduled only once, so a new one is created together with each new
     * timer.
     */
    private AnimationTimerTask animationTimerTask;  //задача таймера для анимации
    /**
     * Delay and period of the timer in milliseconds, so a step runs every 10 ms.
     */
    private int animationSpeed = 10;//скорость
    /**
     * Pixel position of the moving piece's left edge. It starts at the source square and is
     * advanced and clamped by each tick.
     */
    private int animationFigureLeft = 0; // отступ фигуры по-горизонтали
    /**
     * Pixel position of the moving piece's top edge, handled the same way as animationFigureLeft.
     */
    private int animationFigureTop = 0; // отступ фигуры по-вертикали
    /**
     * Pixels moved per tick on each axis. With fieldSize 125, a straight move over two squares
     * (250 px) takes 25 ticks, about 250 ms at the 10 ms period.
     */
    private int animationStep = 10; // шаг фигуры в анимации
    /**
     * Move being animated: drawAnimationFigure reads its source square and the timer task its
     * target. It is reset to the empty move once applied.
     */
    private Move currentMove; // текущий ход
    private int currentField; // текущее поле в ходе
    /**
     * Index in gameMoves of the next move that nextMove plays. It also counts the moves already
     * applied in history mode, so 0 is the start position.
     */
    private int currentGameMove = 0; // текущий ход игры, используется в режиме истории
    // --------------- //
    private boolean isRotation = false; // перевёрнута ли доска
    /**
     * Start position from the last non-empty FEN. reset() rebuilds the board from it, or from the
     * initial position when it is null.
     */
    private int[][] fenPosition; // позиция FEN 
    // ------------- //
    private long whiteKeys[] = new long[255]; // ключи позиций при ходе белых
    /**
     * Position keys stored by isRepetitionPosition, one entry per move of black, with the same
     * 255-entry capacity.
     */
    private long blackKeys[] = new long[255]; // ключи позиций при ходе чёрных
    /**
     * Number of keys stored so far for white. reset() sets it back to 0, so an earlier game's
     * positions are never compared.
     */
    private int whiteRepeatCount = 0; // число сохранённых позиций для белых
    /**
     * Number of keys stored so far for black, cleared by reset() together with the white count.
     */
    private int blackRepeatCount = 0; // число сохранённых позиций для чёрных
    
    // -------- //
    
    // Обработчик нажатий на экран устройства 
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // Only the first touch of a gesture selects or moves. Returning true for every event tells
        // Android the view consumes the whole gesture.
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // во время анимации нажатие не обрабатываем
                if(!isAnimation)
                    userTapped(event);
                break;
        }
        
        return true;
    }
    
    // установить позицию (ситуация на доске)
    public void setPosition(int pos[][])
    {
        // fenPosition is not changed here, so a later reset() or firstMove goes back to the FEN
        // start or the initial position, not to this one.
        fBoard.setPosition(pos);
        // перерисовываем интерфейс
        invalidate();
    }
    
    // установить массив сокращённых букв фигур
    public void setAbbr(String[] abbr)
    {
        this.abbr = abbr;
    }
    
    // конвертировать все ходы в строку
    // в формате алгебраической нотации (АН)
    public String getMovesAsString()
    {
        return fBoard.getMovesAsString();
    }
    
    // конвертировать FEN-позицию в позицию
    public int setPositionFromFEN(String fen)
    {
        // Returns the side to move, 1 white or 2 black. It also returns 1 for an empty string,
        // which sets the initial position and clears fenPosition, so reset() falls back to it.
        int fenColor = 1;
        // The FEN text is split on spaces: field 0 is the piece placement, field 1 the side to
        // move, field 2 the castling letters. Later fields are not read, and a non-empty string
        // needs at least three fields.
        if(fen.length() > 0)
        {
            String[] fenStr = fen.split(" ");
            // получение цвета
            if(fenStr[1].equals("b")) fenColor = 2;
            // Squares the FEN leaves out keep their values from Types.EMPTY_CHESS_POSITION.
            int gamePos[][] = Types.copyPosition(Types.EMPTY_CHESS_POSITION);
            String[] row = fenStr[0].split("/");
            // FEN lists the ranks from the eighth down, so row index 2 is rank 8 and 9 is rank 1.
            // Files start at column index 2 for the a-file.
            int i = 2;
            
            for(int j = 0; j < row.length; j++)
            {
                int k = 2;
                for(int m = 0; m < row[j].length(); m++)
                {
                    switch(row[j].charAt(m))
                    {
                        case 'P': gamePos[i][k++] = Types.WHITE_PAWN; break;
                        case 'N': gamePos[i][k++] = Types.WHITE_KNIGHT; break;
                        case 'B': gamePos[i][k++] = Types.WHITE_BISHOP; break;
                        case 'R': gamePos[i][k++] = Types.WHITE_ROOK_M; break;
                        case 'Q': gamePos[i][k++] = Types.WHITE_CHESS_QUEEN; break;
                        case 'K': gamePos[i][k++] = Types.WHITE_KING_M; break;
                        case 'p': gamePos[i][k++] = Types.BLACK_PAWN; break;
                        case 'n': gamePos[i][k++] = Types.BLACK_KNIGHT; break;
                        case 'b': gamePos[i][k++] = Types.BLACK_BISHOP; break;
                        case 'r': gamePos[i][k++] = Types.BLACK_ROOK_M; break;
                        case 'q': gamePos[i][k++] = Types.BLACK_CHESS_QUEEN; break;
                        case 'k': gamePos[i][k++] = Types.BLACK_KING_M; break;
                        // Any other character is read as a count of empty squares. In "4P3", the 4
                        // moves k from 2 to 6, the P lands at column 6 (the e-file), and the 3
                        // moves k on to 10.
                        default: k += Character.digit(row[j].charAt(m), 10);
                    }
                }
                i++;
            }
            
            // устанавливаем условия для рокировки
            if(gamePos[2][6] == Types.BLACK_KING_M && 
              (fenStr[2].indexOf("k") != -1 || fenStr[2].indexOf("q") != -1)) 
               gamePos[2][6] = Types.BLACK_KING;
            // As with the black king just above, kings and rooks are first written with their _M
            // constants. One is switched to the plain constant only if it stands on its home
            // square and the castling field holds the matching letter. For "Kq" this changes the
            // white king, the white rook at column 9 of row 9, the black king and the black rook
            // at column 2 of row 2.
            if(gamePos[9][6] == Types.WHITE_KING_M && 
              (fenStr[2].indexOf("K") != -1 || fenStr[2].indexOf("Q") != -1)) 
               gamePos[9][6] = Types.WHITE_KING;
            if(gamePos[2][2] == Types.BLACK_ROOK_M &&
               fenStr[2].indexOf("q") != -1)
               gamePos[2][2] = Types.BLACK_ROOK;
            if(gamePos[2][9] == Types.BLACK_ROOK_M &&
               fenStr[2].indexOf("k") != -1)
               gamePos[2][9] = Types.BLACK_ROOK;
            if(gamePos[9][2] == Types.WHITE_ROOK_M &&
               fenStr[2].indexOf("Q") != -1)
               gamePos[9][2] = Types.WHITE_ROOK;
            if(gamePos[9][9] == Types.WHITE_ROOK_M &&
               fenStr[2].indexOf("K") != -1)
               gamePos[9][9] = Types.WHITE_ROOK;
            
            this.setPosition(gamePos);
            // Kept for reset(), so firstMove, and through it setMovesFromString, start from this
            // position instead of the standard start.
            fenPosition = gamePos;
        }
        else
        {
            // The board is set as well: it may still hold the previous game's FEN start.
            this.setPosition(Types.INIT_CHESS_POSITION);
            fenPosition = null;
        }

        return fenColor;
    }
    
    // конвертировать строку цепи ходов в список
    public boolean setMovesFromString(String text, int color)
    {
        // Returns true once the record has been turned into gameMoves, and switches the board to
        // History mode with the given side to move. It returns false, with gameMoves emptied, when
        // there are no tokens or no generator.
        boolean status = false;
        String str[] = Types.prepareText(text).split(" ");
        if(str.length > 0 && generator != null)
        {
            gameMoves = new LinkedList<Move>();
            mode = BoardMode.History;
            currentColor = color;
            
            // A scratch board replays the record from the position the shown board has now, so the
            // start position must be set first, for example by setPositionFromFEN. Each token is
            // matched against the legal moves of that moment.
            Board testBoard = new Board();
            testBoard.setPosition(fBoard.getPosition());
            int testColor = color;
            Move move; 
            
            for(int i = 0; i < str.length; i++)
            {
                // Move numbers such as "12." or "1...", one-character tokens and tokens starting
                // with "$" are skipped. Every other token is tried as a move.
                if(str[i].length() > 1 && str[i].charAt(str[i].length() - 1) != '.' &&
                   str[i].charAt(0) != '$')
                {
                    // генерируем возможные ходы фигур
                    List<Move> testMoves = generator.generateLegalMoves(testBoard, testColor);
                    
                    // A token that makes Types.strToMove throw ends the parsing. The moves read so
                    // far stay in gameMoves and the rest of the text is ignored.
                    try
                    {
                        move = Types.strToMove(str[i], testBoard.getPosition(), testColor, testMoves);
                    }
                    catch(Exception e)
                    {
                        break;
                    }
                    // A move with any zero coordinate is neither played nor stored, yet the side
                    // to move still flips below, so the next token is matched for the other side.
                    if(move != null && move.srcX != 0 && move.srcY != 0 && 
                       move.dstX != 0 && move.dstY != 0)
                    {
                        testBoard.makeMove(move);
                        gameMoves.add(move);
                    }
                    
                    if(testColor == 1) testColor = 2;
                    else testColor= 1;
                }
            }

            // переходим к первому ходу
            firstMove();
            invalidate();
            
            status = true;
        }
        else
            gameMoves = new LinkedList<Move>();
        
        // The raw record is shown through Types.prepareTextForView whether or not parsing
        // succeeded.
        if(gameTextView != null)
        {
            gameTextView.setText(Types.prepareTextForView(text));
        }
        
        return status;
    }
    
    public void setGameTextView(TextView textView)
    {
        gameTextView = textView;
    }
    
    public TextView getGameTextView()
    {
        return gameTextView;
    }
    
    // перейти к первой позиции
    public void firstMove()
    {
        // reset() rebuilds the board from fenPosition and clears highlights and repetition keys.
        // currentColor and mode are left as they are.
        currentGameMove = 0;
        reset();
        invalidate();
    }
    
    // перейти к последней позиции
    public void lastMove()
    {
        // Plays the remaining moves one by one without calling the move listener for each. For
        // example, with 40 moves and currentGameMove at 10, thirty moves are applied and the view
        // is redrawn once more at the end.
        if(gameMoves != null)
        {
            while(currentGameMove < gameMoves.size())
                nextMoveWithoutHandler();
            invalidate();
        }
    }
    
    // следующий ход
    public void nextMove()
    {
        // Plays the next recorded move, highlights it and calls the move listener. Nothing happens
        // once every recorded move has been played.
        if(gameMoves != null && currentGameMove < gameMoves.size())
        {
            clearSelectFields();
            // Post-increment: the move at the old index is played, and currentGameMove becomes the
            // number of moves applied.
            Move move = gameMoves.get(currentGameMove++);
            fBoard.makeMove(move); 
            selectMove(move);
            invalidate();
            
            //если есть обработчик события onMove, вызываем его
            if(moveListener != null)
                moveListener.onMove();
        }
    }
    
    // следующий ход (без вызова onMove)
    public void nextMoveWithoutHandler()
    {
        // Same as nextMove but without the listener, so lastMove can run it in a loop.
        if(gameMoves != null && currentGameMove < gameMoves.size())
        {
            clearSelectFields();
            Move move = gameMoves.get(currentGameMove++);
            fBoard.makeMove(move); 
            selectMove(move);
            invalidate();
        }
    }
    
    // предыдущий ход
    public void prevMove()
    {
        // Takes the last move back through the Board's own history instead of replaying from the
        // start. Nothing happens at index 0, and the highlights are cleared without showing the
        // earlier move.
        if(gameMoves != null && gameMoves.size() > 0 &&
           currentGameMove > 0 && currentGameMove <= gameMoves.size())
        {
            clearSelectFields();
            fBoard.unmakeMove();
            currentGameMove--;
            invalidate();
        }
    }
    
    // получить кол-во ходов
    public int getCountMoves()
    {
        return fBoard.getCountMoves();
    }
    
    // получить кол-во ходов игры
    public int getCountGameMoves()
    {
        // gameMoves exists only after setMovesFromString has run.
        return gameMoves.size();
    }
    
    // получить текущий ход игры
    public int getCurrentMove()
    {
        return currentGameMove;
    }
    
    // повернуть поле шахматной доски на 180 градусов
    public void rotate()
    {
        // Refused during an animation, because the start offset of the moving piece was computed
        // for the current orientation while the timer task reads isRotation on every tick.
        if(!isAnimation)
        {
            isRotation = !isRotation;
            invalidate();
        }
    }
    
    // получить информацию о перевёрнутости шахматной доски
    public boolean getRotate()
    {
        return isRotation;
    }
    
    // установить вручную перевёрнутость шахматной доски
    public void setRotate(boolean isRotate)
    {
    	isRotation = isRotate;
    	invalidate();
    }
    
    // переинициализировать доску
    public void reset()
    {
        // Clears the current move, the repetition history, the highlights, the hidden squares and
        // the legal-move dots before building the board again.
        currentMove = Types.getEmptyMove();
        currentField = 0;
        whiteRepeatCount = 0;
        blackRepeatCount = 0;
        clearSelectFields();
        clearHiddenFigures();
        clearLegalMovesFields();
        // A fresh Board drops the whole move history, so prevMove and unmakeMove cannot go back
        // past this point.
        fBoard = new Board();
        if(fenPosition == null)
           fBoard.setPosition(Types.INIT_CHESS_POSITION);
        else
        {
           fBoard.setPosition(fenPosition);
        }
    }
    
    // сделать ход
    public void makeMove(Move move)
    {
        clearSelectFields();
        clearLegalMovesFields();
        clearHiddenFigures();
        
        if(!Types.moveIsEmpty(move))
        {
        	if(animation)
                animationMove(move);   
            else
                simpleMove(move);
        }
    }
    
    // отменить ход
    public void unmakeMove()
    {
        // Outside HumanVsHuman, player1's search is stopped first when it is player1's turn. Both
        // conditions guard only the stopSearch call, and the take-back below always runs.
        if(mode != BoardMode.HumanVsHuman)
        if(currentColor == player1.color)
            player1.stopSearch();
        fBoard.unmakeMove();
        clearSelectFields();
        clearLegalMovesFields();
        clearHiddenFigures();
        currentMove = Types.getEmptyMove();
        currentField = 0;
        // Exactly one ply is taken back, so the side to move flips. Clocks and bot searches are
        // not touched here.
        currentColor = (currentColor == 1 ? 2 : 1);
        invalidate();
    }
    
    // добавить цветнуть цветом указанное поле
    public void addSelectField(SelectFieldCoord fCoord)
    {
        selectFields.add(fCoord);
        invalidate();
    }
    
    // добавить цветнуть цветом указанное поле
    public void addSelectField(byte x, byte y, int color)
    {
        // Coordinates are 0..7 board squares before rotation; drawSelectFields mirrors them when
        // the board is turned.
        SelectFieldCoord fCoord = new SelectFieldCoord();
        fCoord.x = x;
        fCoord.y = y;
        fCoord.color = color;
        selectFields.add(fCoord);
        invalidate();
    }
    
    // очистить массив выделенных полей
    public void clearSelectFields()
    {
        selectFields.clear();
        invalidate();
    }
    
    // отобразить возможные ходы выбранной фигуры
    public void selectLegalMoves(byte x, byte y, int color)
    {
        // Moves are generated for currentColor; the color argument is only the paint of the dots.
        // Only moves starting at (x + 2, y + 2) in board indexes are kept, and their targets are
        // converted back to 0..7. The list is added to, not replaced, so callers clear it first.
        List<Move> moves = generator.generateLegalMoves(fBoard, currentColor);
        
        for(int i = 0; i < moves.size(); i++)
        {
            Move move = moves.get(i);
            if(x == move.srcX - 2 && y == move.srcY - 2)
            {
                SelectFieldCoord fCoord = new SelectFieldCoord();
                fCoord.x = (byte)(move.dstX - 2);
                fCoord.y = (byte)(move.dstY - 2);
                fCoord.color = color;
                legalMovesFields.add(fCoord);
            }
        }
        
        invalidate();
    }
    
    // очистить массив выделенных ходов
    public void clearLegalMovesFields()
    {
        legalMovesFields.clear();
        invalidate();
    }
    
    // установить изображение с доской
    public void setFieldsSkin(int index)
    {
        // Indexes without a case leave the current skin in place. drawBoard keeps cutting squares
        // with the fSkinSizeField taken from the default skin when the view was built.
        switch(index)
        {
             case 0:
                 currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
                 break;
             case 1:
                 currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.red);
                 break;
             case 2:
                 currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.blue);
                 break;
             case 3:
                 currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.green);
                 break;
             case 4:
                 currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.gray);
                 break;
             case 5:
                 currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.maple);
                 break;
             case 7:
                 currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.oldpaper);
                 break;
             case 8:
                 currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.metal);
                 break;
        }
        
        invalidate();
    }
    
    // установить набор скинов для шаш
    public void setFiguresSkin(int index)
    {
        // Each loader replaces all twelve piece bitmaps at once, and an index without a case keeps
        // the current set.
        switch(index)
        {
            case 0:
                loadDefaultSkin();
                break;
            case 1:
                loadModernSkin();
                break;
            case 2:
                loadNewSkin();
                break;
            case 3:
                loadBitSkin();
                break;
        }
        
        invalidate();
    }
    
    // загрузить стандартные скины шаш 
    private void loadDefaultSkin()
    {
        // Each call decodes twelve drawable resources, one for every color and piece kind.
        blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_pawn);
        blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_knight);
        blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_bishop);
        blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_rook);
        blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_queen);
        blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_king);
        
        whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_pawn);
        whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_knight);
        whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_bishop);
        whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_rook);
        whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_queen);
        whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_king);
    }
    
    // загрузить современные скины шаш 
    private void loadModernSkin()
    {
        blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_pawn);
        blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_knight);
        blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_bishop);
        blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_rook);
        blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_queen);
        blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_king);
        
        whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_pawn);
        whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_knight);
        whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_bishop);
        whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_rook);
        whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_queen);
        whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_king);
    }
    // загрузить новые скины шаш 
    private void loadNewSkin()
    {
        blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_pawn);
        blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_knight);
        blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_bishop);
        blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_rook);
        blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_queen);
        blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_king);
        
        whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_pawn);
        whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_knight);
        whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_bishop);
        whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_rook);
        whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_queen);
        whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_king);
    }
    
    
    // загрузить скины шаш в стиле bit
    private void loadBitSkin()
    {
        blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_black_pawn);
        blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_black_knight);
        blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_black_bishop);
        blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_black_rook);
        blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_black_queen);
        blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_black_king);
        
        whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_white_pawn);
        whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_white_knight);
        whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_white_bishop);
        whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_white_rook);
        whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_white_queen);
        whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.bit_white_king);
    }
    
    // установить текстовую запись игры
    private void setGameText()
    {
        // получаем все ходы
        getMovesAsString();
        // если режим HISTORY
        if(mode == BoardMode.History)
        {
            // History mode writes the whole parsed record, not only the moves applied so far.
            setGameTextFromMoves(gameMoves);
        }
        // если режим другой
        else
        {
            // In play modes, the text is rebuilt from the Board's move list after every completed
            // move.
            setGameTextFromMoves(fBoard.getMoves());
        }
    }
    
    // конспектировать отрывок игры по строке ходов
    private void setGameTextFromText(String moveText)
    {
        if(gameTextView != null && moveText.length() > 0)
        {
            String str[] = moveText.split(" ");
            int currentNum = 1;
            moveText = "";

            for(int i = 0; i < str.length; i++)
            {
                if(i % 2 == 0) 
                {
                    if(i != 0) moveText += " ";
                    moveText += Integer.toString(currentNum) + ". ";
                }
                else
                {
                    currentNum++;
                }

                if(str[i].equals("o-o") || str[i].equals("o-o-o"))
                    moveText += str[i] + " ";
                else
                if(str[i].length() >= 4)
                    moveText += str[i].substring(2) + " ";
            }

            gameTextView.setText(moveText);
        }
    }
    
    // конспектировать отрывок игры по массиву ходов
    private void setGameTextFromMoves(List<Move> gameMoves)
    {
        // Writes numbered move text by replaying the list on a scratch board, so the piece letter
        // can be read from the target square after each move is made.
        if(gameTextView != null && gameMoves != null && gameMoves.size() > 0)
        {
            Board gameTestBoard = new Board();
            int currentNum = 1;
            int moveIndex = 0; // число записанных ходов (ход ладьи при рокировке не считается)
            String moveText = "";
            Move move;
            String tempStr;
            
            // After a castling entry the next list entry is skipped, because castling is written
            // once while simpleMove plays it as two moves.
            boolean castling = false;
            
            for(int i = 0; i < gameMoves.size(); i++)
            {
                if(castling) { castling = false; continue; } 
                move = gameMoves.get(i);

                gameTestBoard.makeMove(move);
                
                tempStr = Types.moveToStr(move);
                
                // moveIndex 0 writes "1. ", moveIndex 1 only raises the number to 2, and moveIndex
                // 2 writes " 2. ". Four moves a, b, c, d therefore read "1. a b 2. c d ".
                if(moveIndex % 2 == 0) 
                {
                    if(moveIndex != 0) moveText += " ";
                    moveText += Integer.toString(currentNum) + ". ";
                }
                else
                {
                    currentNum++;
                }

                if(tempStr.equals("o-o") || tempStr.equals("o-o-o")) 
                {
                    moveText += tempStr + " ";
                    castling = true;
                }
                else
                if(tempStr.length() >= 4)
                {
                    // буква фигуры (для пешки не пишется)
                    switch(gameTestBoard.getPosition()[move.dstY][move.dstX] & 0xfc)
                    {
                        case Types.KNIGHT:
                            moveText += this.abbr[4];
                            break;
                        case Types.BISHOP:
                            moveText += this.abbr[3];
                            break;
                        case Types.ROOK:
                        case Types.ROOK_M:
                            moveText += this.abbr[2];
                            break;
                        case Types.QUEEN:
                            moveText += this.abbr[1];
                            break;
                        case Types.KING:
                        case Types.KING_M:
                            moveText += this.abbr[0];
                            break;
                    }
                    
                    // The first two characters of the Types.moveToStr text are dropped and the
                    // rest follows the piece letter. Pawns get no letter, because no case above
                    // matches them.
                    moveText += tempStr.substring(2) + " ";
                }
                // Counts every entry that is not skipped, including texts shorter than four
                // characters that add nothing, so the numbering stays in step with the list.
                moveIndex++;
            }

            gameTextView.setText(moveText);
        }
    }
    
    // получить размер ячейки
    public int getFieldSize()
    {
        // Rounded up: a 1000 px wide view gives 125 and a 1001 px view gives 126, so the last
        // column can reach past the edge.
        double fWidth = getWidth();
        return (int)Math.ceil(fWidth / 8.0);
    }
    
    // установить размер
    public void setSize(int size)
    {
        // Sets width and height to the same value and requests a new layout. The view must already
        // have layout parameters.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }
    
    // установить обработчик события onMove
    public void setOnMoveListener(OnMoveListener listener)
    {
        moveListener = listener;
    }
    
    // установить обработчик события onGameOver
    public void setOnGameOverListener(OnGameOverListener listener)
    {
        gameOverListener = listener;
    }
    
    // -------------------- //
    
    // инициализация экземпляров
    private void initBoard()
    {
        // Defaults: both sides are human, moves are animated, legal-move dots are hidden, last
        // moves are highlighted and white moves first.
        selectFields = new ArrayList<SelectFieldCoord>();
        legalMovesFields = new ArrayList<SelectFieldCoord>();
        hiddenFigures = new ArrayList<FieldCoord>();
        mode = BoardMode.HumanVsHuman;
        animation = true;
        legalMoves = false;
        lastMove = true;
        currentColor = 1;
        
        fBoard = new Board();
        // Builds the first timer, task and handler and sets isAnimation to false. Each animation
        // later replaces them.
        createAnimationTimer();
    }
    
    // инициализация скинов
    private void loadSkins()
    {
        // fSkinSizeField is half the default field skin's width, because that bitmap holds the two
        // square images side by side.
        currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
        loadDefaultSkin();
        fSkinSizeField = currentFieldsSkin.getWidth() / 2;
    }
    
    // Конструктор для XML
    public ChessGraphBoard(Context context, AttributeSet attrs) 
    {
        // Skins load before initBoard, and both run before the view is measured, so nothing here
        // depends on the view size.
        super(context, attrs);
        // загружаем все скины
        loadSkins();
        // Задаём шахматной доске все атрибуты
        initBoard();
    }
    
    // Вызывается при изменении размера View
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        
    }
    
    // Отрисовка View
    @Override
    protected void onDraw(Canvas canvas)
    {
        //делаем view квадратным
        int w = getWidth();
        int h = getHeight();
        
        // A non-square view is resized to its larger side. This pass still draws at the old size,
        // and setSize triggers another layout and draw. Drawing then goes board, highlights,
        // pieces, legal-move dots, and finally the moving piece on top.
        if(w != h)
            setSize(w < h ? h : w);
        
        // передача полотна отрисовщику
        this.canvas = canvas;
        // отрисовка шахматной доски
        draw();
    }
    
    // Отрисовать доску
    private void draw()
    {
        // размер поля
        fieldSize = getFieldSize();
        // заливка полотна белым цветом
        canvas.drawColor(Color.WHITE);
        // отрисовка доски
        drawBoard();
        // отрисовка подсвеченных полей
        drawSelectFields();
        // отрисовка фигур
        drawFigures();
        // отрисовка ходов фигуры
        if(legalMoves)
            drawLegalMoves();
        // если анимация включена: 
        // отрисовка фигуры, исходя из текущих координат
        if(isAnimation)
            try { drawAnimationFigure(); } catch(Exception e) { }
    }
    
    // отрисовать доску
    private void drawBoard()
    {
        // Ignores isRotation: square (i, j) and its mirror (7 - i, 7 - j) have the same parity of
        // i + j, so the pattern looks the same either way.
        for(int i = 0; i < 8; i++)
        {
            for(int j = 0; j < 8; j++)
            {
                // fX is 1 when the row and column have equal parity, for example (0, 0) or (3, 5),
                // and then picks the right-hand square of the skin; otherwise it picks the
                // left-hand one.
                int fX = (((i % 2 == 0 && j % 2 == 0) || (i % 2 != 0 && j % 2 != 0)) ? 1 : 0);
                int fY = 0;
                
                // Only the top square-sized strip of the skin is used, because fY is always 0.
                Rect fieldRect = new Rect(fX * fSkinSizeField, fY * fSkinSizeField,
                                          (fX + 1) * fSkinSizeField, (fY + 1) * fSkinSizeField);
                Rect viewRect = new Rect(j * fieldSize, i * fieldSize,
                                         (j + 1) * fieldSize, (i + 1) * fieldSize);
                
                canvas.drawBitmap(currentFieldsSkin, fieldRect, viewRect, null);
            }
        }
    }
    
    // отрисовать фигуры
    private void drawFigures()
    {
        int pos[][] = fBoard.getPosition();
        FieldCoord coord;
        
        // Scans board indexes 2 to 9; values that match no piece constant are skipped by the
        // default continue.
        for(byte i = 2; i < 10; i++)
        {
            for(byte j = 2; j < 10; j++)
            {
                // The plain and _M constants of rooks and kings share one image per color.
                switch(pos[i][j])
                {
                    case Types.WHITE_PAWN:
                        currentFiguresSkin = whitePawnSkin;
                        break;
                    case Types.BLACK_PAWN:
                        currentFiguresSkin = blackPawnSkin;
                        break;
                    case Types.WHITE_KNIGHT:
                        currentFiguresSkin = whiteKnightSkin;
                        break;
                    case Types.BLACK_KNIGHT:
                        currentFiguresSkin = blackKnightSkin;
                        break;
                    case Types.WHITE_BISHOP:
                        currentFiguresSkin = whiteBishopSkin;
                        break;
                    case Types.BLACK_BISHOP:
                        currentFiguresSkin = blackBishopSkin;
                        break;
                    case Types.WHITE_ROOK_M:
                        currentFiguresSkin = whiteRookSkin;
                        break;
                    case Types.BLACK_ROOK_M:
                        currentFiguresSkin = blackRookSkin;
                        break;
                    case Types.WHITE_CHESS_QUEEN:
                        currentFiguresSkin = whiteQueenSkin;
                        break;
                    case Types.BLACK_CHESS_QUEEN:
                        currentFiguresSkin = blackQueenSkin;
                        break;
                    case Types.WHITE_KING_M:
                        currentFiguresSkin = whiteKingSkin;
                        break;
                    case Types.BLACK_KING_M:
                        currentFiguresSkin = blackKingSkin;
                        break;
                    case Types.WHITE_ROOK:
                        currentFiguresSkin = whiteRookSkin;
                        break;
                    case Types.BLACK_ROOK:
                        currentFiguresSkin = blackRookSkin;
                        break;
                    case Types.WHITE_KING:
                        currentFiguresSkin = whiteKingSkin;
                        break;
                    case Types.BLACK_KING:
                        currentFiguresSkin = blackKingSkin;
                        break;
                    default: continue;
                }
                
                // The whole piece bitmap is scaled into the square, whatever its own size.
                fFiguresSizeFieldWidth = currentFiguresSkin.getWidth();
                fFiguresSizeFieldHeight = currentFiguresSkin.getHeight();
                
                Rect fieldRect = new Rect(0, 0, fFiguresSizeFieldWidth, fFiguresSizeFieldHeight);
                coord = new FieldCoord();
                
                // 11 - j - 2 is 9 - j, so board column 2 is drawn at screen column 7 and column 9
                // at column 0. Unrotated, column 2 is drawn at screen column 0.
                if(isRotation)
                {
                    coord.x = (byte)(11 - j - 2);
                    coord.y = (byte)(11 - i - 2);
                }
                else
                {
                    coord.x = (byte)(j - 2);
                    coord.y = (byte)(i - 2);
                }
                Rect viewRect = new Rect(coord.x * fieldSize, coord.y * fieldSize, 
                                        (coord.x + 1) * fieldSize, (coord.y + 1) * fieldSize);
                
                // если эта фигура скрыта - отрисовываем поле
                if(fieldIsHidden(coord))
                {
                    // The hidden piece's square is repainted with the field image using
                    // drawBoard's parity rule. The 2 offset and the rotation both keep the parity,
                    // and this also covers any highlight already painted there.
                    int fX, fY;
                    fX = ((i % 2 == 0 && j % 2 == 0) || (i % 2 != 0 && j % 2 != 0) ? 1 : 0);
                    fY = 0;
                    fieldRect = new Rect(fX * fSkinSizeField, fY * fSkinSizeField,
                                              (fX + 1) * fSkinSizeField, (fY + 1) * fSkinSizeField);
                    canvas.drawBitmap(currentFieldsSkin, fieldRect, viewRect, null);
                }
                else
                    canvas.drawBitmap(currentFiguresSkin, fieldRect, viewRect, null);
            }
        }
    }
    
    // отрисовать выделенные поля
    private void drawSelectFields()
    {
        // Runs after the board and before the pieces, so the translucent fill tints each square
        // while the piece stays visible. Coordinates are mirrored with 7 - x on a rotated board.
        if(selectFields.size() > 0)
        {
            for(int i = 0; i < selectFields.size(); i++)
            {
                SelectFieldCoord fCoord = selectFields.get(i);
                byte fieldX, fieldY;
                
                if(isRotation)
                {
                    fieldX = (byte)(7 - fCoord.x);
                    fieldY = (byte)(7 - fCoord.y);
                }
                else
                {
                    fieldX = fCoord.x;
                    fieldY = fCoord.y;
                }
                
                Rect rect = new Rect(fieldX * fieldSize, fieldY * fieldSize, 
                               (fieldX + 1) * fieldSize, (fieldY + 1) * fieldSize);
                
                Paint paint = new Paint();
                paint.setColor(fCoord.color);
                paint.setStyle(Paint.Style.FILL);
                
                canvas.drawRect(rect, paint);
            }
        }
    }
    
    // отрисовать ходы фигуры
    private void drawLegalMoves()
    {
        // Drawn after the pieces, so the dots stay visible on occupied target squares too.
        if(legalMovesFields.size() > 0)
        {
            for(int i = 0; i < legalMovesFields.size(); i++)
            {
                SelectFieldCoord fieldCoord = legalMovesFields.get(i);
                byte fieldX, fieldY;
                
                if(isRotation)
                {
                    fieldX = (byte)(7 - fieldCoord.x);
                    fieldY = (byte)(7 - fieldCoord.y);
                }
                else
                {
                    fieldX = fieldCoord.x;
                    fieldY = fieldCoord.y;
                }
                
                // fieldSize / 2 is integer division before the float conversion. With fieldSize
                // 125, the center sits 62 px into the square and the radius is 62 * 0.5 = 31 px.
                float cx = fieldX * fieldSize + fieldSize / 2;
                float cy = fieldY * fieldSize + fieldSize / 2;
                
                Paint paint = new Paint();
                paint.setColor(fieldCoord.color);
                paint.setStyle(Paint.Style.FILL);
                
                canvas.drawCircle(cx, cy, (float)(fieldSize / 2 * 0.5), paint);
            }
        }
    }
    
    // отрисовать анимацию шáшки
    private void drawAnimationFigure()
    {
        // The piece is read from the source square, because the board is not changed until the
        // final tick calls simpleMove. That square is in hiddenFigures, so the piece appears only
        // here, at the moving offset.
        int pos[][] = fBoard.getPosition();
        
        int fieldX = currentMove.srcX;
        int fieldY = currentMove.srcY;
        
        switch(pos[fieldY][fieldX])
        {
            case Types.WHITE_PAWN:
                currentFiguresSkin = whitePawnSkin;
                break;
            case Types.BLACK_PAWN:
                currentFiguresSkin = blackPawnSkin;
                break;
            case Types.WHITE_KNIGHT:
                currentFiguresSkin = whiteKnightSkin;
                break;
            case Types.BLACK_KNIGHT:
                currentFiguresSkin = blackKnightSkin;
                break;
            case Types.WHITE_BISHOP:
                currentFiguresSkin = whiteBishopSkin;
                break;
            case Types.BLACK_BISHOP:
                currentFiguresSkin = blackBishopSkin;
                break;
            case Types.WHITE_ROOK_M:
                currentFiguresSkin = whiteRookSkin;
                break;
            case Types.BLACK_ROOK_M:
                currentFiguresSkin = blackRookSkin;
                break;
            case Types.WHITE_CHESS_QUEEN:
                currentFiguresSkin = whiteQueenSkin;
                break;
            case Types.BLACK_CHESS_QUEEN:
                currentFiguresSkin = blackQueenSkin;
                break;
            case Types.WHITE_KING_M:
                currentFiguresSkin = whiteKingSkin;
                break;
            case Types.BLACK_KING_M:
                currentFiguresSkin = blackKingSkin;
                break;
            case Types.WHITE_ROOK:
                currentFiguresSkin = whiteRookSkin;
                break;
            case Types.BLACK_ROOK:
                currentFiguresSkin = blackRookSkin;
                break;
            case Types.WHITE_KING:
                currentFiguresSkin = whiteKingSkin;
                break;
            case Types.BLACK_KING:
                currentFiguresSkin = blackKingSkin;
                break;
            // An empty or unknown source value draws nothing.
            default:
                currentFiguresSkin = null;
        }

        if(currentFiguresSkin != null)
        {
            fFiguresSizeFieldWidth = currentFiguresSkin.getWidth();
            fFiguresSizeFieldHeight = currentFiguresSkin.getHeight();

            Rect fieldRect = new Rect(0, 0, fFiguresSizeFieldWidth, fFiguresSizeFieldHeight);
            Rect viewRect = new Rect(animationFigureLeft, animationFigureTop, 
                                     animationFigureLeft + fieldSize, animationFigureTop + fieldSize);

            canvas.drawBitmap(currentFiguresSkin, fieldRect, viewRect, null);
        }
    }
    
    // факт, что фигура скрыта
    private boolean fieldIsHidden(FieldCoord oldCoord)
    {
        // Matches on both coordinates. The list holds only the square of the piece being animated,
        // because makeMove clears it before animationMove adds one.
        boolean isHidden = false;
        
        for(int i = 0; i < hiddenFigures.size(); i++)
        {
            FieldCoord fCoord = hiddenFigures.get(i);
            if(fCoord.x == oldCoord.x && fCoord.y == oldCoord.y)
            {
                isHidden = true;
                break;
            }
        }
        
        return isHidden;
    }
    
    // нажал пользователь
    private void userTapped(MotionEvent event)
    {
        // Taps count only when no animation runs, a generator is set and a side is to move. In
        // addition, either both sides are human, or it is the human's turn: white in HumanVsComp,
        // black in CompVsHuman.
        if(!isAnimation && (mode == BoardMode.HumanVsHuman || 
          (mode == BoardMode.HumanVsComp && currentColor == 1) ||
          (mode == BoardMode.CompVsHuman && currentColor == 2)) &&
          generator != null && currentColor != 0)
        {
            byte fieldX, fieldY;
            
            // Pixel to square: with fieldSize 125, a tap at x = 380 gives column 3, which becomes
            // 7 - 3 = 4 on a rotated board.
            fieldX = (byte)Math.floor(event.getX() / fieldSize);
            fieldY = (byte)Math.floor(event.getY() / fieldSize);

            if(isRotation)
            {
                fieldX = (byte)(7 - fieldX);
                fieldY = (byte)(7 - fieldY);
            }
            
            // Every legal move of the side to move is scanned. Screen squares are compared with
            // board indexes, hence the + 2 on every tapped or highlighted coordinate.
            List<Move> moves = generator.generateLegalMoves(fBoard, currentColor);
            boolean destinationMismatch;
            
            if(moves.size() > 0)
            {
                Move move;
                
                outer:
                for(int i = 0; i < moves.size(); i++)
                {
    				destinationMismatch = false;
    				move = moves.get(i);
    				
                    // With a selection, a tap on the target of a move from selectFields.get(0)
                    // plays that move, and a tap on another square some move starts from selects
                    // that square instead.
                    if(selectFields.size() > 0)
                    {   
                        // взятие выбранной фигурой
                        if(Types.moveIsCapture(move) &&
                           move.srcX == selectFields.get(0).x + 2 && 
                           move.srcY == selectFields.get(0).y + 2)
                        {
                            // проверяем, совпадает ли поле назначения со всеми остальными выделенными полями
                            for(int j = 0; j < selectFields.size() - 1; j++)
                            if(move.dstX != selectFields.get(j + 1).x + 2 || 
                               move.dstY != selectFields.get(j + 1).y + 2)
                            {
                                // Set when an extra highlighted square differs from this capture's
                                // target. With only one highlighted square the loop runs zero
                                // times and this line is never reached.
                                destinationMismatch = true;
                                break;
                            }

                            // если совпадает и нажато поле назначения, то делаем ход
                            if(!destinationMismatch &&
                                move.dstX == fieldX + 2 &&
                                move.dstY == fieldY + 2)
                                makeMove(moves.get(i));
                        }
                        else
                        if(moves.get(i).srcX == selectFields.get(0).x + 2 && moves.get(i).srcY == selectFields.get(0).y + 2 &&
                           moves.get(i).dstX == fieldX + 2 && moves.get(i).dstY == fieldY + 2)
                            makeMove(moves.get(i));
                        else if(moves.get(i).srcX == fieldX + 2 && moves.get(i).srcY == fieldY + 2) 
                        {
                            // Replaces the selection with the tapped square and shows its targets.
                            // break outer stops the scan at the first move from that square, since
                            // one such move is enough to select it.
                            clearSelectFields();
                            clearLegalMovesFields();
                            addSelectField(fieldX, fieldY, SELECTION_COLOR);
                            selectLegalMoves(fieldX, fieldY, LEGAL_MOVES_COLOR);
                            break outer;
                        }
                    }
                    else if(moves.get(i).srcX == fieldX + 2 && moves.get(i).srcY == fieldY + 2)
                    {
                        // With nothing highlighted, a tap selects only a square that some legal
                        // move starts from; any other tapped square does nothing.
                        clearSelectFields();
                        clearLegalMovesFields();
                        addSelectField(fieldX, fieldY, SELECTION_COLOR);
                        selectLegalMoves(fieldX, fieldY, LEGAL_MOVES_COLOR);
                        break outer;
                    }
                }
            }
        }
    }
    
    // анимация
    private void animationMove(Move move)
    {
        // Hides the source square, puts the moving copy at that square's pixel position, then
        // starts a fresh timer. The move itself is applied by the final tick.
        currentMove = move;
        currentField = 0;
        FieldCoord animFig = new FieldCoord();
        
        if(isRotation)
        {
            // Same mirroring as drawFigures: 11 - x - 2 is 9 - x, so board index 2 becomes screen
            // square 7.
            animFig.x = (byte)(11 - move.srcX - 2);
            animFig.y = (byte)(11 - move.srcY - 2);
        }
        else
        {
            animFig.x = (byte)(move.srcX - 2);
            animFig.y = (byte)(move.srcY - 2);
        }
        
        addHiddenFigure(animFig);
        // Read from the current width so the start offset lines up with the squares as drawn.
        fieldSize = getFieldSize();
        animationFigureLeft = animFig.x * fieldSize;
        animationFigureTop = animFig.y * fieldSize;
        
        // New timer and task come first, because the previous timer was cancelled at the end of
        // the last animation and its task has already been scheduled.
        createAnimationTimer();
        startAnimation();
    }
    
    // обычный ход без анимации
    private void simpleMove(Move move)
    {
        // если пустой ход - не обрабатываем его
        if(Types.moveIsEmpty(move)) return;
        
        // A castling move that equals the board's last move has already been applied, so only the
        // drawing and turn handling below run for it.
        if(!(move.castling && Types.movesIsEqual(move, fBoard.getLastMove())))
        	fBoard.makeMove(move);
        
        clearSelectFields();
        clearHiddenFigures();
        clearLegalMovesFields();
        selectMove(move);
        invalidate();
        currentMove = Types.getEmptyMove();
        currentField = 0;
        
        // если это рокировка, делаем ещё один ход (для ладьи)
        if(move.castling && (fBoard.getPosition()[move.dstY][move.dstX] & 0x20) == 32)
        {
           // For a castling move whose target square value has the 0x20 bit set, the board's last
           // move goes back through makeMove, which animates or applies it. The return skips the
           // turn handling, so the listener, clocks and end checks run once, after that second
           // part.
           makeMove(fBoard.getLastMove());
           return;
        }
        
        // From here taps are accepted again; the castling path above returns before this point.
        isAnimation = false;
        
         // если есть обработчик события OnMove, вызываем его
        if(moveListener != null)
            moveListener.onMove();
        
        setGameText();
        
        // The moves of the side that did not just move decide the end. If there are none, or a
        // draw rule matches, onGameOver gets the side that made the last move and currentColor
        // stays unchanged. A result of None here means no legal moves while the last move has its
        // check flag set.
        List<Move> opponentMoves = generator.generateLegalMoves(fBoard, currentColor == 1 ? 2 : 1);
        GameResult result = isDraw(opponentMoves);
        
        if(opponentMoves.size() == 0 || result != GameResult.None)
        {
            if(gameOverListener != null)
                gameOverListener.onGameOver(currentColor, result);
        }
        else
        {
            // Otherwise the turn passes. currentColor flips first, because switchClocks and
            // playerSearch both work from the new side to move.
            currentColor = (currentColor == 1 ? 2 : 1);
            updateCapturedFields();
            switchClocks();    // переключение часов
            playerSearch();    // вызываем поиск, если бот
        }
    }
    
    // получить результат игры ничью 
    private GameResult isDraw(List<Move> opponentMoves)
    {
        // Checks stalemate, then repetition, then material, and stops at the first match.
        // isRepetitionPosition also stores a key, so it runs once per completed move and not at
        // all when stalemate is found.
        GameResult result = GameResult.None;
        Move lastMove = this.fBoard.getLastMove();
        
        // No legal moves and no check flag on the last move means stalemate.
        if(opponentMoves.size() == 0 && !lastMove.check)
        {
            result = GameResult.DrawStalemate; // пат
        }
        else if(isRepetitionPosition())
        {
            result = GameResult.DrawRepetitionPosition; // "трёхкратка"
        }
        else
        if(isInsufficientMaterial())
        {
            result = GameResult.DrawInsufficientMaterial; // не хватает материала
        }
        
        return result;
    }
    
    // проверка на повторение одной ситуации
    private boolean isRepetitionPosition()
    {
        // Stores the key of the current position for currentColor, the side that just moved. The
        // newest key is then compared with the keys two and four entries earlier in that side's
        // list: with k0..k4 stored, k4 is compared with k2 and k0.
        boolean isRepetition = true;
        long key = Hash.getPositionKey(this.fBoard, this.currentColor);
        
        if(this.currentColor == 1)
        {
            whiteKeys[whiteRepeatCount] = key;
            whiteRepeatCount++;
        }
        else
        {
            blackKeys[blackRepeatCount] = key;
            blackRepeatCount++;
        }
                
        long[] keys =(this.currentColor == 1 ? whiteKeys : blackKeys);
        int length = this.currentColor == 1 ? whiteRepeatCount : blackRepeatCount;
        
        // Fewer than five stored entries for this side can never count as a repetition.
        if(length >= 5)
        {
            key = keys[length - 1];
            // Any of the three keys differing means there is no repetition.
            if(key != keys[length - 3] || key != keys[length - 5])
                isRepetition = false;
        }
        else
            isRepetition = false;
        
        return isRepetition;
    }
    
    // проверка на недостаточность фигурного материала
    private boolean isInsufficientMaterial()
    {
        // Counts material per side from the enabled entries of the board's piece lists: knight or
        // bishop 1, king 0, anything else 2.
        List<Field> whiteFigures = this.fBoard.getWhiteFigures();
        int whiteMaterial = 0;
        boolean isInsufficientMaterial = false;
        
        for(int i = 0; i < whiteFigures.size(); i++)
        {
            Field field = whiteFigures.get(i);
            if(field.enable) 
            {   
                // конь и слон - 1, король - 0, остальные - 2
                switch(field.figure & 0x3c)
                {
                    case Types.KNIGHT:
                    case Types.BISHOP:
                        whiteMaterial++;
                        break;
                    case Types.KING:
                    case Types.KING_M:
                        break;
                    default:
                        whiteMaterial += 2;
                        break;
                }
            }
        }
        
        List<Field> blackFigures = this.fBoard.getBlackFigures();
        int blackMaterial = 0;
        
        for(int i = 0; i < blackFigures.size(); i++)
        {
            Field field = blackFigures.get(i);
            if(field.enable) 
            {   
                switch(field.figure & 0x3c)
                {
                    case Types.KNIGHT:
                    case Types.BISHOP:
                        blackMaterial++;
                        break;
                    case Types.KING:
                    case Types.KING_M:
                        break;
                    default:
                        blackMaterial += 2;
                        break;
                }
            }
        }
        
        // A draw only when both sides have at most 1. King and bishop against king and knight
        // gives 1 and 1, a draw; a single rook or two knights already give 2.
        if(whiteMaterial <= 1 && blackMaterial <= 1)
            isInsufficientMaterial = true;

        return isInsufficientMaterial;
    }
    
    private void updateCapturedFields()
    {
        // Recomputes the generator's captured-field tables for color 1 and then color 2 from the
        // current board, and stores both back in the generator. This runs after every completed
        // move that does not end the game.
        generator.setBoard(fBoard);
        int captured[][] = generator.getCapturedFields((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, 1);
        generator.setWhiteCapturedFields(captured);
        captured = generator.getCapturedFields((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, 2);
        generator.setBlackCapturedFields(captured);
    }
    
    // переключить часы 
    private void switchClocks()
    {
        // currentColor is already the side to move, so the side that just moved stops.
        if(currentColor == 2)
        {
            // Nothing changes unless both clocks are set.
            if(this.whiteClock != null && this.blackClock != null)
            {
                this.whiteClock.stop();
                this.blackClock.start();
            }
        }
        else
        if(this.whiteClock != null && this.blackClock != null)
        {
            this.blackClock.stop();
            this.whiteClock.start();
        }
    }
    
    // вызвать поиск для бота
    private void playerSearch()
    {
        // player1 is asked in any computer mode when its color is to move, and the return keeps
        // player2 from being asked as well. player2 is asked only in CompVsComp, and in
        // HumanVsHuman no search starts.
        if(mode == BoardMode.CompVsComp ||
          (mode == BoardMode.HumanVsComp || mode == BoardMode.CompVsHuman))
        if(this.player1 != null && this.currentColor == this.player1.color)
        {
            // The bot receives the current position array and the side to move before search()
            // starts.
            this.player1.setPosition(this.fBoard.getPosition(), this.currentColor);
            this.player1.search();
            return;
        }
        
        if(mode == BoardMode.CompVsComp)
        if(this.player2 != null && this.currentColor == this.player2.color)
        {
            this.player2.setPosition(this.fBoard.getPosition(), this.currentColor);
            this.player2.search();
        }
    }
    
    // выделить ход
    private void selectMove(Move move)
    {
        // Board indexes 2..9 become highlight coordinates 0..7, and the source is added before the
        // target.
        if(lastMove)
        {
            addSelectField((byte)(move.srcX - 2), (byte)(move.srcY - 2), SELECTION_COLOR);
            addSelectField((byte)(move.dstX - 2), (byte)(move.dstY - 2), SELECTION_COLOR);
        }
    }
    
    // анимационный таймер
    class AnimationTimerTask extends TimerTask
    {
        /**
         * Runs on the Timer's thread every animationSpeed ms and posts each step to the main
         * thread, where view fields and invalidate() are used.
         */
        @Override
        public void run() 
        {
            // выполняем в Handler
            animationHandler.post(new Runnable() 
            {   
                @Override
                public void run()
                {
                    {
                        // fieldSize is read again on every tick, so the target offset follows the
                        // current view width.
                        fieldSize = getFieldSize();
                        int x1 = currentMove.srcX;
                        int y1 = currentMove.srcY;
                        int x2 = currentMove.dstX;
                        int y2 = currentMove.dstY;
                        int dx, dy;

                        // The direction on each axis is -1 or +1, never 0, and a rotated board
                        // reverses both. On an axis with no change, the first step overshoots and
                        // the clamp below pulls it straight back, so a straight move slides along
                        // one axis only.
                        if(!isRotation)
                        {
                            if(x2 < x1) dx = -1; else dx = 1;
                            if(y2 < y1) dy = -1; else dy = 1;
                        }
                        else
                        {
                            if(x2 < x1) dx = 1; else dx = -1;
                            if(y2 < y1) dy = 1; else dy = -1;
                        }

                        // Both axes move animationStep px per tick. A knight move from screen
                        // square (0, 0) to (1, 2) at fieldSize 125 goes diagonally for 13 ticks
                        // until x is clamped at 125, then straight down until y reaches 250 at
                        // tick 25.
                        animationFigureLeft += dx * animationStep;
                        animationFigureTop += dy * animationStep;  

                        double leftOffset, topOffset;

                        if(!isRotation)
                        {
                            // Pixel offset of the target square. When rotated it is mirrored with
                            // 11 - x - 2, which is 9 - x.
                            leftOffset = (x2 - 2) * fieldSize;
                            topOffset = (y2 - 2) * fieldSize;
                        }
                        else
                        {
                            leftOffset = (11 - x2 - 2) * fieldSize;
                            topOffset = (11 - y2 - 2) * fieldSize;
                        }

                        // Clamping an axis once it reaches or passes its target is what makes the
                        // exact equality test below possible.
                        if((dx > 0 && animationFigureLeft >= leftOffset) ||
                           (dx < 0 && animationFigureLeft <= leftOffset))
                            animationFigureLeft = (int)leftOffset;

                        if((dy > 0 && animationFigureTop >= topOffset) ||
                           (dy < 0 && animationFigureTop <= topOffset))
                            animationFigureTop = (int)topOffset;

                        // перерисовываем интерфейс
                        invalidate();

                        // The move is finished only when both axes sit on the target. The timer is
                        // cancelled before simpleMove applies the move and clears currentMove.
                        if(animationFigureLeft == leftOffset && animationFigureTop == topOffset)
                        {
                            currentField++;
                            // останавливаем таймер анимации
                            stopAnimation();
                            simpleMove(currentMove);
                        }
                    }
                }
            }
            );
        }        

    }
    
    // создание таймера анимации, но не его запуск
    private void createAnimationTimer()
    {
        // Called from initBoard and again at the start of every animation. It also clears
        // isAnimation.
        animationTimer = new Timer();
        animationTimerTask = new AnimationTimerTask();
        animationHandler = new Handler(getContext().getMainLooper());
        isAnimation = false;
    }
    
    // запуск таймера анимации
    private void startAnimation()
    {
        isAnimation = true;
        // The first step runs after animationSpeed ms, then one every animationSpeed ms until
        // stopAnimation.
        animationTimer.schedule(animationTimerTask, animationSpeed, animationSpeed);
    }
    
    // остановка таймера анимации
    private void stopAnimation()
    {
        // cancel() stops further runs and purge() removes the cancelled task from the timer's
        // queue. isAnimation is cleared later, by simpleMove.
        animationTimer.cancel();
        animationTimer.purge();
    }
    
    // скрыть фигуру
    private void addHiddenFigure(FieldCoord coord)
    {
        // Expects screen coordinates with rotation already applied, because fieldIsHidden compares
        // them with the squares drawFigures computes.
        hiddenFigures.add(coord);
    }
    
    // очистить массив скрытых фигур
    private void clearHiddenFigures()
    {
        hiddenFigures.clear();
    }
}
