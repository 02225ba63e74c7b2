/*
 * One visitor with three behaviours picked by mode, which is fixed at construction. In mode 0 each
 * variable reached is moved into the common scope of its holder and the builder's scope. In mode 1
 * a sequence whose last step is a loop can absorb the step before it. In mode 2 variable labels
 * are renamed through a map. Most type-side visits follow their child links in mode 1 and other
 * modes but stop in modes 0 and 2. Sequences are walked in every mode.
 */
package app.inline;

import app.frames.FrameBuilder;
import app.tree3.Comment;
import app.tree3.Jump;
import app.tree3.Repeat;
import app.tree3.Sequence;
import app.tree3.Text;
import descriptor2.BoundText;
import descriptor2.ClassType;
import descriptor2.Group;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PatternList;
import descriptor2.TermList;
import holder.BaseVisitor;
import typeflow.Node;
import typeflow.Scope;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.FloatLiteral;
import nodes.IntLiteral;
import nodes.Label;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.Operand;
import nodes.ValueNode;
import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes.WrapperNode;
import nodes2.OwnedNode;

import java.util.HashMap;

public class ModeVisitor extends BaseVisitor {

    // 0 moves variables into the common scope, 1 folds steps into loops, 2 renames labels from a map
    public final int mode;
    /**
     * Holds a FrameBuilder in modes 0 and 1 and a HashMap of labels to new names in mode 2; each
     * use casts it, so its type must match the mode.
     */
    public Object context;

    public ModeVisitor() {
        // Picks the rename mode and leaves context unset, so context must be given a map before
        // any OwnedNode is visited.
        mode = 2;
    }

    public ModeVisitor(FrameBuilder builder, int walkMode) {
        mode = walkMode;
        context = builder;
    }

    @Override
    public void visitLabel(Label label) {
        // As in most visits below, modes 0 and 2 stop here, while every other mode, including 1,
        // follows the child link.
        switch (mode) {
            default:
                label.target.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitIntLiteral(IntLiteral literal) {
        switch (mode) {
            default:
                literal.type.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitOperand(Operand operand) {
        switch (mode) {
            default:
                super.visitOperand(operand);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitBoundedType(TermList termList) {
        switch (mode) {
            default:
                super.visitBoundedType(termList);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitPatternList(PatternList patternList) {
        switch (mode) {
            default:
                super.visitPatternList(patternList);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitWildcard(OptionalTerm term) {
        switch (mode) {
            default:
                // Descriptor terms are entered through acceptVisitor rather than accept.
                term.inner.acceptVisitor(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitIntersection(NegatedTerm term) {
        switch (mode) {
            default:
                term.inner.acceptVisitor(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitCast(LeafNode leaf) {
        switch (mode) {
            default:
                leaf.owner.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitSequence(Sequence sequence) {
        switch (mode) {
            default:
                // Every mode but 1 walks the sequence unchanged.
                walk(sequence);
                break;
            case 1:
                // A fold needs at least two steps, the candidate step and the loop after it.
                if (sequence.size() > 1) {
                    app.tree3.Node last = sequence.getLast();
                    // The last step must be indexed and name a ready variable, which is then
                    // treated as an OwnedNode.
                    if (last.isIndexed() && last.getName().isReady()) {
                        OwnedNode name = (OwnedNode) last.getName();
                        Node scope;
                        // Only a variable with no label is folded.
                        if (name.owner.label == null) {
                            app.tree3.Node second_last = sequence.get(sequence.size() - 2);
                            // The second-to-last step must be tagged; its name is taken as an
                            // assignment whose left side must also be a ready variable.
                            if (second_last.getName().isTagged()) {
                                ExprNode assign = second_last.getName();
                                ExprNode target = assign.getLeft();
                                if (target.isReady()) {
                                    OwnedNode left = (OwnedNode) target;
                                    // fold the preceding step into the loop when both share a variable with exactly two listeners
                                    if (((scope = name.owner) == left.owner) && scope.listeners.size() == 2) {
                                        Repeat loop = (Repeat) last;
                                        // The assignment step is dropped, its alternate becomes
                                        // the loop body, and once the count is clamped the shared
                                        // variable's slot is cleared from the builder.
                                        sequence.remove(sequence.size() - 2);
                                        loop.body = assign.getAlternate();
                                        int depth = assign.getAlternate().depth();
                                        // The count never exceeds the new body's depth: count 5
                                        // with depth 3 becomes 3, while count 2 stays 2.
                                        if (loop.count > depth) {
                                            loop.count = depth;
                                        }
                                        ((FrameBuilder) context).clearSlot(scope);
                                    }
                                }
                            }
                        }
                    }
                }
                // The walk runs after any fold, so it visits the shortened sequence and the loop's
                // new body.
                walk(sequence);
                break;
        }
    }

    @Override
    public void visitClass(ClassType type) {
        switch (mode) {
            default:
                walk(type.typeArgument);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitInnerClass(Group group) {
        switch (mode) {
            default:
                super.visitInnerClass(group);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitOwned(OwnedNode owned) {
        switch (mode) {
            default:
                super.visitOwned(owned);
                break;
            case 0: {
                Node name = owned.owner;
                FrameBuilder builder = (FrameBuilder) context;

                // common enclosing scope of the variable's holder and the builder's scope
                Scope enclosing = FrameBuilder.commonAncestor(name.holder, builder.scope);

                // When the holder already is the common scope nothing moves; otherwise the slot is
                // removed before it is added, so the variable sits in one scope only.
                if (name.holder != enclosing) {
                    name.holder.removeSlot(name);
                    enclosing.addSlot(name);
                }
                break;
            }
            case 2: {
                HashMap<Object, String> rename = (HashMap<Object, String>) context;
                // Labels missing from the map keep their current value.
                String newName = rename.get(owned.owner.label);
                if (newName != null) {
                    owned.owner.label = newName;
                }
                break;
            }
        }
    }

    @Override
    public void visitBound(BoundText bound) {
        switch (mode) {
            default:
                bound.binding.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitFloatLiteral(FloatLiteral literal) {
        switch (mode) {
            default:
                // In other modes the type is visited and control then falls into the shared break,
                // with the same effect as the sibling literal visits.
                literal.type.accept(this);
            case 0:
            case 2:
                break;
        }
    }

    /**
     * Comments, jumps and text are ignored in every mode.
     */
    @Override
    public void visitComment(Comment comment) {

    }

    @Override
    public void visitValue(ValueNode value) {
        switch (mode) {
            default:
                value.resolved.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitValue(app.tree.ValueNode node) {
        // Only mode 1 stops here; modes 0 and 2 descend, so their variable handling reaches the
        // values' contents.
        switch (mode) {
            default:
                super.visitValue(node);
                break;
            case 1:
                break;
        }
    }

    @Override
    public void visitWrapper(Wrapper wrapper) {
        switch (mode) {
            default:
                super.visitWrapper(wrapper);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitJump(Jump jump) {
    }

    @Override
    public void visitDoubleLiteral(DoubleLiteral literal) {
        switch (mode) {
            default:
                literal.type.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitWrapperNode(WrapperNode wrapper) {
        switch (mode) {
            default:
                wrapper.inner.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitLongLiteral(LongLiteral literal) {
        switch (mode) {
            default:
                literal.type.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitVoidLiteral(VoidLiteral literal) {
        switch (mode) {
            default:
                literal.type.accept(this);
                break;
            case 0:
            case 2:
                break;
        }
    }

    @Override
    public void visitText(Text text) {
    }
}
