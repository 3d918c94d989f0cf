package com.veldavia.pgnreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (Surefire's default includes skip the name): Robolectric hosts MainActivity
 * as Android starts it. With -Dpgn=FILE it picks that file through the drawer's "Load PGN" and the
 * document picker's result, waits for the loader, prints what the screen shows and writes a
 * picture of the window to target/launch.png.
 *   mvn -B test -Dtest=Launch -Dpgn=/path/to/games.pgn
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        MainActivity activity = AppDriver.start().get();
        String pgn = System.getProperty("pgn");

        if (pgn != null) {
            AppDriver.load(activity, new File(pgn).getAbsoluteFile());
        }
        System.out.println("Caption: " + ((TextView) activity.findViewById(R.id.whitePlayerText)).getText());
        System.out.println("Game text: " + ((TextView) activity.findViewById(R.id.game_text)).getText());

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/launch.png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }
}
