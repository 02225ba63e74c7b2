/*
 * Names a node by a string plus a major and a minor number, and all three take part in equality
 * and hashing. Unlike NamedTag it keeps no rename flag and always reports its name as overridden.
 */
package app.graph4;

import app.output.CodeWriter;
import text.Formatter;

public class NamedVersion implements NamedNode {

    private static short[] encodedData = { 19641, 19633, 18933 };

    private static String decodeText(int start, int end, int seed) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) data[i] = (char) ((int) encodedData[start + i] ^ seed);
        return new String(data);
    }
    public String name;

    public int major;
    public int minor;

    public NamedVersion(String name, int major, int minor) {
        this.name = name;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String n) {
        // Changes the name without recording anything, since isNameOverridden returns true in
        // every case.
        name = n;
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        return writer.writeKeyed(name, this, false);
    }

    @Override
    public boolean isNameOverridden() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null) {
            if (NamedVersion.class != o.getClass()) return false;
            NamedVersion other = (NamedVersion) o;
            if (this.major != other.major) return false;
            if (this.minor != other.minor) return false;
            return this.name.equals(other.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For a name with hash h, major 2 and minor 3, this gives (h*31 + 2)*31 + 3 = 961h + 65.
        return (this.name.hashCode() * 31 + major) * 31 + minor;
    }

    @Override
    public CodeWriter attachWithFlag(CodeWriter writer, boolean flag) {
        return writer.writeKeyed(name, this, flag);
    }

    public String toString() {
        // Appends the name and a two-char separator from the table, then passes the builder, the
        // major and a one-char string to Formatter.appendAndBuild; the minor is not passed.
        return Formatter.appendAndBuild(new StringBuilder().append(name).append(decodeText(0, 2, 19609)), this.major, decodeText(2, 3, 18908));
    }
}
