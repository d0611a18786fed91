/*
 * Carries one integer progress value, fixed at construction and read back through getProgress or
 * shown by toString.
 */
package de.meldalio.tpd.vvm.audio.event;

public class ProgressUpdatedEvent {
    int mProgress;
    
    public ProgressUpdatedEvent(int progress) {
        mProgress = progress;
    }
    
    public int getProgress(){
        return mProgress;
    }
    
    @Override
    public String toString() {
        return "ProgressUpdatedEvent{" +
                "mProgress=" + mProgress +
                '}';
    }
}
