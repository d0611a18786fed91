/*
 * Stand-in for the AOSP e-mail client library (not served anywhere): the members that the app
 * calls, with the IMAP and MIME work handed on to JavaMail.
 */
package com.android.email.mail.store;

import com.android.email.mail.AuthenticationFailedException;
import com.android.email.mail.FetchProfile;
import com.android.email.mail.Flag;
import com.android.email.mail.Folder;
import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;
import com.android.email.mail.Store;
import com.android.email.mail.internet.MimeMessage;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.AppendUID;
import com.sun.mail.imap.IMAPFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.search.FlagTerm;

/**
 * Parses the store URI into a host, a port (993 for +ssl, otherwise 143), credentials and JavaMail
 * session properties. For example, "imap+ssl+://u:p@host" gives protocol imaps, port 993, and
 * trust for any certificate, because the scheme ends with "+". One JavaMail store is created
 * lazily and reconnected whenever a call finds it closed. Folder listing, searches, fetches, flag
 * stores, appends and raw commands all go through it, and JavaMail errors are rethrown as this
 * library's MessagingException. Unlike the AOSP store, which runs its own IMAP connections, all
 * protocol work here is done by JavaMail.
 */
public class ImapStore extends Store {

    private final Session mSession;
    private final String mProtocol;
    private final String mHost;
    private final int mPort;
    private final String mUser;
    private final String mPassword;
    private javax.mail.Store mStore;

    public ImapStore(String uri) throws MessagingException {
        URI parsed;
        try {
            parsed = new URI(uri);
        } catch (URISyntaxException e) {
            throw new MessagingException("Bad store URI", e);
        }
        String scheme = parsed.getScheme();
        boolean ssl = scheme.contains("+ssl");
        mProtocol = ssl ? "imaps" : "imap";
        mHost = parsed.getHost();
        mPort = parsed.getPort() > 0 ? parsed.getPort() : (ssl ? 993 : 143);
        String userInfo = parsed.getUserInfo() == null ? "" : parsed.getUserInfo();
        int colon = userInfo.indexOf(':');
        mUser = colon < 0 ? userInfo : userInfo.substring(0, colon);
        mPassword = colon < 0 ? "" : userInfo.substring(colon + 1);
        Properties props = new Properties();
        props.put("mail." + mProtocol + ".starttls.enable", String.valueOf(scheme.contains("+tls")));
        props.put("mail." + mProtocol + ".connectiontimeout", "20000");
        props.put("mail." + mProtocol + ".timeout", "60000");
        // bodies are read with BODY.PEEK, so downloading leaves \Seen to the app
        props.put("mail." + mProtocol + ".peek", "true");
        if (scheme.endsWith("+")) {
            props.put("mail." + mProtocol + ".ssl.trust", "*");
        }
        mSession = Session.getInstance(props);
    }

    public void setDebugLogging(boolean debug) {
        mSession.setDebug(debug);
    }

    synchronized javax.mail.Store connected() throws MessagingException {
        try {
            if (mStore == null) {
                mStore = mSession.getStore(mProtocol);
            }
            if (!mStore.isConnected()) {
                mStore.connect(mHost, mPort, mUser, mPassword);
            }
            return mStore;
        } catch (javax.mail.AuthenticationFailedException e) {
            throw new AuthenticationFailedException("Login refused", e);
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(MessagingException.IOERROR, "Cannot reach the server", e);
        }
    }

    public synchronized void closeAllIdleConnections() {
        if (mStore != null) {
            try {
                mStore.close();
            } catch (javax.mail.MessagingException ignored) {
            }
        }
    }

    @Override
    public synchronized Folder[] getPersonalNamespaces() throws MessagingException {
        try {
            javax.mail.Folder[] folders = connected().getDefaultFolder().list("*");
            Folder[] result = new Folder[folders.length];
            for (int i = 0; i < folders.length; i++) {
                result[i] = new ImapFolder(folders[i].getFullName());
            }
            return result;
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(MessagingException.IOERROR, "LIST failed", e);
        }
    }

