/*
 * Maps each transcription outcome to a fixed integer kept in the database, from 0 for NOT_VTT to 4
 * for download errors.
 */
package de.meldalio.mds.mbp.provider;

public enum TranscriptionResult {
    NOT_VTT(0),
    SUCCESSFUL(1),
    ERROR_INTRANSCRIPTABLE(2),
    ERROR_SYSTEM(3),
    ERROR_DOWNLOAD(4);

    private final int mDbValue;

    TranscriptionResult(int dbValue) {
        mDbValue = dbValue;
    }

    public int getDbIntValue() {
        return mDbValue;
    }

}
