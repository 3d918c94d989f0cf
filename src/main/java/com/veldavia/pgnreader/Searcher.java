/*
 * Abstract base for a move search over a board, an evaluater and a generator. Subclasses implement
 * search and set fBestMove, which getBestMove returns.
 */
package com.veldavia.pgnreader;

public abstract class Searcher {
    public Board board;
    public Evaluater  evaluater;
    public Generator  generator;
    protected byte fSearchDepth;

    public byte depth;
    public byte ply;
    public boolean overtime;

    protected Move fBestMove;

    public Move getBestMove() {
        return (fBestMove);
    }

    public abstract Move search(int maxTime);
}
