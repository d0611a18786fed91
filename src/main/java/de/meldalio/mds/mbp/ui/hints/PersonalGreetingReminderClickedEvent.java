package de.meldalio.mds.mbp.ui.hints;

/**
 * Eventbus Event
 */
public  class PersonalGreetingReminderClickedEvent {
}
