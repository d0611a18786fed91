package de.meldalio.mds.mbp.controller.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.email.mail.FetchProfile;
import com.android.email.mail.Flag;
import com.android.email.mail.Folder;
import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;
import com.android.email.mail.internet.MimeMessage;
import com.android.email.mail.store.ImapResponseParser;
import com.android.email.mail.store.ImapStore;

import de.meldalio.mds.mbp.content.ImapFlags;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;
import de.meldalio.mds.mbp.service.message.LocalAttachmentBody;
import de.meldalio.mds.mbp.service.message.MimeMessageHelper;
import de.meldalio.mds.mbp.store.PendingCommand;
import de.meldalio.mds.mbp.store.PendingCommandStore;
import de.meldalio.mds.mbp.util.QuotaManager;
import de.meldalio.mds.mbp.util.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Processes actions posted to the pending command store.
 */
public final class PendingCommandController extends AbstractSyncController {
    private final Context mContext;

    private final ContentResolver mContentResolver;

    /**
     * Cached singleton instance
     */
    private static PendingCommandController sInstance;

    /**
     * Retrieve the singleton instance of PendingCommandController.
     *
     * @param context the application context
     * @return the instance
     */
    public static PendingCommandController getInstance(Context context) {
        // The context passed on the first call is kept for the whole process, so callers pass the
        // application context.
        if (sInstance == null) {
            sInstance = new PendingCommandController(context);
        }
        return sInstance;
    }

