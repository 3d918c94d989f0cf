/*
 * Changes each setting through the settings screen's own views and checks where it lands: the
 * settings SharedPreferences, the board view and the previews, and then a fresh MainActivity
 * started after the first is destroyed. boardBitmap reads a private Bitmap field of
 * ChessGraphBoard by reflection and returns the drawable resource Robolectric recorded it was
 * decoded from, so a skin is compared by resource id. pickInDialog opens a skin dialog by clicking
 * its preview, ticks one radio button and confirms with OK, idling the looper after each click so
 * the dialog and its result are handled.
 */
package com.veldavia.pgnreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, applied to the board at once and kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static int boardBitmap(MainActivity activity, String name) throws Exception {
        Field field = ChessGraphBoard.class.getDeclaredField(name);
        field.setAccessible(true);
        return shadowOf((Bitmap) field.get(activity.findViewById(R.id.board))).getCreatedFromResId();
    }

    private static void pickInDialog(MainActivity activity, int settingId, int radioId) {
        activity.findViewById(settingId).performClick();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radioId)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void settingsApplyAtOnceAndOnTheNextStart() throws Exception {
        ActivityController<MainActivity> controller = AppDriver.start();
        MainActivity activity = controller.get();
        ChessGraphBoard board = activity.findViewById(R.id.board);
        AppDriver.selectDrawerItem(activity, R.id.nav_settings);
        SharedPreferences preferences = activity.getSharedPreferences("settings", 0);

        CheckBox sounds = activity.findViewById(R.id.sounds_setting);
        assertTrue(sounds.isChecked());
        sounds.performClick();
        // Unticking sounds writes false at once; the read defaults to true, so a missing key fails
        // the check.
        assertFalse(preferences.getBoolean("sounds", true));
        activity.findViewById(R.id.last_move_setting).performClick();
        // The last-move box is turned off on the board view itself, not only in the preferences.
        assertFalse(board.lastMove);

        EditText speed = activity.findViewById(R.id.autoplay_speed);
        assertEquals("2", speed.getText().toString());
        // Speed is saved as it is typed: 25 is capped to 20, an empty field falls back to 2, and 5
        // is kept.
        speed.setText("25");
        assertEquals(20, preferences.getInt("autoplaySpeed", 0));
        speed.setText("");
        assertEquals(2, preferences.getInt("autoplaySpeed", 0));
        speed.setText("5");
        assertEquals(5, preferences.getInt("autoplaySpeed", 0));

        pickInDialog(activity, R.id.fields_skin_setting, R.id.oldpaper_field);
        // The oldpaper field skin is saved as 7 and reaches both the board's field bitmap and the
        // preview.
        assertEquals(7, preferences.getLong("fieldsSkin", 0));
        assertEquals(R.drawable.oldpaper, boardBitmap(activity, "currentFieldsSkin"));
        ImageView fieldsPreview = activity.findViewById(R.id.fields_skin_setting);
        assertEquals(R.drawable.oldpaper, shadowOf(fieldsPreview.getDrawable()).getCreatedFromResId());

        pickInDialog(activity, R.id.figures_skin_setting, R.id.glass_pieces);
        // Glass pieces are saved as 2; the board's pawn becomes new_white_pawn, while the preview
        // shows pieces_skin_2.
        assertEquals(2, preferences.getLong("figuresSkin", 0));
        assertEquals(R.drawable.new_white_pawn, boardBitmap(activity, "whitePawnSkin"));
        ImageView piecesPreview = activity.findViewById(R.id.figures_skin_setting);
        assertEquals(R.drawable.pieces_skin_2, shadowOf(piecesPreview.getDrawable()).getCreatedFromResId());
        controller.pause().stop().destroy();

        // A new activity reads the saved values back: last move off, oldpaper fields, the glass
        // set seen through the black king, and game settings with sounds off and speed 5.
        MainActivity again = AppDriver.start().get();
        assertFalse(((ChessGraphBoard) again.findViewById(R.id.board)).lastMove);
        assertEquals(R.drawable.oldpaper, boardBitmap(again, "currentFieldsSkin"));
        assertEquals(R.drawable.new_black_king, boardBitmap(again, "blackKingSkin"));
        GameSettings settings = again.game.getSettings();
        assertFalse(settings.sounds);
        assertEquals(5, settings.autoplaySpeed);
    }

    @Test
    public void settingsOpenedAfterAStartKeepTheSkins() throws Exception {
        ActivityController<MainActivity> controller = AppDriver.start();
        AppDriver.selectDrawerItem(controller.get(), R.id.nav_settings);
        // Only the field skin is changed here, so the next start and the opening of the settings
        // screen must keep it.
        pickInDialog(controller.get(), R.id.fields_skin_setting, R.id.oldpaper_field);
        controller.pause().stop().destroy();

        // Sounds stay on, so the box is ticked as the screen opens
        MainActivity again = AppDriver.start().get();
        AppDriver.selectDrawerItem(again, R.id.nav_settings);
        assertTrue(((CheckBox) again.findViewById(R.id.sounds_setting)).isChecked());
        // Opening settings again leaves the board on oldpaper and the game settings on 7.
        assertEquals(R.drawable.oldpaper, boardBitmap(again, "currentFieldsSkin"));
        assertEquals(7, again.game.getSettings().fieldsSkin);
    }
}
