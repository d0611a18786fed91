package de.meldalio.mds.mbp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Date;

import de.meldalio.mds.mbp.provider.VoicemailProvider;
import vvmserver.VoicemailServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static final String CALLER = "+491605550100";

    private Application app;
    private VoicemailServer server;

    /** An AMR-NB file of the given number of 20 ms frames (mode 12.2 kbit/s). */
    static byte[] amr(int frames) {
        byte[] data = new byte[6 + frames * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
        for (int i = 0; i < frames; i++) {
            data[6 + i * 32] = 0x3C;
        }
        return data;
    }

    @Before
    public void setUp() throws Exception {
        app = AppRunner.install();
        server = new VoicemailServer("user", "secret", "491715550123", "1234");
        server.start(1024);
        AppRunner.provision(app, server.storeUri());
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        server.stop();
    }

    /** Runs the services the app starts until the sync has ended and its events are delivered. */
    static void runSync(Application app) throws Exception {
        AppRunner.runStartedService(app);
        for (int i = 0; i < 100 && de.meldalio.mds.mbp.controller.sync.SyncStateManager.getInstance().getSyncRequired() != null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newVoicemailSmsDownloadsTheMessageAndNotifies() throws Exception {
        byte[] audio = amr(50);
        Date date = new Date(1765000000000L);
        server.deliverVoicemail(CALLER, audio, 7, "Please call me back.", date);

        AppRunner.receiveSms(app, app.getString(R.string.newvoicemailsmsreceiver_sender_id),
                "You have a new voice message " + app.getString(R.string.newvoicemailsmsreceiver_keyword));
        runSync(app);

        Cursor row = app.getContentResolver().query(VoicemailProvider.CONTENT_URI,
                new String[]{"sender", "date", "duration", "transcription_text", "transcription_state", "_data", "folder", "is_read"},
                null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(CALLER, row.getString(0));
        assertEquals(date.getTime(), row.getLong(1));
        assertEquals(7, row.getInt(2));
        assertEquals("Please call me back.", row.getString(3).trim());
        assertEquals(1, row.getInt(4));
        assertArrayEquals(audio, org.apache.commons.io.FileUtils.readFileToByteArray(new File(row.getString(5))));
        assertEquals("Inbox", row.getString(6));
        assertEquals(0, row.getInt(7));
        row.close();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertNotNull(notification.actions);
        assertEquals(2, notification.actions.length);
    }
}
