/*
 * Looks up a class file in a jar by internal name and copies its bytes into the caller's
 * DataBuffer, rewound to the start, reporting success as a boolean.
 */
package app.help;

import app.types.DataBuffer;
import app.types.ReaderCheck;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds class files in a jar by internal name ("a/b/C") and loads their bytes into the buffer
 * the type cache reads them from.
 */
public final class JarTypeLoader implements ReaderCheck {

   public final JarFile jar;

   public JarTypeLoader(JarFile jar) {
      this.jar = jar;
   }

   @Override
   public boolean check(String internalName, DataBuffer buffer) {
      // The internal name "a/b/C" maps to the entry "a/b/C.class"; when there is no such entry it
      // returns false and leaves the buffer untouched.
      JarEntry entry = this.jar.getJarEntry(internalName + ".class");
      if (entry == null) {
         return false;
      }
      try (InputStream in = this.jar.getInputStream(entry)) {
         byte[] bytes = in.readAllBytes();
         // The buffer is sized to the file first and its storage is then used as a byte array, so
         // the copy needs storage of at least that length after reset.
         buffer.reset(bytes.length);
         System.arraycopy(bytes, 0, (byte[]) buffer.storage, 0, bytes.length);
         buffer.seek(0);
         return true;
      } catch (IOException e) {
         return false;
      }
   }
}
