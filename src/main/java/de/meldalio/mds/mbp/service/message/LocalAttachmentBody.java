package de.meldalio.mds.mbp.service.message;

import android.content.Context;
import android.net.Uri;

import com.android.email.codec.binary.Base64OutputStream;
import com.android.email.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * A {@link Body} which provides the InputStream from a {@link Uri}
 */
public class LocalAttachmentBody implements Body
{
	private final Context mContext;
	private final Uri mUri;

	/**
	 * Creates a new {@link LocalAttachmentBody} object.
	 * 
	 * @param uri
	 *            The URI that points to the data.
	 * @param context
	 *            An instance of {@link Context}.
	 */
	public LocalAttachmentBody(Uri uri, Context context)
	{
		mContext = context;
		mUri = uri;
	}

	/**
	 * Opens a new stream on every call. A URI the resolver cannot find gives an empty stream, so
	 * the attachment becomes empty instead of failing the message.
	 */
	@Override
	public InputStream getInputStream()
	{
		try
		{
			return mContext.getContentResolver()
							.openInputStream(mUri);
		}
		catch (FileNotFoundException fnfe)
		{
			// Missing data is served as an empty stream
			return new ByteArrayInputStream(new byte[] {});
		}
	}

	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		InputStream in = getInputStream();
		try
		{
			Base64OutputStream base64Out = new Base64OutputStream(out);
			IOUtils.copy(in, base64Out);
			// Closing the encoder is what makes it write its final partial block. Without it the
			// Base64 output would be cut short.
			base64Out.close();
		}
		finally
		{
			IOUtils.closeQuietly(in);
		}
	}
}
