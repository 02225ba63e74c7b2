package app.files;

import java.io.File;

import app.collect2.FileIterator;
import app.collect2.Utils;

public class FileDeleter extends Utils {
   // Deletes every file under root; true only if all of them are gone afterwards.
   public static final boolean deleteRecursively(File root) {
      // A directory can only be deleted once it is empty, so its contents must come out before it.
      WalkOrder res = WalkOrder.BOTTOM_UP;
      FileTree tree = new FileTree(root, res);
      FileIterator<File> iter = tree.new FileTreeIterator();
      boolean success = true;

      while (iter.hasNext()) {
         File file = (File)iter.next();
         // A failed delete counts only if the file still exists, so a file already gone counts as
         // deleted.
         if (!file.delete() && file.exists()) {
            success = false;
         }
      }

      return success;
   }
}
