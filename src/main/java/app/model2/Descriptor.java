/*
 * Value object made of a name, a value and a JoinedText. Its text form is the name and the value
 * around a one-character separator, followed by the JoinedText's cached text. equals and hashCode
 * cover all three parts, relying on the JoinedText's content-based equality.
 */
package app.model2;

import java.util.Objects;

public class Descriptor {

    public final String name;

    public final String value;

    public final JoinedText meta;

    private static short [] encodedChars={20353};


    public Descriptor(String name, String value, JoinedText joinedText) {
        this.name = name;
        this.value = value;
        this.meta = joinedText;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Builds the JoinedText from its parts and suffix instead of taking a ready one.
     */
    public Descriptor(String name, String value, String[] parts, String suffix) {
        this.name = name;
        this.value = value;
        this.meta = new JoinedText(parts, suffix);
    }

    /**
     * Delegates to JoinedText, which builds the string once and caches it.
     */
    public String getText() {
        return this.meta.getText();
    }

    @Override
    public String toString() {
        return this.name+decodeString(0, 1, 20399)+this.value+getText();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Descriptor.class != obj.getClass()) {
            return false;
        }
        Descriptor descriptor = (Descriptor) obj;
        if (!Objects.equals(this.value, descriptor.value)) {
            return false;
        }
        if (!Objects.equals(this.name, descriptor.name)) {
            return false;
        }
        return this.meta.equals(descriptor.meta);
    }

    @Override
    public int hashCode() {
        String value = this.value;
        // Hashes value, then name, then meta, using the same fields as equals. With a null value
        // and a null name, the result is just meta's hash.
        int hashCode = (value != null ? value.hashCode() : 0) * 31;
        String name = this.name;
        return ((hashCode + (name != null ? name.hashCode() : 0)) * 31) + this.meta.hashCode();
    }
}
