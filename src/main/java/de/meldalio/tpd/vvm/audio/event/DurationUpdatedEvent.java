package de.meldalio.tpd.vvm.audio.event;

/**
 * Carries the duration of the loaded audio, in milliseconds.
 */
public class DurationUpdatedEvent {
    int mDuration;

    public DurationUpdatedEvent(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public String toString() {
        return "DurationUpdatedEvent{" +
                "mDuration=" + mDuration +
                '}';
    }
}
