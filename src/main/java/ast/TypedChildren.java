/*
 * Live collection view over the children of one owner whose token type is identical to nodeType.
 * Every query walks the owner's sibling list from firstChild, so results reflect changes to the
 * tree, and add, clear, remove and moveChild change the tree itself. TypedChildIterator does the
 * walking with one node of lookahead. sameShape compares two such views pair by pair, backtracking
 * through alternatives that traverse may push.
 */
package ast;

import app.collect.Filter;
import app.location.TaggedNode;
import app.util8.CoreUtils;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.StackEntry;
import html.select.TokenType;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

@SuppressWarnings("unchecked")
public final class TypedChildren<T extends Node2> extends AbstractCollection<T> {
    public final Node2 owner;
    public final TokenType<T> nodeType;

    public T first() {
        // Returns the first matching child, or nodeType.value when there is none.
        return firstOrDefault(null);
    }

    /**
     * Stops at the second match, so it returns false both for no match and for more than one.
     */
    public boolean hasSingleMatch() {
        Node2 first = owner.firstChild;
        boolean seen = false;
        while (first != null) {
            if (first.getTokenType() == nodeType) {
                if (seen)
                    return false;
                seen = true;
            }
            first = first.nextSibling;
        }

        return seen;
    }

    public T last() {
        // Starts from the default value, so an empty view returns nodeType.value.
        T last = (T) nodeType.value;

        TypedChildIterator iterable = new TypedChildIterator(this);
        while (iterable.hasNext()) {
            last = (T) iterable.next();
        }

        return last;
    }

    public void clear() {
        // Detaching while iterating works because advance has already moved the cursor past each
        // node it returns.
        TypedChildIterator iterable = new TypedChildIterator(this);
        while (iterable.hasNext()) {
            ((Node2) iterable.next()).detach();
        }
    }

    public boolean contains(Object o) {
        // Checks the node's parent and token type directly instead of walking the list.
        return o instanceof Node2 && ((Node2) o).parent == owner && ((Node2) o).getTokenType() == nodeType;
    }

    public boolean isEmpty() {
        Node2 first = owner.firstChild;
        while (first != null) {
            if (first.getTokenType() == nodeType) {
                return false;
            }

            first = first.nextSibling;
        }

        return true;
    }

    /**
     * Returns true when the matching children of this owner and of targets pair up one to one in
     * order and traverse accepts every pair. For example, left [A, x, C] and right [D, E], where x
     * has another type, pairs A with D and C with E; a typed child left over on the right fails
     * that attempt.
     */
    public final boolean sameShape(TypedChildren<T> targets, EvalContext ctx) {
        TokenType<T> tokenType = nodeType;
        Node2 node = owner.firstChild, node2 = targets.owner.firstChild;

        CoreUtils.checkNotNull(ctx, decodeString(4, 9, 11268));

        // traverse may push StackEntry alternatives onto this payload's stack; each entry records
        // a right-side node and a ctx mark to resume from.
        TaggedNode payload = new TaggedNode(11, null);
        final Stack<Evaluator> targetStack = new Stack<>();
        final Stack<StackEntry> traversal = (Stack<StackEntry>) payload.payload;

        // The two stacks grow together: targetStack holds where the left walk resumes, and
        // traversal holds where the right walk resumes plus the ctx state to restore.
        targetStack.push(node);
        traversal.push(new StackEntry(node2, ctx.mark()));

        // Walks both child lists in step; traverse() may push further entries onto the traversal stack
        while (!traversal.isEmpty()) {
            Evaluator l = targetStack.pop();
            Evaluator r = traversal.peek().element;
            boolean z2;
            boolean z = z2 = true;
            // Rewinding undoes context changes left by the previous failed attempt.
            ctx.rewind(traversal.pop().depth);
            while (l != null && z) {
                while (l != null && l.getTokenType() != tokenType)
                    l = l.nextInChain();
                while (r != null && r.getTokenType() != tokenType)
                    r = r.nextInChain();

                if (l == null) {
                    break;
                }


                z = l.traverse(tokenType, r, ctx, payload);
                // For each alternative traverse pushed, record the left node after l, so every
                // stacked right position has a matching left one.
                while (traversal.size() > targetStack.size()) {
                    targetStack.push(l.nextInChain());
                }

                l = l.nextInChain();
                if (r != null)
                    r = r.nextInChain();
            }

            // Success needs both walks to be finished. Leftover right-side children of this type
            // fail this attempt, and the next stacked alternative is tried.
            while (r != null && r.getTokenType() != tokenType)
                r = r.nextInChain();
            if (z && r == null) {
                return z2;
            }
        }

        return false;
    }

