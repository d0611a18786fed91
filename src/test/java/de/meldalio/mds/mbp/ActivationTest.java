package de.meldalio.mds.mbp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.service.SmsSenderService;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.service.SyncVoicemailService;
import de.meldalio.mds.mbp.ui.IntroActivity;
import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.SettingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppRunner.install();
        sms().clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    private Activity startIntro() throws Exception {
        return AppRunner.start(new Intent(app, IntroActivity.class));
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void receiveDataSms(String text) {
        AppRunner.receiveDataSms(app, text);
    }

    @Test
    public void bookNowSendsTheBookingSmsAndArmsTheTimeout() throws Exception {
        startIntro().findViewById(R.id.btn_book_now).performClick();

        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals(app.getString(R.string.booking_address), sent.getDestinationAddress());
        assertEquals(app.getString(R.string.booking_keyword), sent.getText());
        assertTrue(SettingsManager.isBookingPending(app));
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void bookingWhileRoamingShowsTheRoamingDialogAndSendsNothing() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        startIntro().findViewById(R.id.btn_book_now).performClick();

        assertNull(sms().getLastSentTextMessageParams());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SettingsManager.isBookingPending(app));
    }

    @Test
    public void bookingTimeoutShowsTheFailedDialogAndTryAgainBooksAgain() throws Exception {
        startIntro().findViewById(R.id.btn_book_now).performClick();
        sms().clearLastSentTextMessageParams();

        alarms().getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();

        assertFalse(SettingsManager.isBookingPending(app));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        ((AlertDialog) failed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.booking_keyword), sms().getLastSentTextMessageParams().getText());
        assertTrue(SettingsManager.isBookingPending(app));
    }

    @Test
    public void statusSmsProvisionsTheAppAndTheIntroLeadsToTheInbox() throws Exception {
        Activity intro = startIntro();
        SettingsManager.setBookingPending(app, true);

        receiveDataSms("//VVM:STATUS:st=R;rc=0;isrv=imap://user:pw@127.0.0.1:3143;isrv_internal=imap://user:pw@127.0.0.1:3143;g_len=60;vs_len=15");

        assertFalse(ProvisioningStateManager.isInStateUnknown(app));
        assertTrue(ProvisioningStateManager.isConnectable(app));
        assertEquals("60", ProvisioningStateManager.getValue(app, "g_len", "45"));
        assertFalse(SettingsManager.isBookingPending(app));

        AppRunner.waitForNext(intro, 1500);
        assertTrue(intro.findViewById(R.id.btn_to_inbox).isShown());
        intro.findViewById(R.id.btn_to_inbox).performClick();
        assertEquals(MessagesActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        Activity splash = AppRunner.start(AppRunner.launcherIntent(app));
        assertEquals("the next start goes to the messages", MessagesActivity.class.getName(),
                AppRunner.waitForNext(splash, 3000).getComponent().getClassName());
    }

    @Test
    public void syncSmsRequestsTheSyncItNames() throws Exception {
        receiveDataSms("//VVM:SYNC:ev=GU");

        assertEquals(SyncType.Greetings, SyncStateManager.getInstance().getSyncRequired());
        assertEquals(SyncVoicemailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void statusRequestSendsTheStatusSms() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        simCard("262011234567890");

        SmsSenderService.requestStatus(app);
        AppRunner.runStartedService(app);

        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals(app.getString(R.string.smssenderservice_smsc_address), sent.getDestinationAddress());
        assertEquals("STATUS::dt=5;pv=01", sent.getText());
    }

    @Test
    public void statusRequestIsNotSentWithoutAReadySimOfTheOperatorOrWhileRoamingWithoutOptIn() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        SmsSenderService.requestStatus(app);
        AppRunner.runStartedService(app);
        assertNull("no SIM", sms().getLastSentTextMessageParams());
        assertNotNull("retried later", alarms().getNextScheduledAlarm());

        simCard("262011234567890");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DATA_ROAMING, 1);
        SmsSenderService.requestStatus(app);
        AppRunner.runStartedService(app);
        assertNull("roaming without the SMS opt-in", sms().getLastSentTextMessageParams());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DATA_ROAMING, 0);
        simCard("310260000000000");
        SmsSenderService.requestStatus(app);
        AppRunner.runStartedService(app);
        assertNull("another operator's SIM", sms().getLastSentTextMessageParams());
        assertTrue(ProvisioningStateManager.isUserDefinitelyNotSubscribed(app));
    }

    @Test
    public void blacklistedDeviceGetsTheBlacklistDialogOnTheIntro() throws Exception {
        receiveDataSms("//VVM:STATUS:st=U;rc=6");
        assertTrue(ProvisioningStateManager.isDeviceBlacklisted(app));

        startIntro();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dlg_device_blacklisted_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void bootClearsAPendingBookingAndRequestsASync() throws Exception {
        SettingsManager.setBookingPending(app, true);

        AppRunner.broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertFalse(SettingsManager.isBookingPending(app));
        assertEquals(SyncType.Everything, SyncStateManager.getInstance().getSyncRequired());
        assertEquals(SyncVoicemailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void simCard(String imsi) {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSubscriberId(imsi);
    }
}