    @Override
    public Folder getFolder(String name) {
        return new ImapFolder(name);
    }

    /** The tagged answer to a raw command, without its tag, e.g. "OK done" or "NO too short". */
    public String executeCommand(String command, boolean sensitive) throws MessagingException {
        // The sensitive flag is ignored here, whereas the AOSP store uses it to keep the command
        // text out of its logs.
        Response[] responses = execute(command);
        String tagged = responses[responses.length - 1].toString();
        int space = tagged.indexOf(' ');
        return space < 0 ? tagged : tagged.substring(space + 1);
    }

    /** Every answer to a raw command, as token lists. */
    public List<ImapResponseParser.ImapResponse> executeCommandForResponse(String command, boolean sensitive) throws MessagingException {
        List<ImapResponseParser.ImapResponse> result = new ArrayList<ImapResponseParser.ImapResponse>();
        for (Response response : execute(command)) {
            result.add(ImapResponseParser.parse(response.toString()));
        }
        return result;
    }

    private synchronized Response[] execute(final String command) throws MessagingException {
        try {
            IMAPFolder inbox = (IMAPFolder) connected().getFolder("INBOX");
            return (Response[]) inbox.doCommand(new IMAPFolder.ProtocolCommand() {
                @Override
                public Object doCommand(com.sun.mail.imap.protocol.IMAPProtocol protocol) {
                    return protocol.command(command, null);
                }
            });
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(MessagingException.IOERROR, "Command failed: " + command.split(" ")[0], e);
        }
    }

    private static javax.mail.Flags toFlags(Flag[] flags) {
        javax.mail.Flags result = new javax.mail.Flags();
        for (Flag flag : flags) {
            if (flag == Flag.SEEN) {
                result.add(javax.mail.Flags.Flag.SEEN);
            } else if (flag == Flag.DELETED) {
                result.add(javax.mail.Flags.Flag.DELETED);
            } else {
                result.add(flag.toString());
            }
        }
        return result;
    }

    private static Flag[] fromFlags(javax.mail.Flags flags) {
        List<Flag> result = new ArrayList<Flag>();
        if (flags.contains(javax.mail.Flags.Flag.SEEN)) {
            result.add(Flag.SEEN);
        }
        if (flags.contains(javax.mail.Flags.Flag.DELETED)) {
            result.add(Flag.DELETED);
        }
        for (String keyword : flags.getUserFlags()) {
            result.add(Flag.createForString(keyword));
        }
        return result.toArray(new Flag[result.size()]);
    }

    class ImapFolder extends Folder {
        private final String mName;
        private IMAPFolder mFolder;

        ImapFolder(String name) {
            mName = name;
        }

        @Override
        public String getName() {
            return mName;
        }

        private IMAPFolder open() throws MessagingException {
            if (mFolder == null || !mFolder.isOpen()) {
                open(OpenMode.READ_WRITE);
            }
            return mFolder;
        }

        @Override
        public void open(OpenMode mode) throws MessagingException {
            try {
                mFolder = (IMAPFolder) connected().getFolder(mName);
                mFolder.open(mode == OpenMode.READ_WRITE ? javax.mail.Folder.READ_WRITE : javax.mail.Folder.READ_ONLY);
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(MessagingException.IOERROR, "Cannot open " + mName, e);
            }
        }

        @Override
        public void close(boolean expunge) {
            try {
                if (mFolder != null && mFolder.isOpen()) {
                    mFolder.close(expunge);
                }
            } catch (javax.mail.MessagingException ignored) {
            }
        }

