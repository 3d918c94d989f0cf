/*
 * Plain mutable holder pairing a byte depth, long key, float score and a move, with no behaviour
 * of its own.
 */
package com.veldavia.pgnreader;

public class HashItem {
    public byte depth;
    public long key;
    public float score;
    public Move move;
}
