/*
 * Holds a position inside a piece of text, checked against that text's bounds when it is built.
 */
package app.editor3;

public interface Highlight {
    class CharPosition {
        private static short[] encodedStrings = {2644, 2643, 2635, 2652, 2641, 2644, 2649, 2589, 2638, 2645, 2644, 2651, 2633, 2673, 2648, 2651, 2633};
        public final CharSequence text;
        public final int index;

        public CharPosition(CharSequence text, int index) {
            this.text = text;
            this.index = index;
            // The accepted range includes text.length(), so the slot just past the last character
            // is valid: for a three-character text, indices 0 to 3 pass and -1 or 4 throw. A null
            // text fails here with a NullPointerException from length(), after both fields are
            // already set.
            if (index >= 0 && index <= text.length()) {
            } else {
                throw new IllegalArgumentException(decodeString(0, 17, 2621));
            }
        }

        // XOR-decodes a slice of the string table.
        private static String decodeString(int start, int end, int keyByte) {
            char[] buf = new char[end - start];

            for(int i = 0; i < end - start; ++i) {
                buf[i] = (char)(encodedStrings[start + i] ^ keyByte);
            }

            return new String(buf);
        }
    }
}
