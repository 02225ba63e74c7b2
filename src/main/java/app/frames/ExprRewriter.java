/*
 * Turns the statements around an expression into one fragment node. rewriteWithContext first
 * tries, when vmVersion is at least 49, two patterns that fold helper variables into a ScopedNode
 * and update the kept variable's type. Otherwise it uses extractTail, collectBelow and tryCollapse
 * to build a Chain through newCandidate, or a Marker when nothing folds. rewriteWithContext and
 * rewriteChain both finish in applyReplacements, which points the links in the node's range at a
 * label built from its id. Folded statements are removed from the caller's sequences in place.
 */
package app.frames;

import app.inline.MatchTracker;
import app.inline.MinIndexVisitor;
import app.inline.ModeVisitor;
import app.inline.TailWalker;
import app.location.TaggedNode;
import app.model3.Node;
import typeflow.LinkNode;
import typeflow.ValueNode;
import text.Descriptors;
import app.tree3.Comment;
import app.tree3.Conditional;
import app.tree3.Element;
import app.tree3.Labelled;
import app.tree3.Marker;
import app.tree3.Sequence;
import app.tree3.Text;
import app.tree5.Chain;
import app.tree5.Link;
import app.tree5.ScopedNode;
import descriptor2.ClassType;
import descriptor2.EmptyTerm;
import descriptor2.Literal;
import descriptor2.Term;
import descriptor2.Type;
import nodes.Assignment;
import nodes.BinaryNode;
import nodes.BoolNode;
import nodes.ExprNode;
import nodes.Expression;
import nodes.ExpressionList;
import nodes.NamedNode;
import nodes.Reference;
import nodes2.OwnedNode;
import nodes.TypedNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * Rewrites the statements collected around an expression: recognised loop
 * patterns fold into a {@link ScopedNode}, neighbouring statements into a
 * {@link Chain}, and anything else is kept in a {@link Marker}.
 */
public class ExprRewriter {

    /**
     * Each slice of this table, XOR-ed with its own key in decodeKeyed, yields one string: the
     * label prefix in applyReplacements or a name compared in rewriteWithContext. Slices run back
     * to back from 0 to 64.
     */
    private static short[] encodedStrings = new short[] { 6487, 6490, 6489, 6494, 6487, 3019, 3010, 3024, 3053, 3014, 3035, 3031, 6508, 6503, 6512, 6503, 6441, 6515, 6514, 6511, 6506, 6441, 6479, 6514, 6499, 6516, 6503, 6514, 6505, 6516, 3896, 3877, 3892, 3875, 3888, 3877, 3902, 3875, 8756, 8757, 8784, 8822, 8829, 8810, 8829, 8755, 8809, 8808, 8821, 8816, 8755, 8789, 8808, 8825, 8814, 8829, 8808, 8819, 8814, 8743, 9287, 9292, 9297, 9309 };
    /**
     * One visitor is shared by all calls; each sequence is visited before it is taken apart.
     */
    public static final TailWalker helperVisitor = new TailWalker();

    /** Tries to fold the last expression of `after` into the tail of `prior`. Returns a Marker if there's no foldable tail. */
    public static app.tree3.Node tryCollapse(FrameBuilder builder, Node node, Sequence prior, Expression expr, Sequence after) {
        // rewriteWithContext calls this only with a non-empty after, which the getLast below
        // relies on.
        Expression selected = null;
        Expression nextExpr;
        if (!prior.isEmpty()) {
            ExprNode last = prior.getLast().getName();
            if (last.getLeft().isReady()) {
                typeflow.Node source = ((OwnedNode)last.getLeft()).owner;
                Expression child;
                nextExpr = after.getLast().getName();
                if (nextExpr.isTagged()) selected = nextExpr.getLeft();
                else {
                    // A nullable tail is unwrapped: its child is compared, and nextExpr is rebuilt
                    // as a NamedNode with the same depth and label so the Chain gets the named
                    // form.
                    if (nextExpr.isNullable()) { child = nextExpr.getChild(); selected = child; nextExpr = new NamedNode(nextExpr.depth(), child, nextExpr.getLabel()); } 
                    else if (nextExpr.isNamedNode()) selected = nextExpr.getChild();
                    else return new Marker(expr, after);
                }
                // Only when both values share one owner are the two statements removed; otherwise
                // after keeps its tail and goes into the Marker whole.
                if (selected.isReady() && ((OwnedNode)selected).owner == source) {
                    prior.removeLast(); after.removeLast();
                    if (expr == BoolNode.TRUE) expr = null;
                    return newCandidate(builder, node.length, node.end, last, expr, nextExpr, after);
                }
            }
        }
        return new Marker(expr, after);
    }

