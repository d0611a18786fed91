/*
 * Follows a fresh install from the launcher to the intro: the launcher intent must open the splash
 * screen, the splash must itself start the intro within five seconds, and the intro must show its
 * book button and an animated screenshot.
 */
package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.meldalio.mds.mbp.ui.IntroActivity;
import de.meldalio.mds.mbp.ui.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    @Test
    public void freshInstallShowsSplashThenIntroWithBookButton() throws Exception {
        Application app = AppRunner.install();
        Intent launcher = AppRunner.launcherIntent(app);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        Activity splash = AppRunner.start(launcher);
        assertNotNull(splash.findViewById(R.id.splashscreen));

        // A null result means the splash started nothing within 5000, which the assertion message
        // reports.
        Intent next = AppRunner.waitForNext(splash, 5000);
        assertNotNull("the splash opens the next screen", next);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        Activity intro = AppRunner.start(next);
        // Only used to let the intro run for 1000 before checking what it shows; the returned
        // intent is ignored.
        AppRunner.waitForNext(intro, 1000);
        assertTrue(intro.findViewById(R.id.btn_book_now).isShown());
        ImageView page = (ImageView) intro.findViewById(R.id.intro_screenshot);
        assertTrue("the animated intro image is shown", page.getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
    }
}
