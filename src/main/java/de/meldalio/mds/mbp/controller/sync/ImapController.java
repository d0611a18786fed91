/*
 * Synchronises one IMAP voicemail folder ("Inbox" or "Greetings") with the local voicemail
 * ContentProvider and its audio files. syncRemoteFolder drives each pass: it opens the folder and
 * lists the server UIDs. It then handles local rows that are gone from the server, by archiving
 * them into "Saved" or by deactivating greetings. Next it refreshes flags and envelope data for
 * messages present on both sides, and finally downloads only the UIDs not yet stored locally.
 * Downloading has two stages: a structure fetch, so the MIME parts can be checked, then a body
 * fetch for messages whose audio part is AMR. Each stored message becomes a provider row plus an
 * audio file written through that row's URI, and the returned SyncFolderResult counts what was
 * stored, what failed and what was archived.
 */
package de.meldalio.mds.mbp.controller.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.android.email.mail.Address;
import com.android.email.mail.FetchProfile;
import com.android.email.mail.Flag;
import com.android.email.mail.Folder;
import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;
import com.android.email.mail.Part;
import com.android.email.mail.internet.MimeMultipart;
import com.android.email.mail.store.ImapStore;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.ImapFlags;
import de.meldalio.mds.mbp.content.QueryUtils;
import de.meldalio.mds.mbp.controller.VoicemailController;
import de.meldalio.mds.mbp.provider.TranscriptionResult;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;
import de.meldalio.tpd.vvm.commons.utils.ThreeState;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

/**
 * Controller which runs the foreground IMAP sync code and processes the results into the local
 * ContentProvider / file storage.
 */
public final class ImapController extends AbstractSyncController {

    /**
     * Application object from the first context given to getInstance; used for the resolver,
     * preferences and string resources.
     */
    MbpApplication mContext;

    PreferenceHelper mPreferenceHelper;

    /**
     * Resolver for every provider query, insert, update and delete in this class.
     */
    ContentResolver mContentResolver;

    VoicemailController voicemailController;

    /**
     * Reset to UNKNOWN at the start of each download phase in syncRemoteFolder, before any new
     * message is inspected.
     */
    private ThreeState mServerVttState;

    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static ImapController sInstance;

