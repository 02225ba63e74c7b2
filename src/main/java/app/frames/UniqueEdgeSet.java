/*
 * Pairs are keyed by the two nodes' integer ids, not by object identity, so distinct nodes sharing
 * an id count as the same endpoint. addEdge skips any child carrying one particular flag.
 * Otherwise it throws a RuntimeException that names both nodes when the id pair was already
 * recorded.
 */
package app.frames;

import app.model3.Node;

import java.util.HashSet;

/**
 * Records parent/child pairs and fails when the same pair is added twice.
 */
public class UniqueEdgeSet {
    private static short[] encoded = {907, 910, 911, 1000, 959, 937, 956, 939, 928, 940, 935, 943, 1010, 1000, 952, 937, 954,
            941, 934, 956, 1013, 8415, 8403, 8336, 8347, 8346, 8351, 8343, 8398};
    /**
     * Direction matters: (a, b) and (b, a) are different entries because equals compares from with
     * from and to with to.
     */
    public HashSet<Edge> pairs = new HashSet();
    
    private static String decode(int from, int to, int key) {
        char[] buf = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            buf[i] = (char) (encoded[from + i] ^ key);
        }
        return new String(buf);
    }
    
    public void addEdge(Node a, Node b) {
        if (b.hasFlag(1266696506)) return;
        Edge edge = new Edge(a, b);
        // The message places a and b, through their toString, between two decoded text fragments.
        if (pairs.contains(edge)) throw new RuntimeException(decode(0, 21, 968) + a + decode(21, 29, 8435) + b);
        pairs.add(edge);
    }
    
    public static class Edge {
        public int from,
                to;
        
        @Override
        public boolean equals(Object other) {
            Edge oth = (Edge)other;
            return from == oth.from && to == oth.to;
        }
        
        @Override
        public int hashCode() {
            // Adds a constant to from, then 31 times to. For example, from 2 and to 3 give 2 +
            // 4807589 + 93 = 4807684.
            return from + 4807589 + 0x1f * to;
        }
        
        public Edge(Node a, Node b) {
            from = a.id;
            to = b.id;
        }
    }
}
