package com.veldavia.pgnreader;

public class OpeningsBookMove {
    // Ход
    public int move;

    // Вес хода
    public int weight;

    /**
     * Функция преобразования числа, в котором в сжатом виде записан ход, в его полное представление
     */
    public Move bookMoveToMove() {
        Move mv = Types.getEmptyMove();
        // Each 3-bit field becomes a coordinate plus 2. Example: move = 4 gives srcX 2, srcY 9,
        // dstX 6, dstY 9.
        mv.srcX = ((move & 448) >> 6) + 2;
        mv.srcY = (7 - ((move & 3584) >> 9)) + 2;
        mv.dstX = (move & 7) + 2;
        mv.dstY = (7 - ((move & 56) >> 3)) + 2;
        return mv;
    }
}