    public int size() {
        int size = 0;
        Node2 first = owner.firstChild;

        while (first != null) {
            if (first.getTokenType() == nodeType) {
                ++size;
            }

            first = first.nextSibling;
        }

        return size;
    }

    public Object[] toArray(Object[] template) {
        Object[] ary = template;
        TypedChildIterator<T> iterable = new TypedChildIterator<>(this);
        int ix = 0;
        while (iterable.hasNext()) {
            final T node = (T) iterable.next();
            if (ix >= ary.length) {
                // Grows the array to the full size at the first overflow; in a larger template,
                // slots past the last child are left untouched.
                ary = Arrays.copyOf(ary, size());
            }

            ary[ix++] = node;
        }
        return ary;
    }

    public Object[] toArray() {
        return toArray(new Object[size()]);
    }

    public T firstOrDefault(Filter<T> filter) {
        Iterator<T> iterator = new TypedChildIterator(this);
        // Falls back to the type's default value rather than null when no child matches.
        return iterator.hasNext() ? iterator.next() : (T) nodeType.value;
    }

    public TypedChildren(Node2 owner, TokenType<T> nodeType) {
        this.owner = owner;
        CoreUtils.checkNotNull(nodeType, decodeString(0, 4, 5786));
        this.nodeType = nodeType;
    }

    public final void moveChild(T first, T second) {
        owner.insertAfter(first, second, nodeType);
    }

    public boolean add(T element) {
        return attach(element);
    }

    public boolean equals(Object o) {
        // Two views are equal when they share the same owner and token type by identity, which
        // matches hashCode below.
        return o instanceof TypedChildren && ((TypedChildren<?>) o).owner == owner && ((TypedChildren<?>) o).nodeType == nodeType;
    }

    public int hashCode() {
        return owner.hashCode() ^ nodeType.hashCode();
    }

    public Iterator<T> iterator() {
        return new TypedChildIterator(this);
    }

    public boolean attach(T element) {
        owner.appendChild(element, nodeType);
        return true;
    }

    public boolean remove(Object o) {
        if (contains(o)) {
            ((T)o).detach();
            return true;
        }
        return false;
    }

    private static String decodeString(int from, int until, int xorKey) {
        char[] res = new char[until - from];
        for (int i = 0; i < res.length; i++) {
            res[i] = (char) (xorKey ^ encodedChars[from + i]);
        }
        return new String(res);
    }

    public static class TypedChildIterator<T extends Node2> implements Iterator {
        private final TypedChildren<T> typed;
        public Node2 cursor;
        public Node2 nextMatch;

        public TypedChildIterator(TypedChildren<T> typed) {
            this.typed = typed;
            this.cursor = typed.owner.firstChild;
        }

        /**
         * Returns the cached lookahead if there is one, so repeated hasNext calls do not skip
         * children; otherwise it moves the cursor past the next match and caches that match.
         */
        public final Node2 advance() {
            if (nextMatch != null) {
                return nextMatch;
            }

            while (cursor != null) {
                if (cursor.getTokenType() == typed.nodeType) {
                    nextMatch = cursor;
                    cursor = cursor.nextSibling;
                    return nextMatch;
                }
                cursor = cursor.nextSibling;
            }
            return null;
        }

        public Object next() {
            Node2 result = advance();
            if (result == null)
                throw new NoSuchElementException();
            // Clearing the cache lets the next advance search further along the list.
            nextMatch = null;
            return result;
        }

        public boolean hasNext() {
            return advance() != null;
        }

        public void remove() {
            throw CoreUtils.createUnsupportedOperationException();
        }

    }

    /**
     * Read only by instance code after class initialization, so declaring it last does not leave
     * it null when used.
     */
    private static short[] encodedChars = new short[]{(short) 5864, (short) 5877, (short) 5878, (short) 5887, (short) 11369, (short) 11365, (short) 11376, (short) 11367, (short) 11372};
}
