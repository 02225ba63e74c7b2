/*
 * Stores each key as a path of one node per character from root, with the value on the last node;
 * lookups walk the same path and stop at the first missing character. put also records the length
 * of the longest key.
 */
package text;

import java.util.HashMap;
import java.util.Map;

/**
 * A map from strings to values kept as a tree of characters, so that a token of a text can be
 * looked up in place (find) without cutting it out.
 */
public class TrieMap<V> {

    /** A node: its children by next character and the value of the string that ends here. */
    public static final class Node<V> {
        public final Map<Character, Node<V>> map = new HashMap<>();
        public V value;
    }

    public final Node<V> root = new Node<>();
    /** The length of the longest string put in. */
    public int maxKeyLength;

    public void put(String key, V value) {
        maxKeyLength = Math.max(maxKeyLength, key.length());
        insert(root, key, 0, key.length(), value);
    }

    /** Puts the value for text[offset, offset + length) below the node. */
    public void insert(Node<V> node, CharSequence text, int offset, int length, V value) {
        Node<V> current = node;
        for (int i = offset; i < offset + length; i++) {
            // Shared prefixes share nodes: after putting "ab" and "abc", the c node hangs below
            // the b node that holds the value of "ab".
            current = current.map.computeIfAbsent(text.charAt(i), c -> new Node<>());
        }
        // A repeated key overwrites the earlier value; an empty key stores its value on the start
        // node itself.
        current.value = value;
    }

    /** The value for text[offset, offset + length) below the node, or null. */
    public V find(Node<V> node, CharSequence text, int offset, int length) {
        Node<V> current = node;
        for (int i = offset; i < offset + length && current != null; i++) {
            current = current.map.get(text.charAt(i));
        }
        // Returns null both when the path breaks off and when it ends on a node where no key
        // ended, so a key put with a null value looks absent.
        return current == null ? null : current.value;
    }

    public V get(String key) {
        return find(root, key, 0, key.length());
    }
}
