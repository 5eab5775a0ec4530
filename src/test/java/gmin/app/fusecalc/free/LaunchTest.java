/*
 * Starts the app from its launcher intent, checks the main screen it reaches, and renders that
 * screen to a PNG file. FuseAppTest shares the launch helper and begins its user flows from the
 * same path. Native graphics mode makes drawing put real pixels into the bitmap.
 */
package gmin.app.fusecalc.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the launcher intent opens the app as a phone would; the main
 * screen's texts are printed and its picture is saved as target/main_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    /** Launcher intent → CsAppStartActivity (shows the version) → its worker thread → FuseMainAct. */
    static FuseMainAct launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The package manager supplies the launcher intent, so it names whichever activity the
        // manifest marks for the launcher, and CsAppStartActivity must accept it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CsAppStartActivity start = Robolectric.buildActivity(CsAppStartActivity.class, launcher).setup().get();
        assertEquals("v1.0", ((TextView) start.findViewById(R.id.label2)).getText().toString());
        // Joining the start screen's worker thread waits until it has asked for the main screen,
        // so the next started intent is there to read.
        start.myThread.join();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FuseMainAct.class.getName(), next.getComponent().getClassName());
        assertEquals(true, start.isFinishing());
        // The main screen is built from the exact intent the start screen sent.
        return Robolectric.buildActivity(FuseMainAct.class, next).setup().get();
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Activity main = launch();
        String fuse = ((TextView) main.findViewById(R.id.fuse_name)).getText().toString();
        String sum = ((TextView) main.findViewById(R.id.sum_tv)).getText().toString();
        System.out.println("Main screen: fuse " + fuse + ", total " + sum);
        // The defaults: the Main fuse at 25 A and nothing switched on.
        assertEquals("Main (25A)", fuse);
        assertEquals("0.0 A", sum);

        View root = main.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly 1080 by 1920 pixels fixes the picture
        // size, and drawing into a bitmap of that size captures the whole window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist. PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main_screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main_screen.png");
    }
}
