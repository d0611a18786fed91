/*
 * An audio module whose recording engine is the AMR recorder; the context, bus and output services
 * come from the AudioModule base.
 */
package de.meldalio.tpd.vvm.audio;

import android.app.Application;

import com.squareup.otto.Bus;

import de.meldalio.tpd.vvm.audio.engine.AudioEngine;
import de.meldalio.tpd.vvm.audio.engine.IAudioRecordingEngine;
import de.meldalio.tpd.vvm.audio.recorder.amr.AmrRecordingEngine;

public class AmrAudioModule extends AudioModule {

    public AmrAudioModule(Application context, Bus bus) {
        super(context,bus);

    }

    @Override
    public IAudioRecordingEngine createRecordingEngine(AudioEngine audioEngine) {
        // Each call builds a new engine tied to the given audio engine.
        return new AmrRecordingEngine(audioEngine);
    }
}
