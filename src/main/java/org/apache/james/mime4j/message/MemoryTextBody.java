/*
 * Holds a text message body in memory as raw bytes, along with the charset name used to decode
 * them. The constructor reads the whole stream up front. getReader decodes a new view on each
 * call, while writeTo emits the undecoded bytes.
 */
package org.apache.james.mime4j.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.util.TempStorage;

class MemoryTextBody extends AbstractBody implements TextBody {
    private String mimeCharset = null;
    private byte[] tempFile = null;

    public MemoryTextBody(InputStream in,
			String mimeCharset) throws IOException {
      this.mimeCharset = mimeCharset;
      TempStorage.getInstance().getRootTempPath();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      IOUtils.copy(in, out);
      out.close();
      tempFile = out.toByteArray();
    }

    public java.io.Reader getReader() throws IOException {
      // A null charset falls back to US-ASCII. An unsupported name makes this constructor throw
      // UnsupportedEncodingException.
      return new java.io.InputStreamReader(new java.io.ByteArrayInputStream(tempFile),
          mimeCharset == null ? "US-ASCII" : mimeCharset);
    }

    public void writeTo(java.io.OutputStream out) throws IOException {
      out.write(tempFile);
    }
}
