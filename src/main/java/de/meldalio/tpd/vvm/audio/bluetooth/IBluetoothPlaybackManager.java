package de.meldalio.tpd.vvm.audio.bluetooth;

/**
 * Plays through a Bluetooth headset over SCO.
 */
public interface IBluetoothPlaybackManager {

    /** Starts or stops watching the headset while a screen needs it. */
    void setRequired(boolean required);

    void setBluetoothPlaybackEnabled(boolean enabled);

    boolean isBluetoothPlaybackAvailable();

    boolean isBluetoothPlaybackActive();
}
