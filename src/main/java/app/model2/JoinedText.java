/*
 * Joins an array of string parts and a suffix into one string. The result is a fixed leading
 * character, the parts in order, a fixed separator character, then the suffix. It is built on the
 * first getText call and cached in cachedText.
 */
package app.model2;

import java.util.Arrays;
import java.util.Objects;

public class JoinedText {
    public final String[] parts;
    public final String suffix;

    /**
     * Null until the first getText and never reset, so later changes to the parts array's contents
     * are not reflected.
     */
    public String cachedText;

    private static short [] encodedChars={3736,2212};

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }

    public JoinedText(String[] parts, String suffix) {
        this.parts = parts;
        this.suffix = suffix;
    }

    public String getText() {
        if (this.cachedText == null) {
            StringBuilder sb = new StringBuilder(decodeString(0, 1, 3760));
            String[] parts = this.parts;
            // A null parts array adds nothing, and StringBuilder appends a null suffix as the text
            // null.
            if (parts != null) {
                for (String part : parts) {
                    sb.append(part);
                }
            }

            this.cachedText = sb.append(decodeString(1, 2, 2189)).append(this.suffix).toString();
        }
        return this.cachedText;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || JoinedText.class != obj.getClass()) {
            return false;
        }
        JoinedText joinedText = (JoinedText) obj;
        // Arrays.equals compares the elements one by one, so distinct arrays with equal contents
        // match; cachedText plays no part in equality.
        if (!Arrays.equals(this.parts, joinedText.parts)) {
            return false;
        }
        return Objects.equals(this.suffix, joinedText.suffix);
    }

    @Override
    public int hashCode() {
        int hashCode = Arrays.hashCode(this.parts) * 31;
        String suffix = this.suffix;
        return hashCode + (suffix != null ? suffix.hashCode() : 0);
    }
}
