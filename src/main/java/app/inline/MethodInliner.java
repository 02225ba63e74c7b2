/*
 * Inlines calls to simple delegating methods by rewriting each call site into the body the callee
 * would run. InlineCollector walks class blocks first and records, for each class, the expression
 * nodes whose single body element is a call, field access or similar on parameters taken in slot
 * order. It stores them in classMethods, keyed by class descriptor and then by name plus
 * descriptor. MethodInliner then rewrites assignment targets through visitTerm, where a matching
 * Declaration is rebuilt from the recorded body with the call-site arguments in place of the
 * parameters. classMethods is the only state the two share, so the collector must run before any
 * rewriting.
 */
package app.inline;

import app.frames.TypeResolver;
import app.tree.ClassNode;
import app.tree.ValueNode;
import app.tree.LoopNode;
import app.tree3.Element;
import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.VariableNode;
import app.util7.SingleItem;
import descriptor2.PrimitiveType;
import descriptor2.Type;
import holder.BaseVisitor;
import nodes.Assignment;
import nodes.ExprNode;
import nodes.Expression;
import nodes.ExpressionList;
import nodes.Invocation;
import nodes.LeafNode;
import nodes.NamedNode;
import nodes.Operand;
import nodes.TaggedNode;
import nodes2.Declaration;
import nodes2.OwnedNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Rewriter whose term visitor swaps qualifying declarations for inlined bodies, using the shared
 * collector and resolver.
 */
public class MethodInliner extends AbstractRewriter {

    /**
     * Returns the same instance it was given, not a copy, after marking a leaf target visible so
     * the rebuilt node still shows it.
     */
    public static Invocation castAndFlag(Expression invocation) {
        Invocation inv = (Invocation) invocation;
        ExprNode arg = inv.target;
        if (arg != null && arg.isLeaf()) {
            LeafNode leaf = (LeafNode) arg;
            leaf.visible = true;
        }
        return inv;
    }

    /**
     * Supplies return and parameter types when an Assignment body is rebuilt in visitTerm; set
     * only by the constructor.
     */
    public TypeResolver resolver;

    /**
     * An inner class, so it writes straight into the enclosing rewriter's classMethods.
     */
    public class InlineCollector extends BaseVisitor {
        /**
         * Map for the block whose definitions are being walked; visitExpression adds candidates to
         * it.
         */
        public HashMap<String, ExpressionNode> current = null;