    private PendingCommandController(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    /**
     * Send any pending commands (outbound imap requests) to server.
     * <p/>
     * Called as part of sync.
     *
     * @param remoteStore ImapStore instance
     * @param folders     Map of folder name to corresponding folder.
     * @throws MessagingException
     */
    public void sendPendingCommands(ImapStore remoteStore, HashMap<String, Folder> folders)
    throws MessagingException {
        PendingCommandStore pcs = PendingCommandStore.getInstance(mContext);
        try {
            // List of commands grouped by folder name
            List<PendingCommand> pcl = pcs.getAllCommandsByFolder();
            // A command is deleted after it runs, and also after any failure with a type other
            // than IOERROR or SERVER_ERROR, so it is never retried. Those two stop the loop and
            // leave this and later commands stored for the next sync.
            for (PendingCommand pc : pcl) {
                try {
                    executePendingCommand(remoteStore, folders, pc);

                    // remove the pending command
                    pcs.deleteCommand(pc.getId());

                } catch (MessagingException ex) {
                    Log.w("PendingCommandController", "Could not sync command to server", ex);

                    switch (ex.getExceptionType()) {
                        case MessagingException.IOERROR:
                        case MessagingException.SERVER_ERROR:
                            // Give up on sending changes to remote.
                            throw ex;
                        default:
                            pcs.deleteCommand(pc.getId());
                            break;
                    }
                }
            }
        } finally {
            // The store is closed even when the loop is aborted by a rethrown exception.
            pcs.close();
        }
    }

    /**
     * Run a single command. If anything unexpected occurs, throw MessagingException.
     *
     * @param remoteStore Instance of ImapStore.
     * @param folders     Map of folder name (localized name) to folder.
     * @param command     The command to execute
     * @throws MessagingException
     */
    private void executePendingCommand(ImapStore remoteStore, HashMap<String, Folder> folders, PendingCommand command) throws MessagingException {
        Folder remoteFolder = null;
        try {
            String folderName = command.getFolder();
            PendingCommand.Action action = command.getAction();

            /*
             * We open the folder first if we're operating on messages.
             */
            if (action == PendingCommand.Action.ADD_FLAGS || action == PendingCommand.Action.REMOVE_FLAGS
            || action == PendingCommand.Action.APPEND_MESSAGE) {
                // A null or empty folder name is treated like an unknown folder: the command fails
                // before anything is sent to the server.
                if (!TextUtils.isEmpty(folderName)) {
                    remoteFolder = folders.get(folderName);
                }
                if (remoteFolder == null) {
                    throw new MessagingException("Aborting execution of faulty command {" + command
                    + "} folder name did not match a remote folder.");
                }

                remoteFolder.open(Folder.OpenMode.READ_WRITE);
            }

            switch (action) {
                case ADD_FLAGS:
                case REMOVE_FLAGS: {
                    Message[] messages = command.getMessages();
                    // The arguments are a comma-separated list of flag names; "a,b" gives two
                    // flags applied together to every message of the command.
                    String[] flagStrings = command.getArguments().split(",");
                    Flag[] flags = new Flag[flagStrings.length];

                    for (int i = flagStrings.length - 1; i >= 0; i--) {
                        flags[i] = Flag.createForString(flagStrings[i]);
                    }

                    remoteFolder.setFlags(messages, flags, action == PendingCommand.Action.ADD_FLAGS);
                    break;
                }
                case APPEND_MESSAGE: {
                    executeAppendMessagesCommand(command, remoteFolder);
                    break;
                }
                case CHANGE_LANGUAGE: {
                    executeChangeLanguageCommand(remoteStore, command);
                    break;
                }
                case CHANGE_PIN: {
                    executeChangePinCommand(remoteStore, command);
                    break;
                }
                case CLOSE_NUT: {
                    executeCloseTutorialCommand(remoteStore);
                    break;
                }
                case GET_QUOTA: {
                    executeGetQuotaRootCommand(remoteStore);
                    break;
                }
                // An unknown action is only logged and returns normally, so the caller deletes the
                // command.
                default: {
                    Log.w("PendingCommandController", "Aborting execution of faulty command {" + command 
                    + "} action was null (or someone forgot to implement a case for their new action?!?).");
                    break;
                }
            }
        } finally {
            if (remoteFolder != null) {
                remoteFolder.close(true);
            }
        }
    }

    /**
     * Removes greetings according to a logic :
     * <p/>
     * Leaves on remote server greeting with 'on' flag or in case of none with 'on' flag it looks for
     * most recent greeting (business rule) and removes others.
     * <p/>
     * The clean up is done only once; afterwards it is marked as done.
     */
    public void doGreetingsFolderCleanUpIfNeeded(HashMap<String, Folder> folders)
    throws MessagingException {

        // The cleanup runs once per installation; the mark is set only after it completes without
        // an exception.
        if (SettingsManager.getMigrationGreetingsCleanUpDone(mContext)) {
            Log.d("PendingCommandController", "Greeting folder clean up has already been DONE");
            return;
        }

        Log.d("PendingCommandController", "Greeting folder clean up have to be done first");
        Folder remoteFolder = null;
        try {
            // The lookup needs the exact key "Greetings"; without it the cleanup throws and runs
            // again on the next sync.
            remoteFolder = folders.get("Greetings");
            if (remoteFolder != null) {
                remoteFolder.open(Folder.OpenMode.READ_WRITE);
            } else {
                throw new MessagingException("Aborting greetings clean up as folder name didn't match a remote folder.");
            }

            executeGreetingFolderCleanUp(remoteFolder);

            // Note: state about greetings folder migration is saved; exception above will not call this method.
            SettingsManager.markMigrationGreetingsCleanUpDone(mContext);

        } finally {
            if (remoteFolder != null) {
                remoteFolder.close(true);
            }
        }
    }

    /**
     * Removes greetings according to a logic :
     * <p/>
     * Leaves on remote server greeting with 'on' flag or in case of none with 'on' flag it looks for
     * most recent greeting (business rule) and removes others.
     */
    private void executeGreetingFolderCleanUp(Folder remoteFolder) throws MessagingException {
        Log.d("PendingCommandController", "Starting greeting folder clean up");
        // All messages are listed; the envelope fetch lets their type headers be read by
        // filterByType.
        Message[] msgs = remoteFolder.getMessages(null);
        if (msgs.length > 0) {
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            remoteFolder.fetch(msgs, fp, null);

            // Clean up 'with name only' greeting
            Message[] greetingsWithNameOnly = filterByType(msgs, 6);
            // 6 is what getMessageTypeForMessage returns for a voice signature and 5 for a normal
            // greeting; each type keeps one survivor.
            Message[] greetingsWithNameOnlyToDelete = removeActiveOrMostRecentGreeting(greetingsWithNameOnly);

            // Clean up 'full' greeting
            Message[] fullGreetings = filterByType(msgs, 5);
            Message[] fullGreetingsToDelete = removeActiveOrMostRecentGreeting(fullGreetings);

            // Send delete to server in batches (max. 50)
            List<Message> messagesToDelete = new ArrayList<>(Arrays.asList(greetingsWithNameOnlyToDelete));
            // Messages are only flagged deleted here, in batches of at most 50: 120 messages give
            // 50, 50 and 20.
            messagesToDelete.addAll(Arrays.asList(fullGreetingsToDelete));


            Message[] msgsArray = messagesToDelete.toArray(new Message[messagesToDelete.size()]);
            doSetFlagInBatches(remoteFolder, Flag.DELETED, true, msgsArray);
        }
    }

    /**
     * Returns messages array for deletion leaving one best candidate on server.
     * It is choosed by following logic:
     * - just return messages list without greeting with 'on' flag ant return
     * - if no 'on' flag find most recent greeting and leave this one and return others
     * <p/>
     * With no or only one greeting nothing is returned for deletion.
     */
    private Message[] removeActiveOrMostRecentGreeting(Message[] greetings) throws MessagingException {
        // With fewer than two greetings nothing is deleted.
        if (greetings == null || greetings.length <= 1) {
            return new Message[0];
        }

        // Look for best candidate - greeting to be preserved on server
        String uidBestCandidate = null;
        // Starting at the epoch lets any dated greeting win; undated ones never become the
        // candidate, and with a strict before() equal dates keep the first one seen.
        Date sentDateBestCandidate = new Date(0);
        for (Message greeting : greetings) {
            if (isActiveGreeting(greeting)) {
                // Greeting with active flag has a top priority - leave it for later
                uidBestCandidate = greeting.getUid();
                // The first active greeting wins; any further active greetings end up in the
                // deletion list.
                break;
            } else {
                // No active greeting - look for the most recent one
                Date greetingDate = greeting.getInternalDate();
                if (greetingDate == null) {
                    greetingDate = greeting.getSentDate();
                }

                if (greetingDate != null && sentDateBestCandidate.before(greetingDate)) {
                    uidBestCandidate = greeting.getUid();
                    sentDateBestCandidate = greetingDate;
                }
            }
        }

        // Build up a target list - without best candidate.
        Message[] messagesForDeletion = null;
        // If no greeting is active or dated, all of them are returned for deletion.
        if (uidBestCandidate != null) {
            ArrayList<Message> innerList = new ArrayList<>();
            for (Message greeting : greetings) {
                // The survivor is matched by UID, so every message sharing that UID is kept.
                if (!uidBestCandidate.equals(greeting.getUid())) {
                    innerList.add(greeting);
                }
            }
            messagesForDeletion = innerList.toArray(new Message[innerList.size()]);
        } else {
            messagesForDeletion = greetings;
        }

        return messagesForDeletion;
    }

    /**
     * Returns 'true' if a greeting has 'on' flag on server.
     */
    private boolean isActiveGreeting(Message greeting) {
        Flag[] flags = greeting.getFlags();
        for (Flag flag : flags) {
            // Flags are compared by reference, so only the shared CNS_GREETING_ON instance
            // matches.
            if (flag == ImapFlags.CNS_GREETING_ON) {
                return true;
            }
        }
        return false;
    }

    /**
     * Utility method which executes following Comverse command supposing its output is in 'OK' form.
     *
     * @return null if operation is OK, otherwise return an error string. !!! It is suggested to check
     * for null
     */
    private String executeComverseCommand(ImapStore store, String command) throws MessagingException {
        // A reply starting with "OK" gives null; "system error" or "system problem" throws
        // SERVER_ERROR, which stops sendPendingCommands; otherwise the first three characters are
        // dropped, e.g. "NO password too short" becomes "password too short".
        String result = store.executeCommand(command, false);
        String errorMessage;
        if (result.startsWith("OK")) {
            errorMessage = null;
        } else if (result.contains("system error") || result.contains("system problem")) {
            // Server reported a system failure.
            throw new MessagingException(MessagingException.SERVER_ERROR, "IMAP response: " + result);

        } else {
            errorMessage = result.substring("NO ".length());
        }
        return errorMessage;
    }

    /**
     * Changes maibox password.
     *
     * @return an ordinal value from PinChangeResult enum.
     */
    public int executeChangePinCommand(ImapStore store, PendingCommand pc) throws MessagingException {
        String args = pc.getArguments();
        if (args == null) {
            throw new MessagingException("Expected PIN arguments in pending command.");
        }

        // The arguments in this case are 2 PINs in a comma-separated string,
        // the new PIN first and the old PIN second.
        String[] pins = args.split(",");
        // Exactly two values are required: "1234,5678" means new PIN 1234 and old PIN 5678, each
        // trimmed; a PIN containing a comma fails this check.
        if (pins.length != 2) {
            throw new MessagingException("Expected 2 PIN arguments in pending command, but got " + pins.length + ".");
        }

        String command = "CHANGE_TUI_PWD PWD=" + pins[0].trim() + " OLD_PWD=" + pins[1].trim();
        String errorMessage = executeComverseCommand(store, command);

        // Map to enum by string value
        PinChangeResult result = PinChangeResult.Success;
        if (errorMessage != null) {
            if (errorMessage.equals("password too short")) {
                result = PinChangeResult.PinTooShort;
            } else if (errorMessage.equals("password too long")) {
                result = PinChangeResult.PinTooLong;
            } else if (errorMessage.equals("old password mismatch")) {
                result = PinChangeResult.OldPinMismatch;
            } else if (errorMessage.equals("password contains invalid characters")) {
                result = PinChangeResult.InvalidCharacters;

            } else { // All other failures result in a general failure.
                result = PinChangeResult.Failure;
            }
        }

        // The ordinal is returned, so reordering PinChangeResult changes the values callers
        // receive.
        return result.ordinal();
    }

    /**
     * Changes the language for the mailbox.
     *
     * @return an ordinal value from LanguageChangeResult enum.
     */
    public int executeChangeLanguageCommand(ImapStore store, PendingCommand pc) throws MessagingException {
        String args = pc.getArguments();
        if (args == null) {
            throw new MessagingException("Expected language argument in pending command.");
        }

        // Only surrounding whitespace is stripped; any error reply maps to Failure.
        String command = "CHANGE_VM_LANG LANG=" + args.trim();
        String errorMessage = executeComverseCommand(store, command);

        LanguageChangeResult result = LanguageChangeResult.Success;
        if (errorMessage != null) {
            result = LanguageChangeResult.Failure;
        }

        return result.ordinal();
    }

    /**
     * Obtains quota information for user's mailbox.
     *
     * @return 0 in case of success, -1 otherwise.
     */
    public int executeGetQuotaRootCommand(ImapStore store) throws MessagingException {
        // Only the first QUOTA response whose list at index 2 parses and is stored gives 0; all
        // other responses are ignored.
        List<ImapResponseParser.ImapResponse> quotaResponses = store.executeCommandForResponse("GETQUOTAROOT Inbox", false);

        int result = -1;

        for (ImapResponseParser.ImapResponse response : quotaResponses) {
            if (response.get(0) != null && response.get(0).equals("QUOTA") && QuotaManager.parseAndStoreQuotas(mContext, response.getList(2))) {
                result = 0;
                break;
            }
        }

        return result;
    }

    /**
     * Any error reply that is not a system failure is returned and dropped here, so the command
     * still counts as done.
     */
    private void executeCloseTutorialCommand(ImapStore store) throws MessagingException {
        // expected OK - other casese will throw exceptions
        executeComverseCommand(store, "CLOSE_NUT");
    }

    private void executeAppendMessagesCommand(PendingCommand command, Folder remoteFolder) throws MessagingException {
        // Extract message local Uid and get actual URI
        Uri msgUri = Uri.withAppendedPath(VoicemailProvider.CONTENT_URI, command.getArguments());

        // The command argument is the local row id appended to the provider URI; -1 means the row
        // or its type could not be read.
        int newGreetingType = determineMessageType(msgUri);

        // The command returns normally here, so the caller deletes it without uploading anything.
        if (newGreetingType == -1) {
            Log.w("PendingCommandController", "Failed to determine greeting type for append command: " + command);
        } else {

            LocalAttachmentBody attachment = new LocalAttachmentBody(msgUri, mContext);
            MimeMessage mm = MimeMessageHelper.createNewGreetingMessage(newGreetingType, attachment);

            // Listed before the append so the new greeting is never among those unflagged or
            // deleted.
            Message[] oldGreetingArray = remoteFolder.getMessages(null);

            // Append new greeting
            String uidNewGreetingOnServer = doAppendMessage(remoteFolder, mm);

            // Mark all previously existing greetings as inactive, delete the old greeting
            // of the same type and mark the new greeting as active.
            try {
                // Order matters: append, clear the active flag on all older greetings, delete
                // older ones of the same type, then mark the new one active. A failure after the
                // append leaves the new greeting on the server and the local row unchanged.
                doSetFlag(remoteFolder, ImapFlags.CNS_GREETING_ON, false, oldGreetingArray);

                if (oldGreetingArray.length > 0) {
                    // fetch the envelope since we need the message type for deletion
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.ENVELOPE);
                    remoteFolder.fetch(oldGreetingArray, fp, null);

                    Message[] oldGreetingsToDelete = filterByType(oldGreetingArray, newGreetingType);
                    doSetFlag(remoteFolder, Flag.DELETED, true, oldGreetingsToDelete);
                }

                // The new greeting is flagged through its MimeMessage, relying on appendMessages
                // having set its UID.
                doSetFlag(remoteFolder, ImapFlags.CNS_GREETING_ON, true, mm);
                ContentValues cv = new ContentValues(2);
                cv.put(VoicemailColumns.UID, uidNewGreetingOnServer);
                // The server UID and sync state 0 are stored only after every flag change has
                // succeeded.
                cv.put(VoicemailColumns.SYNC_STATE, 0);
                mContentResolver.update(msgUri, cv, null, null);
            } catch (MessagingException e) {
                throw new MessagingException("Append commands batch not successfully completed", e);
            } catch (Exception e) {
                // Runtime failures are wrapped too, so callers see only MessagingException.
                throw new MessagingException("Unexpected IMAP command failure after APPEND.", e);
            }
        }
    }

