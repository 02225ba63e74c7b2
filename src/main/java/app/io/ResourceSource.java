/*
 * Contract to test whether a named resource exists and read its bytes.
 */
package app.io;

import java.io.IOException;

public interface ResourceSource {
  boolean exists(String name);
  byte[] readBytes(String name) throws IOException, ResourceException;
}
