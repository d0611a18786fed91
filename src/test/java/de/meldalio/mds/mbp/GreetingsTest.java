package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.StoredMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import de.meldalio.mds.mbp.controller.sync.SyncEvent;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.ui.greetings.GreetingSelectionFragment;
import vvmserver.VoicemailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {

    private Application app;
    private VoicemailServer server;
    private Activity messages;

    @Before
    public void setUp() throws Exception {
        app = AppRunner.install();
        server = new VoicemailServer("user", "secret", "491715550123", "1234");
        server.start();
        AppRunner.provision(app, server.storeUri());
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        server.stop();
    }

    /** A personal greeting row as a Greetings sync writes it, with its audio file. */
    private Uri greeting(String name, boolean active, Integer uid) throws Exception {
        ContentValues values = new ContentValues();
        values.put("folder", "Greetings");
        values.put("type", 5);
        values.put("subject", name);
        values.put("is_active_greeting", active ? 1 : 0);
        values.put("uid", uid);
        Uri row = app.getContentResolver().insert(VoicemailProvider.CONTENT_URI, values);
        Cursor file = app.getContentResolver().query(row, new String[]{"_data"}, null, null, null);
        file.moveToFirst();
        FileOutputStream out = new FileOutputStream(file.getString(0));
        out.write(SyncTest.amr(100));
        out.close();
        file.close();
        return row;
    }

    private GreetingSelectionFragment openGreetings() throws Exception {
        messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        AppRunner.frames(messages, 300);
        messages.findViewById(R.id.drawer_greetings).performClick();
        AppRunner.frames(messages, 800);
        return (GreetingSelectionFragment) ((FragmentActivity) messages).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View row(GreetingSelectionFragment greetings, int position) {
        ListView list = greetings.getListView();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Long-presses a greeting and picks an entry of its context menu. */
    private void contextMenu(GreetingSelectionFragment greetings, int position, int label) throws Exception {
        row(greetings, position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (app.getString(label).equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                AppRunner.frames(messages, 300);
                return;
            }
        }
        throw new AssertionError("no menu entry " + app.getString(label));
    }

    private boolean checked(View row) {
        return row.findViewById(R.id.check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsTheStandardAndThePersonalGreetingsWithTheActiveOneChecked() throws Exception {
        greeting("Holiday", false, 7);
        greeting("Office", true, 8);
        GreetingSelectionFragment greetings = openGreetings();

        assertEquals(app.getString(R.string.gs_standard_greeting),
                ((TextView) messages.findViewById(R.id.standardGreetingItem).findViewById(R.id.title)).getText().toString());
        assertFalse(checked(messages.findViewById(R.id.standardGreetingItem)));
        assertEquals("Holiday", ((TextView) row(greetings, 0).findViewById(R.id.title)).getText().toString());
        assertFalse(checked(row(greetings, 0)));
        assertEquals("Office", ((TextView) row(greetings, 1).findViewById(R.id.title)).getText().toString());
        assertTrue(checked(row(greetings, 1)));
        assertEquals("a greetings sync on opening", SyncEvent.FINISHED, SyncTest.runSync(app));
    }

    private boolean active(StoredMessage greeting) {
        return greeting.getFlags().contains(VoicemailServer.GREETING_ON);
    }

    @Test
    public void activatingAPersonalOrTheStandardGreetingReachesTheServer() throws Exception {
        long recorded = server.deliverGreeting(SyncTest.amr(100), false, new Date(1000000L));
        GreetingSelectionFragment greetings = openGreetings();
        assertEquals(SyncEvent.FINISHED, SyncTest.runSync(app));
        AppRunner.frames(messages, 500);

        contextMenu(greetings, 0, R.string.gs_menu_greeting_activate);
        assertEquals(SyncEvent.FINISHED, SyncTest.runSync(app));
        List<StoredMessage> onServer = server.messages("Greetings");
        assertEquals("uploaded again in place of the old copy", 1, onServer.size());
        assertTrue(onServer.get(0).getUid() != recorded);
        assertTrue(active(onServer.get(0)));
        AppRunner.frames(messages, 500);
        assertTrue(checked(row(greetings, 0)));

        messages.findViewById(R.id.standardGreetingItem).performClick();
        assertEquals(SyncEvent.FINISHED, SyncTest.runSync(app));
        assertFalse(active(server.messages("Greetings").get(0)));
        AppRunner.frames(messages, 500);
        assertTrue(checked(messages.findViewById(R.id.standardGreetingItem)));
    }
}
