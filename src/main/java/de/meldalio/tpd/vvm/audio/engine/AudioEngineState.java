package de.meldalio.tpd.vvm.audio.engine;

/**
 * The states of the playback and recording engines.
 */
public enum AudioEngineState {
    NOT_READY_TO_PLAY,
    READY_TO_PLAY,
    PLAYING,
    PAUSED,
    NOT_READY_TO_RECORD,
    READY_TO_RECORD,
    RECORDING,
    RELEASED,
    ERROR
}
