/*
 * Holds a reference type in target and refines it as linked nodes report theirs.
 * ClassType.commonTypeL in target is replaced by any accepted incoming type, while a set target
 * only gains a missing type argument, taken from a non-array root class type of the same name or
 * one related through the store's isAssignable. Each accepted change reassigns target and calls
 * propagate; rejected input returns with no change.
 */
package typeflow;

import java.util.Map;

import app.frames.TypeResolver;

import app.inline.IntLiteralBuilder;

import descriptor2.ClassType;

import descriptor2.Element;

import descriptor2.Term;

import descriptor2.Type;

public class LinkNode extends Node {

    private static short[] encoded = {29804, 29761, 29769, 29766, 29760, 29783, 29807, 29772, 29760, 29762, 29775, 29813, 29762, 29777, 29770, 29762, 29761, 29775, 29766, 29784, 18703, 16508, 16506, 24051, 24063, 23990, 23985, 23995, 23994, 23975, 24034, 16583, 16587, 16517, 16526, 16531, 16543, 16598, 19380};
    /**
     * Used only for isAssignable checks.
     */
    public TypeResolver store;
    public Type target;

    public LinkNode(TypeResolver store, int depth, int order, Type target, String meta, boolean root) {
        super(depth, order, meta);
        this.store = store;
        this.target = target;
        // This constructor overrides the root flag that Node derives from order == 0.
        this.root = root;
    }

    @Override
    public void applyTo(IntLiteralBuilder builder) {
        // The copy keeps this target but takes depth, order and store from the builder.
        builder.model = new LinkNode(builder.context, builder.lower, builder.upper, this);
    }

    @Override
    public void resolveIn(Map<String, Element> fields, Type type) {
        Type target;
        // An incoming commonTypeL or commonTypeX is never taken.
        if (type == ClassType.commonTypeL || type.equals(ClassType.commonTypeX)) {
            return;
        }
        if (this.target != ClassType.commonTypeL) {
            if (this.target.getDimensions() == 0 && type.getDimensions() == 0) {
                if (this.target.isRoot() && type.isRoot()) {
                    ClassType a = (ClassType) this.target;
                    ClassType b = (ClassType) type;
                    if (a.internalName.equals(b.internalName)) {
                        // Same class name: only a missing argument is filled, by taking b whole;
                        // e.g. a target without an argument meeting the same class with one
                        // becomes that type.
                        if (a.typeArgument != null || b.typeArgument == null) {
                            return;
                        }
                        target = b;
                    } else {
                        // Different class: resolveIn asks isAssignable(fields, b, a), resolveOut
                        // the reverse order, and in both b's argument is grafted onto a through
                        // withTypeArgument.
                        if (!this.store.isAssignable(fields, b, a) || a.typeArgument != null) {
                            return;
                        }
                        Term generic = b.typeArgument;
                        if (generic == null) {
                            return;
                        }
                        target = a.withTypeArgument(generic);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            target = type;
        }
        this.target = target;
        propagate(fields);
    }

    @Override
    public void resolveOut(Map<String, Element> fields, Type type) {
        Type target;
        // Only commonTypeL is ignored here; commonTypeX can still replace an unset target.
        if (type == ClassType.commonTypeL) {
            return;
        }
        if (this.target != ClassType.commonTypeL) {
            if (this.target.getDimensions() != 0 || type.getDimensions() != 0) {
                return;
            }
            if (this.target.isRoot()) {
                ClassType a = (ClassType) this.target;
                if (!type.isRoot()) {
                    return;
                }
                ClassType b = (ClassType) type;
                if (a.internalName.equals(b.internalName)) {
                    if (a.typeArgument != null || b.typeArgument == null) {
                        return;
                    }
                    target = b;
                } else {
                    if (!this.store.isAssignable(fields, a, b) || a.typeArgument != null) {
                        return;
                    }
                    Term generic = b.typeArgument;
                    if (generic == null) {
                        return;
                    }
                    target = a.withTypeArgument(generic);
                }
            } else if (!this.target.isTypeVariable() || !type.isTypeVariable()) {
                return;
            } else {
                target = type;
            }
        } else {
            target = type;
        }
        this.target = target;
        propagate(fields);
    }

    public LinkNode(TypeResolver store, int depth, int order, Type target, String meta) {
        super(depth, order, meta);
        this.store = store;
        this.target = target;
    }

    /**
     * Copies only the target reference; label is null and root follows order == 0.
     */
    public LinkNode(TypeResolver store, int depth, int order, LinkNode src) {
        super(depth, order, null);
        this.store = store;
        this.target = src.target;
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
        // Order is the array dimension count of target.
        return this.target.getDimensions();
    }

    @Override
    public Type getValue() {
        return this.target;
    }

    @Override
    public boolean matches(Map<String, Element> fields, Type type) {
        if (this.target.isRoot()) {
            // commonTypeX matches any array type or any non-optional one; other root targets need
            // a root type that the store accepts through isAssignable(fields, a, b). A non-root
            // target never matches.
            if (this.target.equals(ClassType.commonTypeX)) {
                if (type.getDimensions() > 0 || !type.isOptional()) {
                    return true;
                }
            }
            if (type.isRoot()) {
                ClassType a = (ClassType) this.target;
                ClassType b = (ClassType) type;
                if (this.store.isAssignable(fields, a, b)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean matchesNode(Map<String, Element> fields, Node n2) {
        // Compares against the other node's current value, so any Node subclass can be passed.
        return matches(fields, n2.getValue());
    }

    @Override
    public void propagateIn(Map<String, Element> fields, Node parent) {
        addOutbound(parent);
        // Links the neighbour, then resolves against its current value; a propagate call from
        // resolveIn can reach that neighbour again.
        resolveIn(fields, parent.getValue());
    }

    @Override
    public void propagateOut(Map<String, Element> fields, Node child) {
        addInbound(child);
        // Same as propagateIn, with addInbound and resolveOut.
        resolveOut(fields, child.getValue());
    }

    @Override
    public String toString() {
        // Prints the kind, or the label when kind is null, a suffix built from the array
        // dimensions, label and depth, then the parent chain recursively.
        StringBuilder sb = androidx.activity.result.a_2.a(decode(0, 20, 29731));
        Object kind = this.target.getKind();
        if (kind == null) {
            kind = this.target.getLabel();
        }
        sb.append(kind);
        if (this.target.getDimensions() > 0) {
            sb.append(new String(new char[this.target.getDimensions()]).replaceAll(decode(20, 21, 18703), decode(21, 23, 16423)));
        }
        sb.append(' ').append(this.label).append(decode(23, 31, 24031)).append(this.depth);
        if (this.parent != null) {
            sb.append(decode(31, 38, 16619)).append(this.parent);
        }
        return sb.append(decode(38, 39, 19401)).toString();
    }
}
