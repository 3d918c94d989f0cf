/*
 * Sizes the board to the screen and places the history buttons and the scrolling game text beside
 * it in landscape or below it in portrait, each time the fragment starts. On its first start it
 * also creates the Game that MainActivity's handlers use, wires it to the text, player, favorite
 * and play views, and loads the current game. When the fragment is destroyed, it saves the current
 * move to the shared preferences.
 */
package com.veldavia.pgnreader;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MainFragment extends Fragment
{
    private ChessGraphBoard board;

    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;

    /**
     * Board side in pixels; orientation comes from comparing width to height, so a square screen
     * counts as landscape.
     */
    private int boardSize;
    private int orientation;
    private int offset = 16; // расстояние между отдельными контейнерами

    private boolean isStart = false;
    /**
     * Limits Game creation to the first onStart of this instance; later starts only redo the
     * layout.
     */
    private boolean isCreate = false;

    /**
     * In portrait the board takes the full width. In landscape it takes the height minus room for
     * two offsets and a 40 dp button: at density 2, a screen 1080 px tall gives 1080 - (2*16 + 40)
     * * 2 = 936 px.
     */
    private void setSize()
    {
        int buttonSize = 40;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        if(outMetrics.widthPixels < outMetrics.heightPixels) {
            boardSize = outMetrics.widthPixels;
            orientation = PORTRAIT;
        } else {
            orientation = LANDSCAPE;

            boardSize = outMetrics.heightPixels - (int) pxFromDp(2 * offset + buttonSize);
        }
        board.setSize(boardSize);
    }

    private float dpFromPx(final float px)
    {
        return px / MainFragment.this.getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Converts dp to pixels using the display density; for example, 72 dp at density 3 is 216 px.
     */
    private float pxFromDp(final float dp)
    {
        return dp * MainFragment.this.getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    private void initInterface()
    {
        initBoard();
        // setSize decides the orientation that the two layouts below read.
        setSize();
        initHistoryButtons();
        initScrollView();
        setFont();
    }

    /**
     * Views are looked up on the activity, so these methods need the fragment's layout attached,
     * which is the case by onStart.
     */
    private void initBoard()
    {
        board = getActivity().findViewById(R.id.board);
    }

    /**
     * Puts the scroll area right of the history buttons in landscape or below them in portrait;
     * the params are replaced whole, so any rules from the layout file are dropped.
     */
    private void initScrollView()
    {
        ScrollView scrollContainer = getActivity().findViewById(R.id.scroll_container);

        RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if(orientation == LANDSCAPE) {
            buttonsParams.addRule(RelativeLayout.RIGHT_OF, R.id.history_buttons);
            buttonsParams.leftMargin = offset;
        } else
            buttonsParams.addRule(RelativeLayout.BELOW, R.id.history_buttons);
        scrollContainer.setLayoutParams(buttonsParams);
    }

    /**
     * In landscape the buttons go right of the board and stack vertically; in portrait they go
     * below it in a horizontal row.
     */
    private void initHistoryButtons()
    {
        RelativeLayout historyButtons = getActivity().findViewById(R.id.history_buttons);
        LinearLayout historyButtonsLayout = getActivity().findViewById(R.id.history_buttons_layout);

        RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if(orientation == LANDSCAPE) {
            buttonsParams.addRule(RelativeLayout.RIGHT_OF, R.id.board);
            buttonsParams.leftMargin = offset;
            historyButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            buttonsParams.addRule(RelativeLayout.BELOW, R.id.board);
            historyButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        historyButtons.setLayoutParams(buttonsParams);
    }

    private void setFont()
    {
        Typeface gameFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font2.ttf");

        TextView gameText = getActivity().findViewById(R.id.game_text);
        gameText.setTypeface(gameFont);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    /**
     * Layout runs on every start, since the screen size or orientation may have changed; the Game
     * is created only once per fragment instance and stored on the activity.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        isStart = true;
        initInterface();

        if(!isCreate) {
            ((MainActivity) getActivity()).game = new Game(board, getActivity().getSharedPreferences(MainActivity.PREFERENCES_NAME, getActivity().MODE_PRIVATE),
                    getActivity().getApplicationContext(), getActivity().getAssets());

            ((MainActivity) getActivity()).game.setGameTextView(getActivity().findViewById(R.id.game_text));
            ((MainActivity) getActivity()).game.setWhitePlayerView(getActivity().findViewById(R.id.whitePlayerText));
            ((MainActivity) getActivity()).game.setFavoriteButton(getActivity().findViewById(R.id.buttonFavorite));
            ((MainActivity) getActivity()).game.setPlayButton(getActivity().findViewById(R.id.buttonPlay));
            ((MainActivity) getActivity()).game.loadCurrentGame();

            isCreate = true;
        }
    }

    /**
     * Saves the board's current move; board is still null if onStart never ran.
     */
    @Override
    public void onDestroy()
    {
        if(board != null) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(MainActivity.PREFERENCES_NAME, getActivity().MODE_PRIVATE).edit();
            editor.putInt("currentMove", board.getCurrentMove());
            editor.apply();
        }
        super.onDestroy();
    }
}
