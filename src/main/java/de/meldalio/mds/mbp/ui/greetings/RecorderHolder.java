/*
 * Lazily builds one RecorderController over the application's audio module and hands that same
 * instance to every later caller. Any context passed after the first call is not used.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.content.Context;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.tpd.vvm.audio.recorder.RecorderController;

class RecorderHolder {

    private static RecorderController sRecorderController;

    static RecorderController getRecorderControllerInstance(Context context) {
        if (sRecorderController == null) {
            sRecorderController = new RecorderController(
                    MbpApplication.get(context).getAudioModule());
        }
        return sRecorderController;
    }
}
