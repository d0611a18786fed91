/*
 * Robolectric tests of voicemail sync against an in-process mail server whose folders are
 * inspected and changed directly. Each test starts a sync the way the app is triggered, by a
 * notification SMS, a boot or connectivity broadcast, an opened inbox, an alarm or
 * SyncStateManager.synchronizationRequired, and then calls runSync, which runs the started service
 * and waits on the app bus for the first SyncEvent. The assertions then read the voicemail
 * provider by folder, the audio files, notifications, toasts, dialogs and the flags and presence
 * of messages on the server. amr, storeRow, runSync and CALLER are static so that other tests can
 * reuse them, as SettingsTest does.
 */
package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;

import de.meldalio.mds.mbp.content.QueryUtils;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.content.VoicemailDbProjection;
import de.meldalio.mds.mbp.controller.VoicemailController;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.controller.sync.SyncEvent;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.service.SyncVoicemailService;
import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.ui.SyncPendingDialog;
import vvmserver.VoicemailServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Sender of most delivered voicemails; notifications and stored rows are checked against it.
     */
    static final String CALLER = "+491605550100";

    private Application app;
    private VoicemailServer server;

    /** An AMR-NB file of the given number of 20 ms frames (mode 12.2 kbit/s). */
    static byte[] amr(int frames) {
        // Size is 6 header bytes plus 32 per frame, e.g. amr(10) is 326 bytes: "#!AMR\n", then ten
        // frames whose first byte is set and whose other 31 bytes stay zero. Downloads are
        // compared with these exact bytes.
        byte[] data = new byte[6 + frames * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
        for (int i = 0; i < frames; i++) {
            data[6 + i * 32] = 0x3C;
        }
        return data;
    }

    /** Writes a row of the voicemail table with its audio file of the given AMR frames, as a sync stores them. */
    static Uri storeRow(Application app, ContentValues values, int frames) throws Exception {
        // The provider assigns the row's audio path in _data, which is read back and written to;
        // an empty cursor is not checked and would fail at getString.
        Uri row = app.getContentResolver().insert(VoicemailProvider.CONTENT_URI, values);
        Cursor file = app.getContentResolver().query(row, new String[]{"_data"}, null, null, null);
        file.moveToFirst();
        FileOutputStream out = new FileOutputStream(file.getString(0));
        out.write(amr(frames));
        out.close();
        file.close();
        return row;
    }

    @Before
    public void setUp() throws Exception {
        app = AppRunner.install();
        server = AppRunner.provisionedServer(app);
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        server.stop();
    }

    /** Runs the service the app started and waits for the end of its sync, which it returns. */
    static SyncEvent runSync(Application app) throws Exception {
        // A thread-safe list, because the test thread polls it while the bus may deliver from
        // another thread; the listener is registered before the service runs so an early event is
        // not missed.
        final List<SyncEvent> ended = new java.util.concurrent.CopyOnWriteArrayList<SyncEvent>();
        Object listener = new Object() {
            @Subscribe
            public void onSyncEvent(SyncEvent event) {
                ended.add(event);
            }
        };
        AppBus.getInstance().register(listener);
        AppRunner.runStartedService(app);
        // later starts reach the same service, whose sync covers what they asked for
        shadowOf(app).clearStartedServices();
        // Polls for at most 200 × 50 ms, about ten seconds, and idles the main looper each turn so
        // that main-thread work of the sync can run; on timeout the method returns null.
        for (int i = 0; i < 200 && ended.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AppBus.getInstance().unregister(listener);
        // Runs whatever the sync posted last before the caller asserts on it.
        ShadowLooper.idleMainLooper();
        return ended.isEmpty() ? null : ended.get(0);
    }

    @Test
    public void newVoicemailSmsDownloadsTheMessageAndNotifies() throws Exception {
        byte[] audio = amr(50);
        Date date = new Date(1765000000000L);
        server.deliverVoicemail(CALLER, audio, 7, "Bitte rufen Sie zurück.", date);
        // Registers a contact for CALLER so the notification can show that contact's name instead
        // of the number.
        PhoneBook.register().add("Anna Berg", Collections.singletonList(CALLER), Collections.<String>emptyList());

        // The keyword sits inside a longer text, which must still start a sync.
        AppRunner.receiveSms(app, app.getString(R.string.newvoicemailsmsreceiver_sender_id),
                "You have a new voice message " + app.getString(R.string.newvoicemailsmsreceiver_keyword));
        assertEquals(SyncEvent.FINISHED, runSync(app));

        // Columns are read by index, so their order here fixes what each getX call below returns.
        Cursor row = app.getContentResolver().query(VoicemailProvider.CONTENT_URI,
                new String[]{"sender", "date", "duration", "transcription_text", "transcription_state", "_data", "folder", "is_read"},
                null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(CALLER, row.getString(0));
        assertEquals(date.getTime(), row.getLong(1));
        assertEquals(7, row.getInt(2));
        // trim because the stored transcription may carry surrounding whitespace.
        assertEquals("Bitte rufen Sie zurück.", row.getString(3).trim());
        assertEquals(1, row.getInt(4));
        assertArrayEquals(audio, org.apache.commons.io.FileUtils.readFileToByteArray(new File(row.getString(5))));
        assertEquals("Inbox", row.getString(6));
        assertEquals(0, row.getInt(7));
        row.close();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue("the contact's name", notification.tickerText.toString().startsWith("Anna Berg: "));
        assertNotNull(notification.actions);
        // The notification offers two actions; the last test uses the first one to call back.
        assertEquals(2, notification.actions.length);
    }

    /** The rows of a folder, oldest first. */
    private List<Voicemail> rows(String folder) {
        // Sorting by date ascending puts the oldest delivered message at index 0, which the tests
        // rely on when picking rows.
        return VoicemailDbProjection.readVoicemails(app, app.getContentResolver().query(VoicemailProvider.CONTENT_URI,
                VoicemailDbProjection.PROJECTION, QueryUtils.inFolders(folder), null, "date ASC"));
    }

    private StoredMessage onServer(long uid) {
        // Null once the uid is gone from the server's Inbox, which the deletion checks use.
        return server.folder("Inbox").getMessage(uid);
    }

    @Test
    public void appSyncDownloadsNewMessagesUpdatesFlagsAndArchivesWhatTheServerLost() throws Exception {
        long first = server.deliverVoicemail(CALLER, amr(10), 1, null, new Date(1000000L));
        long second = server.deliverVoicemail(CALLER, amr(10), 2, null, new Date(2000000L));
        // Opening the inbox is what starts the first sync here.
        AppRunner.start(new Intent(app, MessagesActivity.class));
        runSync(app);
        assertEquals(2, rows("Inbox").size());

        MailFolder inbox = server.folder("Inbox");
        // Between the syncs the first message is read on the server, the second is deleted and
        // expunged, and a third from a national number arrives; the boot broadcast starts the
        // second sync.
        inbox.setFlags(new Flags(Flags.Flag.SEEN), true, first, null, false);
        inbox.setFlags(new Flags(Flags.Flag.DELETED), true, second, null, false);
        inbox.expunge();
        server.deliverVoicemail("01605550100", amr(10), 3, null, new Date(3000000L));
        AppRunner.broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runSync(app);

        List<Voicemail> rows = rows("Inbox");
        // Inbox keeps the first (now read) and the third, identified by its duration 3; the
        // second, duration 2, is archived into Saved rather than dropped.
        assertEquals(2, rows.size());
        assertFalse("read on the server", rows.get(0).isNew());
        assertEquals(3, rows.get(1).getAudioDuration());
        assertEquals("a national number", "01605550100", rows.get(1).getSenderNumber());
        List<Voicemail> saved = rows("Saved");
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getAudioDuration());
    }

    @Test
    public void aMessageWithoutAudioIsSkippedAndOneWhoseAudioCannotBeSavedIsFetchedAgain() throws Exception {
        // A voice-message multipart with only a text part, so it has no audio and must produce no
        // row.
        MimeMultipart onePart = new MimeMultipart("voice-message");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("You have a new voice message.");
        onePart.addBodyPart(text);
        MimeMessage textOnly = new MimeMessage(Session.getInstance(new Properties()));
        textOnly.setContent(onePart);
        textOnly.saveChanges();
        server.folder("Inbox").appendMessage(textOnly, new Flags(), new Date(1000000L));
        byte[] audio = amr(10);
        server.deliverVoicemail(CALLER, audio, 1, null, new Date(2000000L));
        // the first row's file cannot be written: a folder stands at its path
        new File(app.getDir("vm_data", 0), "vm_1.amr").mkdir();
        // The audio message's row cannot store its file, so after this sync the inbox is still
        // empty.
        AppRunner.broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runSync(app);
        assertEquals(0, rows("Inbox").size());

        // Requesting an Inbox sync fetches that message again; it lands under a new row id, so its
        // audio is in vm_2.amr.
        SyncStateManager.synchronizationRequired(app, SyncType.Inbox);
        assertEquals(SyncEvent.FINISHED, runSync(app));
        assertEquals(1, rows("Inbox").size());
        assertArrayEquals(audio, org.apache.commons.io.FileUtils.readFileToByteArray(new File(app.getDir("vm_data", 0), "vm_2.amr")));
    }

    @Test
    public void readDeleteAndSaveReachTheServerAtTheNextSyncAlsoAfterAnOutage() throws Exception {
        // Five messages whose dates fix their order in rows, so rows.get(n) is the message stored
        // with uid first, second and so on.
        long first = server.deliverVoicemail(CALLER, amr(10), 1, null, new Date(1000000L));
        long second = server.deliverVoicemail(CALLER, amr(10), 2, null, new Date(2000000L));
        long third = server.deliverVoicemail(CALLER, amr(10), 3, null, new Date(3000000L));
        long fourth = server.deliverVoicemail(CALLER, amr(10), 4, null, new Date(4000000L));
        long fifth = server.deliverVoicemail(CALLER, amr(10), 5, null, new Date(5000000L));
        AppRunner.broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runSync(app);
        List<Voicemail> rows = rows("Inbox");
        VoicemailController controller = VoicemailController.getInstance();

        // Marks the first row read, requests an InboxPending sync, and deletes the second and
        // saves the third; the single runSync that follows must carry all three to the server.
        controller.updateMessageReadAndDuration(rows.get(0), 1000);
        SyncStateManager.synchronizationRequired(app, SyncType.InboxPending);
        controller.deleteVoicemail(rows.get(1).getId());
        controller.saveVoicemail(rows.get(2).getId());
        runSync(app);

        assertTrue(onServer(first).isSet(Flags.Flag.SEEN));
        assertNull("deleted and expunged", onServer(second));
        // A saved message is removed from the server and kept as one row in Saved.
        assertNull("saved in the app, gone from the server", onServer(third));
        assertEquals(1, rows("Saved").size());
        // a message whose uid Saved already holds cannot move there, and stays on the server
        ContentValues held = new ContentValues();
        held.put("folder", "Saved");
        held.put("uid", fifth);
        // Inserted straight into the provider, with its audio file, so Saved already holds the
        // fifth message's uid before saving it is tried.
        storeRow(app, held, 10);
        controller.saveVoicemail(rows.get(4).getId());

        // The delete queued while the server is unreachable must not reach it, and the fourth
        // message stays on the server.
        server.setReachable(false);
        controller.deleteVoicemail(rows.get(3).getId());
        runSync(app);
        assertNotNull(onServer(fourth));

        server.setReachable(true);
        // After the server is back, an Inbox sync sends the queued delete, while the fifth
        // message, blocked from Saved, is still there.
        SyncStateManager.synchronizationRequired(app, SyncType.Inbox);
        runSync(app);
        assertNull("sent once the server is back", onServer(fourth));
        assertNotNull(onServer(fifth));
    }

    @Test
    public void autoArchiveToastAndQuotaHeaderShowOnTheInbox() throws Exception {
        server.deliverVoicemail(CALLER, amr(10), 1, null, new Date(1000000L));
        long lost = server.deliverVoicemail(CALLER, amr(10), 2, null, new Date(2000000L));
        AppRunner.start(new Intent(app, MessagesActivity.class));
        assertEquals(SyncEvent.FINISHED, runSync(app));

        MailFolder inbox = server.folder("Inbox");
        inbox.setFlags(new Flags(Flags.Flag.DELETED), true, lost, null, false);
        inbox.expunge();
        // Sets the limit so the current usage is 95% of it, e.g. usage 1900 gives a limit of 2000;
        // the inbox must then show the lm_quota_al10a header.
        server.setStorageLimit(server.storageUsage() * 20 / 19);
        SyncStateManager.synchronizationRequired(app, SyncType.Inbox);
        assertEquals(SyncEvent.FINISHED, runSync(app));

        // The second message, lost on the server, was archived by this sync, so the toast reports
        // one message.
        assertEquals(app.getResources().getQuantityString(R.plurals.messages_auto_archived_toast, 1, 1), ShadowToast.getTextOfLatestToast());
        // a later sync archives two more and posts its check just as the inbox closes: the next inbox shows them
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("autoArchivedMessagesCount", 2).commit();
        // The proxy implements every lifecycle callback as a no-op returning null, except
        // onActivityPrePaused, which runs the auto-archive check on another thread and joins it,
        // so the check has finished before the closing inbox is paused.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (callbacks, method, args) -> {
                    if (method.getName().equals("onActivityPrePaused")) {
                        Thread sync = new Thread(() -> SyncStateManager.getInstance().getInboxNotificationHandler().tryShowAutoArchivedToastOnInbox());
                        sync.start();
                        sync.join();
                    }
                    return null;
                }));
        AppRunner.closeAll();
        // Runs anything the check posted before the new inbox starts, which must then show the
        // toast for the stored count of 2.
        ShadowLooper.idleMainLooper();
        Activity inboxScreen = AppRunner.start(new Intent(app, MessagesActivity.class));
        assertEquals(app.getResources().getQuantityString(R.plurals.messages_auto_archived_toast, 2, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.lm_quota_al10a), ((TextView) inboxScreen.findViewById(R.id.notification_message)).getText().toString());
    }

    @Test
    public void lostConnectionFailsTheSyncAndTheNextNetworkResumesIt() throws Exception {
        server.deliverVoicemail(CALLER, amr(10), 1, null, new Date(1000000L));
        server.setReachable(false);
        AppRunner.receiveSms(app, app.getString(R.string.newvoicemailsmsreceiver_sender_id),
                app.getString(R.string.newvoicemailsmsreceiver_keyword));

        // The failure is recorded as caused by connectivity, and an alarm is scheduled to retry.
        assertEquals(SyncEvent.FAILED, runSync(app));
        assertTrue(SyncStateManager.getInstance().getSyncFailDueToConnectivity());
        assertNotNull("retried later", shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        server.setReachable(true);
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A connectivity broadcast for a connected mobile network starts the sync again, which now
        // finishes and stores the message.
        connected.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppRunner.broadcast(app, connected);

        assertEquals(SyncEvent.FINISHED, runSync(app));
        assertEquals(1, rows("Inbox").size());
    }

    @Test
    public void withoutDataNetworkTheSyncFailsAndTheServiceStopsWhenIdle() throws Exception {
        // With the mobile network reported as disconnected, the requested sync must fail for
        // connectivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        SyncStateManager.synchronizationRequired(app, SyncType.Inbox);
        assertEquals(SyncEvent.FAILED, runSync(app));
        assertTrue(SyncStateManager.getInstance().getSyncFailDueToConnectivity());

        // Advances the clock by 16 seconds and then waits up to 100 × 50 ms for the service,
        // looked up through AppRunner, to stop itself once idle.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        Service service = AppRunner.sServices.get(SyncVoicemailService.class).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The image of the open SyncPendingDialog: progress, success or failure. */
    private static int pendingDialogImage() {
        // The resource id the image's drawable was created from tells progress, success and
        // failure apart; the latest dialog must have an R.id.progress ImageView.
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.progress);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withTheInboxOpenTheThirdFailureShowsThePendingDialogUntilTheResyncEnds() throws Exception {
        AppRunner.start(new Intent(app, MessagesActivity.class));
        assertEquals(SyncEvent.FINISHED, runSync(app));
        server.setReachable(false);
        server.deliverVoicemail(CALLER, amr(10), 1, null, new Date(1000000L));
        AppRunner.receiveSms(app, app.getString(R.string.newvoicemailsmsreceiver_sender_id),
                app.getString(R.string.newvoicemailsmsreceiver_keyword));
        assertEquals(SyncEvent.FAILED, runSync(app));
        // The first failure came from the SMS; attempts 2 and 3 are started by firing the next
        // scheduled retry alarm's PendingIntent, and each must fail as well.
        for (int attempt = 2; attempt <= 3; attempt++) {
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
            assertEquals(SyncEvent.FAILED, runSync(app));
        }

        // After the third failure the open inbox shows SyncPendingDialog with its progress image.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SyncPendingDialog);
        assertEquals("waits for the resync", R.drawable.progress_executing, pendingDialogImage());
        server.setReachable(true);
        // Once the server is reachable, the next sync finishes and the same dialog switches to the
        // success image.
        assertEquals(SyncEvent.FINISHED, runSync(app));
        assertEquals(R.drawable.progress_execution_success, pendingDialogImage());
        assertEquals(1, rows("Inbox").size());
    }

    @Test
    public void theNotificationsCallActionCallsTheLatestCaller() throws Exception {
        String sender = app.getString(R.string.newvoicemailsmsreceiver_sender_id);
        String keyword = app.getString(R.string.newvoicemailsmsreceiver_keyword);
        server.deliverVoicemail(CALLER, amr(10), 1, null, new Date(1000000L));
        AppRunner.receiveSms(app, sender, keyword);
        assertEquals(SyncEvent.FINISHED, runSync(app));
        // The first message is marked read before a second caller's voicemail arrives.
        VoicemailController.getInstance().updateMessageReadAndDuration(rows("Inbox").get(0), 1000);

        server.deliverVoicemail("+491605550177", amr(10), 1, null, new Date(2000000L));
        AppRunner.receiveSms(app, sender, keyword);
        assertEquals(SyncEvent.FINISHED, runSync(app));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Sends the intent saved in the first action's PendingIntent as a broadcast; the activity
        // it starts must dial the caller of the latest message, not CALLER.
        AppRunner.broadcast(app, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertEquals("+491605550177", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
    }
}
