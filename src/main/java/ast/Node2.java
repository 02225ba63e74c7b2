/*
 * Base tree node for the selector syntax tree. Each node keeps a parent pointer, doubly linked
 * siblings and first/last child pointers, plus a flags word whose low 9 bits hold the token type
 * ordinal under which the node hangs and whose 0x200 bit marks it closed. Every editing method
 * checks ensureOpen, so a closed node refuses changes. Sentinels (isTopLevel true) stand for
 * absent nodes: they are closed as they are built and are ignored or treated as removal by the
 * editing methods. Matching runs through matches2 with an EvalContext, and text is produced by
 * running a CodeFormatter visitor.
 */
package ast;

import app.codec.MutableStore;
import app.codec.TypedKey;
import app.codec.ValueStore;
import app.codec2.PrintContext;
import app.codec2.StringEmitter;
import app.collect.AbstractCloseOnce;
import app.collect.Iterables;
import app.collect.Strings;
import app.format2.Position;
import app.format3.CodeFormatter;
import app.format3.RenderOptions;
import app.location.TaggedNode;
import app.util8.CoreUtils;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import functional.Mapper;
import collect.ChildList;

import java.lang.reflect.UndeclaredThrowableException;

public abstract class Node2 extends AbstractCloseOnce implements Evaluator, MutableStore, Cloneable {

