package com.veldavia.pgnreader;

public class Field
{
    /**
     * A board field with its coordinates, its index in a list and the figure on it.
     */
    public boolean enable;
    public byte x, y; // coordinates
    public byte numInList; // num of field in list
    public byte figure; // figure on the field
}