    /**
     * Only the first call's context matters; later calls return the existing instance and ignore
     * their argument.
     */
    public static ImapController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImapController(context);
        }
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ImapController(Context context) {
        mContext = MbpApplication.get(context);
        mContentResolver = mContext.getContentResolver();
        mPreferenceHelper = mContext.getPreferenceHelper();
        voicemailController = VoicemailController.getInstance();
    }
    /**
     * Scans the store's personal namespaces and puts the folders whose names match "Inbox" or
     * "Greetings", ignoring case, into results under those exact keys. Other folders are skipped.
     * When the store reports no namespaces, only a warning is logged and results is left
     * unchanged.
     */
    public void getFolders(final ImapStore store, final Map<String, Folder> results)
            throws MessagingException {

        Folder[] folders = store.getPersonalNamespaces();
        if (folders == null) {
            Log.w("ImapController", "No personal folders found!");
        } else {
            for (Folder f : folders) {
                if ("Inbox".equalsIgnoreCase(f.getName())) {
                    results.put("Inbox", store.getFolder("Inbox"));
                } else if ("Greetings".equalsIgnoreCase(f.getName())) {
                    results.put("Greetings", store.getFolder("Greetings"));
                }
            }
        }
    }

    /**
     * Looks for new messages to download from {@code folderToSync} and sends back a {@link SyncFolderResult}
     * with the results.
     * @param folderName Name of a folder to sync on the server (e.g. "Inbox" or "Greetings").
     * @param folderToSync the remote Folder object corresponding to {@code folderName}.
     * @return counts of downloaded, failed and auto-archived messages
     *
     * @throws MessagingException if the folder is unavailable or cannot be read
     */
    public SyncFolderResult syncRemoteFolder(String folderName, Folder folderToSync) throws MessagingException {
        if (folderToSync == null) {
            throw new MessagingException("Folder '" + folderName + "' was unavailable.");
        }

        SyncFolderResult result;
        try {
            result = new SyncFolderResult();

            // The folder is opened read-write; the finally block below closes it again even when a
            // later step throws.
            folderToSync.open(Folder.OpenMode.READ_WRITE);
            Timber.d("Opened remote folder for synchronisation: %s", folderName);

            // A null argument asks for every message in the folder; only UIDs and envelopes matter
            // at this point, and contents are fetched later for the new subset.
            Message[] remoteMessages = folderToSync.getMessages(null);
            List<String> remoteUids = convertToUids(remoteMessages);
            Timber.d("Retrieved UID list from server: %s", remoteUids);

            // Stale local rows are handled before new UIDs are computed, so a greeting or inbox
            // row the server dropped is never counted as present.
            if ("Greetings".equalsIgnoreCase(folderName)) {
                deactivateLocalGreetings(remoteUids);
            } else {
                deleteUnwantedLocalMessages(folderName, remoteUids, result);
            }
            // Refreshes flags and headers only for messages that already exist locally; new
            // messages get their values when they are stored.
            updateExistingMessagesFromServer(folderToSync, remoteMessages, remoteUids);

            // Copied, because removeAll below must not change remoteUids.
            List<String> newMessageUids = new ArrayList<>(remoteUids);
            // This test is case-sensitive on the folder's own name, unlike the Greetings test
            // above, which uses the folderName argument and ignores case.
            if ("Inbox".equals(folderToSync.getName())) {
                // this is needed because we don't want to redownload items that are already in the
                // archive directory
                newMessageUids.removeAll(getLocalMessageUidsByFolder("Inbox", "Saved"));
            } else {
                // Example: server has UIDs 4, 5 and 6 and the folder holds rows for 4 and 5, so
                // only message 6 is downloaded.
                newMessageUids.removeAll(getLocalMessageUidsByFolder(folderName));
            }
            // Keeps the server order of remoteMessages, restricted to the new UIDs.
            Message[] newMessages = getMessageSubset(remoteMessages, newMessageUids);
            Timber.d("Going to download following full messages: %s", newMessageUids);

            // The server's VTT capability is not known until messages are inspected
            mServerVttState = ThreeState.UNKNOWN;

            // Returns an empty array when any fetch fails, so one bad message stops the whole
            // batch from being stored this pass.
            Message[] downloadedMessages = fetchMessagesFromServer(folderToSync, newMessages);

            // Each message is stored on its own, so one failed message does not block the others.
            int count = storeMessagesLocally(downloadedMessages);
            Timber.d("Successfully stored %d new messages locally.", count);
            result.downloaded = count;
            // Example: 5 new messages, a fetch failure leaves none to store, so downloaded is 0
            // and failed is 5; if 5 are fetched and 4 stored, failed is 1.
            result.failed = newMessages.length - result.downloaded;

        } finally {
            folderToSync.close(true);
        }

        return result;
    }

    /**
     * Removes any local message UIDs that can't be found on the server.
     *
     * It does so by performing a difference operation between the local message UID list and the
     * {@code remoteUids} list; any item present locally but not in {@code remoteUids} will be
     * archived or deleted.
     *
     * @param folderName Folder name string. Will be used to filter which local UIDs to look for.
     * @param remoteUids UID list retrieved from the server folder.
     * @return the local UIDs that were not found on the server
     */
    private List<String> deleteUnwantedLocalMessages(String folderName, Collection<String> remoteUids, SyncFolderResult result) {
        // The list returned here is a fresh mutable copy, so it can be trimmed in place.
        List<String> localUids = getLocalMessageUidsByFolder(folderName);
        // What remains is the set of local-only UIDs, e.g. local 1, 2, 3 and remote 2, 3, 4 leave
        // 1.
        localUids.removeAll(remoteUids);
        // Rows stored without a UID come back as null entries; these are dropped so that withUids
        // only gets real UIDs.
        localUids.removeAll(Collections.singletonList(null));
        Timber.d("Deleting UIDs that exist locally but not remotely: %s", localUids);

        if (!localUids.isEmpty()) {
            // Restricting to the folder as well keeps rows with the same UID in other folders,
            // such as "Saved", untouched.
            final String selection = QueryUtils.inFolders(folderName) + " AND " + QueryUtils.withUids(localUids);
            if (isAutoArchiveEnabled()) {
                ContentValues contentValues = new ContentValues();
                // Move voicemails which are removed from the server to the archive folder
                contentValues.put(VoicemailColumns.FOLDER, "Saved");
                // Moves matched rows into "Saved" so they still show locally; the number of
                // changed rows is added to the result's archive count.
                int updated = mContentResolver.update(VoicemailProvider.CONTENT_URI, contentValues, selection, null);
                result.autoArchived += updated;
                Timber.d("auto-archived %d messages", result.autoArchived);
            } else {
                // Use content resolver to delete the rows
                mContentResolver.delete(VoicemailProvider.CONTENT_URI, selection, null);
            }
        }
        return localUids;
    }

    /**
     * Decides between archiving and deleting in deleteUnwantedLocalMessages; it returns true in
     * every case.
     */
    private boolean isAutoArchiveEnabled() {
        return true;
    }

    /**
     * Greeting rows that vanished from the server are kept but marked inactive, instead of being
     * archived or deleted.
     */
    private List<String> deactivateLocalGreetings(Collection<String> remoteUids) {
        List<String> localUids = getLocalMessageUidsByFolder("Greetings");
        // Null UIDs are not removed from this list; the selection below matches rows without a UID
        // through its IS NULL clause.
        localUids.removeAll(remoteUids);
        Timber.d("Deactivating greeting UIDs that are NULL or exist locally but not remotely: %s", localUids);

        if (!localUids.isEmpty()) {
            ContentValues values = new ContentValues(2);
            values.put(VoicemailColumns.IS_ACTIVE_GREETING, 0);
            values.put(VoicemailColumns.SYNC_STATE, 0);
            // The parentheses keep the OR inside the folder restriction, so only "Greetings" rows
            // are changed.
            String inFoldersAndInUids = QueryUtils.inFolders("Greetings") + " AND (" + QueryUtils.withUids(localUids) + " OR "
                    + VoicemailColumns.UID + " IS NULL" + ")";
            mContentResolver.update(VoicemailProvider.CONTENT_URI, values, inFoldersAndInUids, null);
        }

        return localUids;
    }

    /**
     * Refreshes local rows for UIDs present both on the server and locally. It fetches only flags
     * and envelope data, then writes them with updateLocalMessageFromRemote.
     */
    private void updateExistingMessagesFromServer(Folder folderToSync, Message[] serverMessages, List<String> remoteUids) {
        String folderName = folderToSync.getName();
        List<String> localUids = getLocalMessageUidsByFolder(folderName);
        List<String> knownUids = new ArrayList<>(remoteUids);
        // The intersection of remote and local UIDs; remoteUids itself is left unchanged.
        knownUids.retainAll(localUids);
        Timber.d("Will fetch updated flags from these remote messages: %s", knownUids);
        Message[] msgs = getMessageSubset(serverMessages, knownUids);

        try {
            // Fetch only the metadata for these messages, which is enough to be able to save
            // their flags
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.ENVELOPE);
            // One fetch call covers every selected message, filling in their flags and headers in
            // place.
            folderToSync.fetch(msgs, fp, null);

        } catch (MessagingException e) {
            Timber.w(e, "Failed to fetch message metadata.");
            // If this fetch fails, no local row is updated in this pass.
            return;
        }

        // Update the local copy of each message whose metadata we just downloaded
        for (Message msg : msgs) {
            // Each message is written by its own provider update, matched on folder and UID.
            updateLocalMessageFromRemote(folderName, msg);
        }
    }

    /**
     * Writes the server's current state into the local row with the same folder and UID, and
     * clears its sync state to 0.
     */
    private void updateLocalMessageFromRemote(String folderName, Message remoteMsg) {
        int newIsReadVal = 0;
        int newIsDeletedVal = 0;
        int newIsActiveGreetingVal = 0;
        // Each flag defaults to 0 and is set only if the server still reports it, so a flag
        // cleared on the server, such as SEEN, is also cleared locally.
        for (Flag flag : remoteMsg.getFlags()) {
            if (flag == Flag.SEEN) {
                newIsReadVal = 1;
            } else if (flag == Flag.DELETED) {
                newIsDeletedVal = 1;
            } else if (flag == ImapFlags.CNS_GREETING_ON) {
                newIsActiveGreetingVal = 1;
            }
        }

        // Null or 0 means "not parsed", and such values are left out below, so a header that fails
        // to parse never overwrites a stored value.
        String newSender = null;
        String newRecipient = null;
        long newDateMillis = 0;
        try {
            // Only the first sender and the first TO recipient are used, each reduced to a phone
            // number.
            Address[] senders = remoteMsg.getFrom();
            if (senders != null && senders.length != 0) {
                newSender = getPhoneNumberFromAddress(senders[0].getAddress());
            }

            Address[] tos = remoteMsg.getRecipients(Message.RecipientType.TO);
            if (tos != null && tos.length != 0) {
                newRecipient = getPhoneNumberFromAddress(tos[0].getAddress());
            }

            Date sentDate = remoteMsg.getSentDate();
            if (sentDate != null) {
                // A value of exactly 0 is treated as absent and not written.
                newDateMillis = sentDate.getTime();
            }

        } catch (MessagingException e) {
            Log.i("ImapController", "Had trouble parsing headers from remote message.", e);
        }

        // Now set everything!
        final ContentValues values = new ContentValues();
        // Sync state 0 is written on every refresh, as with deactivated greetings.
        values.put(VoicemailColumns.SYNC_STATE, 0);
        values.put(VoicemailColumns.IS_READ, newIsReadVal);
        values.put(VoicemailColumns.IS_DELETED, newIsDeletedVal);
        values.put(VoicemailColumns.IS_ACTIVE_GREETING, newIsActiveGreetingVal);
        if (newSender != null) {
            values.put(VoicemailColumns.SENDER, newSender);
        }
        if (newRecipient != null) {
            values.put(VoicemailColumns.RECIPIENT, newRecipient);
        }
        if (newDateMillis != 0) {
            values.put(VoicemailColumns.DATE, newDateMillis);
        }

        Timber.d("Updated properties for UID %s: %s", remoteMsg.getUid(), values);
        final String whereClause = VoicemailColumns.FOLDER + "=?" + " AND "
                + VoicemailColumns.UID + "=?";
        final String[] whereArgs = new String[] { folderName, remoteMsg.getUid() };
        // Any number of rows can match; when none does, the update changes nothing.
        mContentResolver.update(VoicemailProvider.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Fully download the message contents and metadata for the {@code msgs} parameter.
     *
     * @return {@code msgs}, or an empty array if any download failed.
     */
    private Message[] fetchMessagesFromServer(Folder folder, Message[] msgs) {
        // First stage: flags and MIME structure only, so each message's parts can be checked
        // before any audio is downloaded.
        try {
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.STRUCTURE);
            folder.fetch(msgs, fp, null);
        } catch (MessagingException e) {
            Log.w("ImapController", "Failed to download message metadata.", e);
            // Returning an empty array makes storeMessagesLocally store nothing and turns every
            // new message into a failure.
            return new Message[0];
        }

        // Second stage: bodies are fetched one message at a time, and the first exception drops
        // the whole batch, including messages already fetched.
        try {
            for (Message msg : msgs) {
                fetchSingleMessageFromServer(folder, msg);
            }
        } catch (MessagingException e) {
            Log.w("ImapController", "Failed to download message attachment.", e);
            msgs = new Message[0];
        }

        return msgs;
    }

    /**
     * Fetches the body of one message, but only when its structure has an AMR voice part and no
     * transcription is pending. Otherwise it only logs, and the message stays without a body, so
     * storeSingleMessageLocally rejects it later.
     */
    private void fetchSingleMessageFromServer(Folder folder, Message msg) throws MessagingException {
        // After the structure fetch, the body holds the part layout, used here to locate the voice
        // part.
        MimeMultipart mp = (MimeMultipart) msg.getBody();

        if (mp == null) {
            Log.i("ImapController", "Message has bad body null");
        } else {
            // This check is case-sensitive on the folder's own name.
            boolean greeting = "Greetings".equals(folder.getName());
            // A wrong part count is only logged; the search for the voice part goes on at its
            // usual index.
            checkExpectedPartsCount(mp, greeting);
            Part sound = findVoiceAttachmentPart(mp, greeting);
            if (sound == null) {
                Log.i("ImapController", "Message has NO sound - failing. ");
            } else {
                // A transcription still in progress means the body is not fetched yet, so the
                // message is not stored and is fetched again on a later sync.
                if (isTranscriptionInProgress(msg)) {
                    Log.i("ImapController", "Message has transcription in progress - will not fetch. ");
                } else {
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.BODY);
                    folder.fetch(new Message[] { msg }, fp, null);
                }
            }

        }
    }

    /**
     * Greetings are expected to have one part, and voicemails three (voice at index 1,
     * transcription at index 2). A mismatch is logged only and never throws.
     */
    private void checkExpectedPartsCount(MimeMultipart mp, boolean greeting) throws MessagingException {
        int expectedPartCount = greeting ? 1 : 3;
        int actualNumBodyParts = mp.getCount();
        if (actualNumBodyParts != expectedPartCount) {
            Log.w("ImapController", "Message has unexpected part count (" + actualNumBodyParts + "): " + mp);
        }
    }

    /**
     * True only when the first X-Transcription-State value is exactly "InProcess"; a missing
     * header gives false.
     */
    private boolean isTranscriptionInProgress(Message msg) throws MessagingException {
        String[] transcriptionStateHeader = msg.getHeader("X-Transcription-State");
        return transcriptionStateHeader != null
                && TextUtils.equals("InProcess", transcriptionStateHeader[0]);
    }

    /**
     * Returns the expected voice part only when its content type, without parameters, is audio/amr
     * ignoring case; otherwise returns null.
     */
    private Part findVoiceAttachmentPart(MimeMultipart mp, boolean greeting) throws MessagingException {
        int soundPartIndex = greeting ? 0 : 1;
        // The index is checked against the part count, so a message with too few parts gives null
        // and no exception.
        Part sound = soundPartIndex < mp.getCount() ? mp.getBodyPart(soundPartIndex) : null;

        if (sound == null) {
            Log.i("ImapController", "Message does not have a voice attachment");
            sound = null;

        } else {
            String ct = sound.getContentType();
            if (!TextUtils.isEmpty(ct)) {
                // Parameters are dropped before comparing, e.g. "audio/amr; name=msg.amr" becomes
                // "audio/amr".
                int semicolon = ct.indexOf(';');
                if (semicolon != -1) {
                    ct = ct.substring(0, semicolon);
                }
            }

            if (!"audio/amr".equalsIgnoreCase(ct)) {
                Log.i("ImapController", "Message has unexpected voice attachment type: " + ct);
                sound = null;
            }
        }

        return sound;
    }

    /**
     * Voicemails carry their transcription at part index 2. The part is returned only if its base
     * type is text/plain, otherwise null.
     */
    private Part findTranscriptionPart(MimeMultipart mp) throws MessagingException {
        Part transcription;

        int transcriptionPartIndex = 2;

        if (transcriptionPartIndex >= mp.getCount()) {
            Log.i("ImapController", "Message has only " + mp.getCount() + " body parts. No Transcription.");
            transcription = null;

        } else {
            transcription = mp.getBodyPart(transcriptionPartIndex);
            String ct = transcription.getContentType();
            // strip off parameters if any (e.g. "; charset=")
            ct = ct.split(";")[0];

            // Example: "TEXT/PLAIN; charset=utf-8" splits to "TEXT/PLAIN", which matches because
            // case is ignored.
            boolean transcriptionTypeMatch = "text/plain".equalsIgnoreCase(ct);
            if (transcriptionTypeMatch) {
                Log.i("ImapController", "Message has Transcription attachment type: " + ct);
            } else {
                Log.i("ImapController", "Message has unexpected attachment type: " + ct);
                transcription = null;
            }
        }

        return transcription;
    }

    /**
     * Counts the messages for which storeSingleMessageLocally returned true; the caller derives
     * the failed count from this number.
     */
    private int storeMessagesLocally(Message[] msgs) {
        int count = 0;
        for (Message message : msgs) {
            if (storeSingleMessageLocally(message)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Saves a fully downloaded {@link Message} to the local database.
     *
     * This involves copying the attachment stream into the file behind the newly inserted
     * content URI.
     *
     * @param msg Message to store.
     * @return true if a row for the message was inserted and its audio saved
     */
    private boolean storeSingleMessageLocally(Message msg) {
        // Declared outside the try blocks so that the outer finally closes it on every return
        // path.
        InputStream soundAttachmentStream = null;
        try {
            boolean greeting;
            String transcriptionText = null;
            // Stays NOT_VTT when a voicemail has no transcription part.
            TranscriptionResult vttStatus = TranscriptionResult.NOT_VTT;
            try {
                // Checked again here, because messages skipped by the body fetch are still handed
                // to this method.
                if (isTranscriptionInProgress(msg)) {
                    Log.i("ImapController", "Message has transcription in progress - will not store.");
                    return false;
                }

                MimeMultipart mp = (MimeMultipart) msg.getBody();

                if (mp == null) {
                    Log.i("ImapController", "Message store skipped, has bad body null");
                    return false;
                }
                // Greeting status comes from the message's own folder name, case-sensitive, and
                // decides the part layout and whether transcription columns are written.
                greeting = "Greetings".equals(msg.getFolder().getName());
                checkExpectedPartsCount(mp, greeting);
                Part sound = findVoiceAttachmentPart(mp, greeting);

                // A part without a body means the body fetch was skipped or returned no data for
                // it.
                if (sound == null || sound.getBody() == null) {
                    Log.i("ImapController", "Cannot save message: attachment body part was not present.");
                    return false;
                }

                soundAttachmentStream = sound.getBody().getInputStream();

                if (soundAttachmentStream == null) {
                    Log.i("ImapController", "Cannot save message: attachment body part was empty.");
                    return false;
                }

                // Greetings never look for a transcription part.
                if (!greeting) {
                    Part transcription = findTranscriptionPart(mp);
                    if (transcription == null) {
                        Log.i("ImapController", "Message has NO transcription - ignoring. ");
                        Log.w("ImapController", "Transcription not present.");
                    } else {
                        transcriptionText = extractTranscriptionText(transcription);
                        vttStatus = getTranscriptionResult(transcription);
                    }
                }

            } catch (MessagingException ex) {
                Log.w("ImapController", "Cannot save message due to MessagingException.", ex);
                return false;
            }

            // An empty result means header parsing failed; nothing is inserted then.
            ContentValues values = getContentValuesForMessage(msg);

            if (values == null || values.size() == 0) {
                Log.i("ImapController", "Cannot save message: couldn't parse valid values from it.");
                return false;
            }

            // Greeting rows get no transcription columns at all. For voicemails, the text may be
            // null, and the state is stored as an integer.
            if (!greeting) {
                values.put(VoicemailColumns.TRANSCRIPTION_TEXT, transcriptionText);
                values.put(VoicemailColumns.TRANSCRIPTION_STATE, vttStatus.getDbIntValue());
            }

            // Create a new row for this message in the provider
            Uri newUri = mContentResolver.insert(VoicemailProvider.CONTENT_URI, values);

            // Without a URI there is no file to write the audio into, so the message counts as
            // failed.
            if (newUri == null) {
                Log.w("ImapController", "ContentProvider failed to save message:" + values);
                return false;
            }

            // And save the audio attachment
            OutputStream fileOutputStream = null;
            ParcelFileDescriptor fd = null;
            // After an open or write failure the row is removed again, locally only, so the
            // message is not stored and the next sync fetches it again.
            try {
                // The audio is written to the file behind the new row's URI, opened in write mode.
                fd = mContentResolver.openFileDescriptor(newUri, "w");
                fileOutputStream = new FileOutputStream(fd.getFileDescriptor());
                IOUtils.copy(soundAttachmentStream, fileOutputStream);
                Timber.d("Successfully saved VM with UID " + msg.getUid() + " as " + newUri);
                return true;

            } catch (FileNotFoundException e) {
                Timber.w(e, "Could not open file stream for URI: " + newUri);
            } catch (IOException e) {
                Timber.w(e, "Failed to write to file stream for URI: " + newUri);
            } finally {
                // Both closes run before the row cleanup below and on the success return.
                IOUtils.closeQuietly(fileOutputStream);
                IOUtils.closeQuietly(fd);
            }

            // Reached only after an open or write failure; the row is addressed by its id under
            // the local content URI.
            mContentResolver.delete(Uri.withAppendedPath(VoicemailProvider.CONTENT_URI_LOCAL, newUri.getLastPathSegment()), null, null);
            return false;
        } finally {
            // Closes the audio stream on every path, including early returns and success.
            IOUtils.closeQuietly(soundAttachmentStream);
        }

    }

    /**
     * Reads the whole transcription part as a string in the charset from getTranscriptionEncoding.
     * It returns null when the part has no body or reading fails, and returns the text otherwise.
     */
    private String extractTranscriptionText(Part transcription) throws MessagingException {
        String transcriptionText = "";
        if (transcription.getBody() == null) {
            Log.i("ImapController", "Cannot save message: transcription body part has null body.");
            return null;
        }
        InputStream transcriptionAttachmentStream = null;
        try {
            transcriptionAttachmentStream = transcription.getBody().getInputStream();
            String encoding = getTranscriptionEncoding(transcription);
            transcriptionText = IOUtils.toString(transcriptionAttachmentStream, encoding);
            // Its result is not used here; the returned text is the same either way.
            isTranscriptionPartial(transcription);
        } catch (IOException e) {
            transcriptionText = null;
            Timber.e(e, "Transcription read exception");
        } finally {
            IOUtils.closeQuietly(transcriptionAttachmentStream);
        }

        return transcriptionText;
    }

    /**
     * Maps the first X-Transcription-result value: "Successful", "Error-Intranscriptable" and
     * "Error-System" map to their results, and any other value or a missing header gives NOT_VTT
     * with a warning. Comparison is case-sensitive.
     */
    private TranscriptionResult getTranscriptionResult(Part transcription) throws MessagingException {
        String resultValue;
        TranscriptionResult transcriptionResult;
        String[] transcriptionResultHeader = transcription.getHeader("X-Transcription-result");
        if (transcriptionResultHeader != null) {
            resultValue = transcriptionResultHeader[0];
            boolean isSucceeded = TextUtils.equals("Successful", resultValue);
            boolean isIntranscriptable = TextUtils.equals("Error-Intranscriptable",
                    resultValue);
            boolean isVttError = TextUtils.equals("Error-System", resultValue);
            if (isSucceeded) {
                transcriptionResult = TranscriptionResult.SUCCESSFUL;
            } else if (isIntranscriptable) {
                transcriptionResult = TranscriptionResult.ERROR_INTRANSCRIPTABLE;
            } else if (isVttError) {
                transcriptionResult = TranscriptionResult.ERROR_SYSTEM;
            } else {
                transcriptionResult = TranscriptionResult.NOT_VTT;
                Timber.w("Transcription result unknown " + Arrays.toString(transcriptionResultHeader));
            }

        } else {
            transcriptionResult = TranscriptionResult.NOT_VTT;
            Timber.w("Transcription result unknown " + Arrays.toString(transcriptionResultHeader));
        }
        return transcriptionResult;
    }

    /**
     * True only when the first X-partial-transcription value is exactly "Yes"; a missing header
     * gives false.
     */
    private boolean isTranscriptionPartial(Part transcription) throws MessagingException {
        String partialValue;
        String[] partialTranscriptionHeader = transcription.getHeader("X-partial-transcription");
        if (partialTranscriptionHeader != null) {
            partialValue = partialTranscriptionHeader[0];
        } else {
            return false;
        }
        return TextUtils.equals("Yes",
                partialValue);
    }

    /**
     * The charset is read from the second ';' segment, e.g. "text/plain; charset=utf-8" or
     * "text/plain; charset=utf-8; format=flowed" gives "utf-8"; without one "us-ascii" is used.
     */
    static String getTranscriptionEncoding(Part transcription) throws MessagingException {
        // A MessagingException is only logged, and the default charset is used instead.
        try {
            String[] contentTypeHeader = transcription.getHeader("Content-Type");
            if (contentTypeHeader != null) {
                // Only the first Content-Type value is used, and the segment after the first ';'
                // holds the charset.
                String[] ct = contentTypeHeader[0].split(";");
                if (ct.length > 1) {
                    // The value is not trimmed, so spacing around "=" stays part of the returned
                    // name.
                    String[] charset = ct[1].split("=");
                    if (charset.length > 1) {
                        return charset[1];
                    }
                }
            }
        } catch (MessagingException e) {
            Timber.e(e, "getTranscriptionEncoding");
        }

        return "us-ascii";
    }

    /**
     * Builds the insert values for a new row from the message's flags and headers. When any header
     * read throws, it returns the empty values object, which the caller treats as "cannot save".
     */
    private ContentValues getContentValuesForMessage(Message msg) {
        // Build up Message's col/val properties
        ContentValues values = new ContentValues();
        int newIsReadVal = 0;
        int newIsDeletedVal = 0;
        int newIsActiveGreetingVal = 0;
        // Same flag mapping as updateLocalMessageFromRemote, so a row inserted here and one
        // refreshed later agree.
        for (Flag flag : msg.getFlags()) {
            if (flag == Flag.SEEN) {
                newIsReadVal = 1;
            } else if (flag == Flag.DELETED) {
                newIsDeletedVal = 1;
            } else if (flag == ImapFlags.CNS_GREETING_ON) {
                newIsActiveGreetingVal = 1;
            }
        }

        String newSender = null;
        String newRecipient = null;
        long newDateMillis = 0;
        String newSubject;
        int newDuration = 0;

        try {
            Address[] senders = msg.getFrom();
            if (senders != null && senders.length != 0) {
                newSender = getPhoneNumberFromAddress(senders[0].getAddress());
            }

            Address[] tos = msg.getRecipients(Message.RecipientType.TO);
            if (tos != null && tos.length != 0) {
                newRecipient = getPhoneNumberFromAddress(tos[0].getAddress());
            }

            Date sentDate = msg.getSentDate();
            if (sentDate != null) {
                newDateMillis = sentDate.getTime();
            }

            newSubject = msg.getSubject();

            String folderName = msg.getFolder().getName();
            // Greetings without a subject get the default name from string resources; voicemails
            // keep an empty or null subject.
            if (TextUtils.isEmpty(newSubject) && "Greetings".equalsIgnoreCase(folderName)) {
                newSubject = mContext.getString(R.string.gs_greeting_default_name);
            }

            // Content-Duration holds a whole number; its first value is parsed into the row, and 0
            // means it is left out.
            String[] durationHeader = msg.getHeader("Content-Duration");
            if (durationHeader != null && durationHeader.length != 0) {
                newDuration = Integer.parseInt(durationHeader[0]);
            }

        } catch (MessagingException e) {
            Timber.w(e, "Could not parse values from Message.");
            return values;
        }

        values.put(VoicemailColumns.FOLDER, msg.getFolder().getName());
        values.put(VoicemailColumns.UID, msg.getUid());
        // The sender is written even when null, unlike the recipient, date, subject and duration,
        // which are written only when present.
        values.put(VoicemailColumns.SENDER, newSender);

        if (newRecipient != null) {
            values.put(VoicemailColumns.RECIPIENT, newRecipient);
        }
        if (newDateMillis != 0) {
            values.put(VoicemailColumns.DATE, newDateMillis);
        }
        if (newSubject != null) {
            values.put(VoicemailColumns.SUBJECT, newSubject);
        }
        if (newDuration != 0) {
            values.put(VoicemailColumns.DURATION, newDuration);
        }
        // Folder, UID, type and the three flags are always written, so a successful parse never
        // yields empty values.
        values.put(VoicemailColumns.TYPE, getMessageTypeForMessage(msg));
        values.put(VoicemailColumns.IS_READ, newIsReadVal);
        values.put(VoicemailColumns.IS_DELETED, newIsDeletedVal);
        values.put(VoicemailColumns.IS_ACTIVE_GREETING, newIsActiveGreetingVal);
        return values;
    }

    /**
     * Fetch a list of local message UIDs from the local ContentProvider that belong on
     * one of the folders listed in {@code inFolders}.
     */
    private List<String> getLocalMessageUidsByFolder(String... inFolders) {
        // Returns the UIDs of all rows in any of the given folders, ordered by UID, as a new
        // mutable list that callers may trim in place.
        String[] projections = { VoicemailColumns.UID };
        String selection = QueryUtils.inFolders(inFolders);
        String orderBy = VoicemailColumns.UID;
        Cursor localMessages = mContentResolver.query(VoicemailProvider.CONTENT_URI, projections, selection, null, orderBy);

        List<String> localUids = new ArrayList<>();
        while (localMessages.moveToNext()) {
            localUids.add(localMessages.getString(0));
        }
        // The cursor is fully read before closing, so the list does not depend on it.
        localMessages.close();

        return localUids;
    }

    /**
     * Returns the messages whose UID is in uids, in the order of msgs. UIDs that match no message
     * are ignored, and an empty uids list gives an empty array.
     */
    private Message[] getMessageSubset(final Message[] msgs, final List<String> uids) {
        List<Message> outMsgs = new ArrayList<>();
        for (Message msg : msgs) {
            if (uids.contains(msg.getUid())) {
                outMsgs.add(msg);
            }
        }
        return outMsgs.toArray(new Message[outMsgs.size()]);
    }

    /**
     * Converts an RFC822 email address (e.g. "+491605550100@example.com") to a telephone
     * number, by stripping off the "@example.com" part.
     */
    private String getPhoneNumberFromAddress(String address) {
        // Returns null for a null address, for the literal "unknown", and when any character after
        // the first is not a digit.
        String number;
        if (address == null) {
            return null;
        } else {
            // Everything before the first '@' is kept; an address without '@' is used whole.
            int atIndex = address.indexOf('@');
            if (atIndex == -1) {
                number = address;
            } else {
                number = address.substring(0, atIndex);
            }
        }

        // don't store invalid numbers
        if (!number.equals("unknown")) {
            // The first character is left out of this check, so a leading '+' passes.
            boolean isSignOrDigit = TextUtils.isDigitsOnly(number.substring(1));

            if (isSignOrDigit) {
                // prefix a zero unless the number starts with a sign or a zero
                boolean startsWithSignOrZero = number.charAt(0) == '+' || number.charAt(0) == '0';
                // Examples: "491605550100" becomes "0491605550100", while "+491605550100" and
                // "01605550100" stay as they are.
                if (!startsWithSignOrZero) {
                    number = "0" + number;
                }
            } else {
                number = null;
            }
        } else {
            number = null;
        }

        return number;
    }

    /**
     * Mutable per-folder counters filled in by syncRemoteFolder and its helpers.
     */
    public static class SyncFolderResult {
        public int downloaded;
        public int failed;
        public int autoArchived;

        /**
         * True when at least one local message was moved to "Saved" in this pass.
         */
        public boolean areAutoArchived() {
            return autoArchived > 0;
        }

        public int getAutoArchived() {
            return autoArchived;
        }

        public boolean areDownloaded() {
            return downloaded > 0;
        }

        @Override
        public String toString() {
            // Prints only the downloaded and failed counts.
            return "MessagesDownloadResult{" +
                    "downloaded=" + downloaded +
                    ", failed=" + failed +
                    '}';
        }
    }


}
