/*
 * A tree node that pairs a Kind with a value, up to two types, a source position and ordered
 * children, plus an attribute store created only when first written. matches compares two trees by
 * structure, comparing class and method values by name rather than by identity, and containsNode
 * searches a tree for a reference value by identity. render writes the node as text through an
 * Emitter and picks one of three layouts from the kind and the value: a reference title with its
 * single child, a reference title with its types, or the lowercase kind name with its types,
 * followed by the value and children in parentheses.
 */
package app.node;

import app.codec.MutableStore;
import app.codec.TypedKey;
import app.codec.ValueStore;
import app.codec2.DescriptorPrinter;
import app.codec2.Emitter;
import app.codec2.Style;
import app.collect.ArrayUtils;
import app.collect.Strings;
import app.lists.NodeList;
import app.types.AbstractClassType;
import app.types.Attribute;
import app.types.MethodType;
import app.types.TypeNode;
import app.util8.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SyntaxNode extends Node implements Cloneable, MutableStore {

    public final NodeList<SyntaxNode> children;
    /**
     * Both add overloads skip an IntPair that contains already reports, so the list never holds
     * duplicates; an indexed add of a duplicate is silently dropped.
     */
    public final NodeList<IntPair> uniqueItems;

    public Kind kind;
    public TypeNode primaryType;
    public TypeNode secondaryType;
    public Object value;

    /**
     * Stays null until setValue or getOrPut first needs it; getValue returns null while it is
     * absent.
     */
    public ValueStore attributes;

    public int position;

    @Override
    public final SyntaxNode clone() {
        // Children are cloned recursively and the attribute store is replaced by its copy(), while
        // the types and value are shared by reference; uniqueItems starts empty in the clone.
        SyntaxNode node = new SyntaxNode(kind, value, position);
        node.kind = this.kind;
        node.secondaryType = this.secondaryType;
        node.primaryType = this.primaryType;
        node.value = value;
        node.attributes = this.attributes == null ? null : this.attributes.copy();
        node.position = position;
        for (SyntaxNode it : children) {
            node.children.add(it.clone());
        }
        return node;
    }

    public final Object getValue() {
        return value;
    }

    public final Kind getKind() {
        return kind;
    }

    public final TypeNode getPrimaryType() {
        return primaryType;
    }

    @Override
    public <T> T getValue(TypedKey<T> key) {
        if (this.attributes == null) return null;
        return this.attributes.getValue(key);
    }

    @Override
    public <T> void setValue(TypedKey<T> k, T t) {
        if (this.attributes == null) this.attributes = new ValueStore();
        this.attributes.setValue(k, t);
    }

    @Override
    public <T> T getOrPut(TypedKey<T> k, T t) {
        if (this.attributes == null) this.attributes = new ValueStore();
        return this.attributes.getOrPut(k, t);
    }

    @Override
    public final List<Node> getChildNodes() {
        // Builds a new list each call, so callers may modify it; an Annotation held as the value
        // is appended after the children so that generic traversals visit it too.
        ArrayList<Node> result = new ArrayList<>();
        result.addAll(children);
        if (this.value instanceof Annotation) {
            Annotation ann = (Annotation) this.value;
            result.add(ann);
        }
        return result;
    }

    public final List<SyntaxNode> getChildren() {
        return children;
    }

    /**
     * A single Context2 becomes a one-element list and an array goes through ArrayUtils.asList;
     * any other value, including null, yields an empty list.
     */
    public final List<Context2> getValueList() {
        if (value instanceof Context2) {
            return Collections.singletonList((Context2) value);
        }
        if (value instanceof Context2[]) {
            return ArrayUtils.asList((Context2[]) value);
        }
        return Collections.emptyList();
    }

    public final boolean hasContextValue() {
        // True for exactly the two value shapes that getValueList converts.
        return value instanceof Context2 || value instanceof Context2[];
    }

    public final void setSecondaryType(TypeNode secondaryType) {
        this.secondaryType = secondaryType;
    }

    public final void setPrimaryType(TypeNode primaryType) {
        this.primaryType = primaryType;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    /**
     * Both constructors build the same deduplicating uniqueItems list and reject a null kind or a
     * SyntaxNode value before storing them; a null children list is accepted and leaves the node
     * childless.
     */
    public SyntaxNode(Kind kind, Object value, int pos, List<SyntaxNode> children) {
        this.children = new NodeList<>();
        this.uniqueItems = new NodeList<IntPair>() {
            @Override
            public void add(int at, IntPair e) {
                if (!contains(e)) {
                    super.add(at, e);
                }
            }

            @Override
            public boolean add(IntPair e) {
                if (!contains(e)) {
                    super.add(e);
                    return true;
                }
                return false;
            }
        };
        CoreUtils.checkNotNull(kind, decodeString(0, 4, 4498));
        this.kind = kind;
        CoreUtils.checkNotInstanceOf(SyntaxNode.class, value, decodeString(4, 11, 346));
        this.value = value;
        this.position = pos;
        if (children != null) {
            this.children.addAll(children);
        }
    }

    /**
     * The varargs children are copied into this node's own NodeList, so later changes to the
     * passed array do not affect the node.
     */
    public SyntaxNode(Kind kind, Object value, int pos, SyntaxNode... children) {
        this.children = new NodeList<>();
        this.uniqueItems = new NodeList<IntPair>() {
            @Override
            public void add(int at, IntPair e) {
                if (!contains(e)) {
                    super.add(at, e);
                }
            }

            @Override
            public boolean add(IntPair e) {
                if (!contains(e)) {
                    super.add(e);
                    return true;
                }
                return false;
            }
        };
        CoreUtils.checkNotNull(kind, decodeString(11, 15, 7759));
        this.kind = kind;
        CoreUtils.checkNotInstanceOf(SyntaxNode.class, value, decodeString(15, 22, 10148));
        this.value = value;
        this.position = pos;
        Collections.addAll(this.children, children);
    }

    /**
     * Two nodes match when they have the same kind, equivalent values and pairwise-matching
     * children in order; class-type values compare by name, method-type values by name and
     * signature, other values by null-safe equality, and position, types and attributes are
     * ignored. Example: two childless nodes of one kind holding distinct MethodType objects named
     * run with equal signatures match.
     */
    public boolean matches(SyntaxNode other) {
        if (other != null && this.kind == other.kind) {
            if (this.value instanceof AbstractClassType) {
                if (other.value instanceof AbstractClassType) {
                    AbstractClassType ln = (AbstractClassType) this.value;
                    AbstractClassType rn = (AbstractClassType) other.value;
                    if (!Strings.equals(ln.getName(), rn.getName())) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (this.value instanceof MethodType) {
                if (other.value instanceof MethodType) {
                    MethodType ln = (MethodType) this.value;
                    MethodType rn = (MethodType) other.value;
                    if (!Strings.equals(ln.getName(), rn.getName())
                            || !Strings.equals(ln.getSignature(), rn.getSignature())) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (!CoreUtils.nullSafeEquals(other.value, this.value)) {
                return false;
            }
            // The child counts must agree before the recursive check, so a node never matches
            // another whose children are only a prefix of its own.
            final int length = this.children.size;
            if (length != other.children.size) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                SyntaxNode n = this.children.get(i);
                SyntaxNode m = other.children.get(i);
                if (!n.matches(m)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Depth-first search that compares only the value fields, by identity (==) rather than equals,
     * and returns at the first hit.
     */
    public final boolean containsNode(ReferenceInfo ref) {
        if (this.value == ref) {
            return true;
        }
        for (int i = 0, length = children.size; i < length; i++) {
            SyntaxNode n = children.get(i);
            if (n.containsNode(ref))
                return true;
        }
        return false;
    }

    /**
     * Text is drawn from this table only through decodeString; the start and end indices in every
     * call must stay within its 39 entries.
     */
    private static short encodedStrings[] = {
            4593, 4605, 4598, 4599, 309, 298, 319, 296,
            315, 308, 318, 7724, 7712, 7723, 7722, 10187,
            10196, 10177, 10198, 10181, 10186, 10176, 2882, 2940,
            2913, 2921, 2940, 2938, 2925, 2940, 2941, 2851,
            3630, 3635, 3630, 4487, 4491, 6647, 6647
    };

    // XORs the slice [start, end) of encodedStrings with the given code
    private static String decodeString(int start, int end, int code) {
        // Each char is the low 16 bits of the entry XOR code; an end below start makes the array
        // size negative and throws.
        char[] subChars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            subChars[i] = (char) (encodedStrings[start + i] ^ code);
        }
        return new String(subChars);
    }

    @Override
    public final void render(Emitter emitter) {
        Style style = Style.DEFAULT;
        Object self = this;
        Kind k = ((SyntaxNode) self).getKind();
        TypeNode primaryType = ((SyntaxNode) self).primaryType;
        Object value = ((SyntaxNode) self).value;
        TypeNode secondaryType = ((SyntaxNode) self).secondaryType;
        boolean niceSig = false;
        // Only nodes whose value is a ReferenceInfo take the compact layouts; the ordinals below
        // depend on Kind's declaration order, so reordering Kind changes the output.
        if (value instanceof ReferenceInfo && k != null) {
            // kinds written as the reference title followed by the single child
            int ordinal = k.ordinal();
            niceSig = ordinal == 217
                    || (ordinal >= 54 && ordinal <= 78)
                    || (ordinal >= 207 && ordinal <= 211);
        }
        // These kinds must carry at least one child, because only children.get(0) is rendered and
        // any further children are ignored.
        if (niceSig) {
            emitter.append(((ReferenceInfo) value).title);
            emitter.append(decodeString(32, 35, 3598));
            children.get(0).render(emitter);
            return;
        }
        boolean niceSignature = false;
        if (value instanceof ReferenceInfo && k != null) {
            // kinds written as the reference title followed by the types only
            int ordinal = k.ordinal();
            niceSignature = ordinal == 216
                    || (ordinal >= 21 && ordinal <= 45)
                    || (ordinal >= 202 && ordinal <= 206);
        }
        // The bracketed secondary type appears only when its name differs from the primary type's;
        // for example, primary and secondary types both named int print just a colon and int, and
        // without a primary type nothing follows the title.
        if (niceSignature) {
            emitter.append(((ReferenceInfo) value).title);
            if (primaryType != null) {
                emitter.writeChar(':');
                DescriptorPrinter.printType(emitter, primaryType, style);
                if (secondaryType != null && !CoreUtils.nullSafeEquals(secondaryType.getName(), primaryType.getName())) {
                    emitter.append(decodeString(22, 32, 2841));
                    DescriptorPrinter.printType(emitter, secondaryType, style);
                    emitter.writeChar(']');
                }
            }
            return;
        }
        String sep = decodeString(22, 32, 2841);
        // Relies on kind being non-null, which the constructors enforce but the public field does
        // not.
        emitter.appendReference(k.name().toLowerCase(), k);
        if (primaryType != null) {
            emitter.writeChar(':');
            DescriptorPrinter.printType(emitter, primaryType, style);
            if (secondaryType != null && !CoreUtils.nullSafeEquals(secondaryType.getName(), primaryType.getName())) {
                emitter.append(sep);
                DescriptorPrinter.printType(emitter, secondaryType, style);
                emitter.writeChar(']');
            }
        } else if (secondaryType != null) {
            emitter.append(sep);
            DescriptorPrinter.printType(emitter, secondaryType, style);
            emitter.writeChar(']');
        }
        emitter.writeChar('(');
        // From here sep separates the value and the children instead of the types.
        sep = decodeString(35, 37, 4523);
        boolean first = true;
        if (value != null) {
            String name;
            if (value instanceof Context2) {
                name = ((Context2) value).name;
                emitter.appendReference(name, value);
            } else if (value instanceof Context2[]) {
                Context2[] refs = (Context2[]) value;
                for (int i = 0; i < refs.length; i++) {
                    if (i!=0) emitter.append(sep);
                    emitter.appendNamed(refs[i].name, refs[i]);
                }
            } else if (value instanceof MethodType || value instanceof AbstractClassType) {
                // The cast assumes both type classes implement Attribute; its type, when present,
                // is printed before a separator and the name.
                Attribute attr = (Attribute) value;
                value = attr;
                TypeNode type = attr.getType();
                if (type != null) {
                    DescriptorPrinter.printType(emitter, type, style);
                    emitter.append(decodeString(37, 39, 6605));
                }
                name = attr.getName();
                emitter.appendReference(name, value);
            } else if (value instanceof Node) {
                // Other Node values render themselves inline; any remaining non-null value goes
                // through printValue.
                Node node = (Node) value;
                node.render(emitter);
            } else {
                DescriptorPrinter.printValue(emitter, value);
            }
            // A non-null value counts as the first item, so a node with a value and two children
            // writes the value, sep, the first child, sep, the second child; with a null value the
            // first child follows the opening parenthesis directly.
            first = false;
        }
        for (SyntaxNode node: ((SyntaxNode) self).children) {
            if (!first) {
                emitter.append(sep);
            }
            node.render(emitter);
            first = false;
        }
        emitter.writeChar(')');
    }

}
