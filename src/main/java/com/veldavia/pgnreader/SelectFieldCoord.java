/*
 * Holds a selected field's color and its byte x and y coordinates, set directly.
 */
package com.veldavia.pgnreader;

public class SelectFieldCoord {

    public int color;
    public byte x;
    public byte y;

    public SelectFieldCoord() {}

}
