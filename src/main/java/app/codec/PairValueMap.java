/*
 * A map holding exactly two entries, each stored under an int id that is matched against a
 * TypedKey's id. put and remove return new maps rather than change this one. put replaces a
 * matching slot or grows to a three-entry y_2, and remove shrinks to a single-entry ValueCursor.
 * The second constructor stores GraphNode values, and reindex then treats the two ids as positions
 * in a node list, updating them when the nodes have moved.
 */
package app.codec;

import androidx.appcompat.widget.y_2;

import app.tree7.GraphNode;

import app.util8.CoreUtils;

import java.util.List;

public class PairValueMap implements ValueMap {

    private static short [] encodedChars={3389,3370,3367,3390,3374,3450,5406,5385,5380,5405,5389,5466,5715,5725,5697,6079,6065,6061,3786,3780,3800};
    public int indexA;

    public int indexB;

    public Object valueA;

    public Object valueB;

    /**
     * Both values must be non-null; each checkNotNull call is given its own message string.
     */
    public PairValueMap(int indexA, Object valueA, int indexB, Object valueB) {
        this.indexA = indexA;
        this.indexB = indexB;

        CoreUtils.checkNotNull(valueA, decodeString(0, 6, 3403));
        this.valueA = valueA;

        CoreUtils.checkNotNull(valueB, decodeString(6, 12, 5480));
        this.valueB = valueB;
    }

    @Override
    public <V> ValueMap put(TypedKey<V> key, V value) {
        CoreUtils.checkNotNull(key, decodeString(18, 21, 3745));
        int keyId = key.id;
        int first = this.indexA;
        if (keyId == first) {
            // Replacing the first slot keeps the order: with ids 2 and 5, put on id 2 yields (2,
            // value, 5, valueB).
            return new PairValueMap(keyId, value, this.indexB, this.valueB);
        }
        int second = this.indexB;
        if (keyId == second) {
            // Replacing the second slot moves it to the front: with ids 2 and 5, put on id 5
            // yields (5, value, 2, valueA).
            return new PairValueMap(keyId, value, first, this.valueA);
        }
        // Neither id matches, so the result holds three entries in the order first, second, new.
        return new y_2(new int[]{first, second, keyId}, new Object[]{this.valueA, this.valueB, value});
    }

    /**
     * Unlike the other constructor, this one does no null checks and takes the two values before
     * the two ids.
     */
    public PairValueMap(GraphNode nodeA, GraphNode nodeB, int indexA, int indexB) {
        this.valueA = nodeA;
        this.valueB = nodeB;
        this.indexA = indexA;
        this.indexB = indexB;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Each stored index must lie inside the list, or list.get throws. A position is looked up
     * again only when it no longer holds the same node by identity. If the node is gone from the
     * list, indexOf sets the index to -1.
     */
    public void reindex(List<GraphNode> list) {
        Object atA = list.get(this.indexA);
        GraphNode nodeA = (GraphNode) this.valueA;
        if (atA != nodeA) {
            this.indexA = list.indexOf(nodeA);
        }
        Object atB = list.get(this.indexB);
        GraphNode nodeB = (GraphNode) this.valueB;
        if (atB != nodeB) {
            this.indexB = list.indexOf(nodeB);
        }
    }

    @Override
    public <V> ValueMap remove(TypedKey<V> key) {
        CoreUtils.checkNotNull(key, decodeString(12, 15, 5688));
        int keyId = key.id;
        int first = this.indexA;
        if (keyId == first) {
            // Removing either key leaves the other entry alone in a ValueCursor. An absent key
            // returns this same map, so callers can detect "no change" by identity.
            return new ValueCursor<>(this.indexB, this.valueB);
        }
        if (keyId == this.indexB) {
            return new ValueCursor<>(first, this.valueA);
        }
        return this;
    }

    @Override
    public <V> V get(TypedKey<V> key) {
        CoreUtils.checkNotNull(key, decodeString(15, 18, 6100));
        // Lookup compares only ids, so a key whose id matches either slot finds the value; no
        // match gives null.
        if (key.id == this.indexA) {
            return (V) this.valueA;
        }
        if (key.id == this.indexB) {
            return (V) this.valueB;
        }
        return null;
    }
}
