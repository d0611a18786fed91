package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import de.meldalio.mds.mbp.controller.sync.SyncEvent;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.receiver.NotificationActionReceiver;
import de.meldalio.mds.mbp.ui.adapter.WrapperAdapter;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.service.SyncVoicemailService;
import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.ui.SyncPendingDialog;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import de.meldalio.mds.mbp.ui.about.AboutFragment;
import de.meldalio.mds.mbp.ui.greetings.GreetingSelectionFragment;
import de.meldalio.mds.mbp.ui.inbox.MessagesListFragment;
import de.meldalio.mds.mbp.ui.settings.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesScreenTest {

    static final String KNOWN = "+491605550100";
    static final String UNKNOWN = "+491605550199";

    private Application app;
    private PhoneBook phoneBook;

    @Before
    public void setUp() throws Exception {
        app = AppRunner.install();
        AppRunner.provision(app, "imap://user:secret@127.0.0.1:1");
        phoneBook = PhoneBook.register();
        phoneBook.add("Anna Muster", Arrays.asList(KNOWN), Collections.<String>emptyList());
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    /** A voicemail row as the sync writes it, with its audio file. */
    static Uri voicemail(Application app, String folder, int uid, String sender, long date, boolean read, String transcription) throws Exception {
        ContentValues values = new ContentValues();
        values.put("folder", folder);
        values.put("uid", uid);
        values.put("sender", sender);
        values.put("date", date);
        values.put("duration", 7);
        values.put("is_read", read ? 1 : 0);
        values.put("transcription_text", transcription);
        values.put("transcription_state", transcription == null ? 0 : 1);
        return SyncTest.storeRow(app, values, 350);
    }

    private Activity messages;

    private Activity openMessages() throws Exception {
        messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        idle(500);
        return messages;
    }

    /** Runs the main thread, the app's background work and the screen's frames for a while. */
    private void idle(long millis) throws InterruptedException {
        AppRunner.frames(messages, millis);
    }

    private static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static CharSequence title(Activity activity) {
        return ((ActionBarActivity) activity).getSupportActionBar().getTitle();
    }

    private static ListView list(Activity activity) {
        return ((MessagesListFragment) content(activity)).getListView();
    }

    @Test
    public void drawerSwitchesSectionsCountsUnreadAndOpensItselfUntilUsed() throws Exception {
        voicemail(app, "Inbox", 1, KNOWN, 1000L, false, null);
        voicemail(app, "Inbox", 2, UNKNOWN, 2000L, false, null);
        voicemail(app, "Inbox", 3, UNKNOWN, 3000L, true, null);
        Activity messages = openMessages();
        DrawerLayout drawer = (DrawerLayout) messages.findViewById(R.id.drawer_layout);

        assertTrue("opened by itself", drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("2", ((TextView) messages.findViewById(R.id.drawer_inbox_counter)).getText().toString());

        messages.findViewById(R.id.drawer_archive).performClick();
        idle(500);
        assertTrue(content(messages) instanceof MessagesListFragment);
        assertEquals(app.getString(R.string.lm_title_archive), title(messages));
        drawer.openDrawer(GravityCompat.START);
        idle(500);

        assertEquals(app.getString(R.string.app_name_mbp), title(messages));
        messages.findViewById(R.id.drawer_greetings).performClick();
        idle(300);
        assertTrue(content(messages) instanceof GreetingSelectionFragment);
        messages.findViewById(R.id.drawer_settings).performClick();
        idle(300);
        assertTrue(content(messages) instanceof SettingsFragment);
        messages.findViewById(R.id.drawer_about).performClick();
        idle(300);
        assertTrue(content(messages) instanceof AboutFragment);

        AppRunner.closeAll();
        Activity again = openMessages();
        assertFalse("the user has opened it once", ((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void listsShowEachVoicemailAndATapExpandsIt() throws Exception {
        voicemail(app, "Inbox", 1, UNKNOWN, 1000L, true, null);
        voicemail(app, "Inbox", 2, KNOWN, 2000L, false, "Please call me back.");
        Activity messages = openMessages();
        ListView list = list(messages);
        int first = ((WrapperAdapter) list.getAdapter()).getHeaderCount();

        View newest = list.getChildAt(first - list.getFirstVisiblePosition());
        assertEquals("Anna Muster", ((TextView) newest.findViewById(R.id.callerid)).getText().toString());
        assertEquals("00:07", ((TextView) newest.findViewById(R.id.duration)).getText().toString());
        assertTrue("unread", newest.findViewById(R.id.unreadStripe).isShown());
        View older = list.getChildAt(first + 1 - list.getFirstVisiblePosition());
        assertEquals(UNKNOWN, ((TextView) older.findViewById(R.id.callerid)).getText().toString());
        assertFalse(older.findViewById(R.id.unreadStripe).isShown());

        list.performItemClick(newest, first, list.getItemIdAtPosition(first));
        idle(1500);
        assertTrue(newest.findViewById(R.id.voicemailItemExpanded).isShown());
        assertEquals("Please call me back.", ((TextView) newest.findViewById(R.id.transcriptionText)).getText().toString());

        messages.findViewById(R.id.drawer_archive).performClick();
        idle(500);
        assertTrue(messages.findViewById(R.id.empty_message_txt).isShown());
        assertEquals(app.getString(R.string.lm_archive_empty_message), ((TextView) messages.findViewById(R.id.empty_message_txt)).getText().toString());
    }

    /** The first view of the class in the tree, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list position, counted from the first message. */
    private View row(int message) {
        ListView list = list(messages);
        int position = ((WrapperAdapter) list.getAdapter()).getHeaderCount() + message;
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private View expand(int message) throws Exception {
        ListView list = list(messages);
        int position = ((WrapperAdapter) list.getAdapter()).getHeaderCount() + message;
        View row = row(message);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(1000);
        return row.findViewById(R.id.voicemailItemExpanded);
    }

    /** Picks the row of a dialog fragment's list that shows this text. */
    private void pick(String tag, String text) throws Exception {
        Dialog dialog = ((DialogFragment) ((FragmentActivity) messages).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ListView choices = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < choices.getCount(); i++) {
            View choice = choices.getAdapter().getView(i, null, choices);
            if (text.equals(((TextView) choice.findViewById(R.id.title)).getText().toString())) {
                choices.performItemClick(choice, i, i);
                idle(300);
                return;
            }
        }
        throw new AssertionError("no choice " + text + " in " + tag);
    }

    private int count(String folder) {
        android.database.Cursor rows = app.getContentResolver().query(VoicemailProvider.CONTENT_URI, null, "folder=?", new String[]{folder}, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void moreDialogAndSelectionModeSaveAndDeleteMessages() throws Exception {
        voicemail(app, "Inbox", 1, UNKNOWN, 1000L, false, null);
        voicemail(app, "Inbox", 2, KNOWN, 2000L, false, null);
        openMessages();

        expand(0).findViewById(R.id.moreButton).performClick();
        idle(300);
        pick("MessageContextDialogFragment", app.getString(R.string.menu_save_message));
        assertEquals(1, count("Saved"));
        assertEquals(app.getResources().getQuantityString(R.plurals.toast_menu_saved, 1, 1), ShadowToast.getTextOfLatestToast());

        ListView list = list(messages);
        int position = ((WrapperAdapter) list.getAdapter()).getHeaderCount();
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), position, list.getItemIdAtPosition(position));
        idle(300);
        View bar = messages.getWindow().getDecorView();
        assertEquals(app.getResources().getQuantityString(R.plurals.lm_menu_title, 1, 1),
                ((TextView) bar.findViewById(android.support.v7.appcompat.R.id.action_bar_title)).getText().toString());
        bar.findViewById(R.id.menu_delete).performClick();
        idle(300);
        assertEquals(0, count("Inbox"));
    }

    @Test
    public void callAndTextBackOfferTheContactsNumbersAndAddresses() throws Exception {
        phoneBook.add("Ben Beispiel", Arrays.asList("+491605550111", "+491605550112"), Arrays.asList("ben@example.org"));
        voicemail(app, "Inbox", 1, "+491605550111", 1000L, false, null);
        openMessages();

        expand(0).findViewById(R.id.callButton).performClick();
        idle(300);
        pick("ReplyDialogFragment", "+491605550112");
        Intent call = shadowOf(messages).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+491605550112", call.getData().getSchemeSpecificPart());

        row(0).findViewById(R.id.moreButton).performClick();
        idle(300);
        pick("MessageContextDialogFragment", app.getString(R.string.menu_sms_back));
        pick("ReplyViaMessageDialogFragment", app.getString(R.string.type_email));
        Intent mail = shadowOf(messages).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("ben@example.org", mail.getData().getSchemeSpecificPart());

        AppRunner.broadcast(app, NotificationActionReceiver.createSmsCallerIntent("+491605550111"));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals("+491605550111", sms.getData().getSchemeSpecificPart());
        assertTrue((sms.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pullToRefreshStartsAnInboxSync() throws Exception {
        openMessages();
        shadowOf(app).clearStartedServices();
        View refresh = messages.findViewById(R.id.pull_to_refresh);
        float pull = 200 * app.getResources().getDisplayMetrics().density;

        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 50 + pull, 0));

        assertEquals(SyncVoicemailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue("refreshing", ((PullToRefreshLayout) refresh).getHeaderView().isShown());
    }

    @Test
    public void failingSyncsOfANewVoicemailShowThePendingAndThenTheFailureDialog() throws Exception {
        AppRunner.receiveSms(app, app.getString(R.string.newvoicemailsmsreceiver_sender_id),
                app.getString(R.string.newvoicemailsmsreceiver_keyword));
        assertEquals(SyncEvent.FAILED, SyncTest.runSync(app));
        for (int attempt = 2; attempt <= 3; attempt++) {
            SyncStateManager.synchronizationRequired(app, SyncType.Inbox);
            assertEquals(SyncEvent.FAILED, SyncTest.runSync(app));
        }

        openMessages();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SyncPendingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(SyncEvent.FAILED, SyncTest.runSync(app));
        idle(1500);
        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        assertEquals(app.getString(R.string.lm_dlg_sync_fails_lv01d_title), ((TextView) failure.findViewById(R.id.title)).getText().toString());
    }

    /** Taps the list's header notice. */
    private Dialog tapHeader() throws Exception {
        ListView list = list(messages);
        View header = messages.findViewById(R.id.notification_message);
        int position = 0;
        while (list.getItemAtPosition(position) != header.getParent()) {
            position++;
        }
        list.performItemClick((View) header.getParent(), position, 0);
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void headerShowsTheAccountNoticeAndATapExplainsIt() throws Exception {
        AppRunner.receiveDataSms(app, "//VVM:STATUS:st=P;rc=0;isrv=imap://user:secret@127.0.0.1:1");
        openMessages();

        assertEquals(app.getString(R.string.lm_no_credit_al10m), ((TextView) messages.findViewById(R.id.notification_message)).getText().toString());
        Dialog dialog = tapHeader();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.lm_dlg_no_credit_al15o_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }
}
