package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.ui.greetings.GreetingSelectionFragment;
import de.meldalio.mds.mbp.ui.inbox.MessagesListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The hints are evaluated once per process, at the inbox's first start: a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingReminderHintTest {

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    @Test
    public void afterSomeStartsWithoutAGreetingTheInboxRemindsAndLeadsToTheGreetings() throws Exception {
        Application app = AppRunner.install();
        AppRunner.provision(app, "imap://user:secret@127.0.0.1:1");
        for (int start = 0; start < 5; start++) {
            AppRunner.start(AppRunner.launcherIntent(app));
        }
        AppRunner.closeAll();

        Activity messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        AppRunner.frames(messages, 1000);
        TextView notice = (TextView) messages.findViewById(R.id.notification_message);
        assertEquals(app.getString(R.string.greeting_reminder_title), notice.getText().toString());

        ListView list = ((MessagesListFragment) ((FragmentActivity) messages).getSupportFragmentManager()
                .findFragmentById(R.id.container)).getListView();
        list.performItemClick((View) notice.getParent(), 0, 0);
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.frames(messages, 500);

        assertTrue(((FragmentActivity) messages).getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof GreetingSelectionFragment);
    }
}
