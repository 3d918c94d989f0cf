package com.veldavia.pgnreader;

public class FieldCoord // class for storing coordinates of field on the board
{
    /**
     * Bytes, so each coordinate holds -128 to 127.
     */
    public byte x;
    public byte y;
}
