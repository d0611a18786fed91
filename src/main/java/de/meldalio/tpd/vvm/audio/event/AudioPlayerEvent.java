package de.meldalio.tpd.vvm.audio.event;

/**
 * Enumeration of possible events about messages that library user may be interested in.
 * 
 */
public enum AudioPlayerEvent {
    /**
     * Audio player has status "STARTED PLAYING"
     */
    START_PLAYING,

    /**
     * Audio player has status "STOPPED PLAYING"
     */
    STOP_PLAYING,

    /**
     * Audio recorder is recording audio clip
     */
    START_RECORDING,

    /**
     * Audio player has been initialized
     */
    READY_TO_PLAY,

    /**
     * Event is fired off when audio recorder is prepared.
     */
    READY_TO_RECORD,

    /**
     * Audio service has stopped unexpectedly.
     */
    AUDIO_SERVICE_DIED,

    /**
     * There was an error when using MediaPlayer api.
     */
    AUDIO_SERVICE_ERROR;
}
