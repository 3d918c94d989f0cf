/*
 * Searches for a move for one color with a negascout alpha-beta search, using the board, evaluator
 * and generator inherited from Searcher. search() resets per-search state, points the evaluator
 * and generator at the shared board and makes one root call to negaScout. negaScout recurses with
 * a negated, swapped window and alternates colors 1 and 2. Each node searches its first legal move
 * with the full window and the rest with a zero window, re-searching those that land inside it.
 * Every makeMove is paired with an unmakeMove before the node returns, a hash table kept across
 * searches can cut nodes off early, and the overtime flag ends move loops.
 */
package com.veldavia.pgnreader;

import java.util.ArrayList;

public class NegaScoutSearcher extends Searcher {
    /**
     * Must stay a power of two: the slot index is board.hash masked with MAX_HASH_ITEM - 1, which
     * gives 0..262143.
     */
    private int MAX_HASH_ITEM = 262144;
    /**
     * Not cleared by search(), so entries from earlier searches keep being used; slots are created
     * lazily and later overwritten according to depth.
     */
    private HashItem[] hashTable = new HashItem[MAX_HASH_ITEM];

    public float alpha, beta;

    public long posCount;

    private int FUTILITY_MARGIN = 50;
    private int RAZORING_MARGIN = 900;

    public NegaScoutSearcher() {
    }

    @Override
    public Move search(int color) {
        if (evaluater == null || generator == null) throw new Error();

        // negaScout treats a node as the root when its depth equals fSearchDepth, and only there
        // does it replace fBestMove with a searched move.
        fSearchDepth = depth;
        fBestMove = Types.getEmptyMove();
        overtime = false;
        posCount = 0;

        evaluater.board = board;
        generator.setBoard(board);

        // The root call uses the public alpha and beta fields, which the caller sets; the returned
        // score overwrites whatever score the loop left on fBestMove.
        fBestMove.score = negaScout(depth, ply, color, alpha, beta);
        return fBestMove;
    }