        @Override
        public Message[] getMessages(MessageRetrievalListener listener) throws MessagingException {
            try {
                IMAPFolder folder = open();
                javax.mail.Message[] found = folder.search(new FlagTerm(new javax.mail.Flags(javax.mail.Flags.Flag.DELETED), false));
                Message[] result = new Message[found.length];
                for (int i = 0; i < found.length; i++) {
                    result[i] = new MimeMessage(String.valueOf(folder.getUID(found[i])), this);
                }
                return result;
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(MessagingException.IOERROR, "SEARCH failed", e);
            }
        }

        @Override
        public void fetch(Message[] messages, FetchProfile profile, MessageRetrievalListener listener) throws MessagingException {
            try {
                IMAPFolder folder = open();
                for (Message message : messages) {
                    javax.mail.Message remote = folder.getMessageByUID(Long.parseLong(message.getUid()));
                    if (remote == null) {
                        continue;
                    }
                    MimeMessage local = (MimeMessage) message;
                    local.setFlagsFromServer(fromFlags(remote.getFlags()));
                    // Flags are set on every message the server still has, whatever the profile
                    // holds. Any of ENVELOPE, STRUCTURE or BODY hands the message to
                    // MimeParts.fill. The listener is never called, unlike the AOSP folder, which
                    // reports each finished message to it.
                    if (profile.contains(FetchProfile.Item.ENVELOPE) || profile.contains(FetchProfile.Item.STRUCTURE)
                            || profile.contains(FetchProfile.Item.BODY)) {
                        MimeParts.fill(local, (javax.mail.internet.MimeMessage) remote);
                    }
                }
            } catch (javax.mail.MessagingException | IOException e) {
                throw new MessagingException(MessagingException.IOERROR, "FETCH failed", e);
            }
        }

        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
            List<Long> uids = new ArrayList<Long>();
            for (Message message : messages) {
                String uid = message.getUid();
                if (uid != null && !uid.trim().isEmpty()) {
                    uids.add(Long.parseLong(uid.trim()));
                }
            }
            if (uids.isEmpty()) {
                return;
            }
            long[] uidArray = new long[uids.size()];
            for (int i = 0; i < uidArray.length; i++) {
                uidArray[i] = uids.get(i);
            }
            try {
                IMAPFolder folder = open();
                // learns of messages appended since the folder was opened
                folder.doCommand(new IMAPFolder.ProtocolCommand() {
                    @Override
                    public Object doCommand(com.sun.mail.imap.protocol.IMAPProtocol protocol) throws com.sun.mail.iap.ProtocolException {
                        protocol.noop();
                        return null;
                    }
                });
                List<javax.mail.Message> found = new ArrayList<javax.mail.Message>();
                for (javax.mail.Message message : folder.getMessagesByUID(uidArray)) {
                    // a UID that the server no longer has is skipped, as UID STORE does
                    if (message != null) {
                        found.add(message);
                    }
                }
                folder.setFlags(found.toArray(new javax.mail.Message[found.size()]), toFlags(flags), value);
            } catch (javax.mail.MessagingException e) {
                throw new MessagingException(MessagingException.IOERROR, "STORE failed", e);
            }
        }

        @Override
        public void appendMessages(Message[] messages) throws MessagingException {
            try {
                IMAPFolder folder = (IMAPFolder) connected().getFolder(mName);
                for (Message message : messages) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ((MimeMessage) message).writeTo(out);
                    javax.mail.internet.MimeMessage mail = new javax.mail.internet.MimeMessage(mSession,
                            new ByteArrayInputStream(out.toByteArray()));
                    AppendUID[] uids = folder.appendUIDMessages(new javax.mail.Message[]{mail});
                    if (uids == null || uids[0] == null) {
                        throw new MessagingException(MessagingException.APPEND_FAILED, "No UID for the appended message");
                    }
                    ((MimeMessage) message).setUid(String.valueOf(uids[0].uid));
                }
            } catch (javax.mail.MessagingException | IOException e) {
                throw new MessagingException(MessagingException.APPEND_FAILED, "APPEND failed", e);
            }
        }
    }
}
