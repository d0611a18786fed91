package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.StoredMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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
        server = AppRunner.provisionedServer(app);
        // the phone's decoder: every recording plays for 60 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        server.stop();
    }

    /** A personal greeting row that is not on the server yet, with its audio file. */
    private Uri greeting(String name, boolean active) throws Exception {
        ContentValues values = new ContentValues();
        values.put("folder", "Greetings");
        values.put("type", 5);
        values.put("subject", name);
        values.put("is_active_greeting", active ? 1 : 0);
        return SyncTest.storeRow(app, values, 100);
    }

    private GreetingSelectionFragment openGreetings() throws Exception {
        messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        assertEquals("the messages screen's own sync", SyncEvent.FINISHED, SyncTest.runSync(app));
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
        GreetingSelectionFragment greetings = openGreetings();
        greeting("Holiday", false);
        greeting("Office", true);
        AppRunner.frames(messages, 300);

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

    /** Opens the recorder for a new greeting from the Greetings section, as the user does. */
    private Activity openRecorder() throws Exception {
        openGreetings();
        messages.findViewById(R.id.greetingsRecordNewButton).performClick();
        Intent recorder = shadowOf(messages).getNextStartedActivity();
        AppRunner.closeAll();
        Activity activity = AppRunner.start(recorder);
        AppRunner.frames(activity, 500);
        return activity;
    }

    private String middle(Activity recorder) {
        return ((TextView) recorder.findViewById(R.id.button_play)).getText().toString();
    }

    /** Each button that the recorder shows has its word, whole and on the screen. */
    private void assertButtonsReadable(Activity recorder) {
        for (int id : new int[]{R.id.button_play, R.id.button_rerecord, R.id.button_delete, R.id.button_activate}) {
            TextView button = (TextView) recorder.findViewById(id);
            if (button.isShown()) {
                String word = button.getText().toString();
                Rect visible = new Rect();
                assertFalse("a word on each button", word.isEmpty());
                assertTrue(word + " on the screen", button.getGlobalVisibleRect(visible) && visible.height() == button.getHeight());
                assertTrue(word + " not cut off", button.getCompoundPaddingTop() + button.getLayout().getHeight()
                        + button.getCompoundPaddingBottom() <= button.getHeight());
            }
        }
    }

    /** Records: the microphone and encoder leave an AMR file of the given seconds. */
    private void record(Activity recorder, int seconds) throws Exception {
        recorder.findViewById(R.id.button_play).performClick();
        AppRunner.frames(recorder, 200);
        FileOutputStream encoder = recorder.openFileOutput("recorded_greeting.amr", 0);
        encoder.write(SyncTest.amr(seconds * 50));
        encoder.close();
    }

    /** Drags a slider of the MicView from one angle (degrees from 12 o'clock) to another. */
    private void drag(Activity recorder, double from, double to) throws Exception {
        View mic = recorder.findViewById(R.id.mg_mic);
        float radius = 0.45f * Math.min(mic.getWidth() - 2, mic.getHeight() - 2);
        float[] down = point(mic, radius, from);
        float[] move = point(mic, radius, to);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, down[0], down[1], 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, move[0], move[1], 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, move[0], move[1], 0));
        AppRunner.frames(recorder, 200);
    }

    private static float[] point(View mic, float radius, double degrees) {
        double angle = Math.toRadians(degrees);
        return new float[]{(float) (mic.getWidth() / 2 + radius * Math.sin(angle)), (float) (mic.getHeight() / 2 - radius * Math.cos(angle))};
    }

    @Test
    public void recordUpToTheLengthLimitPlayCutAndRecordAgain() throws Exception {
        Activity recorder = openRecorder();
        assertEquals(app.getString(R.string.btn_record), middle(recorder));
        assertFalse("nothing to cut yet", recorder.findViewById(R.id.editSlidersHint).isShown());
        assertButtonsReadable(recorder);

        record(recorder, 60);
        assertEquals(app.getString(R.string.btn_stop), middle(recorder));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        AppRunner.frames(recorder, 300);
        assertEquals("g_len is 60 s", app.getString(R.string.btn_stop), middle(recorder));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        AppRunner.frames(recorder, 500);
        assertEquals("stopped at the limit", app.getString(R.string.btn_play), middle(recorder));

        assertTrue("the cut hint shows", recorder.findViewById(R.id.editSlidersHint).isShown());
        drag(recorder, 2, 40);
        assertFalse("the cut is used, so the hint goes", recorder.findViewById(R.id.editSlidersHint).isShown());
        assertButtonsReadable(recorder);

        recorder.findViewById(R.id.button_play).performClick();
        AppRunner.frames(recorder, 500);
        assertEquals(app.getString(R.string.btn_pause), middle(recorder));
        recorder.findViewById(R.id.button_play).performClick();
        AppRunner.frames(recorder, 300);

        recorder.findViewById(R.id.button_rerecord).performClick();
        AppRunner.frames(recorder, 500);
        assertEquals(app.getString(R.string.btn_record), middle(recorder));
    }

    @Test
    public void fromTwentyGreetingsOnTheListRefusesANewOne() throws Exception {
        for (int i = 0; i < 20; i++) {
            greeting("Greeting " + i, false);
        }
        openGreetings();
        messages.findViewById(R.id.greetingsRecordNewButton).performClick();
        AppRunner.frames(messages, 200);
        assertEquals(app.getString(R.string.gs_greeting_add_new_personal_full), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(messages).getNextStartedActivity());
    }

    @Test
    public void saveTheCutRecordingUnderANameAndActivateIt() throws Exception {
        Activity recorder = openRecorder();
        record(recorder, 60);
        recorder.findViewById(R.id.button_play).performClick();
        AppRunner.frames(recorder, 500);
        drag(recorder, 2, 90);

        recorder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog discard = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rg_dlg_headline_cancel_without_saving), ((TextView) discard.findViewById(R.id.title)).getText().toString());
        discard.dismiss();
        assertFalse(recorder.isFinishing());

        recorder.findViewById(R.id.button_activate).performClick();
        AppRunner.frames(recorder, 300);
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse("no name yet", save.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) save.findViewById(R.id.name)).setText("Summer");
        assertTrue(save.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) save.findViewById(R.id.activate)).setChecked(true);
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.frames(recorder, 300);
        assertTrue(recorder.isFinishing());

        Cursor row = app.getContentResolver().query(VoicemailProvider.CONTENT_URI, new String[]{"subject", "_data"}, "folder='Greetings'", null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Summer", row.getString(0));
        long kept = new File(row.getString(1)).length();
        row.close();
        assertTrue("a quarter is cut off", kept > 6 + 2200 * 32 && kept < 6 + 2300 * 32);

        assertEquals(SyncEvent.FINISHED, SyncTest.runSync(app));
        List<StoredMessage> onServer = server.messages("Greetings");
        assertEquals(1, onServer.size());
        assertTrue(active(onServer.get(0)));
    }

    private String name(GreetingSelectionFragment greetings, int position) {
        return ((TextView) row(greetings, position).findViewById(R.id.title)).getText().toString();
    }

    /** Types a name into the open rename dialog and saves it. */
    private void rename(Activity screen, String name) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.frames(screen, 500);
    }

    @Test
    public void renameAndDeleteFromTheListAndFromTheRecorder() throws Exception {
        server.deliverGreeting(SyncTest.amr(100), false, new Date(1000000L));
        greeting("Kept here", false);
        GreetingSelectionFragment greetings = openGreetings();
        assertEquals(SyncEvent.FINISHED, SyncTest.runSync(app));
        AppRunner.frames(messages, 500);
        assertEquals(app.getString(R.string.gs_greeting_default_name), name(greetings, 0));

        contextMenu(greetings, 1, R.string.gs_menu_greeting_rename);
        rename(messages, "Holiday");
        assertEquals("Holiday", name(greetings, 1));
        contextMenu(greetings, 1, R.string.gs_menu_greeting_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.frames(messages, 500);
        assertEquals(1, greetings.getListView().getCount());

        greetings.getListView().performItemClick(row(greetings, 0), 0, 0);
        Intent existing = shadowOf(messages).getNextStartedActivity();
        AppRunner.closeAll();
        Activity recorder = AppRunner.start(existing);
        AppRunner.frames(recorder, 500);
        assertButtonsReadable(recorder);
        shadowOf(recorder).clickMenuItem(R.id.rec_menu_rename);
        AppRunner.frames(recorder, 300);
        rename(recorder, "Office");
        Cursor row = app.getContentResolver().query(VoicemailProvider.CONTENT_URI, new String[]{"subject"}, "folder='Greetings'", null, null);
        row.moveToFirst();
        assertEquals("Office", row.getString(0));
        row.close();

        recorder.findViewById(R.id.button_rerecord).performClick();
        AppRunner.frames(recorder, 300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.frames(recorder, 500);
        assertTrue("the deleted greeting's screen closes", recorder.isFinishing());
        assertEquals(SyncEvent.FINISHED, SyncTest.runSync(app));
        assertEquals("deleted on the server", 0, server.messages("Greetings").size());
    }
}
