/*
 * An audio module that records with the WAV engine; it is built with a null context and bus, and
 * only subclasses or same-package code can create it.
 */
package de.meldalio.tpd.vvm.audio;

import de.meldalio.tpd.vvm.audio.engine.AudioEngine;
import de.meldalio.tpd.vvm.audio.engine.IAudioRecordingEngine;
import de.meldalio.tpd.vvm.audio.recorder.wav.WavRecordingEngine;

public class WavAudioModule extends AudioModule {

    protected WavAudioModule() {
        super(null,null);
    }

    @Override
    public IAudioRecordingEngine createRecordingEngine(AudioEngine audioEngine) {
        return new WavRecordingEngine(audioEngine);
    }

}
