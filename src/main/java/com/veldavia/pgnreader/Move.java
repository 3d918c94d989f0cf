/*
 * Holds one chess move: source and destination squares, the piece codes before and after, flags
 * for special moves, and a score.
 */
package com.veldavia.pgnreader;

public class Move
{
    public int srcX;
    public int srcY;
    public int dstX;
    public int dstY;

    public byte initFigure;
    public byte finalFigure;
    public boolean enpassant;
    public boolean castling;
    public boolean transformation;
    public boolean check;
    public boolean capture;

    public float score;
}
