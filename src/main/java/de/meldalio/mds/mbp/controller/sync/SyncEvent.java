package de.meldalio.mds.mbp.controller.sync;

/**
 * States of a sync run.
 */
public enum SyncEvent {
    /**
     * One constant for each state a sync run can report.
     */
    STARTED, FAILED, FINISHED
}