    /**
     * Character table for the messages; decodeString builds each message from a slice of it
     * combined with a key.
     */
    private static short encodedChars[] = {6991, 7026, 7026, 7017, 10507, 10518, 10517, 10524, 7101, 7062, 7051, 7047, 7123, 7040, 7066, 7057, 7071, 7066, 7069, 7060, 7123, 7066, 7040, 7123, 7069, 7068, 7047, 7123, 7058, 7123, 7056, 7067, 7066, 7071, 7063, 7123, 7068, 7061, 7123, 7047, 7067, 7066, 7040, 7123, 7069, 7068, 7063, 7062, 7133, 1794, 1824, 1839, 1839, 1838, 1845, 1889, 1824, 1829, 1829, 1889, 1824, 1889, 1831, 1843, 1838, 1851, 1828, 1839, 1889, 1839, 1838, 1829, 1828, 1903, 11245, 11212, 11207, 11206, 11139, 11201, 11206, 11215, 11212, 11213, 11204, 11216, 11139, 11223, 11212, 11139, 11202, 11213, 11212, 11223, 11211, 11206, 11217, 11139, 11223, 11217, 11206, 11206, 11149, 10755, 10815, 10814, 10788, 10871, 10809, 10808, 10803, 10802, 10871, 10814, 10788, 10871, 10809, 10808, 10787, 10871, 10785, 10806, 10811, 10814, 10803, 10871, 10801, 10808, 10789, 10871, 10787, 10815, 10802, 10871, 10788, 10791, 10802, 10804, 10814, 10801, 10814, 10802, 10803, 10871, 10789, 10808, 10811, 10802, 10873, 7487, 7453, 7442, 7442, 7443, 7432, 7516, 7438, 7449, 7436, 7440, 7453, 7455, 7449, 7516, 7442, 7433, 7440, 7440, 7516, 7442, 7443, 7448, 7449, 7439, 7506, 3401, 3435, 3428, 3428, 3429, 3454, 3370, 3448, 3439, 3450, 3430, 3435, 3433, 3439, 3370, 3454, 3426, 3439, 3370, 3448, 3429, 3429, 3454, 3370, 3428, 3429, 3438, 3439, 3364, 149, 162, 183, 171, 166, 164, 162, 231, 161, 178, 169, 164, 179, 174, 168, 169, 231, 164, 175, 166, 169, 160, 162, 163, 231, 169, 162, 191, 179, 231, 180, 174, 165, 171, 174, 169, 160, 231, 168, 161, 231, 169, 168, 163, 162, 231, 165, 162, 174, 169, 160, 231, 181, 162, 183, 171, 166, 164, 162, 163, 233, 2329, 2341, 2344, 2413, 2339, 2344, 2362, 2413, 2339, 2338, 2345, 2344, 2413, 2410, 2408, 2366, 2410, 2413, 2340, 2366, 2413, 2339, 2338, 2361, 2413, 2363, 2348, 2337, 2340, 2345, 2413, 2340, 2339, 2413, 2361, 2341, 2344, 2413, 2367, 2338, 2337, 2344, 2413, 2408, 2366, 2403, 2393, 2382, 2395, 2375, 2378, 2376, 2382, 2315, 2381, 2398, 2373, 2376, 2399, 2370, 2372, 2373, 2315, 2374, 2398, 2392, 2399, 2315, 2393, 2382, 2399, 2398, 2393, 2373, 2315, 2399, 2371, 2382, 2315, 2393, 2372, 2372, 2399, 2315, 2372, 2381, 2315, 2378, 2315, 2399, 2393, 2382, 2382, 3452, 3422, 3409, 3409, 3408, 3403, 3359, 3405, 3418, 3407, 3411, 3422, 3420, 3418, 3359, 3409, 3402, 3411, 3411, 3359, 3409, 3408, 3419, 3418, 3404, 3345, 6313, 6283, 6276, 6276, 6277, 6302, 6346, 6296, 6287, 6298, 6278, 6283, 6281, 6287, 6346, 6302, 6274, 6287, 6346, 6296, 6277, 6277, 6302, 6346, 6276, 6277, 6286, 6287, 6340, 4873, 4904, 4899, 4898, 4967, 4901, 4898, 4907, 4904, 4905, 4896, 4916, 4967, 4915, 4904, 4967, 4902, 4905, 4904, 4915, 4911, 4898, 4917, 4967, 4915, 4917, 4898, 4898, 4969, 1827, 1823, 1810, 1879, 1817, 1810, 1792, 1879, 1817, 1816, 1811, 1810, 1879, 1872, 1874, 1796, 1872, 1879, 1822, 1796, 1879, 1817, 1816, 1795, 1879, 1793, 1814, 1819, 1822, 1811, 1879, 1809, 1816, 1797, 1879, 1797, 1816, 1819, 1810, 1879, 1872, 1874, 1796, 1872, 1881, 6195, 6190, 6189, 6180, 1799, 1829, 1834, 1834, 1835, 1840, 1892, 1829, 1824, 1824, 1892, 1829, 1892, 1826, 1846, 1835, 1854, 1825, 1834, 1892, 1834, 1835, 1824, 1825, 1898, 11863, 11894, 11901, 11900, 11833, 11899, 11900, 11893, 11894, 11895, 11902, 11882, 11833, 11885, 11894, 11833, 11896, 11895, 11894, 11885, 11889, 11900, 11883, 11833, 11885, 11883, 11900, 11900, 11831, 11213, 11216, 11219, 11226, 18668, 18647, 18638, 18638, 19366, 19366, 19366};

    public static final TokenType<Node2> NODE_TYPE = new TokenType<>(decodeString(0, 4, 6941), Node2.class, null);

    /**
     * Shared root sentinel; because its isTopLevel returns true, the constructor closes it at
     * once.
     */
    public static final Node2 NULL_NODE = new RootSentinel();

    /**
     * A node with a null parent is detached. The first child's prevSibling and the last child's
     * nextSibling are null.
     */
    public Node2 parent, prevSibling, nextSibling;
    public Node2 firstChild, lastChild;

    // The low 9 bits hold the token type ordinal, bit 0x200 marks a closed node.
    public int flags = Node2.NODE_TYPE.ordinal;
    /**
     * Per-node typed values; clone gives the copy its own store instead of sharing this one.
     */
    public MutableStore attributes = new ValueStore();