    /** Wraps {@code prior} in a {@link Conditional} on {@code expr} and applies the label replacements of {@code links}. */
    public static app.tree3.Node rewriteChain(Node node, Expression expr, Sequence prior, Sequence links) {
        helperVisitor.visitSequence(prior);
        Conditional frag = new Conditional(expr, prior);
        // The range runs from the previous node's length to the owner's length, or to node.end
        // when that length is zero or less. Example: prev length 12, owner length 0, end 30 gives
        // 12 to 30.
        int l0 = node.prev.length, l1 = node.owner.length;
        int start = l1 <= 0? node.end : l1;
        return applyReplacements(node.id, l0, start, frag, links);
    }

    /** Points the links of {@code tree} that fall on or inside the range at a label for {@code id}, and wraps {@code result} in a {@link Labelled} if any now use it. */
    public static app.tree3.Node applyReplacements(int id, int from, int to, app.tree3.Node result, Sequence tree) {
        if (!tree.isEmpty()) {
            String label;
            boolean dirty = false;
            Iterator<app.tree3.Node> iterator = tree.iterator();
            label = Descriptors.concat(decodeKeyed(0, 5, 6459), id);
            while (iterator.hasNext()) {
                // Every element of tree is cast to Link; a link leaves tree once its target is
                // set, and the others stay.
                Link next = (Link)iterator.next();
                int line = next.line;
                if (next.column == from) {
                    next.target = new Text(label);
                    iterator.remove(); dirty = true;
                } else if (next.column == to) {
                    next.target = new Comment(label);
                    iterator.remove(); dirty = true;
                } else if (from <= line && line < to) if (from <= next.column && next.column < to) {
                    if (next.resolved) { next.target = new Text(label); dirty = true; } else next.target = Text.EMPTY;
                    iterator.remove();
                } else next.resolved = true;
            }
            // The Labelled wrapper appears only when at least one link now names the label.
            if (dirty) result = new Labelled(label, result);
        }
        return result;
    }

