/*
 * Holds a position as a 12 by 12 int array, zero-filled when constructed.
 */
package com.veldavia.pgnreader;

public class ChessPosition {

    public int[][] elements;

    public ChessPosition () {
        elements = new int[12][12];
    }
}
