package com.veldavia.pgnreader;

import java.util.ArrayList;
import java.util.List;

public abstract class Generator {
    /**
     * Unit steps of -1 and +1 along X and Y, used when checking neighbouring fields.
     */
    protected byte[] DX_DIRECTION = {-1, +1}; // Массив с приращением позиции по X, для проверки состояния поля
    protected byte[] DY_DIRECTION = {-1, +1}; // Массив с приращением позиции по Y, для проверки состояния поля

    /**
     * The int currentColor arguments use the same color convention as the board's currentColor.
     */
    public abstract boolean checkDetect(Move move, int currentColor); // Возвращает true, если король находится под шахом

    public abstract void setBlackCapturedFields(int[][] value); // Поля, контролируемые черными

    public abstract void setWhiteCapturedFields(int[][] value); // Поля, контролируемые белыми

    public abstract int[][] getCapturedFields(byte fromX, byte fromY, byte dx, byte dy, byte piece, int currentColor); // Возвращает поле с количеством атак на клетки для фигуры

    public abstract ArrayList<Move> generate(int color, boolean searchCapture); // Генерирует ходы для стороны цвета

    public abstract List<Move> generateLegalMoves(Board board, int currentColor); // Генерирует легальные ходы для стороны цвета

    public abstract void setBoard(Board value);
}
