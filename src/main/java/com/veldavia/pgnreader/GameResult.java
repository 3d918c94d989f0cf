package com.veldavia.pgnreader;

/**
 * Result of a game; only WhiteWin, BlackWin and Draw map to a score string in Game.
 */
public enum GameResult {
    //перечисление, которое может содержать результаты завершения шахматной партии
    None,
    WhiteWin,
    BlackWin,
    Draw,
    DrawRepetitionPosition,
    DrawStalemate,
    DrawInsufficientMaterial
}
