/*
 * Sends a start tag and runs startup checks, then either opens the next screen at once or, when
 * the stored version code is below the built-in one, shows a splash for about two seconds while
 * update hooks run. The next screen is the intro when the provisioning state is unknown or the
 * device is blacklisted, otherwise the messages list. The splash finishes itself after starting
 * that screen.
 */
package de.meldalio.mds.mbp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.configuration.ConfigurationController;
import de.meldalio.mds.mbp.controller.notification.NotificationController;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.SettingsManager;

public final class SplashActivity extends Activity {

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity;
     * FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing splash in the task.
     */
    public static final Intent newTaskIntent(Context ctx) {
        Intent intent = new Intent(ctx, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tag.from(Chapter.START, Site.STARTSCREEN).send();
        SettingsManager.incrementGreetingReminderCounter(this);

        ConfigurationController.getInstance(this).checkConfigurationDataStateOnAppStart();
        ProvisioningStateManager.init(getApplicationContext());
        NotificationController.createFor(this).clearVoicemailAdvertNotification();

        // Compared with the value stored under "vc"; a higher built-in value counts as an update.
        final int currentVersionCode = 30002;

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        // A fresh install has no stored value, so 0 is read and the splash path runs.
        final int lastVersionCode = prefs.getInt("vc", 0);

        // An equal or lower built-in code means no update: no splash, and the next screen opens at
        // once.
        if (currentVersionCode <= lastVersionCode) {
            showFirstActivity();
        }
        else {

            setContentView(R.layout.splash);

            // let the splash screen stay close to visual golden ration's "center" position;
            // correct y offset of splash screen by half height minus delta of golden ration
            {
                ImageView splashImage = (ImageView) findViewById(R.id.splashscreen);
                BitmapDrawable bitmap = (BitmapDrawable) splashImage.getDrawable();
                float halfSplashHeight = bitmap.getBitmap().getHeight() / 2.0f;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // A 1920 px tall display and a 400 px high bitmap give 1920 × 0.382 − 200 =
                // 533.44, truncated to 533, which puts the image's center at about 38.2 % of the
                // height.
                int topMargin = (int) (((float) dm.heightPixels) * 0.382f - halfSplashHeight);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splashImage.getLayoutParams();
                // The params object is changed in place before the first layout pass.
                params.topMargin = topMargin;
            }

            if (currentVersionCode > lastVersionCode) {
                // commit writes synchronously, so the new code is stored before the update hooks
                // run, and a restart during the splash skips it.
                prefs.edit().putInt("vc", currentVersionCode).commit();
            }

            // always run code on application version bump
            MbpApplication.ensureNewVoiceMailSmsReceiverEnabled();
            MbpApplication.get(this).onAppUpdate();

            //Create a new Thread using the Runnable
            Thread executionTime = new Thread(new Runnable() {
                public void run() {
                    //Sleep the Thread for 2 seconds
                    try {
                        // Sleeping on a background thread keeps the UI thread free to draw the
                        // splash.
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e) {
                        // An interrupt only shortens the wait; the switch to the next screen still
                        // follows.
                        Log.w("MbpSplash", "Splashing interrupted earlier than expected!");
                    }

                    //Return back to the UI Thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            //Start the main activity, unless the splash was left or is recreated
                            if (!isFinishing() && !isChangingConfigurations()) {
                                showFirstActivity();
                            }
                        }
                    });
                }
            });

            //Start the Thread
            executionTime.start();
        }
    }

    private void showFirstActivity() {
        Intent intent = null;
        if (ProvisioningStateManager.isInStateUnknown(this) || ProvisioningStateManager.isDeviceBlacklisted(this)) {
            intent = new Intent(this, IntroActivity.class);
        }
        else {
            intent = new Intent(SplashActivity.this, MessagesActivity.class);
        }
        startActivity(intent);
        // Finishing here means Back on the next screen does not return to the splash.
        finish();
    }
}
