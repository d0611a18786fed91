package de.meldalio.mds.mbp.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * The free space of the device's internal storage.
 */
public final class StorageStatus {

    private StorageStatus() {
    }

    /** In bytes. */
    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
