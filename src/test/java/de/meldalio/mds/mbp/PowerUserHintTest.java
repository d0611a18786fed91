package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.meldalio.mds.mbp.ui.MessagesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The hints are evaluated once per process, at the inbox's first start: a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerUserHintTest {

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    @Test
    public void aUserOfTheLastThreeWeeksGetsTheBlueBubbleAndItsDialog() throws Exception {
        Application app = AppRunner.install();
        AppRunner.provision(app, "imap://user:secret@127.0.0.1:1");
        // the inbox timestamps that earlier runs stored: two voicemails in each of the last three weeks
        long day = 86400000L;
        long now = System.currentTimeMillis();
        StringBuilder timestamps = new StringBuilder();
        for (long days : new long[]{1, 2, 8, 9, 15, 16}) {
            timestamps.append(timestamps.length() == 0 ? "" : ";").append(now - days * day);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PowerUserDetector.KEY_VOICEMAIL_TIMESTAMPS", timestamps.toString()).commit();

        Activity messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        AppRunner.frames(messages, 1000);
        TextView bubble = (TextView) messages.findViewById(R.id.blueBubbleHint);
        assertTrue(bubble.isShown());
        assertEquals(app.getString(R.string.power_user_dialog_title), bubble.getText().toString());

        bubble.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.power_user_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertFalse("marked as opened", bubble.isShown());
    }
}
