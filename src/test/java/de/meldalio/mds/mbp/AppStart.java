package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import vvmserver.VoicemailServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the README gives it: starts the voicemail server's stand-in, launches the
 * launcher screen of a fresh install and follows each screen that opens, saving it as
 * target/screens/NN-Name.png with its visible texts in NN-Name.txt. Not part of the test suite
 * (surefire runs only *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        VoicemailServer server = AppRunner.startServer();
        System.out.println("Voicemail server stand-in: " + server.storeUri());
        try {
            Application app = AppRunner.install();
            Intent intent = AppRunner.launcherIntent(app);
            for (int n = 1; intent != null && n <= 10; n++) {
                Activity activity = AppRunner.start(intent);
                Intent next = AppRunner.waitForNext(activity, 1000);
                save(activity, new File(screens, String.format("%02d-%s", n, activity.getClass().getSimpleName())));
                intent = next != null ? next : AppRunner.waitForNext(activity, 4000);
                // the platform runs the services that the screen started
                while (shadowOf(app).peekNextStartedService() != null) {
                    AppRunner.runStartedService(app);
                }
            }
        } finally {
            server.stop();
        }
    }

    static void save(Activity activity, File name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream(name.getPath() + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        PrintWriter texts = new PrintWriter(name.getPath() + ".txt");
        writeTexts(root, texts);
        texts.close();
        System.out.println("Screen saved: " + name + ".png");
    }

    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
