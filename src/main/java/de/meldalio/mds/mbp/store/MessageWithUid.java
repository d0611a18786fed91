/*
 * MimeMessage that carries nothing but a UID, written into the inherited mUid field.
 */
package de.meldalio.mds.mbp.store;

import com.android.email.mail.internet.MimeMessage;

final class MessageWithUid extends MimeMessage
{
	public MessageWithUid(String uid)
	{
		mUid = uid;
	}

}
