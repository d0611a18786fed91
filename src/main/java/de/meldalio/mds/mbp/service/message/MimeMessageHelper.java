/*
 * Builds a greeting upload message: the given body becomes the only part of a multipart, typed
 * audio/amr and marked base64, and the message gets MIME-Version, a greeting-type header and the
 * current sent date. The header is set before the body is attached, so an unknown type code throws
 * before any message is returned.
 */
package de.meldalio.mds.mbp.service.message;

import com.android.email.mail.Body;
import com.android.email.mail.MessagingException;
import com.android.email.mail.internet.MimeBodyPart;
import com.android.email.mail.internet.MimeMessage;
import com.android.email.mail.internet.MimeMultipart;

import java.util.Date;

public final class MimeMessageHelper
{
	public static MimeMessage createNewGreetingMessage(
					int greetingType,
					Body attachmentBody)
		throws MessagingException
	{
		MimeBodyPart mbp = new MimeBodyPart(attachmentBody,
			"audio/amr");
		// The header only declares base64; the body itself must produce base64 output, as
		// LocalAttachmentBody.writeTo does.
		mbp.setHeader("Content-Transfer-Encoding",
			"base64");

		MimeMultipart mmp = new MimeMultipart();
		mmp.addBodyPart(mbp);

		MimeMessage mm = new MimeMessage();
		mm.addHeader("MIME-Version",
			"1.0");

		setGreetingTypeHeader(mm,
			greetingType);

		mm.setSentDate(new Date());
		mm.setBody(mmp);

		return mm;
	}

	static void setGreetingTypeHeader(
					MimeMessage message,
					int type)
		throws MessagingException
	{
		// Only codes 5 and 6 are accepted, for example 6 sets X-CNS-Greeting-Type to
		// voice-signature; any other code throws.
		switch (type)
		{
			case 5:
				message.setHeader("X-CNS-Greeting-Type",
					"normal-greeting");
			break;
			case 6:
				message.setHeader("X-CNS-Greeting-Type",
					"voice-signature");
			break;
			default:
				throw new MessagingException(
								"Unsupported greeting message type");
		}
	}

	private MimeMessageHelper()
	{
		// do nothing;
	}
}
