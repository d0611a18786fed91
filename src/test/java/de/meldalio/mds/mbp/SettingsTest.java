/*
 * Robolectric tests that drive the settings and about screens through the navigation drawer
 * against an in-process voicemail server, then check that each choice reaches the server, the
 * stored settings, the next outgoing SMS or the next notification. setUp installs the app,
 * provisions a server for it and registers the sync service's binder; tearDown undoes both.
 * openFromDrawer is the common path into every screen: it opens the messages screen, clicks a
 * drawer section and then a list entry, and returns either the activity that entry started or, if
 * none was started, the messages screen itself. title and message read the text of a dialog so the
 * tests can compare it with string resources.
 */
package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import de.meldalio.mds.mbp.controller.sync.PendingCommandController;
import de.meldalio.mds.mbp.controller.sync.SyncEvent;
import de.meldalio.mds.mbp.service.IPendingCommandExecutor;
import de.meldalio.mds.mbp.service.SmsSenderService;
import de.meldalio.mds.mbp.service.SyncVoicemailService;
import de.meldalio.mds.mbp.store.PendingCommand;
import de.meldalio.mds.mbp.store.SynchronousCommand;
import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.util.CommandExecutor;
import de.meldalio.mds.mbp.util.SettingsManager;
import de.meldalio.tpd.vvm.commons.pde.widget.CheckablePdeButton;
import vvmserver.VoicemailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private VoicemailServer server;
    /**
     * Holds the messages screen that openFromDrawer or the PIN test last started.
     */
    private Activity messages;

    @Before
    public void setUp() throws Exception {
        app = AppRunner.install();
        // The tests read values back from this server and switch its reachability to force the
        // offline paths.
        server = AppRunner.provisionedServer(app);
        // the platform creates the sync service for a binding to it
        Intent binding = new Intent(IPendingCommandExecutor.class.getName()).setClass(app, SyncVoicemailService.class);
        // The service is built and created once, with the same intent the app binds with, so every
        // bind to this component in the test gets that one instance's binder; CommandExecutor
        // calls in the PIN test reach the server through it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncVoicemailService.class),
                Robolectric.buildService(SyncVoicemailService.class, binding).create().get().onBind(binding));
    }

    @After
    public void tearDown() {
        // Closes every activity the test started before the server stops; setUp provisions a fresh
        // server for each test.
        AppRunner.closeAll();
        server.stop();
    }

    /** Opens a section's entry from the drawer and the screen it starts. */
    private Activity openFromDrawer(int section, int entry) throws Exception {
        messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        // Each AppRunner.frames call lets the activity run for the given time, so the drawer, the
        // fragment's list and any activity a click starts exist before the next lookup.
        AppRunner.frames(messages, 300);
        messages.findViewById(section).performClick();
        AppRunner.frames(messages, 500);
        // The entry list lives in the fragment held by R.id.container, not in the activity's own
        // layout, so it is reached through the support fragment manager; entry is a position among
        // the visible rows, e.g. 0 for the first row of the section.
        ListView entries = (ListView) ((FragmentActivity) messages).getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(android.R.id.list);
        entries.performItemClick(entries.getChildAt(entry), entry, entry);
        AppRunner.frames(messages, 300);
        // getNextStartedActivity takes the started intent off the queue; null means the entry
        // acted inside the messages screen, as the sound entry does by opening a dialog, so that
        // screen is what the caller gets.
        Intent screen = shadowOf(messages).getNextStartedActivity();
        if (screen == null) {
            return messages;
        }
        // The messages screen is closed first so that only the target screen is open while the
        // test works on it.
        AppRunner.closeAll();
        Activity activity = AppRunner.start(screen);
        AppRunner.frames(activity, 300);
        return activity;
    }

    private static String title(Dialog dialog) {
        // Only works for dialogs whose layout has the app's own R.id.title view; for any other
        // dialog findViewById gives null and the cast call fails.
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // Reads android.R.id.message, the message view of a platform AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void changeTheMailboxLanguage() throws Exception {
        // Entry 0 of the settings section is the language list.
        Activity language = openFromDrawer(R.id.drawer_settings, 0);
        language.findViewById(R.id.btn_save).performClick();
        AppRunner.frames(language, 300);
        // Saving before any row is picked must show the not-selected error and send nothing.
        assertEquals(app.getString(R.string.cl_exc_language_not_selected), message(ShadowDialog.getLatestDialog()));

        ListView languages = (ListView) language.findViewById(android.R.id.list);
        // Row 1 stands for "en", as the assertions below show; the longer wait after saving leaves
        // time for the server round trip.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        language.findViewById(R.id.btn_save).performClick();
        AppRunner.frames(language, 1000);
        assertEquals(app.getString(R.string.cl_dlg_success_language_changed), message(ShadowDialog.getLatestDialog()));
        assertEquals("en", server.getLanguage());
        assertEquals("en", SettingsManager.getLanguageId(app));

        // With the server unreachable, picking row 0 ("de") must show the offline error and leave
        // the stored language at "en".
        server.setReachable(false);
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        language.findViewById(R.id.btn_save).performClick();
        AppRunner.frames(language, 1000);
        assertEquals(app.getString(R.string.cl_exc_language_offline), message(ShadowDialog.getLatestDialog()));
        assertEquals("the choice stays", "en", SettingsManager.getLanguageId(app));

        // Once reachable again, the same row is saved anew and must now reach the server, so a
        // failed attempt does not block retrying the same choice.
        server.setReachable(true);
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        language.findViewById(R.id.btn_save).performClick();
        AppRunner.frames(language, 1000);
        assertEquals("the same choice again", "de", server.getLanguage());
    }

    @Test
    public void pinChangeGoesThroughTheServiceToTheServer() throws Exception {
        messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        // Starts at -2 so a callback that never arrives fails the comparison with a result
        // ordinal; the anonymous listener can only write through a final holder.
        final AtomicInteger result = new AtomicInteger(-2);
        CommandExecutor.OnResultAvailable listener = new CommandExecutor.OnResultAvailable() {
            @Override
            public void onResultAvailable(PendingCommand.Action action, int returnCode) {
                result.set(returnCode);
            }
        };

        // The last argument carries two PINs; the assertions show the first becomes the new TUI
        // password and the second must match the current one, so "9999" is rejected and "1234"
        // accepted.
        CommandExecutor.executeCommandOnService(messages, new SynchronousCommand(PendingCommand.Action.CHANGE_PIN, null, null, "5678,9999"), listener);
        AppRunner.frames(messages, 1000);
        // The return code is compared with the ordinal of
        // PendingCommandController.PinChangeResult.
        assertEquals(PendingCommandController.PinChangeResult.OldPinMismatch.ordinal(), result.get());

        CommandExecutor.executeCommandOnService(messages, new SynchronousCommand(PendingCommand.Action.CHANGE_PIN, null, null, "5678,1234"), listener);
        AppRunner.frames(messages, 1000);
        assertEquals(PendingCommandController.PinChangeResult.Success.ordinal(), result.get());
        assertEquals("5678", server.getTuiPassword());
    }

    @Test
    public void smsInRoamingIsAskedForAndThenUsedByTheStatusRequest() throws Exception {
        // Entry 1 of the settings section is the roaming switch.
        Activity roaming = openFromDrawer(R.id.drawer_settings, 1);
        roaming.findViewById(R.id.roamingSwitch).performClick();
        // Clicking the switch first opens a confirmation dialog; only its positive button turns
        // the switch on.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.s_roaming_title), title(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(((CheckablePdeButton) roaming.findViewById(R.id.roamingSwitch)).isChecked());

        // Moves the clock on and then sets up a ready SIM, a subscriber id and data roaming, so
        // the status request runs under these conditions.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("262011234567890");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DATA_ROAMING, 1);
        // Clearing the last SMS and the started services ensures the assertion sees only the text
        // that this request sends, and that runStartedService runs the service requestStatus
        // starts.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(app).clearStartedServices();
        SmsSenderService.requestStatus(app);
        AppRunner.runStartedService(app);
        // The exact text of the status SMS sent once SMS in roaming is on.
        assertEquals("STATUS::dt=5;pv=01", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void privacySwitchShowsAndTogglesTheConsent() throws Exception {
        // Entry 2 is the privacy screen; its consent switch starts off and one click turns it on.
        Activity privacy = openFromDrawer(R.id.drawer_settings, 2);
        CheckablePdeButton consent = (CheckablePdeButton) privacy.findViewById(R.id.taggingSwitch);
        assertFalse(consent.isChecked());
        consent.performClick();
        assertTrue(consent.isChecked());
    }

    /** The phone's notification sounds. */
    public static class Sounds extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                for (int id = 1; id <= 2; id++) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = projection[i].equals(MediaStore.Audio.Media._ID) ? id
                                : projection[i].startsWith("\"") ? uri.toString() : "Sound " + id;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
    }

    @Test
    public void alertSoundAndVibrationAreUsedByTheNextNotification() throws Exception {
        // Registered under MediaStore.AUTHORITY, so the sound picker's queries reach Sounds
        // instead of the platform's media store.
        Robolectric.setupContentProvider(Sounds.class, MediaStore.AUTHORITY);
        // Entry 3 opens the sound picker as a dialog on the messages screen, so openFromDrawer
        // returns that screen and settings is it.
        Activity settings = openFromDrawer(R.id.drawer_settings, 3);
        ListView sounds = MessagesScreenTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Picks the second row, whose id is 2, so the stored sound is the internal audio URI with
        // "2" appended, which the notification must carry.
        sounds.performItemClick(sounds.getAdapter().getView(1, null, sounds), 1, 2);
        ListView entries = (ListView) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(android.R.id.list);
        // Entry 4 switches alert vibration off.
        entries.performItemClick(entries.getChildAt(4), 4, 4);
        assertFalse(SettingsManager.isAlertVibrateEnabled(app));

        // A new voicemail plus the notification SMS starts a sync, whose notification must use the
        // chosen sound and must not have the default-vibrate bit set.
        server.deliverVoicemail("+491605550100", SyncTest.amr(50), 1, null, new Date());
        AppRunner.receiveSms(app, app.getString(R.string.newvoicemailsmsreceiver_sender_id),
                app.getString(R.string.newvoicemailsmsreceiver_keyword));
        assertEquals(SyncEvent.FINISHED, SyncTest.runSync(app));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "2"), notification.sound);
        assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void imprintAndLicencesOpen() throws Exception {
        // Entry 0 of the about section is the imprint, which must show at least one TextView.
        Activity imprint = openFromDrawer(R.id.drawer_about, 0);
        assertTrue(MessagesScreenTest.find(imprint.getWindow().getDecorView(), TextView.class) != null);
        // openFromDrawer opens a new messages screen, so the imprint is closed first.
        AppRunner.closeAll();

        Activity licences = openFromDrawer(R.id.drawer_about, 1);
        WebView viewer = (WebView) licences.findViewById(R.id.licence_viewer);
        // The licences screen loads its page from the app's assets, and the asserted asset must
        // exist.
        assertEquals("file:///android_asset/licences.html", shadowOf(viewer).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("licences.html"));
    }
}
