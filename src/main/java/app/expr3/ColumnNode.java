/*
 * Column-reference node whose behaviour is driven by its ColumnMode field `mode`. getAnnotations
 * switches on the mode's ordinal to build an annotation node. getSourceBuilder picks a
 * PrioritizedItem out of the context node, which getContext returns as the child at index 0. apply
 * writes the mode together with the context's member name. The location, scope and collection
 * passes do nothing here. Equality looks only at the mode: equals compares it by reference, and
 * matches goes through the checker.
 */
package app.expr3;

import app.access.AccessVisitor;
import analysis.ColumnMode;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.KindNode;
import app.ast2.ReferenceNode;
import app.ast2.SingleRefNode;
import app.ast2.TemplateSuffix;
import app.ast2.TextNode;
import app.config.LoadException;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassNode;
import app.model7.CopyContext;
import app.output.CodeWriter;
import resolver.FeatureFilter;

/**
 * Represents a column reference.
 */
public class ColumnNode extends BaseNode2 {
    /**
     * The binding used for this column.
     */
    public ColumnMode mode;

    /**
     * Creates a new column node.
     *
     * @param coverage  the coverage for this node
     */
    public ColumnNode(Coverage coverage) {
        super(coverage);
        mode = ColumnMode.INITIAL;
    }

    public void setLocation(AccessVisitor visitor, ConstraintMap bindings) {
    }

    public void setScope(Environment2 scope, ConstraintMap bindings) {
    }

    @Override
    public ColumnMode getBindings() {
        return mode;
    }

    /**
     * True only when the runtime class is ChainNode or a subclass of it; a plain ColumnNode
     * reports false.
     */
    public boolean isActive() {
        return this instanceof ChainNode;
    }

    @Override
    public void setBindings(ColumnMode bindings) {
        this.mode = bindings;
    }

    @Override
    public ClassNode copy(CopyContext copyCtx) {
        // The copy takes only this node's coverage and mode, and copyCtx is not consulted.
        ColumnNode out = new ColumnNode(context);
        out.mode = mode;
        return out;
    }

    /**
     * The item is chosen by the context's concrete type: the extra of an OptionalTerm, the filter
     * of a UnionNode or the condition of a JoinNode2. Any other context falls back to its members'
     * reference, which is accepted only when its owner's ordinal is 1 or 2.
     */
    public PrioritizedItem getSourceBuilder() {
        ClassNode node = getContext();

        if (node instanceof OptionalTerm) {
            return ((OptionalTerm)node).extra;
        }
        else if (node instanceof UnionNode) {
            return ((UnionNode)node).filter;
        }
        else if (node instanceof JoinNode2) {
            return ((JoinNode2)node).condition;
        }
        else {
            PrioritizedItem alias = node.getMembers().getReference();
            if (alias != null) {
                int ordinal = alias.owner.ordinal();
                if (ordinal == 1 || ordinal == 2) {
                    return alias;
                }
            }

            // Reached for a null reference or an owner ordinal other than 1 or 2, for example 0 or
            // 3; the message ends with the context's class.
            throw new LoadException(decodeChars(17, 42, 10348) + node.getClass());
        }
    }

    public Coverage getCoverage() {
        return context;
    }

    public Node getAnnotations() {
        // Ordinals map in groups. 1 and 2 give a template suffix; 3 and 7 give the shared empty
        // text node; 4 gives a kind node over all imports of the context; 5 gives a reference to a
        // constant's value; 6 gives a single reference built from getSourceBuilder. Any other
        // ordinal throws.
        switch (mode.ordinal()) {
            case 1:
            case 2:
                return new TemplateSuffix(context);
            case 3:
            case 7:
                return TextNode.EMPTY;
            case 4:
                return new KindNode(context, getContext().getMembers().getAllImports());
            case 5: {
                // Mode 5 requires the context to be a ConstantNode; any other context is rejected
                // with IllegalStateException.
                ClassNode node = (getContext());
                if (!(node instanceof ConstantNode)) {
                    throw new IllegalStateException(decodeChars(42, 79, 7783));
                }
                PrioritizedItem elt = ((ConstantNode)node).value;
                return new ReferenceNode(context, elt);
            }
            case 6:
                // getSourceBuilder may itself throw LoadException when the context offers no
                // suitable item.
                return new SingleRefNode(context, getSourceBuilder());
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean matches(Object other, EqualityChecker checker) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;

        ColumnNode that = (ColumnNode)other;

        // Only the mode takes part, so two columns over different contexts match whenever the
        // checker finds their modes equal.
        return checker.equalObjects(this.mode, that.mode);
    }

    private static short[] encodedChars = new short[] {
            6247, 4066, 7098, 7098, 7098, 7099, 8937, 8875, 8872, 8877, 8937, 8893, 8872, 8891, 8878, 8876,
            8893, 10287, 10275, 10274, 10296, 10277, 10274, 10297, 10281, 10316, 10267, 10245, 10264, 10244,
            10243, 10265, 10264, 10316, 10253, 10316, 10267, 10244, 10245, 10240, 10249, 10316, 7731, 7686,
            7701, 7680, 7682, 7699, 7751, 7688, 7681, 7751, 7686, 7689, 7688, 7689, 7710, 7690, 7688, 7698,
            7700, 7751, 7685, 7701, 7682, 7686, 7692, 7751, 7698, 7689, 7682, 7711, 7703, 7682, 7684, 7699,
            7682, 7683, 7753
    };

    // Decodes a range of the XOR-masked character table.
    private static String decodeChars(int start, int end, int salt) {
        // Each output character is a table entry XORed with salt, and the result has end - start
        // characters; end must not be less than start and must stay within the table.
        char[] charBuf = new char[end - start];
        for (int i = 0; i < end - start; i += 1) {
            charBuf[i] = (char)(encodedChars[start + i] ^ salt);
        }
        return new String(charBuf);
    }

    @Override
    public boolean isCompatible(FeatureFilter filter) {
        return false;
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        try {
            // If reaching the context or its name throws, for example because no child exists yet,
            // the catch writes the mode without a name and without ending the line.
            return writer.write(mode + decodeChars(0, 1, 6215) + getContext().getMembers().getName() + decodeChars(1, 2, 4057)).endLine();
        } catch (Exception e) {
            return writer.write(decodeChars(2, 6, 7067) + mode + decodeChars(6, 17, 8905));
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;

        ColumnNode that = (ColumnNode)other;

        // Enum constants are singletons, so reference comparison here is value equality of the
        // modes.
        return mode == that.mode;
    }

    @Override
    public void collectInto(RefCollector scope) {
    }

    @Override
    public ClassNode getContext() {
        // The context is the first child; getSourceBuilder, getAnnotations and apply all inspect
        // it.
        return itemAt(0);
    }

    @Override
    public boolean isSealed() {
        return false;
    }
}
