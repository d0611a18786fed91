/*
 * Stand-in for the carrier's voicemail server, which can't be had here: GreenMail's IMAP server
 * on 127.0.0.1 with the mailbox of one user (INBOX, Greetings, a quota), behind a small line proxy
 * that answers the server's own commands CHANGE_TUI_PWD, CHANGE_VM_LANG and CLOSE_NUT itself.
 * The app learns its address only from the isrv values of the STATUS SMS (storeUri()).
 */
package vvmserver;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Quota;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public final class VoicemailServer {

    private static final String HOST = "127.0.0.1";
    /** The keyword of the greeting that callers hear. */
    public static final String GREETING_ON = "$CNS-Greeting-On";
    private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\+?\\}$");

    private final String mUser;
    private final String mPassword;
    private final String mNumber;
    private final GreenMail mGreenMail;
    private final ServerSocket mProxy;
    private final List<Socket> mConnections = new ArrayList<Socket>();
    private volatile boolean mReachable = true;
    private volatile String mTuiPassword;
    private volatile String mLanguage;

    /**
     * @param number the mailbox's phone number, the address the voicemails are sent to
     */
    public VoicemailServer(String user, String password, String number, String tuiPassword) throws IOException {
        mUser = user;
        mPassword = password;
        mNumber = number;
        mTuiPassword = tuiPassword;
        mGreenMail = new GreenMail(new ServerSetup(freePort(), HOST, ServerSetup.PROTOCOL_IMAP));
        mProxy = new ServerSocket(0, 50, InetAddress.getByName(HOST));
    }

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName(HOST));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Starts the server with the user's mailbox: INBOX, Greetings and a STORAGE quota of 10 MB. */
    public void start() {
        mGreenMail.start();
        GreenMailUser user = mGreenMail.setUser(mNumber + "@" + HOST, mUser, mPassword);
        try {
            mGreenMail.getManagers().getImapHostManager().createMailbox(user, "Greetings");
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the Greetings folder", e);
        }
        setStorageLimit(10 * 1024 * 1024);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptConnections();
            }
        }, "VoicemailServer proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        setReachable(false);
        try {
            mProxy.close();
        } catch (IOException ignored) {
        }
        mGreenMail.stop();
    }

    /** The store URI of the STATUS SMS: "imap://user:password@127.0.0.1:port". */
    public String storeUri() {
        return "imap://" + mUser + ":" + mPassword + "@" + HOST + ":" + mProxy.getLocalPort();
    }

    /**
     * While unreachable, open connections are cut and new ones are closed at once, as when the
     * network is lost.
     */
    public void setReachable(boolean reachable) {
        mReachable = reachable;
        if (!reachable) {
            synchronized (mConnections) {
                for (Socket socket : mConnections) {
                    closeQuietly(socket);
                }
                mConnections.clear();
            }
        }
    }

    /** The INBOX quota, in octets as the server counts the usage. */
    public void setStorageLimit(long octets) {
        Quota quota = new Quota("INBOX");
        quota.setResourceLimit("STORAGE", octets);
        GreenMailUser user = mGreenMail.getUserManager().getUser(mUser);
        mGreenMail.getManagers().getImapHostManager().getStore().setQuota(quota, user.getQualifiedMailboxName());
    }

    /** What the INBOX holds, in octets. */
    public long storageUsage() {
        GreenMailUser user = mGreenMail.getUserManager().getUser(mUser);
        Quota[] quotas = mGreenMail.getManagers().getImapHostManager().getStore().getQuota("INBOX", user.getQualifiedMailboxName());
        return quotas[0].resources[0].usage;
    }

    public String getTuiPassword() {
        return mTuiPassword;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public MailFolder folder(String name) {
        GreenMailUser user = mGreenMail.getUserManager().getUser(mUser);
        return mGreenMail.getManagers().getImapHostManager().getFolder(user, "Greetings".equals(name) ? name : "INBOX");
    }

    /** The messages of a folder, with their flags, as the server keeps them. */
    public List<StoredMessage> messages(String folder) {
        return folder(folder).getMessages();
    }

    /**
     * Leaves a voicemail in INBOX as the carrier's platform does: a text part, the AMR recording
     * and, when given, the transcription.
     */
    public long deliverVoicemail(String callerNumber, byte[] amr, int durationSeconds, String transcription, Date date)
            throws MessagingException {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(callerNumber + "@" + HOST));
        message.setRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(mNumber + "@" + HOST));
        message.setSentDate(date);
        message.setSubject("Voice message from " + callerNumber);
        message.setHeader("Message-Context", "voice-message");
        message.setHeader("Content-Duration", String.valueOf(durationSeconds));

        MimeMultipart multipart = new MimeMultipart("voice-message");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("You have a new voice message.", "us-ascii");
        multipart.addBodyPart(text);
        MimeBodyPart audio = new MimeBodyPart();
        audio.setDataHandler(new DataHandler(new ByteArrayDataSource(amr, "audio/amr")));
        audio.setFileName("voicemail.amr");
        audio.setHeader("Content-Transfer-Encoding", "base64");
        multipart.addBodyPart(audio);
        if (transcription != null) {
            MimeBodyPart text2 = new MimeBodyPart();
            text2.setText(transcription, "utf-8");
            text2.setHeader("X-Transcription-result", "Successful");
            multipart.addBodyPart(text2);
        }
        message.setContent(multipart);
        message.saveChanges();
        return folder("Inbox").appendMessage(message, new Flags(), date);
    }

    /**
     * Leaves a personal greeting in Greetings as the carrier's phone menu records it: the AMR
     * recording, flagged as the callers' greeting when active.
     */
    public long deliverGreeting(byte[] amr, boolean active, Date date) throws MessagingException {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setSentDate(date);
        message.setHeader("Message-Context", "x-voice-greeting-message");
        message.setHeader("X-CNS-Greeting-Type", "normal-greeting");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart audio = new MimeBodyPart();
        audio.setDataHandler(new DataHandler(new ByteArrayDataSource(amr, "audio/amr")));
        audio.setHeader("Content-Transfer-Encoding", "base64");
        multipart.addBodyPart(audio);
        message.setContent(multipart);
        message.saveChanges();
        Flags flags = new Flags();
        if (active) {
            flags.add(GREETING_ON);
        }
        return folder("Greetings").appendMessage(message, flags, date);
    }

    private void acceptConnections() {
        while (!mProxy.isClosed()) {
            try {
                final Socket client = mProxy.accept();
                if (!mReachable) {
                    closeQuietly(client);
                    continue;
                }
                final Socket server = new Socket(HOST, mGreenMail.getImap().getPort());
                synchronized (mConnections) {
                    mConnections.add(client);
                    mConnections.add(server);
                }
                Thread down = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pump(server, client);
                    }
                }, "VoicemailServer to client");
                down.setDaemon(true);
                down.start();
                Thread up = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        forwardCommands(client, server);
                    }
                }, "VoicemailServer from client");
                up.setDaemon(true);
                up.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                synchronized (to) {
                    out.write(buffer, 0, read);
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    /** Client lines go on to GreenMail, literals byte for byte; the server's own commands are answered here. */
    private void forwardCommands(Socket client, Socket server) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = server.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                String answer = answer(line);
                if (answer != null) {
                    OutputStream toClient = client.getOutputStream();
                    synchronized (client) {
                        toClient.write((answer + "\r\n").getBytes("US-ASCII"));
                        toClient.flush();
                    }
                    continue;
                }
                out.write((line + "\r\n").getBytes("ISO-8859-1"));
                Matcher literal = LITERAL.matcher(line);
                if (literal.find()) {
                    out.flush();
                    copy(in, out, Long.parseLong(literal.group(1)));
                }
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(client);
            closeQuietly(server);
        }
    }

    /** The tagged answer to one of the server's own commands; null for any other line. */
    String answer(String line) {
        String[] words = line.split(" ");
        if (words.length < 2) {
            return null;
        }
        String tag = words[0];
        String command = words[1].toUpperCase();
        if ("CLOSE_NUT".equals(command)) {
            return tag + " OK tutorial closed";
        } else if ("CHANGE_VM_LANG".equals(command)) {
            String language = argument(words, "LANG");
            if (language == null || !language.matches("[A-Za-z]{2,3}")) {
                return tag + " NO unknown language";
            }
            mLanguage = language;
            return tag + " OK language changed";
        } else if ("CHANGE_TUI_PWD".equals(command)) {
            String newPassword = argument(words, "PWD");
            if (!mTuiPassword.equals(argument(words, "OLD_PWD"))) {
                return tag + " NO old password mismatch";
            } else if (newPassword == null || !newPassword.matches("[0-9]*")) {
                return tag + " NO password contains invalid characters";
            } else if (newPassword.length() < 4) {
                return tag + " NO password too short";
            } else if (newPassword.length() > 8) {
                return tag + " NO password too long";
            }
            mTuiPassword = newPassword;
            return tag + " OK password changed";
        }
        return null;
    }

    private static String argument(String[] words, String name) {
        for (String word : words) {
            if (word.startsWith(name + "=")) {
                return word.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                byte[] bytes = line.toByteArray();
                int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, length, "ISO-8859-1");
            }
            line.write(c);
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (read < 0) {
                throw new IOException("Literal cut short");
            }
            out.write(buffer, 0, read);
            count -= read;
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
