/*
 * Recognizes particular assignment and invocation shapes by comparing their names with fixed
 * strings decoded from a character table, and by checking which variable node owns given operands.
 * matchCandidate is the entry point. When an assignment's first two receiver entries are owned by
 * sub and then node, it hands off to buildCandidate. buildCandidate changes the bindings sequence,
 * the node and the builder before it returns a new choice node. The remaining methods are
 * independent predicates and lookups.
 */
package app.frames;

import app.tree3.Group;
import app.tree3.Sequence;
import app.tree5.ChoiceNode;
import app.util7.ItemList;

import descriptor2.ClassType;

import typeflow.Node;

import nodes.Assignment;
import nodes.ExprNode;
import nodes.Expression;

import nodes2.OwnedNode;

import java.util.List;

public class PatternMatcher {
    /**
     * Source table for decode. Each call site's slice bounds and key must stay in step with this
     * array's layout.
     */
    private static short[] encoded = {588, 579, 576, 604, 586, 1755, 1754, 1701, 2314, 2326, 6517, 6450, 6461, 6462, 6434,
            6452, 6403, 6452, 6434, 6462, 6436, 6435, 6450, 6452, 2090, 2126, 2152, 2147, 2164, 2147, 2093, 2158, 2147,
            2156, 2149, 2093, 2134, 2154, 2160, 2157, 2165, 2147, 2144, 2158, 2151, 2105, 2126, 2152, 2147, 2164, 2147,
            2093, 2158, 2147, 2156, 2149, 2093, 2115, 2167, 2166, 2157, 2113, 2158, 2157, 2161, 2151, 2147, 2144, 2158,
            2151, 2105, 2091, 2132};
    
    public static boolean matchesReceiver(Assignment cl, Node node) {
        // True only when both the alias and the annotation name match their fixed strings, and the
        // target is a ready operand whose owner is this exact node instance.
        if (cl.alias.equals(decode(0, 5, 559)) && cl.annotationName.equals(decode(5, 8, 1779))) {
            Expression loc = cl.target;
            if (loc.isReady() && ((OwnedNode)loc).owner == node) return true;
        }
        return false;
    }
    
    public static boolean hasSingleArgOfType(List<? extends Group.Tag> list) {
        // True only for a one-element list whose tag refers to the Throwable class type. Empty or
        // longer lists give false.
        return list.size() == 1 && list.get(0).node.equals(ClassType.THROWABLE);
    }
    
    public static Node getInvokeTarget(ExprNode decl) {
        if (!decl.isTagged()) return null;
        // The owner is returned only if the declaration is tagged, its label matches, its
        // alternate is complete and its left side is ready. Every other case gives null.
        if (decl.getLabel().equals(decode(8, 10, 2347))) {
            if (decl.getAlternate().isComplete()) {
                if (decl.getLeft().isReady()) return ((OwnedNode)decl.getLeft()).owner;
            }
        }
        return null;
    }
    
    public static ChoiceNode buildCandidate(FrameBuilder mthd, Sequence bindings, Sequence scope, Sequence list, ExprNode prev, Node node, Node sub) {
        // These side effects happen before the node is built: the last two bindings are removed,
        // node becomes a root, and sub's slot is cleared in the builder.
        bindings.removeLast();
        bindings.removeLast();
        node.root = true;
        mthd.clearSlot(sub);
        ItemList<Group.Attribute> attribs = new ItemList();
        // The single attribute combines node's value, which must be a ClassType or the cast
        // throws, with node's label and prev's alternate.
        attribs.add(new Group.Attribute((ClassType)node.getValue(), node.label, prev.getAlternate()));
        return new ChoiceNode(attribs, scope, null, list, false, false);
    }
    
    public static app.tree3.Node matchCandidate(FrameBuilder mthd, Sequence bindings, Sequence scope, Sequence list, ExprNode prev, Node node, Node sub, app.tree3.Node current) {
        Expression decl = current.getName();
        // Only optional name expressions go further, and they are then treated as an Assignment.
        if (!decl.isOptional()) return null;
        Assignment cl = (Assignment)decl;
        if (cl.alias.equals(decode(10, 24, 6481)) && cl.annotationName.equals(decode(24, 73, 2050))) {
            ItemList<Expression> arr = (ItemList<Expression>) (ItemList) cl.receiver.toList();
            Expression loc = arr.getFirst();
            // The first receiver entry must be owned by sub and the second by node. A wrong owner
            // returns null. An entry that is not ready also falls through to null.
            if (loc.isReady()) {
                if (((OwnedNode)loc).owner != sub) return null;
                loc = arr.get(1);
                if (loc.isReady()) {
                    if (((OwnedNode)loc).owner != node) return null;
                    return buildCandidate(mthd, bindings, scope, list, prev, node, sub);
                }
            }
        }
        return null;
    }
    
    /**
     * Produces to - from characters by XORing each table entry in that range with key. For
     * example, decode(0, 5, k) reads the first five entries.
     */
    private static String decode(int from, int to, int key) {
        char[] buf = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            buf[i] = (char) (encoded[from + i] ^ key);
        }
        return new String(buf);
    }
}
