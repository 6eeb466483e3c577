/*
 * Runs the app under Robolectric against a local backend server on a free port, then reports the
 * launcher screen as text and as a PNG. The backend address travels through the backend.url system
 * property, which ImageUploader reads, and it is set before any activity starts. start finds the
 * launcher in the manifest, builds it through setup and idles the main looper. It then prints the
 * visible texts depth first, draws the window and overlays the newest dialog if it is showing. The
 * server is stopped in finally even when a step fails.
 */
package com.brivitro.overtime.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The app's start, not a test (the default test run leaves it out): boots App and the manifest's
 * launcher activity with the backend stand-in on this machine, prints what the first screen shows
 * and writes its screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, so the address is read back from getBaseUrl
        // instead of being assumed.
        BackendServer server = BackendServer.start(0);
        System.setProperty("backend.url", server.getBaseUrl());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the manifest's launch intent, so a new launcher activity needs
            // no change here.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs work posted to the main thread during setup, so the screen is read after it has
            // happened.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            View screen = activity.getWindow().getDecorView();
            print(screen);
            // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes the draw
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            // Only the most recent dialog is considered; isShowing skips one that was already
            // dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                View window = dialog.getWindow().getDecorView();
                print(window);
                // The dialog over the dimmed screen, centred as its window is.
                canvas.drawColor(0x99000000);
                // Offsets by half the size difference on each axis: a 1080-wide screen with a
                // 900-wide dialog shifts it 90 pixels right.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            // Relative to the working directory, whose target folder must already exist for the
            // stream to open.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so texts under an invisible or gone
        // parent are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
