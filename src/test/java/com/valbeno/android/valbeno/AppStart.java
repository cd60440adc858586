package com.valbeno.android.valbeno;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (README: mvn -Pstart test): starts the server stand-in and the launcher screen the
 * way Android does here, under Robolectric, and writes a screenshot of its window to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void launcher() throws Exception {
        StandInServer.start();
        NavigationDemoActivity screen = Robolectric.buildActivity(NavigationDemoActivity.class).setup().get();
        View window = screen.getWindow().getDecorView();
        // Both specs are EXACTLY, so the window is measured at 480 by 800 whatever its content
        // asks for. The bitmap below uses the same size, so nothing is cropped or left blank.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("stand-in server on http://localhost:" + StandInServer.PORT + "/; screenshot: target/launcher.png");
    }
}
