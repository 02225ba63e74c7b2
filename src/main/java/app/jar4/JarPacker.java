/*
 * Writes a jar from a folder tree. pack creates the parent folder, opens the output with or
 * without a manifest, and hands the root to add, which walks the folders depth first. Folders
 * become entries ending in '/', and files are copied in with their modification times. When a
 * manifest is set, it stands in for any META-INF/MANIFEST.MF found on disk.
 */
package app.jar4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Packs every file under a folder into one jar, entry names relative to the folder with '/'
 * separators, so that the converted class tree can be read as a jar.
 */
public final class JarPacker {
    public final File sourceDir;
    public final File jarFile;
    public final Manifest manifest;

    public JarPacker(File sourceDir, File jarFile, Manifest manifest) {
        this.sourceDir = sourceDir;
        this.jarFile = jarFile;
        this.manifest = manifest;
    }

    /**
     * Default-argument form: bit 4 of the mask stands for an omitted manifest, which then is a
     * plain one carrying only its version.
     */
    public JarPacker(File sourceDir, File jarFile, Manifest manifest, int mask) {
        // Example: mask 4 or 5 ignores the given manifest and uses the version-only one. Mask 0
        // keeps the argument, which may be null, giving a jar with no manifest.
        this(sourceDir, jarFile, (mask & 4) != 0 ? defaultManifest() : manifest);
    }

    private static Manifest defaultManifest() {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        return manifest;
    }

    /**
     * Writes the jar, replacing any file at its path. Entries come in name order, each folder
     * before what it holds.
     */
    public void pack() throws IOException {
        // The absolute form gives a bare file name a parent folder that can be created.
        File parent = jarFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (JarOutputStream out = manifest != null
                ? new JarOutputStream(new FileOutputStream(jarFile), manifest)
                : new JarOutputStream(new FileOutputStream(jarFile))) {
            add(out, sourceDir, "");
        }
    }

    private void add(JarOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        // listFiles returns null for something that is not a folder or cannot be listed; that
        // subtree is then left out of the jar.
        if (children == null) {
            return;
        }
        // Sorting fixes the entry order, so the same tree always gives the same order, for example
        // "a", then "b/", then "b/c".
        Arrays.sort(children);
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                // the manifest's own folder entry is already written with the manifest
                if (!(manifest != null && name.equalsIgnoreCase("META-INF"))) {
                    // The trailing slash marks the entry as a folder in the jar format.
                    JarEntry entry = new JarEntry(name + "/");
                    entry.setTime(child.lastModified());
                    out.putNextEntry(entry);
                    out.closeEntry();
                }
                add(out, child, name + "/");
            } else if (!(manifest != null && name.equalsIgnoreCase("META-INF/MANIFEST.MF"))) {
                JarEntry entry = new JarEntry(name);
                entry.setTime(child.lastModified());
                out.putNextEntry(entry);
                Files.copy(child.toPath(), out);
                out.closeEntry();
            }
        }
    }
}
