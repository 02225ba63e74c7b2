/*
 * Presents the files under root as a sequence, walked through a stack of nodes that each hand out
 * files one at a time from nextFile and return null once exhausted. FileTreeIterator seeds the
 * stack with one node for root: a leaf node for a plain file, or a directory node chosen by the
 * WalkOrder's ordinal. Ordinal 0 yields a directory before its children and ordinal 1 yields it
 * after them. Directory nodes call listFiles during a nextFile call rather than at construction,
 * so a walk sees the directory as it is at that moment.
 */
package app.files;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

import app.collect2.FileIterator;
import app.rewrite.NodeRewriter;
import app.sequences.Sequence;
import app.util3.AppException;

public final class FileTree implements Sequence<File> {
   public final File root;
   /**
    * The only constructor always sets this to Integer.MAX_VALUE.
    */
   public final int maxDepth;
   public final WalkOrder filter;

   public FileTree(File root, WalkOrder filter) {
      this.root = root;
      this.filter = filter;
      this.maxDepth = Integer.MAX_VALUE;
   }

   @Override
   public Iterator<File> iterator() {
      // Each call builds a fresh iterator that rechecks root, so the same tree can be walked more
      // than once.
      return new FileTree.FileTreeIterator();
   }

   public static abstract class FileNode {
      public final File file;

      public FileNode(File file) {
         this.file = file;
      }

      /**
       * Shared contract of the three concrete node types: one file per call, then null on every
       * later call once done.
       */
      public abstract File nextFile();
   }

   public static abstract class DirNode extends FileTree.FileNode {
      public DirNode(File file) {
         super(file);
      }
   }

   // Yields the directory's children first and the directory itself last.
   public final class ChildrenDirNode extends FileTree.DirNode {
      public File[] children;
      public int index;
      public boolean rootVisited;
      private static short[] encodedData = new short[]{8991, 8962, 8962, 8985, 9001, 8964, 8991};
      /**
       * Set when listFiles returned null, so the listing is not retried and the node yields only
       * its own directory.
       */
      public boolean listFailed;

      public ChildrenDirNode(File file) {
         super(file);
         NodeRewriter.checkNotNullMessage(file, decode(0, 7, 9069));
      }

      @Override
      public File nextFile() {
         if (!this.listFailed) {
            File[] kids;
            if ((kids = this.children) == null) {
               kids = this.file.listFiles();
               if (kids != null) {
                  this.children = kids;
               } else {
                  this.listFailed = true;
               }
            }
         }

         File[] listed;
         // With children [a, b], successive calls return a, b, the directory, then null; an empty
         // or unlistable directory returns itself and then null.
         if (this.children == null || this.index >= (listed = this.children).length) {
            if (!this.rootVisited) {
               this.rootVisited = true;
               return this.file;
            } else {
               return null;
            }
         } else {
            NodeRewriter.checkNotNull(listed);
            return listed[this.index++];
         }
      }

      private static String decode(int from, int to, int key) {
         char[] chars = new char[to - from];
         for (int idx = 0; idx < to - from; idx++) {
            chars[idx] = (char) (encodedData[from + idx] ^ key);
         }
         return new String(chars);
      }
   }

   // Yields the directory itself first, then its children.
   public final class LazyDirNode extends FileTree.DirNode {
      public File[] children;
      public int index;
      public boolean rootVisited;
      private static short[] encodedData = new short[]{5000, 5013, 5013, 5006, 5054, 5011, 5000};

      public LazyDirNode(File file) {
         super(file);
         NodeRewriter.checkNotNullMessage(file, decode(0, 7, 5114));
      }

      @Override
      public File nextFile() {
         // With children [a, b], calls return the directory, a, b, then null; if listFiles returns
         // null the call returns null and the next call lists again.
         if (!this.rootVisited) {
            this.rootVisited = true;
            return this.file;
         } else if (this.children != null && this.index >= this.children.length) {
            return null;
         } else {
            if (this.children == null) {
               this.children = this.file.listFiles();
               if (this.children == null) {
                  return null;
               }
            }

            File[] kids = this.children;
            NodeRewriter.checkNotNull(kids);
            return this.index < kids.length ? kids[this.index++] : null;
         }
      }

      private static String decode(int from, int to, int key) {
         char[] chars = new char[to - from];
         for (int idx = 0; idx < to - from; idx++) {
            chars[idx] = (char) (encodedData[from + idx] ^ key);
         }
         return new String(chars);
      }
   }

   public final class FileLeafNode extends FileTree.FileNode {
      public boolean visited;
      private static short[] encodedData = new short[]{8811, 8822, 8822, 8813, 8799, 8816, 8821, 8828};

      public FileLeafNode(File file) {
         super(file);
         NodeRewriter.checkNotNullMessage(file, decode(0, 8, 8729));
      }

      @Override
      public File nextFile() {
         if (this.visited) {
            return null;
         } else {
            this.visited = true;
            return this.file;
         }
      }

      private static String decode(int from, int to, int key) {
         char[] chars = new char[to - from];
         for (int idx = 0; idx < to - from; idx++) {
            chars[idx] = (char) (encodedData[from + idx] ^ key);
         }
         return new String(chars);
      }
   }

   public final class FileTreeIterator extends FileIterator<File> {
      /**
       * Holds the nodes of the walk; the constructor pushes at most one node, for root.
       */
      public final ArrayDeque<FileTree.FileNode> stack = new ArrayDeque<>();

      public FileTreeIterator() {
         if (FileTree.this.root.isDirectory()) {
            this.stack.push(this.createNode(FileTree.this.root));
         } else if (FileTree.this.root.isFile()) {
            this.stack.push(FileTree.this.new FileLeafNode(FileTree.this.root));
         } else {
            // Root is neither a directory nor a file, for example a path that does not exist, so
            // nothing is pushed and the stack stays empty.
            this.state = 3;
         }
      }

      public final FileTree tree() {
         return FileTree.this;
      }

      /**
       * Maps the WalkOrder ordinal to a directory node type; any ordinal other than 0 or 1 raises
       * AppException.
       */
      public final FileTree.DirNode createNode(File file) {
         switch (FileTree.this.filter.ordinal()) {
            case 0:
               return FileTree.this.new LazyDirNode(file);
            case 1:
               return FileTree.this.new ChildrenDirNode(file);
            default:
               throw new AppException();
         }
      }
   }
}
