/*
 * Has no fields, so the event's type alone is the whole message its receivers get.
 */
package de.meldalio.mds.mbp.ui.inbox;

public class UserTriggeredAudioOutputChangeEvent {
}
