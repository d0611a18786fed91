package de.meldalio.mds.mbp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.app.Application;
import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.ui.MessagesActivity;
import de.meldalio.mds.mbp.ui.adapter.WrapperAdapter;
import de.meldalio.mds.mbp.ui.inbox.MessagesListFragment;
import de.meldalio.tpd.vvm.audio.proximity.FullScreenDisableDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private Application app;
    private Activity messages;
    private Sensor proximity;

    @Before
    public void setUp() throws Exception {
        app = AppRunner.install();
        AppRunner.provision(app, "imap://user:secret@127.0.0.1:1");
        // the phone's decoder: every voicemail file plays for 7 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);
        MessagesScreenTest.voicemail(app, "Inbox", 1, "+491605550100", 1000L, false, null);
        MessagesScreenTest.voicemail(app, "Inbox", 2, "+491605550101", 2000L, false, null);
        messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        AppRunner.frames(messages, 500);
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    /** Taps a row, which expands it and loads its voicemail; returns the expanded row at once. */
    private View tapRow(int message) {
        ListView list = ((MessagesListFragment) ((FragmentActivity) messages).getSupportFragmentManager()
                .findFragmentById(R.id.container)).getListView();
        int position = ((WrapperAdapter) list.getAdapter()).getHeaderCount() + message;
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row.findViewById(R.id.voicemailItemExpanded);
    }

    private View expand(int message) throws Exception {
        ListView list = ((MessagesListFragment) ((FragmentActivity) messages).getSupportFragmentManager()
                .findFragmentById(R.id.container)).getListView();
        int position = ((WrapperAdapter) list.getAdapter()).getHeaderCount() + message;
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRunner.frames(messages, 1000);
        return row.findViewById(R.id.voicemailItemExpanded);
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private boolean read(int uid) {
        Cursor row = app.getContentResolver().query(VoicemailProvider.CONTENT_URI, new String[]{"is_read"}, "uid=" + uid, null, null);
        row.moveToFirst();
        boolean read = row.getInt(0) == 1;
        row.close();
        return read;
    }

    @Test
    public void playButtonPlaysTheVoicemailWithItsDurationAndMarksItRead() throws Exception {
        // tapped while the voicemail still loads: the play is held until the player is ready
        View row = tapRow(0);
        row.findViewById(R.id.playButton).performClick();
        AppRunner.frames(messages, 1500);

        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
        SeekBar seekbar = (SeekBar) row.findViewById(R.id.playerSeekbar);
        assertEquals(7000, seekbar.getMax());
        assertTrue("the bar follows", seekbar.getProgress() > 0);
        assertTrue(row.findViewById(R.id.pauseIcon).isShown());
        assertTrue(read(2));
        assertFalse(read(1));

        int stream = messages.getVolumeControlStream();
        assertEquals("the volume keys stay on the voicemail's stream when the phone turns", stream, AppRunner.turn().getVolumeControlStream());
    }

    @Test
    public void aVoicemailThatCannotBeLoadedLeavesThePlayerToTheNext() throws Exception {
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, ContentUris.withAppendedId(VoicemailProvider.CONTENT_URI, 2)),
                new IOException("unreadable"));
        expand(0);
        View other = expand(1);
        other.findViewById(R.id.playButton).performClick();
        AppRunner.frames(messages, 1500);
        assertTrue(other.findViewById(R.id.pauseIcon).isShown());
    }

    @Test
    public void pauseResumeSeekAndStopWhenAnotherRowPlaysOrTheListIsLeft() throws Exception {
        View row = expand(0);
        View play = row.findViewById(R.id.playButton);
        play.performClick();
        AppRunner.frames(messages, 1500);
        play.performClick();
        AppRunner.frames(messages, 300);
        assertTrue("paused", row.findViewById(R.id.playIcon).isShown());

        SeekBar seekbar = (SeekBar) row.findViewById(R.id.playerSeekbar);
        SeekBar.OnSeekBarChangeListener user = shadowOf(seekbar).getOnSeekBarChangeListener();
        user.onStartTrackingTouch(seekbar);
        seekbar.setProgress(4000);
        user.onProgressChanged(seekbar, 4000, true);
        user.onStopTrackingTouch(seekbar);
        play.performClick();
        AppRunner.frames(messages, 500);
        assertTrue(row.findViewById(R.id.pauseIcon).isShown());
        assertTrue("resumed from the bar's position", seekbar.getProgress() >= 4000);

        View other = expand(1);
        assertTrue("the first row stopped", other.findViewById(R.id.playIcon).isShown());
        assertFalse(row.isShown());

        other.findViewById(R.id.playButton).performClick();
        AppRunner.frames(messages, 1500);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
        AppRunner.closeAll();
        assertEquals("leaving the list stops the player", AudioManager.MODE_NORMAL, audio().getMode());
    }

    @Test
    public void outputButtonHeadsetAndBluetoothSwitchTheOutput() throws Exception {
        View row = expand(0);
        assertFalse(audio().isSpeakerphoneOn());
        assertTrue("earpiece", row.findViewById(R.id.outputIconOff).isShown());

        row.findViewById(R.id.outputButton).performClick();
        AppRunner.frames(messages, 300);
        assertTrue(audio().isSpeakerphoneOn());
        assertEquals(app.getString(R.string.audio_output_external_changed_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(row.findViewById(R.id.outputIconOn).isShown());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppRunner.frames(messages, 300);
        assertEquals(app.getString(R.string.audio_output_headphones_changed_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(audio().isSpeakerphoneOn());
        assertTrue(row.findViewById(R.id.outputIconHeadphones).isShown());
        // unplugged while the list was left: the list back takes the earpiece again
        AppRunner.closeAll();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        messages = AppRunner.start(new Intent(app, MessagesActivity.class));
        AppRunner.frames(messages, 500);
        row = expand(0);
        assertTrue(row.findViewById(R.id.outputIconOff).isShown());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(audio()).setIsBluetoothScoAvailableOffCall(true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        AppRunner.frames(messages, 300);
        assertEquals(app.getString(R.string.audio_output_bluetooth_changed_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(audio().isBluetoothScoOn());
        assertTrue(row.findViewById(R.id.outputIconBluetooth).isShown());
    }

    private void proximity(float distance) throws Exception {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{distance}).build());
        AppRunner.frames(messages, 1000);
    }

    @Test
    public void nearTheEarWhilePlayingOnTheEarpieceDimsTheScreen() throws Exception {
        View row = expand(0);
        row.findViewById(R.id.playButton).performClick();
        AppRunner.frames(messages, 1500);

        proximity(3f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenDisableDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        proximity(5f);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
