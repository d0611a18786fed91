/*
 * Holds a binary message body entirely in memory. The constructor drains the given stream into a
 * byte array, and later reads and writes use that array. getInputStream returns a new stream per
 * call, so the body can be read repeatedly.
 */
package org.apache.james.mime4j.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.util.TempStorage;

class MemoryBinaryBody extends AbstractBody implements BinaryBody {
    private byte[] tempFile = null;
    private Entity parent = null;

    public MemoryBinaryBody(InputStream in) throws IOException {
      TempStorage.getInstance().getRootTempPath();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads until end of stream; the caller's stream is left open.
      IOUtils.copy(in, out);
      out.close();
      tempFile = out.toByteArray();
    }

	@Override
	public void setParent(Entity parent) {
		this.parent = parent;
	}


	public InputStream getInputStream() throws IOException {
		return new java.io.ByteArrayInputStream(tempFile);
	}

	public void writeTo(java.io.OutputStream out) throws IOException {
		out.write(tempFile);
	}
}
