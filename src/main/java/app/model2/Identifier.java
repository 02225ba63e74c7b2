/*
 * Mutable int holder whose value defaults to -1 to mark it unset. toString formats the value with
 * one pattern when it is set. Otherwise it formats the object's identity-based hashCode with
 * another pattern, so unset identifiers can still be told apart.
 */
package app.model2;

public class Identifier {

    public int value = -1;

    private static short [] encodedChars={23567,23654,23667,23671,23611,19204,19309,19320,19312,19248};

    public Identifier() {
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }

    public Identifier(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        int i = this.value;
        // Zero counts as a set value; only negative values fall back to the hash.
        if (i >= 0) {
            Object arg = Integer.valueOf(i);
            return String.format(decodeString(0, 5, 23619), arg);
        } else {
            Object arg = Integer.valueOf(hashCode());
            return String.format(decodeString(5, 10, 19272), arg);
        }
    }
}
