/*
 * Holds a path string and its NodeOrder source as final fields, plus a mutable Location2 that
 * pairs a File with a label. Both toString methods build text from fixed fragments that are stored
 * XOR-masked and decoded on every call, placed between the field values.
 */
package app.project;

import androidx.appcompat.widget.x_2;

import java.io.File;

/**
 * A named file entry with its source.
 */
public class FileEntry {
    public final String path;
    public final NodeOrder source;
    public Location2 location;

    /**
     * The ProjectTree argument is not stored, and location stays null until a caller assigns it.
     */
    public FileEntry(ProjectTree project, String name, NodeOrder sourceType) {
        path = name;
        source = sourceType;
    }

    /**
     * A file paired with a label.
     */
    public static final class Location2 {
        /**
         * Three masked fragments for toString, read as ranges 0-7, 7-10 and 10-12, each with its
         * own key.
         */
        private static short[] encodedData = {16783, 16828, 16805, 16775, 16816, 16819, 16814, 28997, 29001, 29006, 28966, 29052};

        public final File file;

        public final String label;

        public Location2(File sourceFile, String text) {
            file = sourceFile;
            label = text;
        }

        /**
         * Same XOR decoding as the outer class, but it reads this nested class's own table.
         */
        private static String decodeChars(int s, int e, int k) {
            char[] b = new char[e - s];
            for (int i = 0; i < e - s; i++) b[i] = (char) (encodedData[s + i] ^ k);
            return new String(b);
        }

        @Override
        public String toString() {
            // The builder gets the first fragment, the file and a second fragment, and x_2.a then
            // receives it together with the label and the last fragment.
            return x_2.a(androidx.activity.result.a_2.a(decodeChars(0, 7, 16853))
                    .append(file)
                    .append(decodeChars(7, 10, 29033)),
                    label,
                    decodeChars(10, 12, 28929));
        }
    }

    /**
     * Ranges used by toString: 19 characters for the prefix, 7 for the separator before source,
     * and 1 for the closing character.
     */
    private static short[] encodedData = {29604, 29587, 29573, 29593, 29571, 29572, 29589, 29587, 29616, 29599, 29594, 29587, 29581, 29592, 29591, 29595, 29587, 29643, 29649, 21439, 21427, 21479, 21482, 21475, 21494, 21422, 17522};

    private static String decodeChars(int s, int e, int k) {
        char[] b = new char[e - s];
        for (int i = 0; i < e - s; i++) b[i] = (char) (encodedData[s + i] ^ k);
        return new String(b);
    }

    @Override
    public String toString() {
        // Output order is prefix, path, a single quote, separator, source, closing fragment.
        return androidx.activity.result.a_2.a(decodeChars(0, 19, 29686))
                .append(path)
                .append('\'')
                .append(decodeChars(19, 26, 21395))
                .append(source)
                .append(decodeChars(26, 27, 17423))
                .toString();
    }
}
