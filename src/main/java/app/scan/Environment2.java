package app.scan;

import java.util.jar.Manifest;

/** Receives the engine's output: folders, archives, copied entries and the text of each class. */
public interface Environment2 {
   /** An archive at path is finished. */
   void onResource(String path, String archiveName);

   /** An entry of an input archive is copied into the output archive. */
   void onReference(String source, String path, String archiveName, String entryName);

   /** A folder is started. */
   void onPackage(String path);

   /** A class's text written as an archive entry. */
   void onField(String path, String archiveName, String qualifiedName, String entryName, String content);

   /** A directory entry is added to an archive. */
   void onClass(String path, String archiveName, String entryName);

   /** An output archive is started. */
   void onManifest(String path, String archiveName, Manifest manifest);

   /** A class's text written as a file, with the line mapping if requested. */
   void onMethod(String path, String qualifiedName, String entryName, String content, int[] mapping);

   /** A loose file is copied. */
   void onOuterClass(String source, String path, String entryName);
}
