/*
 * Folds each head BinaryTerm that matches a fixed reference pattern, together with the chain of
 * per-index element terms after it, into one BinaryTerm holding a ChildListNode of the elements.
 * Each round collects the BinaryTerm nodes in the list, keeps those equal to a reference built
 * from table strings, and tries to walk each one's chain along single successors. A successful
 * walk clears the chain nodes and merges their state into the head. GraphFinalizer.finish runs
 * after any round with a merge, and a round with no merges ends the loop.
 */
package rewrite;

import app.config.LoadException;
import app.coverage.Coverable;
import app.coverage.Coverage;
import core.history.CacheSlot;
import app.crypto3.TypeCache;
import app.expr.BinaryClause;
import app.expr.ChildListNode;
import app.expr.ColumnSpec;
import app.expr.ConstantNode;
import app.expr.IndexedNode;
import app.expr.Node;
import app.expr.RefNode;
import app.expr3.BaseNode;
import app.expr3.BinaryTerm;
import app.fold.Literal;
import app.model.ClassType;
import app.model.MemberType;
import app.tree7.GraphNode;
import analysis.ConstraintMap;
import app.binding.Compound;
import app.event.Event;
import app.binding.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WrapperCollapser {
    /**
     * Character table read in ranges by decodeString.
     */
    private static short[] encodedChars = new short[]{4240, 4241, 4242, 2507, 2520, 2520, 2507, 2515, 6859, 6876, 6865, 1745, 1772, 1764, 1777, 1783, 1760, 1789, 1786, 1779, 1716, 1786, 1777, 1763, 1716, 1781, 1766, 1766, 1781, 1773};


    // Folds chains of indexed element terms into a single list term, repeating until nothing changes.
    public static void collapseWrappers(List<GraphNode> list0) {
        while (true) {
            boolean anyMerged = false;

            ArrayList<GraphNode> termNodes = new ArrayList<>();
            for (GraphNode node : list0) {

                Class<BinaryTerm> clazz = BinaryTerm.class;
                Coverable content = node.content;
                boolean isBinary = true == clazz.isInstance(content);
                if (isBinary) {
                    termNodes.add(node);
                }
            }

            ArrayList<GraphNode> keyOrEventTerms = new ArrayList<>();
            // The names are decoded once per round and reused for every node.
            String keyConstant = decodeString(0, 3, 4340);
            String variantName = decodeString(3, 8, 2474);
            for (GraphNode node : termNodes) {
                BinaryTerm term = (BinaryTerm) node.content;
                // A fresh TypeCache and reference term are built for each node and compared with
                // the node's content by equality.
                TypeCache cache = new TypeCache();
                BinaryTerm reference = new BinaryTerm(Coverage.ABSENT, cache.objectType(variantName),
                        cache.intConstant(keyConstant, 1, null));
                if (reference.equals(term)) {
                    keyOrEventTerms.add(node);
                }
            }

            for (GraphNode node : keyOrEventTerms) {
                Coverable content = node.content;
                boolean merged = false;
                if (content instanceof BinaryTerm) {
                    BinaryTerm term = (BinaryTerm) content;
                    TypeCache cache = new TypeCache();
                    BinaryTerm reference = new BinaryTerm(
                            content.getOwnCoverage(),
                            cache.objectType(variantName),
                            cache.intConstant(keyConstant, 1, null)
                    );
                    // The reference is rebuilt with the node's own coverage instead of ABSENT. If
                    // it no longer equals the term, a LoadException is thrown.
                    if (!reference.equals(term)) {
                        throw new LoadException(decodeString(11, 30, 1684));
                    }

                    // The cached member chooses the accessor: a Key uses a ColumnSpec and an Event
                    // uses a RefNode. Any other member leaves the node unchanged.
                    MemberType memberType = cache.objectType(variantName).cached;
                    boolean isKey = memberType instanceof Key;
                    boolean isEvent = memberType instanceof Event;
                    if (isKey || isEvent) {
                        IndexedNode indexed = cache.intConstant(keyConstant, 1, null).cached;
                        // The element count is read from the first child of the cached indexed
                        // node.
                        ClassType countNode = indexed.getChild(0);
                        if (countNode instanceof ConstantNode) {
                            Literal literal = ((ConstantNode) countNode).value;
                            // The element count must be a non-negative int literal (kind 1). A
                            // count of 0 collapses to an empty list without walking any
                            // successors.
                            if (literal.kind == 1) {
                                int count = (Integer) literal.value;
                                // A negative count leaves the node unchanged.
                                if (count >= 0) {
                                    ArrayList<ClassType> childExprs = new ArrayList<>();
                                    ArrayList<GraphNode> chainNodes = new ArrayList<>();
                                    Node accessor = isKey
                                            ? new ColumnSpec(content.getCoverage(), (Key) memberType)
                                            : new RefNode(memberType);

                                    GraphNode current = node;
                                    boolean ok = true;
                                    // Walks on exactly count single-successor steps. Step k
                                    // must hold the element term for index k. Any mismatch or
                                    // branching leaves the node unchanged.
                                    for (int k = 0; k < count; k++) {
                                        if (current.successors.size() != 1) {
                                            ok = false;
                                            break;
                                        }
                                        current = current.successors.get(0);
                                        TypeCache cache2 = new TypeCache();
                                        ConstantNode indexConst = new ConstantNode(Literal.ofInt(k));
                                        String kvName = decodeString(8, 11, 6845);
                                        // For index k, the expected term pairs a Compound over the
                                        // accessor and the constant k with a type reference named
                                        // by a table string. Example: with a count of 2, the first
                                        // successor must match index 0 and the second index 1, and
                                        // both cached references go into childExprs in that order.
                                        BinaryTerm expected = new BinaryTerm(Coverage.UNKNOWN,
                                                new Compound(new BinaryClause(content.getOwnCoverage(), accessor, indexConst)),
                                                cache2.typeReference(kvName));
                                        if (!expected.equals(current.content)) {
                                            ok = false;
                                            break;
                                        }
                                        childExprs.add(cache2.typeReference(kvName).cached);
                                        chainNodes.add(current);
                                    }

                                    if (ok) {
                                        // The merged term keeps the original key and the indexed
                                        // node's info and start position.
                                        BaseNode merged2 = new BinaryTerm(
                                                content.getOwnCoverage(),
                                                term.key,
                                                new ChildListNode(content.getOwnCoverage(), indexed.info, indexed.getStart(), childExprs, false)
                                        );
                                        merged = true;
                                        merged2.owner = node;
                                        node.content = merged2;
                                        if (isKey) {
                                            // For a Key, the slot weight drops once per consumed
                                            // chain node; a count of 3 gives three decrements.
                                            CacheSlot slot = ((Key) memberType).slot;
                                            for (GraphNode chainNode : chainNodes) {
                                                slot.decrementWeight();
                                            }
                                        }

                                        ConstraintMap targetState = node.state;
                                        for (GraphNode chainNode : chainNodes) {
                                            ConstraintMap chainState = chainNode.state;
                                            // A null head state throws only when there is at least
                                            // one chain node; with a count of 0 the check never
                                            // runs.
                                            Objects.requireNonNull(targetState);
                                            targetState.mergeFrom(chainState.secondary);
                                            // Each chain node is cleared after its secondary state
                                            // has been merged into the head's state.
                                            chainNode.clear();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                anyMerged |= merged;
                merged = false;
            }

            // The finalizer runs once per round that merged anything, before the next round
            // rescans the list.
            if (anyMerged) {
                GraphFinalizer.finish(list0);
            }

            if (!anyMerged) return;
        }
    }

    /**
     * Same XOR decoding as in StringTables, applied to this class's own table over the range
     * [from, to).
     */
    private static String decodeString(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            chars[i] = (char) (encodedChars[from + i] ^ key);
        }
        return new String(chars);
    }
}
