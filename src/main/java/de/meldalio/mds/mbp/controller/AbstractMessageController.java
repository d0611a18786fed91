package de.meldalio.mds.mbp.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.SQLException;
import android.net.Uri;

import de.meldalio.mds.mbp.content.QueryUtils;
import de.meldalio.mds.mbp.provider.VoicemailProvider;

import java.util.List;

import timber.log.Timber;

/**
 * Base for controllers that remove rows through the voicemail content provider. Deletes are
 * serialized by locking the shared context.
 */
public abstract class AbstractMessageController {


    protected final Context mContext;
    protected final ContentResolver mContentResolver;


    protected AbstractMessageController(final Context context) {

        mContext = context;
        mContentResolver = context.getContentResolver();
    }


    /**
     * Delete voicemails from database, that match selected IDs.
     *
     * @param messageIds list of database IDs of messages that should be deleted
     * @return number of deleted messages
     */
    public int deleteMessagesByIds(final List<Long> messageIds) {

        Timber.d("deleteMessagesByIds %s", messageIds);

        final String selection = QueryUtils.withIds(messageIds);

        return deleteMessages(selection);
    }



    /**
     * Delete voicemails from database, that match given criteria.
     *
     * @param selection sql statement defining voicemails that should be deleted
     * @return number of deleted messages
     */
    public int deleteMessages(final String selection) {

        // This stays 0 if the provider throws, so callers cannot tell a failed delete from one
        // that matched nothing.
        int deleteCount = 0;

        try {
            // Every controller shown passes the application context, so deletes issued through
            // these methods never run concurrently.
            synchronized (mContext) {
                // No selection arguments are passed, so the selection must carry its values
                // inline.
                deleteCount = mContentResolver.delete(VoicemailProvider.CONTENT_URI, selection, null);
            }
        } catch (final SQLException se) {
            Timber.w(se,"Failed to delete messages.");
        } catch (final IllegalArgumentException ia) {
            Timber.w(ia,"Failed to delete message due to illegal argument...");
        }

        return deleteCount;
    }


    /**
     * Delete single message from database.
     *
     * @param messageUri identifies message that should be deleted
     * @return number of deleted messages
     */
    public int deleteSingleMessage(final Uri messageUri) {

        int deleteCount = 0;

        try {
            synchronized (mContext) {
                deleteCount = mContentResolver.delete(messageUri, null, null);
            }
        } catch (final SQLException se) {
            Timber.w(se,"Failed to delete messages.");
        } catch (final IllegalArgumentException ia) {
            Timber.w(ia, "Failed to delete message due to illegal argument...");
        }

        return deleteCount;
    }

}