    /**
     * isTopLevel is overridable, so sentinel subclasses are frozen here while the constructor is
     * still running. Their override returns a constant, so it does not depend on any subclass
     * field being set.
     */
    public Node2() {
        if (isTopLevel()) {
            markClosed();
        }
    }

    @Override
    public abstract boolean matches2(Evaluator obj, EvalContext context);

    @Override
    public void onClose() {
        // Releases each child in sibling order first, and only then sets the closed bit on this
        // node.
        var child = firstChild;
        while (child != null) {
            child.release();
            child = child.nextSibling;
        }
        flags |= 0x200;
    }

    @Override
    public final <T> T getOrPut(TypedKey<T> key, T defaultValue) {
        return attributes.getOrPut(key, defaultValue);
    }

    //region Relationships

    @Override
    public TokenType<? extends Node2> getTokenType() {
        // The ordinal is read from the low 9 bits of flags, which limits type ordinals to the
        // range 0 to 511.
        return (TokenType<? extends Node2>) TokenType.registry[flags & 0x1FF];
    }

    public final Iterable<Node2> childNodes() {
        return new ChildList(this);
    }

    /**
     * When no child of this type exists, the lookup returns the type's default and the new node is
     * appended. Otherwise the existing child's insertBefore puts first in its place and detaches
     * the old child, so the slot is replaced rather than duplicated.
     */
    public final <T extends Node2> void setChildOfType(TokenType<T> tokenType, T first) {
        var firstChild = firstChildOfType(tokenType);
        if (firstChild.isTopLevel()) {
            this.appendChild(first, tokenType);
        } else {
            firstChild.insertBefore(first);
        }
    }

    public final <T extends Node2> Iterable<T> childrenOfType(Class<T> nodeClass) {
        return Iterables.filterInstances(new SiblingChain(this), nodeClass);
    }

    /**
     * Returns the next sibling if there is one; otherwise climbs to the nearest ancestor that has
     * a next sibling. For example, for the last child of a parent's last child, the result is the
     * grandparent's next sibling. It returns null once the root is passed.
     */
    public final Node2 followingNode() {
        Node2 follower = nextSibling;
        if (follower != null) {
            return follower;
        }
        Node2 parent = this.parent;
        if (parent == null) {
            return null;
        }
        return parent.followingNode();
    }

    @Override
    public Evaluator nextInChain() {
        return nextSibling;
    }

    @Override
    public Evaluator firstInChain() {
        return firstChild;
    }

    /**
     * Walks up from {@code node} through its parents and tells whether this node is
     * met before {@code boundary} is reached.
     */
    public final boolean isAncestorOf(Node2 node, Node2 boundary) {
        // The node is tested against this before it is tested against boundary, so a boundary
        // equal to this still yields true.
        for (Node2 current = node; current != null; current = current.parent) {
            if (current == this) {
                return true;
            }
            if (current == boundary) {
                break;
            }
        }
        return false;
    }

    /**
     * Searches for the first child of the node that corresponds to the specified
     * token type.
     *
     * @param <T>              the type of token that is being searched for
     * @param requestedTypeKey the token type that is being searched for
     * @return the first node with the corresponding token type, or the token type's
     *         default value if there is none
     * @see TokenType
     */
    public final <T extends Node2> T firstChildOfType(TokenType<T> requestedTypeKey) {
        // Compares the low 9 bits of each child's flags with the requested ordinal, which is a
        // linear scan over the children. It falls back to the type's value rather than null.
        CoreUtils.checkNotNull(requestedTypeKey, decodeString(545, 549, 11199));
        int typeHashCode = requestedTypeKey.ordinal;
        Node2 next = firstChild;
        while (next != null) {
            int n = next.flags;
            if ((n & 0x1FF) == typeHashCode) {
                return (T) next;
            }
            next = next.nextSibling;
        }
        return requestedTypeKey.value;
    }

