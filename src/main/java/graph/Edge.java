/*
 * A directed edge between two Nodes, tagged with an integer index. Node keeps edges in its
 * incoming and outgoing sets, and TopologicalSorter follows each edge's to end. Equality and
 * hashing depend only on the index and the identities of the two endpoints.
 */
package graph;

public class Edge {
    private static short[] encoded = {19647, 19634, 19617, 29552, 29539, 29565};
    public final int index;
    public final Node from;
    public final Node to;
    /**
     * Computed once in the constructor. Because + binds tighter than ^, the value is
     * from.hashCode() ^ (to.hashCode() + index).
     */
    public final int hashValue;

    public Edge(int index, Node from, Node to) {
        this.index = index;
        this.from = from;
        this.to = to;
        this.hashValue = from.hashCode() ^ to.hashCode() + index;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Edge)) {
            return false;
        } else {
            Edge edge = (Edge) other;
            // Endpoints are compared with ==, so two edges are equal only when they join the very
            // same Node objects with the same index.
            return this.index != edge.index ? false : (this.from != edge.from ? false : this.to == edge.to);
        }
    }

    @Override
    public int hashCode() {
        return this.hashValue;
    }

    @Override
    public String toString() {
        Node from = this.from;
        int index = this.index;
        Node to = this.to;
        // The text is from, a fixed piece, index, a second fixed piece, then to; both pieces are
        // built from slices of the table.
        String separator = decode(0, 3, 19615);
        String arrow = decode(3, 6, 29533);
        StringBuilder builder = new StringBuilder();
        builder.append(from.toString());
        builder.append(separator);
        builder.append(index);
        builder.append(arrow);
        builder.append(to.toString());
        return builder.toString();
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
