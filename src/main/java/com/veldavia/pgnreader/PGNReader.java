/*
 * Parses PGN text into PGNGame objects, one per game. The read overloads feed each line of a file
 * path or content Uri to readLine, which stores tag values and gathers move text into the current
 * game. A blank line that follows move text closes that game, and the next line starts a new one.
 * Both overloads run the same loop, and each returns an empty list when reading fails.
 */
package com.veldavia.pgnreader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PGNReader {
    /**
     * Tags are matched case-insensitively anywhere in the line, but the value is cut at fixed
     * offsets that assume the line starts with the tag and ends with a quote and bracket: [Event
     * "Open"] gives substring(8, 12), which is Open.
     */
    private static void readLine(PGNGame pgnGame, String line) {
        if (line.toLowerCase().indexOf("[event ") != -1) {
            pgnGame.event = line.substring(8, line.length() - 2);
        } else if (line.toLowerCase().indexOf("[site ") != -1) {
            pgnGame.site = line.substring(7, line.length() - 2);
        } else if (line.toLowerCase().indexOf("[date ") != -1) {
            pgnGame.date = line.substring(7, line.length() - 2);
            // An incomplete date such as 1999.??.?? is cut to its first four characters, 1999.
            if (pgnGame.date.endsWith("?")) {
                pgnGame.date = pgnGame.date.substring(0, 4);
            }
        } else if (line.toLowerCase().indexOf("[round ") != -1) {
            pgnGame.round = line.substring(8, line.length() - 2);
        } else if (line.toLowerCase().indexOf("[white ") != -1) {
            pgnGame.white = line.substring(8, line.length() - 2);
            // A comma-separated name is shortened to the surname and first initial, so "Surname,
            // Given" becomes "Surname, G".
            String[] whitePlayerParts = pgnGame.white.split(", ");
            if (whitePlayerParts.length > 1) {
                pgnGame.white = whitePlayerParts[0] + ", " + whitePlayerParts[1].substring(0, 1);
            }
        } else if (line.toLowerCase().indexOf("[black ") != -1) {
            pgnGame.black = line.substring(8, line.length() - 2);
            String[] blackPlayerParts = pgnGame.black.split(", ");
            if (blackPlayerParts.length > 1) {
                pgnGame.black = blackPlayerParts[0] + ", " + blackPlayerParts[1].substring(0, 1);
            }
        } else if (line.toLowerCase().indexOf("[result ") != -1) {
            pgnGame.result = line.substring(9, line.length() - 2);
        } else if (line.toLowerCase().indexOf("[fen ") != -1) {
            pgnGame.fen = line.substring(6, line.length() - 2);
        } else if (line.toLowerCase().indexOf("[eco ") != -1) {
            pgnGame.eco = line.substring(6, line.length() - 2);
        } else if (line.toLowerCase().indexOf("[eventdate ") != -1) {
            // EventDate overwrites any Date value read earlier, and a later Date overwrites it in
            // turn.
            pgnGame.date = line.substring(12, line.length() - 2);
            if (pgnGame.date.endsWith("?")) {
                pgnGame.date = pgnGame.date.substring(0, 4);
            }
        } else if (!line.equals("")) {
            // Non-tag lines are kept only once text has begun or the blank line after the tags has
            // been seen, so stray lines before that are dropped; kept lines are joined with single
            // spaces.
            if (!pgnGame.text.equals("") || pgnGame.text.equals("") && pgnGame.beginText) {
                if (!pgnGame.text.equals(""))
                    pgnGame.text += " ";
                pgnGame.text += line;
            }
        } else if (line.equals("") && pgnGame.text.equals("")) {
            // A blank line before any move text marks that the move text comes next.
            pgnGame.beginText = true;
        }
    }


    public static List<PGNGame> read (Context context, String fileName) {
        List<PGNGame> games = new ArrayList<>();
        // Uses the platform default charset. The stream is closed however the read ends.
        try (InputStream inputStream = new FileInputStream(new File(fileName))) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            PGNGame pgnGame = null;
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                // Games are created lazily, so blank lines between games don't produce empty
                // entries.
                if (pgnGame == null) {
                    pgnGame = new PGNGame();
                }
                readLine(pgnGame, line);

                // readLine ignores this blank line because the text is non-empty; here it only
                // ends the game.
                if (line.equals("") && !pgnGame.text.equals("")) {
                    games.add(pgnGame);
                    pgnGame = null;
                }
            }

            // A final game without a trailing blank line is still kept; blank lines after the
            // last game start none.
            if (pgnGame != null && !pgnGame.text.equals("")) {
                games.add(pgnGame);
            }
        } catch (Exception e) {
            // A file that can't be read whole gives no games, not a part of them.
            games.clear();
            Log.d("tag", "Ошибка при чтении файла");
        }
        return games;
    }


    public static List<PGNGame> read (Context context, Uri uri) {
        List<PGNGame> games = new ArrayList<>();
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // When the resolver returns no stream, the result is an empty list.
            if (inputStream == null) {
                return games;
            }

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            PGNGame pgnGame = null;
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                if (pgnGame == null) {
                    pgnGame = new PGNGame();
                }
                readLine(pgnGame, line);

                if (line.equals("") && !pgnGame.text.equals("")) {
                    games.add(pgnGame);
                    pgnGame = null;
                }
            }

            if (pgnGame != null && !pgnGame.text.equals("")) {
                games.add(pgnGame);
            }
        } catch (Exception e) {
            // As with the file overload, a failure part way drops every game read so far.
            games.clear();
            Log.d("tag", "Ошибка при чтении файла");
        }
        return games;
    }
}
