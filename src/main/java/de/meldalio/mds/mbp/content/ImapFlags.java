package de.meldalio.mds.mbp.content;

import com.android.email.mail.Flag;

/**
 * The server's own IMAP flags.
 */
public final class ImapFlags {

    /** Set on the greeting that callers hear. */
    public static final Flag CNS_GREETING_ON = Flag.createForString("$CNS-Greeting-On");

    private ImapFlags() {
    }
}
