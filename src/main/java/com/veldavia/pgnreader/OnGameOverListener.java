package com.veldavia.pgnreader;

/**
 * Called once a game ends, with the winner's colour and the result.
 */
public interface OnGameOverListener {
    /**
     * Метод, который вызывается при завершении игры
     */
    void onGameOver(int winColor, GameResult gameResult);
}