    /** Folds the statements before and after {@code expr} into a loop or chain fragment, or keeps them in a {@link Marker}. */
    public static app.tree3.Node rewriteWithContext(int vmVersion, Map<String, descriptor2.Element> typeSources, FrameBuilder builder, Node node, Sequence before, Expression expr, Sequence after, Sequence postExpr) {
        app.tree3.Node fragment;
        boolean enhancedForRewrite = vmVersion >= 49;
        helperVisitor.visitSequence(after);
        // A pattern that matches leaves by break build and skips the fallback; removals happen
        // only after all its checks pass, so a failed pattern leaves the sequences untouched.
        build: {
            if (enhancedForRewrite) {
                // counted loop over an array: array, length and index variables fold into the loop variable
                if (expr != null) {
                    // Expected shape: before[n-3] stores the array into arrayVar, before[n-2]
                    // stores lengthVar from it, before[n-1] sets indexVar to zero, expr pairs
                    // indexVar with lengthVar, after's first statement stores a binary of arrayVar
                    // and indexVar into loopVar, and after's last statement is at expr's depth.
                    int n10 = before.size();
                    if (n10 >= 3 && after.size() >= 2) {
                        app.tree3.Node fragment3 = before.get(n10 - 2);
                        if (fragment3.isReference()) {
                            int exprDepth = expr.depth();
                            Expression prevExpr = fragment3.getName();
                            if (prevExpr.depth() == exprDepth && prevExpr.isTagged() && prevExpr.getAlternate().isOpen() && prevExpr.getLeft().isReady()) {
                                ExprNode arrInit = prevExpr.getAlternate().getChild();
                                if (arrInit.isReady()) {
                                    typeflow.Node arrayVar = ((OwnedNode)arrInit).owner;
                                    typeflow.Node lengthVar = ((OwnedNode)prevExpr.getLeft()).owner;
                                    String arrayLabel = arrayVar.label;
                                    // A labelled array or index variable blocks the fold unless
                                    // its label contains '$'.
                                    if (arrayLabel == null || arrayLabel.indexOf('$') != -1) {
                                        Expression nextExpr = after.getFirst().getName();
                                        if (nextExpr.getAlternate().isBinary() && nextExpr.getLeft().isReady() && nextExpr.depth() == expr.depth()) {
                                            BinaryNode binaryNode = (BinaryNode)nextExpr.getAlternate();
                                            if (binaryNode.left.isReady() && binaryNode.right.isReady() && ((OwnedNode)binaryNode.left).owner == arrayVar) {
                                                typeflow.Node indexVar = ((OwnedNode)binaryNode.right).owner;
                                                typeflow.Node loopVar = ((OwnedNode)nextExpr.getLeft()).owner;
                                                String indexLabel = indexVar.label;
                                                if (indexLabel == null || indexLabel.indexOf('$') != -1) {
                                                    ExprNode arrayExpr = before.get(n10 - 3).getName();
                                                    if (arrayExpr.getLeft().isReady() && ((OwnedNode)arrayExpr.getLeft()).owner == arrayVar) {
                                                        Type arrayType = arrayExpr.getAlternate().type();
                                                        Expression args = arrayExpr.getAlternate();
                                                        Expression indexInit = before.get(n10 - 1).getName();
                                                        if (indexInit.depth() == exprDepth && indexInit.getLeft().isReady() && indexInit.getAlternate().isRecord() && indexInit.getAlternate().getIntValue() == 0 && ((OwnedNode)indexInit.getLeft()).owner == indexVar
                                                                && expr.getLeft().isReady() && expr.getAlternate().isReady() && ((OwnedNode)expr.getLeft()).owner == indexVar && ((OwnedNode)expr.getAlternate()).owner == lengthVar) {
                                                            Expression step = after.getLast().getName();
                                                            if (step.depth() == exprDepth && step.isNamedNode()) {
                                                                // The three setup statements and after's first and
                                                                // last statements go, leaving after as the
                                                                // ScopedNode's content.
                                                                before.removeLast();
                                                                before.removeLast();
                                                                before.removeLast();
                                                                after.removeFirst();
                                                                after.removeLast();
                                                                loopVar.root = true;
                                                                // The loop variable takes the type one dimension
                                                                // below the array's, so a two-dimension array type
                                                                // yields a one-dimension element type.
                                                                Type collectionType = arrayType.withDimensions(arrayType.getDimensions() - 1);
                                                                // A LinkNode still at commonTypeX gets the new
                                                                // target and propagates only if it changed; a type
                                                                // variable has its value replaced; any other value
                                                                // goes through resolveOut.
                                                                if (ClassType.commonTypeX.equals(loopVar.getValue())) {
                                                                    LinkNode linkNode = (LinkNode)loopVar;
                                                                    if (!linkNode.target.equals(collectionType)) {
                                                                        linkNode.target = collectionType;
                                                                        linkNode.propagate(typeSources);
                                                                    }
                                                                } else if (loopVar.getValue().isTypeVariable()) {
                                                                    ValueNode ref = (ValueNode)loopVar;
                                                                    ref.value = (Literal)collectionType;
                                                                } else loopVar.resolveOut(typeSources, collectionType);
                                                                // The array, index and length variables are folded
                                                                // into the ScopedNode, so their builder slots are
                                                                // cleared.
                                                                builder.clearSlot(arrayVar);
                                                                builder.clearSlot(indexVar);
                                                                builder.clearSlot(lengthVar);
                                                                fragment = new ScopedNode(loopVar, args, after);
                                                                break build;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // call on a variable set by the previous statement, whose result the first statement of after stores
                if (expr != null && before.size() >= 1 && after.size() >= 1 && expr.isOptional()) {
                    // The pattern: expr is an Assignment whose alias and label match decoded
                    // strings and whose target is var; before's last statement stores into var an
                    // Assignment whose alias and annotation name match other decoded strings;
                    // after's first statement stores into source an Assignment on var with the
                    // same label.
                    Assignment call = (Assignment)expr;
                    if (call.alias.equals(decodeKeyed(5, 12, 2979))) {
                        String expectedLabel = decodeKeyed(12, 30, 6406);
                        if (call.label.equals(expectedLabel) && call.target.isReady()) {
                            typeflow.Node var = ((OwnedNode)call.target).owner;
                            Expression inc = before.getLast().getName();
                            if (inc != null && inc.getLeft().isReady() && inc.getAlternate().isOptional() && inc.depth() == expr.depth()) {
                                Assignment creator = (Assignment)inc.getAlternate();
                                if (creator.alias.equals(decodeKeyed(30, 38, 3921)) && creator.annotationName.equals(decodeKeyed(38, 60, 8732)) && ((OwnedNode)inc.getLeft()).owner == var) {
                                    Expression assignment = creator.target;
                                    if (assignment.isVariant()) assignment = assignment.getChild();
                                    ExprNode head = after.getFirst().getName();
                                    if (head.getLeft().isReady()) {
                                        ExprNode headValue = head.getAlternate();
                                        if (head.getAlternate().isVariant()) headValue = headValue.getChild();
                                        if (headValue.isOptional()) {
                                            Assignment mid = (Assignment)headValue;
                                            if (mid.alias.equals(decodeKeyed(60, 64, 9257)) && mid.label.equals(expectedLabel) && mid.target.isReady() && ((OwnedNode)mid.target).owner == var) {
                                                // The fold is refused if MatchTracker finds
                                                // var.depth in any later statement of after; index 0
                                                // is skipped because it is the statement being
                                                // removed.
                                                MatchTracker matchTracker = new MatchTracker();
                                                matchTracker.target = var.depth;
                                                matchTracker.matched = false;
                                                int afterSize = after.size();
                                                for (int afterIdx = 1; afterIdx < afterSize; afterIdx++) after.get(afterIdx).accept(matchTracker);
                                                if (!matchTracker.matched) {
                                                    typeflow.Node source = ((OwnedNode)head.getLeft()).owner;
                                                    before.removeLast(); after.remove(0);
                                                    source.root = true;
                                                    // var's slot is cleared only when it has exactly
                                                    // three listeners.
                                                    if (var.listeners.size() == 3) builder.clearSlot(var);
                                                    Type type = assignment.type();
                                                    // With a type argument, the type taken from it by a
                                                    // TaggedNode visitor is set on source as loopVar's
                                                    // was above; without one, and with source not at
                                                    // commonTypeX, a pure value gets the type with an
                                                    // EmptyTerm argument and any other value is wrapped
                                                    // in a Reference typed commonTypeU of source's
                                                    // value.
                                                    if (type.isRoot()) {
                                                        ClassType complexType = (ClassType)type;
                                                        if (complexType.typeArgument != null) {
                                                            TaggedNode tagged = new TaggedNode(22, null);
                                                            complexType.typeArgument.acceptVisitor(tagged);
                                                            Type typeArg = (Type)tagged.payload;
                                                            if (typeArg != null) {
                                                                if (ClassType.commonTypeX.equals(source.getValue())) {
                                                                    LinkNode linkNode = (LinkNode)source;
                                                                    if (!linkNode.target.equals(typeArg)) {
                                                                        linkNode.target = typeArg;
                                                                        linkNode.propagate(typeSources);
                                                                    }
                                                                } else if (source.getValue().isTypeVariable()) {
                                                                    ValueNode ref = (ValueNode)source;
                                                                    ref.value = (Literal)typeArg;
                                                                } else source.resolveOut(typeSources, typeArg);
                                                            }
                                                        } else if (!ClassType.commonTypeX.equals(source.getValue())) {
                                                            if (assignment.isPure()) {
                                                                TypedNode typedNode = (TypedNode)assignment;
                                                                typedNode.type = complexType.withTypeArgument(EmptyTerm.INSTANCE);
                                                            } else assignment = new Reference(ClassType.commonTypeU.withTypeArgument(source.getValue()), assignment);
                                                        }
                                                    }
                                                    fragment = new ScopedNode(source, assignment, after);
                                                    break build;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            int depth0;
            ExprNode inc;
            // A null expr counts as depth 0, which sends every case below to a Marker or
            // tryCollapse.
            if (expr == null) depth0 = 0; else depth0 = expr.depth();
            int afterSize = after.size();
            if (afterSize == 0) {
                // extractTail removes statements only when it returns non-null, so this Marker
                // leaves before intact.
                if (depth0 <= 0 || (inc = extractTail(before, depth0)) == null) { fragment = new Marker(expr, after); }
                else {
                    fragment = newCandidate(builder, node.length, node.end, inc, expr, null, null);
                }
            }
            else if (afterSize == 1) {
                if (depth0 <= 0) { fragment = tryCollapse(builder, node, before, expr, after); }
                else {
                    app.tree3.Node last = after.getFirst();
                    inc = extractTail(before, depth0); Expression nextExpr = null;
                    if (last.isReference()) {
                        // A lone after statement at expr's depth becomes the right side, with inc
                        // possibly null; one at another depth, or not a reference, is appended
                        // whole only if before had a tail.
                        if ((nextExpr = last.getName()).depth() == depth0) {
                            fragment = newCandidate(builder, node.length, node.end, inc, expr, nextExpr, (Element)null);
                        } else if (inc != null) fragment = newCandidate(builder, node.length, node.end, inc, expr, (ExprNode)null, last);
                        else fragment = new Marker(expr, after);
                    } else if (inc != null) fragment = newCandidate(builder, node.length, node.end, inc, expr, (ExprNode)null, last);
                    else fragment = new Marker(expr, after);
                }
            } else {
                if (depth0 <= 0) fragment = tryCollapse(builder, node, before, expr, after);
                else {
                    // MinIndexVisitor's result for after's first statement bounds collectBelow,
                    // whose trailing statements become the right side; a Chain is built if either
                    // side is non-empty.
                    MinIndexVisitor minIndex = new MinIndexVisitor(0);
                    after.getFirst().accept(minIndex);
                    ExpressionList below = collectBelow(after, minIndex.result);
                    inc = extractTail(before, depth0);
                    if (inc != null || below.size() > 0) fragment = newCandidate(builder, node.length, node.end, inc, expr, below, after);
                    else fragment = new Marker(expr, after);
                }
            }
        }
        int l0 = node.prev.length, l1 = node.owner.length;
        int start = l1 <= 0? node.end : l1;
        return applyReplacements(node.id, l0, start, fragment, postExpr);
    }
	
    /** Builds a {@link Chain} that starts no later than the lowest index reported by {@code left}, after visiting {@code mid} and {@code right}. */
    public static Chain newCandidate(FrameBuilder builder, int pos, int index, ExprNode left, Expression mid, ExprNode right, Element append) {
        // start is the lower of pos and the index MinIndexVisitor finds in left: pos 40 with 25
        // gives 25, with 50 gives 40; without left it stays pos.
        int start = pos;
        if (left != null) {
            MinIndexVisitor visitor = new MinIndexVisitor(1);
            left.accept(visitor);
            start = visitor.result;
            if (pos <= start) start = pos;
        }
        // mid and right, when present, pass through a ModeVisitor bound to builder; left and
        // append are not visited.
        ModeVisitor modeVisitor = new ModeVisitor(builder, 0);
        if (mid != null) mid.accept(modeVisitor);
        if (right != null) right.accept(modeVisitor);
        return new Chain(start, index, left, mid, right, append);
    }
	
    /** XOR-decodes a slice of {@code encodedStrings} with the given key to recover a plain string. */
    private static String decodeKeyed(int from, int to, int key) {
        char[] result = new char[to - from];
        for (int n1 = 0; n1 < to - from; n1++) result[n1] = (char)(encodedStrings[from + n1] ^ key);
        return new String(result);
    }

    /**
     * Takes from the end of list the run of reference statements at exactly depth that are tagged
     * with a stored value of non-zero depth. With several statements the run is removed and
     * returned in order as an ExpressionList; with exactly one the list is cleared and that
     * expression returned. Returns null and changes nothing when depth is not positive, the list
     * is empty, or nothing qualifies.
     */
    public static ExprNode extractTail(Sequence list, int depth) {
        ExprNode refName = null;
        Expression expr;
        if (depth > 0) {
            int s;
            s = list.size();
            if (s != 0)
            if (s != 1) {
                    final ListIterator<app.tree3.Node> itr = list.listIterator(list.size());
                    ExpressionList cols = new ExpressionList();

                    while (itr.hasPrevious()) {
                        app.tree3.Node element = itr.previous();
                        if (!element.isReference()) break;
                        // The walk stops at the first statement failing any test, so only a
                        // contiguous tail is taken.
                        if ((expr = element.getName()).depth() != depth || !expr.isTagged() || expr.getAlternate().depth() == 0) break;
                        cols.add(expr);
                        itr.remove();
                    }
                    if ((s = cols.size()) > 0) {
                        if (s > 1) Collections.reverse(cols);
                        refName = cols;
                    }
            }
            else {
                app.tree3.Node ref = list.getFirst();
                if (ref.isReference()) {
                    if ((expr = ref.getName()).depth() == depth && expr.isTagged() && expr.getAlternate().depth() != 0) {
                        list.clear();
                        refName = expr;
                    }
                }
            }
        }
        return refName;
    }

    /**
     * Takes from the end of before the run of reference statements below depth, removing them and
     * returning them in order. Example: trailing depths 3, 1, 0 with bound 2 take the 1 and 0 and
     * stop at the 3.
     */
    public static ExpressionList collectBelow(Sequence before, int depth) {
        app.tree3.Node fragment;
        final ListIterator<app.tree3.Node> itr = before.listIterator(before.size());
        ExpressionList cols = new ExpressionList();

        while (itr.hasPrevious()) {
            if ((fragment = itr.previous()).isReference()) {
                Expression expr = fragment.getName();
                if (expr.depth() >= depth) break;
                itr.remove();
                cols.add(expr);
            }
            else break;
        }
        if (cols.size() > 1) Collections.reverse(cols);
        return cols;
    }
}
