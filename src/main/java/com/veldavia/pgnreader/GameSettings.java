package com.veldavia.pgnreader;

/**
 * Plain settings holder; Game copies it field by field in both directions.
 */
public class GameSettings {
    public boolean sounds; //включено ли проигрывание наших эффектов
    public boolean lastMove; //выделен ли цветом последний ход
    public boolean legalMoves; //выделены ли цветом возможные ходы
    public boolean autosave; //включен ли режим автосохранения
    public int fieldsSkin; //номер скина для полей доски
    public int figuresSkin; //номер скина для фигур
    public int level; //уровень AI
    public boolean useOpeningsBook; //использование книги стартовых позиций
    /**
     * In seconds; Game multiplies it by 1000 to get the timer period.
     */
    public int autoplaySpeed; //интервал переключения ходов в автоматическом режиме
}