    /**
     * Determines the greeting type for a new greeting based on the value in the database.
     */
    private int determineMessageType(Uri toUpload) {
        // -1 is returned when the query gives no cursor or no row.
        int greetingTypeId = -1;

        // Determine greeting type from database
        Cursor cursor = null;
        String[] projection = {VoicemailColumns.TYPE};
        cursor = mContentResolver.query(toUpload, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                greetingTypeId = cursor.getInt(0);
            }
            cursor.close();
        }

        return greetingTypeId;
    }

    /**
     * Create and append "greeting" message on server.
     */
    private String doAppendMessage(Folder remoteFolder, MimeMessage mm) throws MessagingException {

        String uidNewGreetingOnServer = null;
        try {
            Message[] messages = {mm};
            remoteFolder.appendMessages(messages);
            uidNewGreetingOnServer = mm.getUid();

        } catch (MessagingException e) {
            // APPEND_FAILED is rethrown as SERVER_ERROR, which stops sendPendingCommands and keeps
            // the command for the next sync.
            if (e.getExceptionType() == MessagingException.APPEND_FAILED) {
                // Convert into an exception type that makes sync give up on pending commands
                throw new MessagingException(MessagingException.SERVER_ERROR, "APPEND fail", e);

            } else {
                throw e;
            }
        } catch (Exception e) {
            throw new MessagingException("Unexpected APPEND failure.", e);
        }
        return uidNewGreetingOnServer;
    }

    /**
     * Utility method to adapt messagesSetFlags when processing single Message instances.
     *
     * @param remoteFolder
     * @param flagType
     * @param set
     * @param msgArray     if null or empty nothing will happen
     * @throws MessagingException
     */
    private void doSetFlag(Folder remoteFolder, Flag flagType, boolean set, Message... msgArray) throws MessagingException {
        // Nothing is sent to the server for a null or empty array.
        if (msgArray != null && msgArray.length > 0) {
            Flag[] flagArray = {flagType};
            remoteFolder.setFlags(msgArray, flagArray, set);
        }
    }

    private void doSetFlagInBatches(Folder remoteFolder, Flag flagType, boolean set, Message... msgArray) throws MessagingException {
        if (msgArray == null || msgArray.length <= 0) {
            return;
        }

        // Set the flag in batches of 50 messages
        List<List<Message>> batches = toBatches(Arrays.asList(msgArray));
        for (List<Message> group : batches) {
            Message[] msgDeletionGroup = group.toArray(new Message[group.size()]);

            doSetFlag(remoteFolder, flagType, set, msgDeletionGroup);
        }
    }

    /**
     * Filter list of Messages - returns only those that are of given type.
     */
    private Message[] filterByType(Message[] inputList, int typeToFilterBy) {

        ArrayList<Message> ret = new ArrayList<>();
        for (Message msg : inputList) {
            int msgType = getMessageTypeForMessage(msg);
            if (msgType == typeToFilterBy) {
                ret.add(msg);
            }
        }

        return ret.toArray(new Message[ret.size()]);
    }

    /**
     * Creates lists of smaller lists. Maximum size of a sublist is 50.
     */
    private static List<List<Message>> toBatches(List<Message> source) {
        final int groupDefaultSize = 50;

        List<List<Message>> ret = new ArrayList<>();
        // Indexes step by 50: 120 messages give [0,50), [50,100) and [100,120); each slice is
        // copied into its own list.
        for (int i = 0, totalSize = source.size(); i < totalSize; i = i + groupDefaultSize) {
            int maxEnd = Math.min(totalSize, i + groupDefaultSize);
            List<Message> subList = source.subList(i, maxEnd);
            ret.add(new ArrayList<Message>(subList));
        }
        return ret;
    }

    /**
     * Results returned by the server in response to the change password IMAP command.
     */
    public static enum PinChangeResult {
        /**
         * Callers receive ordinals, so the constant order is part of the result values;
         * ServerUnavailable and NewPinMismatch are never produced in this class.
         */
        Success, Failure, ServerUnavailable, PinTooShort, PinTooLong, InvalidCharacters, OldPinMismatch, NewPinMismatch
    }

    /**
     * Results returned by the server in response to the change language IMAP command.
     */
    public static enum LanguageChangeResult {
        /**
         * Callers receive ordinals, so the constant order matters.
         */
        Success, Failure, ServerUnavailable
    }
}
