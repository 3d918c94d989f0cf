/*
 * Plays moves for one color on its own Board. search() tries the opening book, then plays at once
 * when there are zero or one moves or when a random move is requested. Otherwise it starts a
 * deadline timer and runs the Searcher on a background thread. The result is posted through a
 * Handler to the thread that called search(), where playerOnSearchMove hands it to graphBoard if
 * this player is player1. The timer sets the searcher's overtime flag to end the search, and
 * stopSearch also makes the result be dropped.
 */
package com.veldavia.pgnreader;

import android.os.Handler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Player {
    private Board fBoard;
    public int color;
    public Searcher searcher;
    public Generator generator;
    private Timer timer;
    private SearcherTimerTask timerTask;
    private Handler searchHandler;
    public ChessGraphBoard graphBoard;
    public OpeningsBookReader openingsBookReader;
    public int timeForMove;
    private boolean stopFlag;
    public boolean randomMove;
    /**
     * Turned off for the rest of the game the first time the book gives no move.
     */
    boolean useBook = true;

    public ChessClock clock;

    public void setPosition(int[][] position) {
        fBoard.setPosition(position);
    }

    public void setPosition(int[][] position, int castlePosition) {
        fBoard.setPosition(position, castlePosition);
    }

    public Player(int clr) {
        color = clr;
        fBoard = new Board();
        timeForMove = 10;
        stopFlag = false;
        randomMove = false;
    }


    private void createTimer() {
        timer = new Timer();
        timerTask = new SearcherTimerTask();
        // Handler() binds to the calling thread's Looper, so search() must be called on a thread
        // that has one; results are delivered there.
        searchHandler = new Handler();
    }

    private void startTimer() {
        int tm = timeForMove * 1000;
        // Without a running clock the budget is timeForMove seconds; with one it is the remaining
        // time times 1000 divided by 20, so 300 remaining gives 15000 ms, and 0 remaining gives
        // the 100 ms floor.
        if (clock != null && clock.gameTime > 0) {
            tm = clock.getRemainedTime() * 1000 / 20;
            if (tm == 0) tm = 100;
        }
        // A stopped search's timer may still be pending; it must not cut this search short.
        stopTimer();
        createTimer();
        startTimer(tm);
    }

    private void startTimer(int tm) {
        // A TimerTask can be scheduled only once, which is why createTimer builds a new one for
        // every search.
        timer.schedule(timerTask, tm);
    }

    /**
     * Called from both the timer thread and the UI thread, so the field is checked under the lock.
     */
    private synchronized void stopTimer() {
        if (timer == null) return;
        timer.cancel();
        timer.purge();
        timer = null;
    }

    /**
     * The searcher's move loops see overtime and return, and the thread then posts the best move
     * found so far.
     */
    private void overtime() {
        forceMove();
        stopTimer();
    }

    private void playerOnSearchMove(Move mv) {
        // A stopped search's move is discarded, and the flag is cleared for the next search.
        if (!stopFlag) {
            if (timer != null) stopTimer();
            if (graphBoard != null && graphBoard.player1 == this) {
                generator.setBoard(fBoard);
                mv.check = generator.checkDetect(mv, color);
                graphBoard.makeMove(mv);
            }
        }
        stopFlag = false;
    }

    private void searchAsync() {
        SearchThread sThread = new SearchThread();
        sThread.start();
    }


    public int[][] getPosition() {
        return fBoard.getPosition();
    }

    public Move findMoveInBook() {
        Move badMove = Types.getEmptyMove();
        // A book move is picked uniformly at random, ignoring weights, then matched by squares
        // against the generated moves so that the returned Move carries the generator's flags; an
        // unmatched book move yields the empty move.
        byte[] byteKey = Hash.getPositionKeyAsByteArray(fBoard, color);
        List<OpeningsBookMove> moves = openingsBookReader.findMoves(byteKey);

        if (moves.size() > 0) {
            Move m = moves.get((int)(Math.random() * moves.size())).bookMoveToMove();
            generator.setBoard(fBoard);
            List<Move> moveList = generator.generate(color, false);
            for (int i = 0; i < moveList.size(); i++) {
                Move currentMove = moveList.get(i);
                if (currentMove.srcX == m.srcX && currentMove.srcY == m.srcY && currentMove.dstX == m.dstX && currentMove.dstY == m.dstY) {
                    return currentMove;
                }
            }
        }
        return badMove;
    }

    public void search() {
        Move mv = Types.getEmptyMove();
        if (openingsBookReader != null && useBook) {
            mv = findMoveInBook();
        }
        if (!Types.moveIsEmpty(mv)) {
            playerOnSearchMove(mv);
        } else {
            // The book is not consulted again once it fails.
            useBook = false;
            generator.setBoard(fBoard);
            List<Move> moves = generator.generate(color, false);

            if (moves.size() == 0) {
                // mate or stalemate
                playerOnSearchMove(Types.getEmptyMove());
            } else if (moves.size() == 1) {
                // only one move
                playerOnSearchMove(moves.get(0));
            } else if (randomMove) {
                // randomMove is one-shot: it is cleared as soon as it is used.
                randomMove = false;
                Move m = moves.get((int) (Math.random() * moves.size()));
                playerOnSearchMove(m);
            } else {
                stopFlag = false;
                // The timer starts before the thread, so the deadline covers the whole search.
                startTimer();
                searchAsync();
            }
        }
    }

    public void stopSearch() {
        stopFlag = true;
        searcher.overtime = true;
    }

    /**
     * Unlike stopSearch, this ends the search early but its move is still played.
     */
    public void forceMove() {
        searcher.overtime = true;
    }

    class SearchThread extends Thread {
        Move move;

        @Override
        public void run() {
            searcher.board = fBoard;
            move = searcher.search(color);
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    playerOnSearchMove(move);
                }
            });
        }
    }

    class SearcherTimerTask extends TimerTask {
        public void run() {
            overtime();
        }
    }

}
