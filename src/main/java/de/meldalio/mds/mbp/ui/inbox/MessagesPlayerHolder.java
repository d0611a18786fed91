/*
 * Lazily creates one MessagesPlayerController, built on the application's audio module, and hands
 * that same instance to every caller, so all callers share one player and its selected voicemail.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.content.Context;

import de.meldalio.mds.mbp.MbpApplication;

class MessagesPlayerHolder {
    private static MessagesPlayerController sPlayerController;

    static MessagesPlayerController getPlayerControllerInstance(Context context) {
        if (sPlayerController == null) {
            sPlayerController = new MessagesPlayerController(
                    MbpApplication.get(context).getAudioModule());
        }
        return sPlayerController;
    }
}
