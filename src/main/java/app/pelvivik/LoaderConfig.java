/*
 * Gives, for a loaded class file, the name of its output entry and its class text.
 */
package app.pelvivik;

/** The decompiled data of the loaded classes: the output entry name and the text of a class. */
public interface LoaderConfig {
   String mapFileName(ClassFile classFile, String entryName);

   String describeClass(ClassFile classFile);
}
