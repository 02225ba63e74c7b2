/*
 * An immutable pair of ints used as a map key, for example for the variable keys in
 * ConstraintSolver's bound maps. The hash is computed lazily and cached in cachedHash, where -1
 * means not yet computed.
 */
package graph;

import app.expr2.Literal;
import text.Formatter;

public class IntPair {
    private static short[] encoded = {29323, 19616, 24504};
    public int cachedHash;
    public final int first;
    public final int second;

    /**
     * Takes the literal's kind as first and its index as second, which matches the key
     * ConstraintSolver builds for literal nodes.
     */
    public IntPair(Literal literal) {
        this.cachedHash = -1;
        this.first = literal.kind;
        this.second = literal.index;
    }

    public IntPair(int first, int second) {
        this.cachedHash = -1;
        this.first = first;
        this.second = second;
    }

    public IntPair(Integer first, Integer second) {
        this.cachedHash = -1;
        this.first = first.intValue();
        this.second = second.intValue();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof IntPair)) {
            return false;
        } else {
            IntPair pair = (IntPair) other;
            int otherFirst = pair.first;
            if (this.first == otherFirst) {
                if (this.second == pair.second) {
                    return true;
                }

                return false;
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash is first * 3 + second, so (2, 5) gives 11. Distinct pairs such as (1, 0) and
        // (0, 3) share hash 3 and are told apart by equals. A pair whose hash is itself -1, such
        // as (0, -1), is recomputed on each call and gives the same result.
        if (this.cachedHash == -1) {
            this.cachedHash = this.first * 3 + this.second;
        }

        return this.cachedHash;
    }

    @Override
    public String toString() {
        // Formats first and second between three fixed pieces taken from the table.
        return Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(0, 1, 29347)).append(this.first).append(decode(1, 2, 19596)), this.second, decode(2, 3, 24465));
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }

        return new String(chars);
    }
}