    public final <T extends Node2> T nextSiblingOfType(TokenType<? extends T> requestedTypeKey) {
        Node2 next = nextSibling;
        while (next != null) {
            // Unlike firstChildOfType, this compares TokenType objects by identity through the
            // registry and returns null when nothing is found.
            TokenType<?> type = next.getTokenType();
            if (type == requestedTypeKey) {
                return (T) next;
            }
            next = next.nextSibling;
        }
        return null;
    }

    /**
     * A null or sentinel child is ignored silently. A child that already has a parent, or that is
     * closed, is refused. This node must itself be open.
     */
    public final <T extends Node2> void appendChild(T child, TokenType<? extends T> type) {
        CoreUtils.checkNotNull(type, decodeString(487, 491, 6209));
        if (child == null || child.isTopLevel()) {
            return;
        }
        ensureOpen();
        var parent = ((Node2) child).parent;
        if (parent != null) {
            throw new IllegalArgumentException(decodeString(516, 545, 11801));
        }
        if (((AbstractCloseOnce) child).closed) {
            throw new IllegalArgumentException(decodeString(491, 516, 1860));
        }
        linkLastChild(child, type);
    }

    /**
     * Does no checks at all: callers must pass an unattached child. The child's type bits are
     * overwritten, while its closed bit is kept.
     */
    public final void linkLastChild(Node2 child, TokenType<?> type) {
        child.parent = this;
        child.flags = (child.flags & ~0x1FF) | type.ordinal;
        if (this.firstChild == null) {
            firstChild = child;
        } else {
            Node2 parent__ = lastChild;
            parent__.nextSibling = child;
            child.prevSibling = parent__;
        }
        this.lastChild = child;
    }

    /**
     * Links sibling directly in front of current. lastChild is left unchanged, because current
     * stays after the new node.
     */
    public final void linkAfter(Node2 current, Node2 sibling, TokenType<?> type) {
        sibling.parent = this;
        if (!type.type.isInstance(sibling)) {
            throw new IllegalArgumentException(decodeString(103, 149, 10839));
        }
        sibling.ensureOpen();
        int n = sibling.flags;
        sibling.flags = (n & ~0x1FF) | type.ordinal;
        sibling.nextSibling = current;
        sibling.prevSibling = current.prevSibling;
        Node2 parent__ = current.prevSibling;
        if (parent__ != null) {
            parent__.nextSibling = sibling;
        } else {
            this.firstChild = sibling;
        }
        current.prevSibling = sibling;
    }

    /**
     * A null or sentinel anchor turns the call into an append. Otherwise the sibling is validated
     * like appendChild, the anchor must be a child of this node, and linkAfter places the sibling
     * directly ahead of the anchor.
     */
    public final <T extends Node2> void insertAfter(Node2 anchor, T sibling, TokenType<T> desc) {
        CoreUtils.checkNotNull(desc, decodeString(4, 8, 10617));
        if (anchor == null || anchor.isTopLevel()) {
            appendChild(sibling, desc);
        } else {
            if (sibling == null || sibling.isTopLevel()) {
                return;
            }
            ensureOpen();
            if (((Node2) sibling).parent != null) {
                throw new IllegalArgumentException(decodeString(74, 103, 11171));
            }
            if (((AbstractCloseOnce) sibling).closed) {
                throw new IllegalArgumentException(decodeString(49, 74, 1857));
            }
            if (anchor.parent != this) {
                throw new IllegalArgumentException(decodeString(8, 49, 7155));
            }
            linkAfter(anchor, sibling, desc);
        }
    }

    /**
     * Works on the node after the anchor. For children A and B with anchor A, the target is B, so
     * the result is A, node, B. With a null anchor the target is the first child, so the node goes
     * first. When the anchor is last, or there are no children, the target is null and the node is
     * appended.
     */
    public final <T extends Node2> void insertAfterOrAppend(Node2 anchor, T node, TokenType<T> desc) {
        Node2 sibling;
        if (anchor != null && !anchor.isTopLevel()) {
            sibling = anchor.nextSibling;
        } else {
            sibling = firstChild;
        }
        insertAfter(sibling, node, desc);
    }

