package de.meldalio.tpd.vvm.audio.bluetooth;

/**
 * For platforms without SCO playback: no headset is ever available.
 */
public class DummyBluetoothPlaybackManager implements IBluetoothPlaybackManager {

    @Override
    public void setRequired(boolean required) {
    }

    @Override
    public void setBluetoothPlaybackEnabled(boolean enabled) {
    }

    @Override
    public boolean isBluetoothPlaybackAvailable() {
        return false;
    }

    @Override
    public boolean isBluetoothPlaybackActive() {
        return false;
    }
}
