package de.meldalio.tpd.vvm.audio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.squareup.otto.Bus;

import de.meldalio.tpd.vvm.audio.Audio;

/**
 * SCO playback through the AudioManager; the SCO state changes are posted on the player bus.
 */
public class IcsBluetoothPlaybackManager implements IBluetoothPlaybackManager {

    private final Context mContext;
    private final Bus mBus;
    private final AudioManager mAudioManager;
    private boolean mRequired;

    private final BroadcastReceiver mScoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            mBus.post(ScoConnectionState.fromAudioManagerState(state));
        }
    };

    private IcsBluetoothPlaybackManager(Context context, Bus bus) {
        mContext = context.getApplicationContext();
        mBus = bus;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static IcsBluetoothPlaybackManager create(Context context, Bus bus) {
        return new IcsBluetoothPlaybackManager(context, bus);
    }

    @Override
    public void setRequired(boolean required) {
        if (required == mRequired) {
            return;
        }
        mRequired = required;
        if (required) {
            mContext.registerReceiver(mScoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        } else {
            mContext.unregisterReceiver(mScoReceiver);
            setBluetoothPlaybackEnabled(false);
        }
    }

    @Override
    public void setBluetoothPlaybackEnabled(boolean enabled) {
        if (enabled == mAudioManager.isBluetoothScoOn()) {
            return;
        }
        Audio.d("Bluetooth playback enabled: " + enabled);
        if (enabled) {
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        } else {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    @Override
    public boolean isBluetoothPlaybackAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() && mAudioManager.isBluetoothScoAvailableOffCall()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public boolean isBluetoothPlaybackActive() {
        return mAudioManager.isBluetoothScoOn();
    }
}