    private float negaScout(byte depth, 				// depth < 0 - quiescence search
                           byte plies, 					// plies == 0 - return evaluation without movegen
                           int color,
                           float alpha, float beta)
    {
        // plies bounds the recursion independently of depth, so the quiescence part (depth < 0)
        // still stops once plies reaches 0.
        if (plies == 0) return evaluater.evaluate(color);
        byte b;

        // generate moves
        ArrayList<Move> moves = generator.generate(color, depth < 0);
        int size = moves.size();
        // An empty list, including an empty capture list in quiescence, scores as a loss for the
        // side to move.
        if (size == 0) {                                // lose
            return -1E06F;			                    // no check for stalemate
        }

        // search for first legal move
        int oppositeColor = color == 1 ? 2 : 1;

        // A move counts as legal when checkDetect(m, oppositeColor) is false and, for castling,
        // checkDetect(null, oppositeColor) is also false; b is left one past the chosen move so
        // the main loop resumes there.
        Move m = null;
        b = 0;
        while (b < size) {
            m = moves.get(b++);
            if (!generator.checkDetect(m, oppositeColor))
                if (!m.castling || !generator.checkDetect(null, oppositeColor))
                    break;
            m = null;
        }

        // no legal move in quiescence search: look for the first legal quiet move
        if (depth < 0) {
            // With no legal capture or check, a legal quiet move shows the side still has a move;
            // finding one makes the stand-pat test below return the static evaluation.
            if (m == null) {
                moves = generator.generate(color, false);
                size = moves.size();
                b = 0;
                while (b < size) {
                    m = moves.get(b++);
                    if (!m.check && !m.capture) {
                        if (!generator.checkDetect(m, oppositeColor))
                            if (!m.castling || !generator.checkDetect(null, oppositeColor))
                                break;
                    }
                    m = null;
                }
            }
        }

        if (m == null) {                                // mate or stalemate
            // Returns -1E06 when checkDetect(null, oppositeColor) holds or the evaluation is
            // positive, and +1E06 otherwise.
            if (generator.checkDetect(null, oppositeColor) || evaluater.evaluate(color) > 0) return -1E06F;
            return 1E06F;
        }

        if (plies == 0) return (evaluater.evaluate(color));
        // In quiescence a quiet move means nothing forcing is left, so the static evaluation is
        // returned.
        if ((depth < 0) && (!m.check) && (!m.capture)) return (evaluater.evaluate(color));

        // transposition table
        float a = alpha;
        // The low 18 bits of the hash pick the slot; for example, hash 0x12345678 gives slot
        // 0x5678, and the key check below rejects other positions that share the slot.
        int hashIndex = (int)(board.hash & (MAX_HASH_ITEM - 1));
        HashItem hi = hashTable[hashIndex];
        // A stored score only raises the lower bound; if it reaches beta, the node is cut off
        // without searching, and at the root the stored move becomes the result.
        if (hi != null
            && hi.key == board.hash
            && hi.depth >= depth
            && !generator.checkDetect(null, oppositeColor))
        {
            if (hi.score > a) a = hi.score;
            if (a >= beta) {
                if (depth == fSearchDepth) fBestMove = hi.move;
                return beta;
            }
        }

        // recursive search
        float val;
        byte newDepth = (byte) (depth - 1);

        // Setting the root result before searching leaves a real move in fBestMove even if
        // overtime stops the search early.
        if (depth == fSearchDepth) fBestMove = m;
        board.makeMove(m);
        posCount++;
        // val keeps the bound from before the child search, so a > val below means this move
        // raised alpha, while a pruned move leaves a unchanged.
        val = a;
        // futility pruning
        if (!(newDepth <= 2 && !Types.moveIsCapture(m) && !m.check && evaluater.evaluate(color) + FUTILITY_MARGIN <= a && !generator.checkDetect(null, oppositeColor)))
        {
            // razoring
            if (!(newDepth <= 4 && !Types.moveIsCapture(m) && !m.check && evaluater.evaluate(color) + RAZORING_MARGIN <= a && !generator.checkDetect(null, oppositeColor)))
            {
                // Full window for the first legal move: the child sees the window negated and
                // swapped, and its score is negated back.
                a = -negaScout(newDepth, (byte) (plies - 1), oppositeColor, -beta, -a);
            } else {
                // the reduced depth is kept for the remaining moves
                newDepth--;
            }
        }
        // Unmaking first restores board.hash to this node's position, which the hash entry below
        // stores as its key.
        board.unmakeMove();

        // Slot replacement prefers depth: an entry is overwritten only when its depth is not
        // greater than this node's, so a slot holding depth 5 survives a depth-3 store.
        if (a > val) {
            fBestMove.score = a;

            hi = hashTable[hashIndex];
            if (hi == null) {
                hi = new HashItem();
                hi.key = board.hash;
                hi.depth = depth;
                hi.score = a;
                hi.move = m;
                hashTable[hashIndex] = hi;
            }
            else if (hi.depth <= depth) {
                hi.key = board.hash;
                hi.depth = depth;
                hi.score = a;
                hi.move = m;
            }

        } else {
            // No improvement, so a goes back to the bound it had before the child search.
            a = val;
        }

        // Stops at a beta cutoff, when overtime is set, or when the moves run out.
        while (b < size && a < beta && !overtime) {
            // select move
            m = moves.get(b++);
            // Same legality test as for the first move.
            if (generator.checkDetect(m, oppositeColor)) continue;
            if (m.castling && generator.checkDetect(null, oppositeColor)) continue;

            board.makeMove(m);
            posCount++;
            // With a = 10 and beta = 100, the child is first searched with the window (10, 11); a
            // result of 11..99 triggers a full re-search with the new a as the lower bound, 10 or
            // less keeps a, and 100 or more ends the loop.
            val = a;
            // futility pruning
            if (!(newDepth <= 2 && !Types.moveIsCapture(m) && !m.check && evaluater.evaluate(color) + FUTILITY_MARGIN <= a && !generator.checkDetect(null, oppositeColor)))
            {
                // razoring
                if (!(newDepth <= 4 && !Types.moveIsCapture(m) && !m.check && evaluater.evaluate(color) + RAZORING_MARGIN <= a && !generator.checkDetect(null, oppositeColor)))
                {
                    //new search with zero window
                    a = -negaScout(newDepth, (byte) (plies - 1), oppositeColor, -(a + 1), -a);
                } else {
                    // Razored: the child is not searched, and every later move at this node uses
                    // the lowered depth.
                    newDepth--;
                }
            }

            // if alpha < val < beta do research with full window
            if (a > val && a < beta)
                a = -negaScout(newDepth, (byte) (plies - 1), oppositeColor, -beta, -a);

            board.unmakeMove();

            // Only at the root does an improving move replace fBestMove; deeper nodes update just
            // the table.
            if (a > val) {
                if (depth == fSearchDepth) {
                    fBestMove = m;
                    fBestMove.score = a;
                }

                hi = hashTable[hashIndex];
                if (hi == null) {
                    hi = new HashItem();
                    hi.key = board.hash;
                    hi.depth = depth;
                    hi.score = a;
                    hi.move = m;
                    hashTable[hashIndex] = hi;
                }
                else if (hi.depth <= depth) {
                    hi.key = board.hash;
                    hi.depth = depth;
                    hi.score = a;
                    hi.move = m;
                }

            } else {
                a = val;
            }
        }


        return (a);
    }

}
