/*
 * Starts the app as the launcher would. SplashActivity is built, the MainService it asks for is
 * created and started by hand, and the LoginActivity it then starts is built and drawn to
 * target/screenshots/start.png. Native graphics mode makes the Canvas drawing in screenshot
 * produce real pixels, and the qualifiers fix the screen size.
 */
package com.peldevia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peldevia.main.activity.LoginActivity;
import com.peldevia.main.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start as Android does it: the launcher activity, the service it starts, and the
 * screen it opens. Also the README's start command, which leaves a screenshot of that screen in
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartAppTest {

    @Test
    public void launcherStartsServiceAndReachesLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        // Runs onCreate and onStartCommand (flags 0, start id 1), as the system would after the
        // start request.
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Idles the main looper so posted layout and drawing work is done before the screenshot.
        ShadowLooper.idleMainLooper();
        screenshot(login, "start");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view fills the window, so with w360dp-h640dp at mdpi (density 1) the bitmap is
        // about 360 by 640 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The result is ignored: mkdirs returns false when the folder already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect; the stream closes when the
            // try block ends.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
