/*
 * Mutable holder for three strings. They are printed as first, second and third, with a
 * one-character decoded separator before each of the last two. It does not override equals or
 * hashCode, so comparisons are by identity.
 */
package app.model2;

public class NameTriple {

    private static short [] encodedChars={20544,20626};
    public String first;

    public String second;

    public String third;

    public NameTriple(String first, String second, String third) {
        this.first = first;
        this.third = third;
        this.second = second;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return this.first+decodeString(0, 1, 20590)+this.second+decodeString(1, 2, 20658)+this.third;
    }
}
