/*
 * Holds the single Tagging, built from the application's preferences, and creates an AMR audio
 * module on each request. Nothing here acts on @Singleton, so MbpApplication caches the audio
 * module itself.
 */
package de.meldalio.mds.mbp;

import android.app.Application;

import com.squareup.otto.Bus;

import de.meldalio.mds.mbp.tagging.Tagging;
import de.meldalio.tpd.vvm.audio.AmrAudioModule;
import de.meldalio.tpd.vvm.audio.AudioModule;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

import javax.inject.Singleton;

public class Module {

    private final Tagging tagging;

    /**
     * Requires the application's PreferenceHelper to be set already.
     */
    public Module(MbpApplication app) {
        PreferenceHelper prefs = app.getPreferenceHelper();
        this.tagging = new Tagging(app, prefs);
    }

    @Singleton
    public AudioModule provideAudioModule(Application context, Bus bus) {
        return new AmrAudioModule(context, bus);
    }

    @Singleton
    public Tagging provideTagging() {
        return tagging;
    }
}
