/*
 * Holder for one archive. The constructor fixes its flags, path, signature, compression flag,
 * owning environment and loader configuration. The lists start empty, while classFiles and
 * manifest remain reassignable.
 */
package app.pelvivik;

import app.scan.Environment2;

import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

public class ArchiveInfo {
    public final List<String> entries = new ArrayList();
    public final List<String> resources = new ArrayList();
    public final List<String[]> extras = new ArrayList();
    public final int flags;
    public final String path;
    public final String signature;
    public final boolean compressed;
    public final Environment2 owner;
    public final LoaderConfig parent;
    public List<ClassFile> classFiles = new ArrayList();
    public Manifest manifest;
    
    /**
     * Parameters map by position: a to flags, b to path, key to signature and b2 to compressed.
     */
    public ArchiveInfo(int a, String b, String key, boolean b2, Environment2 e, LoaderConfig c) {
        flags = a;
        compressed = b2;
        path = b;
        signature = key;
        owner = e;
        parent = c;
    }
}