    /** Throws if the node is frozen (see ensureOpen); called before a field is changed. */
    public final void beforeModify() {
        ensureOpen();
    }

    /** Freezes the node (see doClose); the sentinels are frozen as they are built. */
    public final void markClosed() {
        doClose();
    }

    /** Whether this is a null sentinel (the same as isTopLevel). */
    public final boolean isNullNode() {
        return isTopLevel();
    }

    /** Whether this is a null sentinel (the same as isTopLevel). */
    public final boolean isNull() {
        return isTopLevel();
    }

    /**
     * Puts replacement where this node is (this node ends detached). A replacement that still
     * hangs below this node is detached first; one hanging elsewhere is refused. A null or
     * sentinel replacement just removes this node.
     */
    public final void replaceWith(Node2 replacement) {
        // Walks up the replacement's ancestors looking for this node. Detaching the replacement
        // first is required, because the mapper version refuses a replacement that has a parent.
        if (replacement != null && !replacement.isTopLevel() && replacement.parent != null) {
            Node2 ancestor = replacement.parent;
            while (ancestor != null && ancestor != this) {
                ancestor = ancestor.parent;
            }
            if (ancestor == null) {
                throw new IllegalArgumentException("the replacement already has a parent outside this node");
            }
            replacement.detach();
        }
        replaceWith((Mapper<Node2, Node2>) old -> replacement);
    }

    /** Replaces this node by what mapper makes of it (the same as replaceWith). */
    public final <T extends Node2> T replaceUsing(Mapper<? super Node2, ? extends T> mapper) {
        return replaceWith(mapper);
    }

    /**
     * Remembers the parent, next sibling and type before detaching, then hands the detached node
     * to the mapper.
     */
    public final <T extends Node2> T replaceWith(Mapper<? super Node2, ? extends T> mapper) {
        Node2 parent = this.parent;
        if (parent == null) {
            throw new IllegalStateException(
                    (isTopLevel()) ? decodeString(149, 175, 7548) : decodeString(175, 204, 3338));
        }
        Node2 originalSibling = nextSibling;
        TokenType<? extends Node2> type = getTokenType();
        detach();
        Node2 replacement = mapper.apply(this);
        // The mapper may have moved the remembered sibling; if it no longer hangs under the same
        // parent, splicing next to it would corrupt the list.
        if (originalSibling != null && originalSibling.parent != parent) {
            throw new IllegalStateException(decodeString(204, 265, 199));
        }
        // A null or sentinel result leaves this node removed. A real result must be unattached and
        // an instance of the slot's class. It goes in front of the old next sibling, or last when
        // this node had been last.
        if (replacement != null && !replacement.isTopLevel()) {
            if (replacement.parent != null) {
                throw new IllegalStateException(decodeString(311, 358, 2347));
            }
            if (!type.type.isInstance(replacement)) {
                throw new IllegalStateException(String.format(decodeString(265, 311, 2381),
                        replacement.getClass().getSimpleName(),
                        type));
            }
            if (originalSibling != null) {
                parent.linkAfter(originalSibling, replacement, type);
            } else {
                parent.linkLastChild(replacement, type);
            }
        }
        return (T) replacement;
    }

    /**
     * Calling this on a detached node does nothing. Otherwise this node must be open, and the
     * parent's first or last pointer is moved whenever this node sat at an end of the list.
     */
    public final void detach() {
        if (this.parent == null) {
            return;
        }
        ensureOpen();
        Node2 prev = this.prevSibling;
        if (prev != null) {
            prev.nextSibling = nextSibling;
        } else {
            ((Node2) parent).firstChild = nextSibling;
        }
        Node2 next = nextSibling;
        if (next != null) {
            next.prevSibling = prev;
        } else {
            ((Node2) parent).lastChild = prev;
        }
        this.parent = null;
        this.prevSibling = null;
        nextSibling = null;
    }

