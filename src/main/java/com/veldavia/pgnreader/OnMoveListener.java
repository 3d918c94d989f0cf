package com.veldavia.pgnreader;

/**
 * Called after each move; carries no details of the move.
 */
public interface OnMoveListener {
    /**
     * Метод, который вызывается после каждого хода
     */
    void onMove();
}
