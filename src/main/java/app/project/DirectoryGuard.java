/*
 * Rejects a path that exists but is not a directory by throwing a ClassFormatException whose
 * message is decoded from a XOR-masked character table and followed by the path.
 */
package app.project;

import java.io.File;

import bytecode.format.ClassFormatException;

/**
 * Guards for directory arguments.
 */
public class DirectoryGuard {
    private static short[] encodedData = {3558, 3548, 3549, 3545, 3548, 3549, 3465, 3533, 3520, 3547, 3532, 3530, 3549, 3526, 3547, 3536, 3465, 3532, 3537, 3520, 3546, 3549, 3546, 3465, 3528, 3546, 3465, 3535, 3520, 3525, 3532, 3465};

    /**
     * Builds a string from encodedData[s..e) by XORing each element with k, so e - s characters
     * result.
     */
    private static String decodeChars(int s, int e, int k) {
        char[] b = new char[e - s];
        for (int i = 0; i < e - s; i++) b[i] = (char) (encodedData[s + i] ^ k);
        return new String(b);
    }

    // Fails when the path exists but is not a directory
    public static void requireDirectory(File file) {
        // A null or missing path passes.
        if (file != null && file.exists() && !file.isDirectory()) {
            // The message decodes all 32 masked characters with key 3497, then appends the path.
            throw new ClassFormatException(decodeChars(0, 32, 3497) + file, 1);
        }
    }
    public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(DirectoryGuard.class);
}