    /**
     * Puts references into this node's place under this node's type and leaves this node detached.
     * A null or sentinel argument only detaches this node, passing this node itself changes
     * nothing, and this node must have a parent.
     */
    public final void insertBefore(Node2 references) {
        if (references == null || references.isTopLevel()) {
            detach();
            return;
        }
        if (references == this) {
            return;
        }
        if (parent == null) {
            throw new IllegalStateException(isTopLevel() ? decodeString(358, 384, 3391) : decodeString(384, 413, 6378));
        }
        ensureOpen();
        TokenType<? extends Node2> type = getTokenType();
        // The replacement must be an instance of the class of this node's own slot type.
        if (!type.type.isInstance(references)) {
            throw new IllegalArgumentException(String.format(decodeString(442, 487, 1911),
                    references.getClass().getName(),
                    type.name));
        }
        Node2 oldParent = references.parent;
        String message = decodeString(413, 442, 4935);
        // A references that already has a parent is accepted only if contains2 finds this node in
        // its SiblingChain; it is then detached before being spliced in.
        if (oldParent != null) {
            if (!Iterables.contains2(new SiblingChain(references), this)) {
                throw new IllegalArgumentException(message);
            }
            references.detach();
        }
        if (references.closed) {
            throw new IllegalArgumentException(message);
        }
        references.parent = this.parent;
        int n = references.flags;
        references.flags = (n & ~0x1FF) | type.ordinal;
        // Takes over this node's neighbours and fixes their back pointers, or the parent's end
        // pointers, before clearing this node's links.
        references.prevSibling = this.prevSibling;
        references.nextSibling = nextSibling;
        Node2 linkedParent = parent;
        if (linkedParent != null) {
            Node2 prev = prevSibling;
            if (prev != null) {
                prev.nextSibling = references;
            } else {
                linkedParent.firstChild = references;
            }
            Node2 next = nextSibling;
            if (next != null) {
                next.prevSibling = references;
            } else {
                linkedParent.lastChild = references;
            }
            this.parent = null;
            prevSibling = null;
            nextSibling = null;
        }
    }

