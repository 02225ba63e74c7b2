/*
 * Immutable three-part version number whose text form places major, minor and revision between
 * fixed pieces from the encoded table.
 */
package app.format2;

import text.Formatter;

public class Version {
    private static short[] encoded = {28691, 28726, 28721, 28730, 28799, 28796, 28799, 28687, 28720, 28716, 28726, 28715,
            28726, 28720, 28721, 28799, 28773, 28799, 28708, 28720, 28717, 28726, 28728, 28770, 20471, 20475, 20414,
            20406, 20402, 20399, 20399, 20414, 20415, 20454, 20561, 29294};

    public final int revision;
    public final int major;
    public final int minor;

    /**
     * The argument order is major, minor, revision, unlike the field declaration order, so new
     * Version(1, 2, 3) gives revision 3.
     */
    public Version(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    // Decodes a slice of the XOR-encoded string table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        // A prefix, major, a separator, minor and one character are appended first. The builder,
        // the revision and a final one-character piece then go to Formatter.appendAndBuild, whose
        // result is returned.
        return Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(0, 24, 28767))
                .append(this.major)
                .append(decode(24, 34, 20443))
                .append(this.minor)
                .append(decode(34, 35, 20606)),
                this.revision,
                decode(35, 36, 29203)
        );
    }
}
