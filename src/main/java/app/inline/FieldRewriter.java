/*
 * Moves invocation entries that every model definition in a block shares onto the block's matching
 * parameters, and removes those entries from each definition's sequence. visitValue first clears
 * the per-block state. It then walks the parameters, so that visitText can index parameter text
 * nodes by name, and then walks the definitions. The first definition with a scoped entry proposes
 * a run of candidate entries, and each later definition cuts that list down to the prefix it also
 * holds. After both walks, each surviving match is wired into its named parameter, the run is cut
 * out of every recorded sequence, and each definition's level is recomputed with the scratch
 * visitor.
 */
package app.inline;

import holder.BaseVisitor;
import nodes.Declaration;
import nodes.Expression;
import nodes.ExprNode;
import nodes.Invocation;
import nodes.ScopeNode;
import nodes2.OwnedNode;
import app.tree.CallNode;
import app.tree.ClassNode;
import app.tree.LinkNode;
import app.tree.LoopNode;
import app.tree.TextNode;
import app.tree.ValueNode;
import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.ParameterNode;
import app.layout.tree.VariableNode;
import app.tree3.Element;
import app.tree3.Node;
import app.tree3.Sequence;
import app.util7.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

public class FieldRewriter extends BaseVisitor {
    /**
     * Reset before an alternate is visited and set by visitOwned; a true value keeps that entry
     * out of matches.
     */
    public boolean hasConflict;
    /**
     * Reused for every index query; callers set result to -1 first so that "nothing found" can be
     * told apart and turned into 0.
     */
    public MinIndexVisitor scratch = new MinIndexVisitor(0);
    /**
     * Parameter text nodes of the current block, keyed by text; a later node with the same text
     * replaces an earlier one.
     */
    public HashMap<String, TextNode> nodesByName = new HashMap<>();
    /**
     * One entry per definition that had a scoped entry, in walk order; only the first entry's
     * definition proposes candidates.
     */
    public ItemList<Pending> pendingList = new ItemList<>();
    /**
     * Candidates taken from the first pending definition; only their common prefix across all
     * later definitions survives.
     */
    public ItemList<Expression> matches = new ItemList<>();
    /**
     * Level of the most recently visited expression node; it is not reset between blocks.
     */
    public int limit = 0;

    @Override
    public void visitClass(ClassNode node) {
        walk(node.info);
    }

    @Override
    public void visitValue(ValueNode node) {
        Block entry = (Block) node;
        // All three collections hold per-block state, so clearing them here stops one block's
        // matches from reaching the next.
        nodesByName.clear();
        pendingList.clear();
        matches.clear();

        walk(entry.parameters);
        walk(entry.definitions);

        // size is read once and used as the run length removed from every pending sequence; e.g.
        // two matches and a pending index of 3 clear positions 3 and 4.
        int size = matches.size();
        if (size > 0) {
            Iterator<Expression> iterator = matches.iterator();
            while (iterator.hasNext()) {
                Expression match = iterator.next();
                // A match whose left-hand name has no parameter text node is still cut from the
                // sequences below, but it is wired nowhere.
                TextNode node1 = nodesByName.get(match.getLeft().getName());
                if (node1 != null) {
                    Expression expr = match.getAlternate();
                    node1.child = new CallNode(expr);
                    ((ParameterNode) node1.owner).index2 = expr.depth();
                }
            }

            for (Pending pending : pendingList) {
                Sequence list1 = pending.siblings;
                // pending.index lies just past the scoped entry, so this deletes the matched run
                // that follows it.
                list1.subList(pending.index, pending.index + size).clear();

                int transform;
                ModelDefinition item;
                // A sequence emptied by the removal is detached from its definition, and the level
                // becomes 0.
                if (pending.siblings.isEmpty()) {
                    transform = 0;
                    item = pending.node;
                    item.meta = null;
                } else {
                    scratch.result = -1;
                    // Otherwise the scratch visitor scans what remains; a result of -1 becomes
                    // level 0.
                    scratch.visitSequence(list1);
                    transform = scratch.result;
                    item = pending.node;
                    if (transform == -1) {
                        transform = 0;
                    }
                }
                item.level = transform;
            }
        }
    }

    @Override
    public void visitExpression(ExpressionNode node) {
        // Read by visitModelDefinition, which compares it with the scope's index.
        limit = node.level;
    }

    @Override
    public void visitFragment(FragmentNode node) {
        walk(node.info);
    }

    @Override
    public void visitLink(LinkNode node) {
        // When bit 8 of index is set, the link's parent is not walked.
        if ((node.index & 8) == 0) {
            node.parent.accept(this);
        }
    }

    @Override
    public void visitText(TextNode node) {
        nodesByName.put(node.text, node);
    }

    @Override
    public void visitElement(ElementNode node) {
        walk(node.info);
    }

