package de.meldalio.tpd.vvm.audio.bluetooth;

import android.media.AudioManager;

/**
 * The state of the Bluetooth SCO audio link, posted on the player bus when it changes.
 */
public enum ScoConnectionState {
    CONNECTED, CONNECTING, DISCONNECTED, UNKNOWN;

    static ScoConnectionState fromAudioManagerState(int state) {
        switch (state) {
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                return CONNECTED;
            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                return CONNECTING;
            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                return DISCONNECTED;
            default:
                return UNKNOWN;
        }
    }
}
