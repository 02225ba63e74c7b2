/*
 * Finds a class file by internal name as a resource of the system class loader and copies its
 * bytes into the caller's buffer.
 */
package app.types;

import java.io.IOException;
import java.io.InputStream;

/**
 * The type loader used when no other is given: class files on the class path of the running
 * program, found through the system class loader.
 */
public final class DefaultClassFinder implements CheckNameEntryAware {

   @Override
   public boolean check(String internalName, DataBuffer buffer) {
      ClassLoader loader = ClassLoader.getSystemClassLoader();
      try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
         // A missing resource or an I/O failure gives false and leaves the buffer contents
         // unspecified.
         if (in == null) {
            return false;
         }
         byte[] bytes = in.readAllBytes();
         // This relies on reset leaving storage as a byte array of at least bytes.length, which
         // the copy fills before rewinding to 0.
         buffer.reset(bytes.length);
         System.arraycopy(bytes, 0, (byte[]) buffer.storage, 0, bytes.length);
         buffer.seek(0);
         return true;
      } catch (IOException e) {
         return false;
      }
   }
}
