/*
 * Tracks the possible primitive kinds of a value as a bit set in flags, one bit per kind from 1 up
 * to 256. Resolving against a type, and propagation from a linked FlagNode, narrow the set by AND
 * with a PrimitiveType mask: wrapperFlags on the inbound side, stackSize on the outbound side. A
 * call to propagate follows only an actual change of flags, pushing the new set to every linked
 * node. getValue turns the final set into a single PrimitiveType.
 */
package typeflow;

import java.util.Map;
import java.util.Objects;

import app.frames.TypeUtils;

import app.inline.IntLiteralBuilder;

import descriptor2.Element;

import descriptor2.PrimitiveType;

import descriptor2.Type;

public class FlagNode extends Node {

    private static short[] encoded = {20301, 20335, 20340, 20336, 20340, 20329, 20340, 20331, 20344, 20305, 20338, 20350, 20348, 20337, 20299, 20348, 20335, 20340, 20348, 20351, 20337, 20344, 20326, 22741, 22744, 22744, 22747, 22738, 22742, 22745, 22679, 19016, 19011, 19018, 19033, 18955, 20978, 20984, 20987, 20981, 20960, 20916, 21580, 21575, 21597, 21578, 21572, 21581, 21512, 28764, 28743, 28746, 28763, 28702, 22052, 22079, 22072, 22053, 22051, 22135, 17910, 17905, 17899, 17855, 17364, 17367, 17366, 17375, 17304, 28870, 28895, 28889, 28884, 28816, 16774, 16778, 16835, 16836, 16846, 16847, 16850, 16791, 23103, 23091, 23165, 23158, 23147, 23143, 23086, 21406};
    /**
     * Bit set of candidate kinds; getValue and toString read the same bits, 1 for BOOLEAN through
     * 256 for VOID.
     */
    public int flags;

    @Override
    public void applyTo(IntLiteralBuilder builder) {
        Objects.requireNonNull(builder);
        // The copy goes through the widening constructor, so the builder's model may hold more
        // bits than this node.
        builder.model = new FlagNode(builder.lower, builder.upper, this);
    }

    @Override
    public boolean matches(Map<String, Element> fields, Type type) {
        // Needs a non-array optional type whose stackSize shares a bit with flags; an optional
        // type that is not a PrimitiveType fails the cast with ClassCastException.
        return type.getDimensions() == 0 && type.isOptional() && (this.flags & ((PrimitiveType) type).stackSize) != 0;
    }

