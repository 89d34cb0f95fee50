/*
 * Starts MainActivity through a launcher intent and lets it run until it has started a next
 * activity. It then builds that activity from the recorded intent and renders its window into a
 * PNG. Robolectric only records started intents, so the next screen has to be created here.
 */
package jp.or.evnedor.scoopbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.or.evnedor.scoopbox.services.Host;

/**
 * The README's start command: starts the app in its host, Robolectric, as the launcher does, with
 * the stub server running, then prints the screen that is up and writes target/screen.png.
 * Not a test; run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("jp.or.evnedor.scoopbox");
        Activity top = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.runFor(2500);
        // Peeks, so the intent stays recorded for getNextStartedActivity below.
        Host.idleUntil(() -> false == top.isFinishing() && Shadows.shadowOf(top).peekNextStartedActivity() != null);
        Host.runFor(1000);
        Intent next = Shadows.shadowOf(top).getNextStartedActivity();
        Activity shown = top;
        // When no activity was started, or the intent has no component, the launcher screen itself
        // is captured.
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(cls, next).setup().get();
            Host.runFor(1000);
        }
        View root = shown.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so it resolves against the working directory, which for a Maven run is
        // the project root.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen up: " + shown.getClass().getName());
        System.out.println("Window written to " + png.getPath());
        Host.server.stop();
    }
}