    /**
     * Deep copy: the copy starts detached and open, with its own attribute store. Each child is
     * cloned recursively and linked under its original type. linkLastChild is used without checks,
     * which holds because every fresh child clone has no parent.
     */
    @Override
    public Node2 clone() {
        try {
            var clone = (Node2) super.clone();
            clone.parent = null;
            clone.firstChild = null;
            clone.lastChild = null;
            clone.prevSibling = null;
            clone.nextSibling = null;
            clone.flags &= ~0x200;
            clone.attributes = new ValueStore();
            // Only the keys listed in TypeKeys.ALL_KEYS are carried into the copy; any other value
            // stays behind.
            for (TypedKey k : TypeKeys.ALL_KEYS) {
                var oldValue = attributes.getValue(k);
                clone.attributes.getOrPut(k, oldValue);
            }
            var fc = firstChild;
            while (fc != null) {
                clone.linkLastChild(fc.clone(), fc.getTokenType());
                fc = fc.nextSibling;
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception so that clone can keep an unchecked signature.
            throw new UndeclaredThrowableException(e);
        }
    }

    @Override
    public final <T> void setValue(TypedKey<T> key, T value) {
        attributes.setValue(key, value);
    }

    @Override
    public final <T> T getValue(TypedKey<T> key) {
        return attributes.getValue(key);
    }

    /** The attribute stored under key (the same as getValue). */
    public final <T> T getAttribute(TypedKey<T> key) {
        return attributes.getValue(key);
    }

    /** Whether this pattern matches other (the same as matchesStandalone). */
    public final boolean matches(Evaluator other) {
        return matchesStandalone(other);
    }

    @Override
    public final boolean matchesStandalone(Evaluator presentState) {
        // Every call gets a fresh context, so no state is left over from an earlier comparison.
        return matches2(presentState, EvalContext.create());
    }

    public abstract int nodeKind();
    //endregion

    @Override
    public boolean traverse(TokenType t, Evaluator leftSide, EvalContext context, TaggedNode grammarHint) {
        // Only a null left side or another Node2 can match; any other Evaluator yields false
        // without calling matches2.
        return (leftSide == null || leftSide instanceof Node2) && matches2(leftSide, context);
    }

    @Override
    public final EvalContext contextFor(Evaluator obj) {
        var context = EvalContext.create();
        // On a mismatch, any partial bindings are dropped and the shared empty context is returned
        // in their place.
        if (!matches2(obj, context)) {
            return EvalContext.empty;
        } else {
            return context;
        }
    }

    //region Text

    @Override
    public String toString() {
        String s;
        // Sentinels print a fixed text. Other nodes are formatted and their trailing whitespace is
        // trimmed; text longer than 1000 characters is cut. For example, a 1500-character result
        // keeps its first 97 characters and then the fixed suffix.
        if (isTopLevel()) {
            s = decodeString(549, 553, 18594);
        } else {
            s = toDefaultString();
            s = Strings.trimEnd(s);
            int MAX = 1000;
            if (s.length() > MAX) {
                s = s.substring(0, 97) + decodeString(553, 556, 19336);
            }
        }

        return s;
    }

    public Position firstLeafPosition() {
        var fc = firstChild;
        // Follows the first-child chain downward; a childless node reports Position.ZERO unless a
        // subclass overrides this.
        return fc != null ? fc.firstLeafPosition() : Position.ZERO;
    }

    public boolean isTextNode() {
        // Only UnaryTerm instances count as text nodes.
        return this instanceof UnaryTerm;
    }

    @Override
    public boolean isTopLevel() {
        return false;
    }

    //endregion
    public abstract <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor,
                                    T key);

    /**
     * Classification goes purely by class, so a node that belongs to none of the listed classes is
     * neither phrasing nor block.
     */
    public static boolean isPhrasingNode(Node2 n) {
        return n instanceof ListNode
                || n instanceof FunctionNode
                || n instanceof PairTerm
                || n instanceof DisjunctionNode;
    }

    public static boolean isBlockNode(Node2 n) {
        return n instanceof TagSelector
                || n instanceof SymbolNode
                || n instanceof NamedNode2
                || n instanceof StringLiteralNode;
    }

    public String toDefaultString() {
        return toOutputString(null);
    }

    /**
     * Sentinels render as the empty string, and null settings fall back to
     * RenderOptions.createDefault(). The formatter visits this node and writes into the emitter,
     * whose contents are returned.
     */
    public String toOutputString(RenderOptions outputSettings) {
        if (isTopLevel()) {
            return "";
        }
        var accum = new StringEmitter();
        Object defaultFormatter = CodeFormatter.DEFAULT;
        var context = new PrintContext();
        context.options = outputSettings != null ? outputSettings : RenderOptions.createDefault();
        accept(new CodeFormatter(accum, context), null);
        return accum.toString();
    }

    /**
     * Sentinel node that is closed at construction, matches only null or other sentinels, and is
     * never passed to visitors.
     */
    public static final class RootSentinel extends Node2 {

        @Override
        public boolean matches2(Evaluator obj, EvalContext context) {
            return obj == null || obj.isTopLevel();
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor, T key) {
            return null;
        }

        @Override
        public int nodeKind() {
            return 1;
        }

        @Override
        public Evaluator nextInChain() {
            return nextSibling;
        }

        @Override
        public Evaluator firstInChain() {
            return firstChild;
        }
    }

    /**
     * Takes the entries from start up to end (end not included) of encodedChars and XORs each one
     * with key to build the message.
     */
    private static String decodeString(int start, int end, int key) {
        var temp = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            temp[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(temp);
    }

}