    @Override
    public boolean matchesNode(Map<String, Element> fields, Node n2) {
        Objects.requireNonNull(n2);
        if (n2 instanceof FlagNode) {
            FlagNode node = (FlagNode) n2;
            PrimitiveType type = TypeUtils.fromAccessFlags(node.flags);
            // When fromAccessFlags returns a type, its stackSize mask is compared; when it returns
            // null the raw bits are, e.g. other flags 96 against this 32 give 32, a match.
            if (((type != null ? type.stackSize : node.flags) & this.flags) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resolveIn(Map<String, Element> fields, Type type) {
        if (type.isOptional()) {
            int wrapper = ((PrimitiveType) type).wrapperFlags;
            int old = this.flags;
            int mask = wrapper & old;
            // An empty intersection is ignored, so this step never clears flags; e.g. flags 98
            // with mask 32 become 32 and propagate, while mask 1 leaves 98 as it is.
            if (mask != 0) {
                this.flags = mask;
                if (old != mask) {
                    propagate(fields);
                }
            }
        }
    }

    @Override
    public void resolveOut(Map<String, Element> fields, Type type) {
        if (type.isOptional()) {
            int flags = ((PrimitiveType) type).stackSize;
            int old = this.flags;
            // Same rule as resolveIn, but the mask is the type's stackSize.
            if ((old & flags) != 0) {
                this.flags = flags & old;
                if (old != this.flags) {
                    propagate(fields);
                }
            }
        }
    }

    @Override
    public void propagateIn(Map<String, Element> fields, Node node) {
        // Linking first lets later changes on either side reach the other through propagate.
        addOutbound(node);
        int old = this.flags;
        int otherFlags = ((FlagNode) node).flags;
        PrimitiveType type = TypeUtils.fromAccessFlags(otherFlags);
        // Unlike resolveIn, the result is stored even when empty, so flags can drop to 0, which
        // getValue reports as INT_FLAGGED.
        if (old != (this.flags = (type != null ? type.wrapperFlags : otherFlags) & this.flags)) {
            propagate(fields);
        }
    }

    @Override
    public void propagateOut(Map<String, Element> fields, Node node) {
        addInbound(node);
        int old = this.flags;
        int otherFlags = ((FlagNode) node).flags;
        PrimitiveType type = TypeUtils.fromAccessFlags(otherFlags);
        // Mirror of propagateIn with the stackSize mask; an empty result is stored here too.
        if (old != (this.flags = (type != null ? type.stackSize : otherFlags) & this.flags)) {
            propagate(fields);
        }
    }

    public FlagNode(int depth, int order, PrimitiveType kind, String meta) {
        super(depth, order, meta);
        // The starting set is the kind's access bits.
        this.flags = kind.access;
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
    public int getOrder() {
        // Always 0, whatever the flags.
        return 0;
    }

    @Override
    public Type getValue() {
        // Only these exact values map to a type; any other value, including 0, falls back to
        // INT_FLAGGED, the same result as 64. The combined cases are unions of single bits, e.g. 98
        // = 64|32|2.
        switch (this.flags) {
            case 1:
                return PrimitiveType.BOOLEAN;
            case 2:
                return PrimitiveType.CHAR;
            case 4:
                return PrimitiveType.FLOAT;
            case 8:
                return PrimitiveType.DOUBLE;
            case 16:
                return PrimitiveType.BYTE;
            case 32:
                return PrimitiveType.SHORT;
            case 64:
                return PrimitiveType.INT_FLAGGED;
            case 128:
                return PrimitiveType.LONG;
            case 256:
                return PrimitiveType.VOID;
            case 66:
                return PrimitiveType.primitiveU;
            case 96:
                return PrimitiveType.primitiveZ;
            case 98:
                return PrimitiveType.primitiveV;
            case 112:
                return PrimitiveType.primitiveY;
            case 113:
                return PrimitiveType.primitiveB;
            case 114:
                return PrimitiveType.primitiveW;
            case 115:
                return PrimitiveType.primitiveX;
            default:
                return PrimitiveType.INT_FLAGGED;
        }
    }

    @Override
    public String toString() {
        // Appends one fragment per set bit, lowest bit first, then label and depth; when parent is
        // set, its own toString is appended, so the text covers the rest of the chain.
        StringBuilder sb = androidx.activity.result.a_2.a(decode(0, 23, 20253));
        if ((this.flags & 1) != 0) {
            sb.append(decode(23, 31, 22711));
        }
        if ((this.flags & 2) != 0) {
            sb.append(decode(31, 36, 18987));
        }
        if ((this.flags & 4) != 0) {
            sb.append(decode(36, 42, 20884));
        }
        if ((this.flags & 8) != 0) {
            sb.append(decode(42, 49, 21544));
        }
        if ((this.flags & 16) != 0) {
            sb.append(decode(49, 54, 28734));
        }
        if ((this.flags & 32) != 0) {
            sb.append(decode(54, 60, 22103));
        }
        if ((this.flags & 64) != 0) {
            sb.append(decode(60, 64, 17823));
        }
        if ((this.flags & 128) != 0) {
            sb.append(decode(64, 69, 17336));
        }
        if ((this.flags & 256) != 0) {
            sb.append(decode(69, 74, 28848));
        }
        sb.append(this.label).append(decode(74, 82, 16810)).append(this.depth);
        if (this.parent != null) {
            sb.append(decode(82, 89, 23059)).append(this.parent);
        }
        return sb.append(decode(89, 90, 21475)).toString();
    }

    public FlagNode(int depth, int order, FlagNode src) {
        // The copy starts with no label, and only flags are taken from src.
        super(depth, order, null);
        int flags = src.flags;
        // widen the copied flags when bit 64 is not yet set
        if ((flags & 64) == 0) {
            if ((flags & 32) != 0) {
                flags |= 64;
            } else if ((flags & 2) != 0 || (flags & 16) != 0) {
                flags = flags | 64 | 32;
            }
        }
        this.flags = flags;
    }
}
