/*
 * Exposes ByteArrayOutputStream's internal array directly; only the first size() bytes hold
 * written data.
 */
package app.zip;

import java.io.ByteArrayOutputStream;

public class ByteArrayAccess extends ByteArrayOutputStream {
  public byte[] getBuffer() {
    return buf;
  }
}
