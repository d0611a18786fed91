/*
 * Holds the application context and the player UI bus, and builds the shared audio services from
 * them on first request. Each getter creates its object once and returns that same instance
 * afterwards. The output manager is built with the Bluetooth playback manager, and the config
 * picks which Bluetooth manager that is. So asking for the output manager first also creates the
 * config and the Bluetooth manager. Subclasses supply only the recording engine.
 */
package de.meldalio.tpd.vvm.audio;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;

import de.meldalio.tpd.vvm.audio.bluetooth.DummyBluetoothPlaybackManager;
import de.meldalio.tpd.vvm.audio.bluetooth.IBluetoothPlaybackManager;
import de.meldalio.tpd.vvm.audio.bluetooth.IcsBluetoothPlaybackManager;
import de.meldalio.tpd.vvm.audio.engine.AudioEngine;
import de.meldalio.tpd.vvm.audio.engine.IAudioRecordingEngine;
import de.meldalio.tpd.vvm.audio.output.AudioOutputManager;

public abstract class AudioModule {

    private Context mContext;
    private Bus mPlayerUiBus;
    private IBluetoothPlaybackManager mBluetoothPlaybackManager;
    private AudioOutputManager mAudioOutputManager;
    private AudioModuleConfig audioModuleConfig;

    public AudioModule(Application context, Bus bus) {
        mContext = context;
        mPlayerUiBus = bus;
    }


    public Context getContext() {
        return mContext;
    }

    public Bus getBus() {
        return mPlayerUiBus;
    }

    public AudioModuleConfig getAudioModuleConfig() {
        if (audioModuleConfig == null) {
            audioModuleConfig = createAudioModuleConfig();
        }
        return audioModuleConfig;
    }

    /**
     * Subclasses may override this to supply their own config, which getAudioModuleConfig then
     * caches on its first call.
     */
    protected AudioModuleConfig createAudioModuleConfig() {
        return new AudioModuleConfig();
    }

    public AudioOutputManager getAudioOutputManager() {
        if (mAudioOutputManager == null) {
            mAudioOutputManager = createAudioOutputManager();
        }
        return mAudioOutputManager;
    }

    public IBluetoothPlaybackManager getBluetoothPlaybackManager() {
        if (mBluetoothPlaybackManager == null) {
            mBluetoothPlaybackManager = createBluetoothPlaybackManager(getContext(), getBus());
        }
        return mBluetoothPlaybackManager;
    }

    /**
     * On Ice Cream Sandwich or later the platform-backed manager is created from the context and
     * bus; older devices get the dummy manager.
     */
    private IBluetoothPlaybackManager createBluetoothPlaybackManager(Context context, Bus playerUiBus) {
        return getAudioModuleConfig().isAndroidSupported()
                ? IcsBluetoothPlaybackManager.create(context, playerUiBus) : new DummyBluetoothPlaybackManager();
    }

    private AudioOutputManager createAudioOutputManager() {
        return new AudioOutputManager(this, getBluetoothPlaybackManager());
    }

    /**
     * Called by the audio engine's owner for each recording engine it needs; each subclass picks
     * the recording format here.
     */
    public abstract IAudioRecordingEngine createRecordingEngine(AudioEngine audioEngine);
}
