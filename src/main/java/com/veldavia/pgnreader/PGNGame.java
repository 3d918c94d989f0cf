/*
 * Holds the tag values and move text of one game as PGNReader fills them; beginText is set once
 * the blank line after the tags is read.
 */
package com.veldavia.pgnreader;

public class PGNGame {
    public String event = "";
    public String site = "";
    public String date = "";
    public String round = "";
    public String white = "";
    public String black = "";
    public String result = "";
    public String fen = "";
    public String eco = "";
    public String text = "";

    public boolean beginText = false;
}
