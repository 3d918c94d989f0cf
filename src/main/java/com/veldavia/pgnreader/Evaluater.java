package com.veldavia.pgnreader;

public abstract class Evaluater {

    public Board board;
    public boolean onlyMaterial;

    /**
     * Subclasses score the position in board for figureColor and decide how onlyMaterial is used.
     */
    public abstract float evaluate(int figureColor);
}