        /**
         * True only when the argument is ready and its owner's depth equals the given parameter
         * slot, meaning it reads that parameter.
         */
        public final boolean isArgAt(ExprNode arg, int index) {
            if (arg.isReady()) {
                if (((OwnedNode) arg).owner.depth == index) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void visitValue(ValueNode block) {
            Block blockNode = (Block)block;
            if (blockNode.definitions != null && !blockNode.definitions.isEmpty()) {
                // Saving and restoring the map keeps entries from nested blocks apart. Only
                // non-empty maps are stored, so a class with no candidates gives null in
                // visitTerm. A block named a/B is stored under "La/B;", the form a type descriptor
                // takes.
                HashMap<String, ExpressionNode> saved = current;
                this.current = new HashMap<>();
                walk(blockNode.definitions);
                if (!current.isEmpty()) {
                    classMethods.put("L" + blockNode.name + ";", current);
                }
                current = saved;
            }
            // Terms are walked after the outer map is restored, so they add to the enclosing
            // block's map.
            walk(blockNode.terms);
        }

        @Override
        public void visitExpression(ExpressionNode node) {
            // Nodes without bit 8 set in position are never candidates.
            if ((node.position & 8) == 0) {
                return;
            }
            SingleItem meta = node.meta;
            // Only bodies made of exactly one meta element are considered, and only when the name
            // starts with the decoded prefix.
            if (meta != null && meta.size() == 1) {
                String name = node.name;
                if (!name.startsWith(decode(0,7, 11182))) {
                    return;
                }
                Element el =  node.meta.getFirst();
                boolean canBeMethod = false;
                if (el.isIndexed() || el.isReference()) {
                    Expression inner = el.getName();
                    // The parameter count comes from the parent's size; with no parent the method
                    // is treated as taking no arguments.
                    int nArgs = node.parent == null ? 0 : node.parent.size();
                    if (inner.isEmptyNode()) {
                        Invocation invocation = (Invocation) inner;
                        // With no parameters the call target must be a leaf. With one parameter
                        // the target must be absent or read slot 0.
                        if (nArgs == 0) {
                            canBeMethod = invocation.target != null && invocation.target.isLeaf();
                        } else if (nArgs == 1) {
                            Expression arg = invocation.target;
                            canBeMethod = arg == null || isArgAt(arg, 0);
                        }
                    } else if (inner.isOptional()) {
                        Assignment assignment = (Assignment) inner;
                        if (assignment.target.isLeaf()) {
                            ExprNode arg = assignment.receiver;
                            // Each receiver argument must read the next slot in turn. Long and
                            // double take two slots, so arguments (int, long, int) must read slots
                            // 0, 1 and 3.
                            canBeMethod = arg == null || arg.size() == 0;
                            if (!canBeMethod && !arg.isList()) {
                                canBeMethod = isArgAt(arg, 0);
                            } else if (arg != null && arg.size() != 0) {
                                canBeMethod = true;
                                Iterator<Expression> it = arg.iterator();
                                int i = 0;
                                while (it.hasNext()) {
                                    Expression next = it.next();
                                    if (!isArgAt(next, i++)) {
                                        canBeMethod = false;
                                        break;
                                    }
                                    // long and double arguments occupy two slots
                                    Type type = next.type();
                                    if (type.equals(PrimitiveType.LONG) || type.equals(PrimitiveType.DOUBLE)) {
                                        i++;
                                    }
                                }
                            }
                        } else if (nArgs > 0 && isArgAt(assignment.target, 0)) {
                            ExprNode arg = assignment.receiver;
                            canBeMethod = arg == null || arg.size() == 0;
                            if (!canBeMethod && !arg.isList()) {
                                canBeMethod = isArgAt(arg, 1);
                            } else if (arg != null && arg.size() != 0) {
                                canBeMethod = true;
                                Iterator<Expression> it = arg.iterator();
                                int i = 1;
                                while (it.hasNext()) {
                                    Expression next = it.next();
                                    if (!isArgAt(next, i++)) {
                                        canBeMethod = false;
                                        break;
                                    }
                                    Type type = next.type();
                                    if (type.equals(PrimitiveType.LONG) || type.equals(PrimitiveType.DOUBLE)) {
                                        i++;
                                    }
                                }
                            }
                        }
                    } else if (inner.isTagged()) {
                        // The left side must be an Invocation. The alternate must read the last
                        // parameter: slot 0 when there is one parameter, slot 1 when there are
                        // two.
                        if (nArgs == 1) {
                            if (inner.getLeft().isEmptyNode() && isArgAt(inner.getAlternate(), 0)) {
                                canBeMethod = ((Invocation) inner.getLeft()).target.isLeaf();
                            }
                        } else if (nArgs == 2) {
                            if (inner.getLeft().isEmptyNode() && isArgAt(inner.getAlternate(), 1)) {
                                canBeMethod = isArgAt(((Invocation) inner.getLeft()).target, 0);
                            }
                        }

                    } else if (inner.isNamedNode()) {
                        ExprNode child = inner.getChild();
                        if (child.isEmptyNode()) {
                            if (nArgs == 0 && child.getChild().isLeaf()) {
                                canBeMethod = true;
                            } else if (nArgs == 1 && child.getChild() != null && isArgAt(child.getChild(), 0)) {
                                canBeMethod = true;
                            }
                        }
                    } else if (nArgs == 1 && inner.isNullable()) {
                        ExprNode child = inner.getChild();
                        if (child.isEmptyNode()) {
                            if (nArgs == 0 && child.getChild().isLeaf()) {
                                canBeMethod = true;
                            } else if (nArgs == 1 && child.getChild() != null && isArgAt(child.getChild(), 0)) {
                                canBeMethod = true;
                            }
                        }

                    } else if (nArgs == 0 && inner.isRecord()) {
                        canBeMethod = true;
                    }
                }
                if (!canBeMethod) {
                    return;
                }
                // The key is name followed by the descriptor. visitNode builds its lookup from alias +
                // annotationName in the same order.
                name = new StringBuilder().append(name).append(node.source.descriptor).toString();
                current.put(name, node);
            }
        }

        @Override
        public void visitClass(ClassNode node) {
            // Classes and fragments are searched through their info. The empty overrides below
            // stop the walk from going into callbacks, model definitions, elements and loops.
            walk(node.info);
        }

        @Override
        public void visitCallback(VariableNode variableZero) {
        }

        @Override
        public void visitModelDefinition(ModelDefinition modelDefinition) {
        }

        @Override
        public void visitElement(ElementNode elementNode) {
        }

        @Override
        public void visitLoop(LoopNode loopNode) {
        }

        @Override
        public void visitFragment(FragmentNode fragmentNode) {
            walk(fragmentNode.info);
        }

        private static short[] encoded = new short[]{11215, 11213, 11213, 11211, 11229, 11229, 11146};

        // Decodes an XOR-masked string from the encoded table
        private static String decode(int start, int end, int key) {
            // Builds a string of end minus start chars, each being the table entry XORed with the
            // key.
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char)(encoded[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Maps a class descriptor to its inlinable methods, keyed by name plus descriptor. It is
     * filled by the collector and read by visitTerm.
     */
    public HashMap<String, HashMap<String, ExpressionNode>> classMethods = new HashMap<>();

    /**
     * The target is rewritten before it is visited, so nodes produced by inlining are walked too.
     * A null receiver is skipped; otherwise it goes through visitOperandList first.
     */
    @Override
    public void visitAssignment(Assignment node) {
        node.target = visitTerm(node.target);
        ExprNode arg = node.receiver;
        if (arg != null) {
            node.receiver = visitOperandList(arg);
            node.receiver.accept(this);
        }
        node.target.accept(this);
    }

    public InlineCollector collector = new InlineCollector();

    @Override
    public Expression visitTerm(Expression next) {
        // Only Declaration terms can be inlined; every other term, and any lookup miss below,
        // returns the term unchanged.
        if (!next.isOptional()) {
            return next;
        }
        Declaration d = (Declaration) next;
        // The descriptor of the declaration's target type selects the class map, and alias plus
        // annotationName selects the method.
        String type = d.target.type().getDescriptor();
        HashMap<String, ExpressionNode> methods = classMethods.get(type);
        if (methods == null) {
            return next;
        }
        ExpressionNode m = methods.get(d.alias + d.annotationName);
        if (m == null) {
            return next;
        }
        // The shape checks mirror the collector's, so each branch can assume the casts it makes.
        Element el =  m.meta.getFirst();
        if (el.isIndexed() || el.isReference()) {
            Expression inner = el.getName();
            int nArgs = m.parent == null ? 0 : m.parent.size();
            if (inner.isEmptyNode()) {
                Invocation copied = castAndFlag(inner);
                // The body's parameter reference is replaced: with no parameters the body's own
                // target stays, otherwise the first call-site argument is used.
                Expression operand = nArgs == 0 ? copied.target : d.receiver.getFirst();

                next = new Invocation(d.index, copied.type, operand, copied.receiver, copied.name, copied.signature);
            } else if (inner.isOptional()) {
                Assignment a = (Assignment) inner;
                // The rebuilt Declaration takes its return and parameter types from the resolver,
                // not from the original call.
                TypeResolver.MethodInfo info = resolver.getMethodInfo(a.label, a.alias, a.annotationName);
                // A leaf target stays as is, and all call-site arguments become the receiver.
                if (a.target.isLeaf()) {
                    next = new Declaration(d.index, null, info.returnType, a.target, a.label, a.alias, a.annotationName, info.parameterTypes, d.receiver);
                } else {
                    SingleItem params = d.receiver;
                    int size = params.size();
                    ArrayList<ExprNode> nodes;
                    ExprNode createdParams = null;
                    // The first call-site argument becomes the target and the rest the receiver.
                    // For arguments (a, b, c) the target is a and the receiver is the list [b, c];
                    // for two arguments the receiver is just b; for one it is null.
                    if (size == 0 || size == 1) {
                        createdParams = null;
                    } else {
                        nodes = params.toList();
                        if (size == 2) {
                            createdParams = nodes.get(1);
                        } else {
                            createdParams = new ExpressionList((java.util.List) nodes.subList(1, nodes.size()));
                        }
                    }
                    next = new Declaration(d.index, null, info.returnType, (Expression) params.getFirst(), a.label, a.alias, a.annotationName, info.parameterTypes, createdParams);
                }
            } else if (inner.isTagged()) {
                Invocation copied = castAndFlag(inner.getLeft());
                // With one parameter the left call keeps its target and the argument fills the
                // alternate. With two, the first argument becomes the left call's target and the
                // second the alternate. Any other count leaves the term unchanged.
                if (nArgs == 1) {
                    next = new TaggedNode(d.index, d.type, new Invocation(copied.type, copied.target, copied.receiver, copied.name, copied.signature), inner.getLabel(), d.receiver.getFirst(), inner.kind());
                } else if (nArgs == 2) {
                    ArrayList<Expression> args = d.receiver.toList();
                    next = new TaggedNode(d.index, d.type, new Invocation(copied.type, args.get(0), copied.receiver, copied.name, copied.signature), inner.getLabel(), args.get(1), inner.kind());
                }

            } else if (inner.isNamedNode()) {

                // The rebuilt call keeps the body's label inside a NamedNode, with the operand
                // chosen as in the empty-node case.
                Invocation copied = castAndFlag(inner.getChild());
                Expression operand = nArgs == 0 ? copied.target : d.receiver.getFirst();
                next = new NamedNode(d.index, new Invocation(copied.type, operand, copied.receiver, copied.name, copied.signature), inner.getLabel());

            } else if (inner.isNullable()) {

                // A nullable body is rebuilt as an Operand that carries the label and the
                // substituted call.
                Invocation copied = castAndFlag(inner.getChild());
                Expression operand = nArgs == 0 ? copied.target : d.receiver.getFirst();
                next = new Operand(d.index, inner.getLabel(), new Invocation(copied.type, operand, copied.receiver, copied.name, copied.signature));

            } else if (inner.isRecord()) {
                // A record body takes no arguments, so its expression is returned itself rather
                // than rebuilt.
                next = inner;

            }
        }
        return next;
    }

    /**
     * The resolver must be non-null for Assignment bodies, because visitTerm calls it without a
     * check.
     */
    public MethodInliner(TypeResolver resolver) {
        this.resolver = resolver;
    }
}