    @Override
    public void visitModelDefinition(ModelDefinition def) {
        ScopeNode scope = null;
        Expression last = null;

        // Only definitions whose meta is a sequence take part.
        Element meta = def.meta;
        if (meta == null || !meta.isSequence()) return;

        Sequence seq = (Sequence) def.meta;
        ListIterator<Node> iterator = seq.listIterator();
        while (iterator.hasNext()) {
            ExprNode expr = iterator.next().getName();
            // Finds the first scoped entry; a repeated entry before it ends the search, and the
            // definition is then ignored.
            if (expr.isScoped()) {
                scope = (ScopeNode) expr;
                break;
            }
            if (expr.isRepeated()) break;
        }
        if (scope == null) return;

        int c = 0;
        String name = def.location.name;
        // nextIndex is the position right after the scoped entry, where the candidate run begins.
        pendingList.add(new Pending(def, seq, iterator.nextIndex()));

        // Only the first pending definition in a block collects candidates; later ones only trim
        // them.
        if (pendingList.size() == 1) {
            // With bit 0x1000 set, c stays 0.
            if ((def.position & 0x1000) == 0) {
                c = scope.index;

                // With a non-zero index and a scope text equal to the decoded string, c drops to 0
                // when the element after the scope reaches it; e.g. c = 2, limit 0 and a scratch
                // result of 3 give c = 0.
                if (scope.text.equals(decodeString(1, 4, 5943)) && c != 0 && iterator.hasNext()) {
                    int i = limit;
                    if (i == 0 || i >= c) {
                        scratch.result = -1;
                        iterator.next().accept(scratch);
                        // Steps back so that the collecting loop below starts at that same
                        // element.
                        iterator.previous();
                        i = scratch.result;
                        if (i != 0 && i >= c) {
                            c = 0;
                        }
                    }
                }
            }

            // Stops a second entry with the same call name from being taken.
            HashSet<String> seen = new HashSet<>();
            while (iterator.hasNext()) {
                Element element = iterator.next();
                // A non-reference element ends the run without setting last.
                if (!element.isReference()) break;
                Expression expr = element.getName();
                if (expr.isTagged() && expr.getLabel().equals(decodeString(0, 1, 11986)) && expr.getLeft().isEmptyNode()) {
                    Invocation call = (Invocation) expr.getLeft();
                    // A candidate must call on the definition's own location name through a
                    // wrapper target.
                    if (call.receiver.equals(name) && call.target.isWrapper() && !seen.contains(call.name)) {
                        hasConflict = false;
                        // Visiting the alternate raises hasConflict if it reaches an owned node.
                        expr.getAlternate().accept(this);
                        if (!hasConflict) {
                            matches.add(expr);
                            seen.add(call.name);
                            continue;
                        }
                    }
                }
                // The first entry that cannot be taken over ends the run
                last = expr;
                break;
            }
            int result;
            // result is compared with c to decide pruning: c = 0 with no blocking entry prunes
            // nothing; c = 3 with no blocking entry gives 4, so matches of depth 3 or more are
            // dropped; a blocking entry supplies its own depth.
            if (last == null) {
                if (c == 0) result = 0;
                else result = c + 1;
            } else {
                result = last.depth();
            }
            if (c < result) {
                Iterator<Expression> iter = matches.iterator();
                while (iter.hasNext()) {
                    if (c <= iter.next().depth()) iter.remove();
                }
            }
        } else {
            // A later definition walks its own entries after the scope in step with matches,
            // counting how many agree in label, receiver, depth and call name.
            Iterator<Expression> iter = matches.iterator();
            int count = 0;
            while (true) {
                if (!iterator.hasNext() || !iter.hasNext()) break;
                Expression element = iterator.next().getName();
                if (!element.isTagged() || !element.getLabel().equals(decodeString(0, 1, 11986))) break;
                if (!element.getLeft().isEmptyNode()) break;
                Invocation call = (Invocation) element.getLeft();
                if (!call.receiver.equals(name)) break;

                Expression expr = iter.next();
                if (element.depth() != expr.depth() || !call.name.equals(expr.getLeft().getName())) break;
                count++;
            }
            // Truncates to the agreed prefix; e.g. three matches and a count of 1 keep only the
            // first.
            if (count < matches.size()) {
                ArrayList<Expression> list = matches;
                list.subList(count, list.size()).clear();
            }
        }
    }

    @Override
    public void visitCallback(VariableNode node) {
    }

    @Override
    public void visitDeclaration(Declaration declaration) {
        walk(declaration.owner);
    }

    @Override
    public void visitLoop(LoopNode node) {
        walk(node.info);
    }

    private static final short[] encoded = {12015, 5919, 5918, 5985};

    /**
     * XORs each entry of encoded from offset up to, but not including, limit with key to build the
     * compared strings.
     */
    private static String decodeString(int offset, int limit, int key) {
        char[] chars = new char[limit - offset];
        for (int i = 0; i < limit - offset; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Any owned node inside a visited alternate marks a conflict.
     */
    @Override
    public void visitOwned(OwnedNode owned) {
        hasConflict = true;
    }

    /**
     * Where a definition's candidate run lives: the definition, its sequence, and the index just
     * after its scoped entry.
     */
    public static final class Pending {
        public ModelDefinition node;
        public Sequence siblings;
        public int index;

        public Pending(ModelDefinition node, Sequence siblings, int index) {
            this.node = node;
            this.siblings = siblings;
            this.index = index;
        }
    }
}
