/*
 * Carries, in a final field, the voicemail that a more-button click on a single message refers to.
 */
package de.meldalio.mds.mbp.ui.inbox;

import de.meldalio.mds.mbp.content.Voicemail;

public class SingleMessageMoreButtonClickedEvent {

    public final Voicemail voicemail;

    public SingleMessageMoreButtonClickedEvent(Voicemail voicemail) {
        this.voicemail = voicemail;
    }
}
