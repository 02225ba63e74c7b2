/*
 * Node for a fixed Literal whose value never changes: the resolve and propagate hooks are empty,
 * so propagation arriving here goes no further. It matches only by equality with the other type,
 * and getOrder reports the literal's count.
 */
package typeflow;

import java.util.Map;

import app.inline.IntLiteralBuilder;

import descriptor2.Element;

import descriptor2.Literal;

import descriptor2.Type;

public class ValueNode extends Node {

    private static short[] encoded = {18646, 18676, 18687, 18676, 18659, 18680, 18674, 18653, 18686, 18674, 18672, 18685, 18631, 18672, 18659, 18680, 18672, 18675, 18685, 18676, 18666, 28787, 16832, 16838, 23920, 23932, 23861, 23858, 23864, 23865, 23844, 23905, 17674, 17670, 17736, 17731, 17758, 17746, 17691, 22501};
    public Literal value;

    @Override
    public void applyTo(IntLiteralBuilder builder) {
        // The copy shares this Literal object; only depth and order come from the builder.
        builder.model = new ValueNode(builder.lower, builder.upper, this.value);
    }

    @Override
    public int getOrder() {
        return this.value.count;
    }

    @Override
    public Type getValue() {
        return this.value;
    }

    @Override
    public boolean matchesNode(Map<String, Element> fields, Node n2) {
        Type kind = n2.getValue();
        // Equality with the other node's current value, which may be any Type.
        return this.value.equals(kind);
    }

    @Override
    public String toString() {
        // Prints the literal text, a suffix repeated count times when count is positive, label and
        // depth, then the parent chain recursively.
        StringBuilder sb = androidx.activity.result.a_2.a(decode(0, 21, 18577));
        sb.append(this.value.text);
        int tracker = this.value.count;
        if (tracker > 0) {
            sb.append(new String(new char[tracker]).replaceAll(decode(21, 22, 28787), decode(22, 24, 16795)));
        }
        sb.append(' ').append(this.label).append(decode(24, 32, 23900)).append(this.depth);
        if (this.parent != null) {
            sb.append(decode(32, 39, 17702)).append(this.parent);
        }
        return sb.append(decode(39, 40, 22424)).toString();
    }

    public ValueNode(int depth, int order, Literal value) {
        super(depth, order, null);
        // Without a label argument the label stays null.
        this.value = value;
    }

    public ValueNode(int depth, int order, Literal value, String meta) {
        super(depth, order, meta);
        this.value = value;
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int begin, int end, int seed) {
        int length = end - begin;
        char[] buf = new char[length];
        for (int i = 0; i < length; i++) {
            buf[i] = (char) ((encoded[begin + i] ^ seed));
        }
        return new String(buf);
    }

    @Override
    public boolean matches(Map<String, Element> fields, Type type) {
        return this.value.equals(type);
    }

    @Override
    public void resolveIn(Map<String, Element> fields, Type type) {
    }

    @Override
    public void resolveOut(Map<String, Element> fields, Type type) {
    }

    @Override
    public void propagateIn(Map<String, Element> fields, Node child) {
    }

    @Override
    public void propagateOut(Map<String, Element> fields, Node parent) {
    }
}
