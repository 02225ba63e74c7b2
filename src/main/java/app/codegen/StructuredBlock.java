/*
 * Renders a multi-way branch node: the output of a root block, then labelled case lines before
 * each child block, then a closing line. selectRoot picks the root and the entry edge and calls
 * reorderChildren. reorderChildren fills three parallel lists: children2 holds the blocks in
 * output order, childEdges holds the root edges leading to each block, and childArgs holds one key
 * constant per edge, with null for the entry edge. onSetup hands childArgs to the header
 * expression. Before printing, createNodeView may rewrite those arguments and the header target
 * through a mapping that it collects from the field's owning class.
 */
package app.codegen;

import app.expr2.ArrayAccessSig;
import app.expr2.BaseNode;
import app.expr2.Block;
import app.expr2.ChainExpr;
import app.expr2.ConstantNode;
import app.expr2.FieldRef;
import app.scan.ScanListener;
import app.rename.ClassContext;
import app.remap.ClassLookup;
import app.remap.ClassRegistry;
import app.remap.NodeVisitor;
import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import app.text.GraphNode;
import app.bytecode.SwitchInsn;
import decompile.fold.CodeGenUtils;
import decompile.fold.Edge;
import descriptor3.TypeDescriptor;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class StructuredBlock extends Node {
    /**
     * Encoded character table sliced by decode for every fixed text fragment and lookup key used
     * below.
     */
    private static short[] DATA = {7787, 7708, 7736, 7718, 7739, 7724, 7719, 7682, 7726, 7743, 9401, 9380, 9394, 9407,
            9400, 9399, 9402, 2818, 2909, 2898, 2903, 2896, 2903, 2890, 2816, 322, 323, 316, 8737, 8730, 8725, 8726,
            8728, 8721, 8788, 8704, 8731, 8788, 8711, 8733, 8729, 8708, 8728, 8733, 8722, 8717, 8788, 8711, 8707, 8733,
            8704, 8727, 8732, 8788, 8731, 8730, 8788, 8721, 8730, 8705, 8729, 8782, 8788, 2226, 2300, 2301, 2278, 2226,
            2292, 2301, 2279, 2300, 2294, 2238, 2226, 2291, 2276, 2291, 2299, 2302, 2291, 2288, 2302, 2295, 2216, 2226,
            3988, 4391, 4394, 4393, 4398, 4391, 5805, 5878, 2197, 2196, 2199, 2192, 2180, 2205, 2181, 2251, 2165, 2167,
            2149, 2163, 2102, 9266};
    /**
     * The root's first out-edge of kind 1073741824; rendering prints a fixed label instead of a
     * constant for it.
     */
    public Edge entry;
    public List<Node> children2 = new ArrayList();
    public List<List<Edge>> childEdges = new ArrayList();
    /**
     * Parallel to children2 and childEdges: childArgs.get(i).get(j) is the key shown for
     * childEdges.get(i).get(j).
     */
    public List<List<BaseNode>> childArgs = new ArrayList();
    public final List<BaseNode> output = new ArrayList(1);

    @Override
    public void onPortsChanged(BaseNode old, BaseNode n) {
        if (this.output.get(0) == old) {
            this.output.set(0, n);
        }
    }

    @Override
    public void onSetup() {
        ChainExpr chain = (ChainExpr) this.root.inputs.remove(this.root.inputs.size() - 1);
        // The same list object is assigned, so in-place changes to childArgs (the remap below uses
        // clear and addAll) reach the chain; assigning a new list to childArgs afterwards would
        // not.
        chain.argumentGroups = this.childArgs;
        this.output.set(0, chain);
    }

    @Override
    public WrappingTextBuilder createNodeView(int indent, IndexMap offset) {
        boolean arrayIsField;
        boolean matches;
        ChainExpr chain = (ChainExpr) this.output.get(0);
        BaseNode target = chain.target;
        if (target instanceof ArrayAccessSig) {
            ArrayAccessSig arrayAccessSig = (ArrayAccessSig) target;
            BaseNode arrayExpr = arrayAccessSig.array;
            BaseNode indexExpr = arrayAccessSig.index;
            arrayIsField = arrayExpr instanceof FieldRef;
            if (arrayIsField) {
                matches = (indexExpr instanceof Block) && (((FieldRef) arrayExpr).name.startsWith(decode(0, 10, 7759)) || ((Block) indexExpr).name.equals(decode(10, 17, 9430)));
            } else {
                matches = false;
            }
        } else {
            arrayIsField = false;
            matches = false;
        }
        // Remapping runs only for an array access on a field, indexed by a call, whose field name
        // or call name matches the expected form. It replaces the target below, so later renders
        // no longer see an ArrayAccessSig and skip it.
        boolean remapArgs = arrayIsField && matches;
        // Replaces every case argument by the node the visitor mapped it to; gives up if one has no mapping.
        remap:
        if (remapArgs) {
            List<List<BaseNode>> nodes = this.childArgs;
            HashMap map = new HashMap(nodes.size());
            ArrayAccessSig access = (ArrayAccessSig) target;
            FieldRef field = (FieldRef) access.array;
            // A missing class entry or method context leaves map empty, so the first non-null
            // argument fails the lookup below.
            ClassLookup.ClassEntry classNode = ClassRegistry.lookup().entries.get(field.owner);
            if (classNode != null) {
                ClassContext method = classNode.wrapper.classes.getByKey(Utils.concat(decode(17, 25, 2878), decode(25, 28, 362)));
                if (method != null && method.parent != null) {
                    method.resolveInfo().filterEdges(new NodeVisitor(field, map));
                }
            }
            ArrayList parameters = new ArrayList(nodes.size());
            for (List<BaseNode> nodeGroup : nodes) {
                ArrayList innerList = new ArrayList(nodeGroup.size());
                parameters.add(innerList);
                for (BaseNode baseNode : nodeGroup) {
                    BaseNode replacement;
                    if (baseNode == null) {
                        replacement = null;
                    } else {
                        BaseNode mapped = (BaseNode) map.get(baseNode);
                        if (mapped == null) {
                            // Reports the unmatched argument and the whole map, then leaves the
                            // labelled block; childArgs and the chain target are untouched,
                            // because the lists are only swapped after every lookup succeeds.
                            ClassRegistry.reporter().onVisited(decode(28, 63, 8820) + baseNode + decode(63, 86, 2194) + map, ScanListener.ModifierFlags.ERROR);
                            break remap;
                        }
                        // Copied so that each case gets its own node rather than sharing the one
                        // held in the map.
                        replacement = mapped.copy();
                    }
                    innerList.add(replacement);
                }
            }
            // Refilled in place rather than reassigned, which keeps the link to
            // chain.argumentGroups made in onSetup.
            nodes.clear();
            nodes.addAll(parameters);
            // The array access is replaced by a copy of the index call's receiver, so the header
            // no longer matches the remap condition.
            chain.replaceChild(target, ((Block) access.index).receiver.copy());
        }
        WrappingTextBuilder textBuilder = new WrappingTextBuilder();
        textBuilder.append(CodeGenUtils.renderStatements(this.outputs, indent, offset));
        textBuilder.append(this.root.createNodeView(indent, offset));
        boolean flagged = hasFlaggedEdge();
        String terminator = decode(86, 87, 4014);
        if (flagged) {
            textBuilder.pad(indent);
            textBuilder.buffer.append(decode(87, 92, 4427));
            String content = this.label.toString();
            textBuilder.buffer.append(content);
            textBuilder.buffer.append(terminator);
            textBuilder.newLine();
            offset.increment();
        }
        textBuilder.pad(indent);
        textBuilder.append(this.output.get(0).render(indent, offset));
        textBuilder.buffer.append(decode(92, 94, 5773));
        textBuilder.newLine();
        offset.increment();
        // The header's default type is given to constant case keys so they print in the switched
        // value's type.
        TypeDescriptor desc = this.output.get(0).getDefaultType();
        for (int i = 0; i < this.children2.size(); i++) {
            Node child = this.children2.get(i);
            List<Edge> edges = this.childEdges.get(i);
            List<BaseNode> args = this.childArgs.get(i);
            for (int j = 0; j < edges.size(); j++) {
                Edge nodeEdge = edges.get(j);
                Edge entryEdge = this.entry;
                textBuilder.pad(indent);
                // entry is the first edge of its kind, the same edge whose key index 0 gets a null
                // argument in reorderChildren, so null arguments go down this branch.
                if (nodeEdge == entryEdge) {
                    textBuilder.buffer.append(decode(94, 102, 2289));
                } else {
                    BaseNode arg = args.get(j);
                    textBuilder.buffer.append(decode(102, 107, 2070));
                    BaseNode shown = arg;
                    if (arg instanceof ConstantNode) {
                        // A copy is typed rather than the stored constant, so childArgs keeps its
                        // original nodes across renders.
                        shown = arg.copy();
                        ((ConstantNode) shown).type = desc;
                    }
                    // Constant field references are printed by bare name instead of their full
                    // rendering.
                    if ((shown instanceof FieldRef) && ((FieldRef) shown).constant) {
                        textBuilder.buffer.append(((FieldRef) shown).name);
                    } else {
                        textBuilder.append(shown.render(indent, offset));
                    }
                    textBuilder.buffer.append(terminator);
                }
                textBuilder.newLine();
                offset.increment();
            }
            // Each child is rendered once, one level deeper, after all of its case lines.
            textBuilder.append(CodeGenUtils.renderChild(child, indent + 1, false, offset));
        }
        textBuilder.pad(indent);
        textBuilder.buffer.append(decode(107, 108, 9295));
        textBuilder.newLine();
        offset.increment();
        return textBuilder;
    }

    @Override
    public void selectRoot() {
        Node root = this.children.get(0);
        this.root = root;
        // Fails if the root has no out-edge of kind 1073741824; that first edge becomes the entry.
        this.entry = root.getOutEdgesByKind(1073741824).get(0);
        reorderChildren();
    }

    @Override
    public void mergeInto(Node old, Node nodeRepl) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i) == old) {
                this.children2.set(i, nodeRepl);
            }
        }
        super.mergeInto(old, nodeRepl);
    }

    @Override
    public List<Object> asList() {
        ArrayList arrayList = new ArrayList(this.children);
        arrayList.add(1, this.output.get(0));
        return arrayList;
    }

    @Override
    public Node getParentOrThrow() {
        return new StructuredBlock();
    }

    public void reorderChildren() {
        HashMap map = new HashMap();
        List<Edge> nodes = this.root.getOutEdgesByKind(1073741824);
        for (int i = 0; i < nodes.size(); i++) {
            // Keys are edge positions, but the first edge gets nodes.size() instead of 0, so it
            // sorts after all others; with three edges, e0 maps to 3, e1 to 1 and e2 to 2.
            map.put(nodes.get(i), Integer.valueOf(i == 0 ? nodes.size() : i));
        }
        // Requires the root to be a LoopBlock whose current data is a SwitchInsn; keys[i - 1] is
        // the constant for edge position i.
        int[] array = ((SwitchInsn) ((LoopBlock) this.root).block.currentData()).keys;
        int size = this.children.size();
        int blockCapacity = size - 1;
        ArrayList blocks = new ArrayList(blockCapacity);
        int childCount = this.children.size();
        int keyCapacity = childCount - 1;
        ArrayList keyGroups = new ArrayList(keyCapacity);
        // Child 0 is the root, so only the later children get a key group, built from their kind-1
        // in-edges that start at the root.
        for (int index = 1; index < this.children.size(); index++) {
            Node child = this.children.get(index);
            ArrayList keys = new ArrayList();
            List inEdges = child.getInEdgesByKind(1);
            for (int k = 0; k < inEdges.size(); k++) {
                Edge edge = (Edge) inEdges.get(k);
                if (edge.source == this.root) {
                    keys.add((Integer) map.get(edge));
                }
            }
            Collections.sort(keys);
            blocks.add(child);
            keyGroups.add(keys);
        }
        // Edges of kind 12 with the same target and kind share one new block.
        List<Edge> pending = this.root.getOutEdgesByKind(12);
        // A null block is a placeholder; it is replaced by a new LoopBlock near the end of this
        // method.
        while (!pending.isEmpty()) {
            Edge first = pending.get(0);
            ArrayList groupKeys = new ArrayList();
            for (int k = pending.size() - 1; k >= 0; k--) {
                Edge edge = pending.get(k);
                // Scanning from the end lets remove(k) run without skipping entries still to be
                // checked.
                if (edge.target == first.target && edge.kind == first.kind) {
                    groupKeys.add((Integer) map.get(edge));
                    pending.remove(k);
                }
            }
            Collections.sort(groupKeys);
            blocks.add(null);
            keyGroups.add(groupKeys);
        }
        // Sort the groups by their smallest key, keeping blocks in step.
        for (int pass = 0; pass < keyGroups.size() - 1; pass++) {
            for (int k = keyGroups.size() - 1; k > pass; k--) {
                if (((Integer) ((List) keyGroups.get(k - 1)).get(0)).intValue() > ((Integer) ((List) keyGroups.get(k)).get(0)).intValue()) {
                    List list = (List) keyGroups.set(k - 1, keyGroups.get(k));
                    blocks.set(k - 1, (Node) blocks.set(k, (Node) blocks.get(k - 1)));
                    keyGroups.set(k, list);
                }
            }
        }
        // Move a block right behind the other block it is linked to.
        for (int index = 0; index < blocks.size(); index++) {
            Node block = (Node) blocks.get(index);
            if (block != null) {
                List neighbours = block.getNodes(1, 0);
                HashSet others = new HashSet(neighbours);
                others.remove(this.root);
                if (!others.isEmpty()) {
                    Node neighbour = (Node) others.iterator().next();
                    for (int k = 0; k < blocks.size(); k++) {
                        // Skips the case where the neighbour already sits just before the block;
                        // only the first matching position is used, and the neighbour is an
                        // arbitrary member of the set.
                        if (k != index - 1 && blocks.get(k) == neighbour) {
                            int insertAt = k + 1;
                            blocks.add(insertAt, block);
                            keyGroups.add(insertAt, (List) keyGroups.get(index));
                            // If the neighbour is later in the list, the original slot at index is
                            // removed and index is stepped back, so the element that shifted into
                            // that slot is checked next.
                            if (k > index) {
                                blocks.remove(index);
                                keyGroups.remove(index);
                                index--;
                                break;
                            }
                            // If the neighbour is earlier, the insertion shifted the original one
                            // place right, so that copy is removed.
                            blocks.remove(index + 1);
                            keyGroups.remove(index + 1);
                            break;
                        }
                    }
                }
            }
        }
        int groupCount = keyGroups.size();
        ArrayList edgeGroups = new ArrayList(groupCount);
        int argCount = keyGroups.size();
        ArrayList argGroups = new ArrayList(argCount);
        for (List group : (ArrayList<List>) keyGroups) {
            int edgeCapacity = group.size();
            ArrayList groupEdges = new ArrayList(edgeCapacity);
            int argCapacity = group.size();
            ArrayList groupArgs = new ArrayList(argCapacity);
            List edges = this.root.getOutEdgesByKind(1073741824);
            for (Integer num : (List<Integer>) group) {
                int intValue = num.intValue();
                // Reverses the mapping from above: key nodes.size() turns back into edge 0, which
                // gets a null argument; key 2, for example, gives edges.get(2) and a constant of
                // keys[1].
                if (num.intValue() == edges.size()) {
                    intValue = 0;
                }
                groupEdges.add(edges.get(intValue));
                groupArgs.add(intValue == 0 ? null : new ConstantNode(array[intValue - 1], false, null));
            }
            edgeGroups.add(groupEdges);
            argGroups.add(groupArgs);
        }
        for (int index = 0; index < blocks.size(); index++) {
            if (blocks.get(index) == null) {
                int id = ClassRegistry.context().takeAndIncrement(0);
                GraphNode graphNode = new GraphNode(id);
                LoopBlock loopBlock = new LoopBlock(graphNode);
                // The new block links to the target of the group's first edge, with that edge's
                // kind and owner.
                Edge template = (Edge) ((List) edgeGroups.get(index)).get(0);
                int edgeKind = template.kind;
                Node target = template.target;
                Node owner = template.owner;
                Edge link = new Edge(edgeKind, loopBlock, target);
                link.owner = owner;
                loopBlock.linkEdge(link);
                List moved = (List) edgeGroups.get(index);
                for (int k = 0; k < moved.size(); k++) {
                    Edge edge = (Edge) moved.get(k);
                    // Each grouped root edge is detached from its owner and old target, then
                    // pointed at the new block and indexed there.
                    edge.source.setEdgeKind(1, edge, 1);
                    edge.owner.ownedEdges.remove(edge);
                    edge.target.removeInEdge(edge);
                    edge.source.retarget(1, edge, loopBlock);
                    loopBlock.indexEdgeKeys(0, edge);
                }
                blocks.set(index, loopBlock);
                this.children.addWithKey(loopBlock, loopBlock.label);
                loopBlock.owner = this;
            }
        }
        // All three lists are replaced together, so their indices stay aligned.
        this.children2 = blocks;
        this.childEdges = edgeGroups;
        this.childArgs = argGroups;
    }

    public StructuredBlock() {
        this.kind = 6;
        this.output.add(null);
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (DATA[start + k] ^ key);
        }
        return new String(chars);
    }
}
