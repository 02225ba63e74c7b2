/*
 * Node built from an ArgListExpr, whose source becomes the inherited metadata and whose children
 * are the inherited list. It also keeps a separate output type used for printing. writeBody prints
 * an optional receiver from the first child, then the output type and every child the metadata
 * does not skip. handle reuses the inherited resolver to merge addends when overloads exist.
 * setEnclosing may record the result type before visiting the children.
 */
package app.expr;

import java.util.List;

import analysis.EqualityChecker;

import analysis.RefCollector;

import analysis.RefKind;

import app.coverage.Coverage;

import app.emit.OverloadResolver;

import app.model.ClassType;

import app.model.MemberType;

import app.model7.CopyContext;

import app.output.CodeWriter;

import app.typemodel.Composite;

import app.typemodel.Expression;

import app.typemodel.Scope;

import app.typemodel.Substitution;

import app.typemodel.Type;

import app.visit.Handler;

import app.binding.BindingWrapper;

import refs.TypeReference;

import math.expr.ExpressionRewriter;

import resolver.FeatureFilter;

import text.codec.Order;

import app.typeref.TypeRef;

public class ResultNode extends ListNode implements Handler {
    private static short[] encoded = {
            7448, 7428, 7429, 7455, 9158, 9165, 9183, 9096, 3474, 4492, 4480, 1461
    };
    /**
     * Read only by writeBody and carried into copies. Neither equality check looks at it.
     */
    public TypeRef outputType;

    /**
     * Supplies the metadata given to ListNode, the meta flags read by writeBody, part of the
     * coverage, and the result type checked in setEnclosing.
     */
    public final ArgListExpr context2;

    public ResultNode(Coverage coverage, ArgListExpr ref, TypeRef resultType, TypeRef outputType, List<ClassType> list) {
        super(coverage, resultType, ref.source, list);
        this.context2 = ref;
        this.outputType = outputType;
    }

    /**
     * A Composite output type that has a variadic part is printed unwrapped.
     */
    @Override
    public CodeWriter writeBody(CodeWriter w) {
        Type out = this.outputType.getType();
        if (out instanceof Composite) {
            Composite composite = (Composite) out;
            if (composite.hasVariadic()) {
                out = composite.unwrapVariadic();
            }
        }
        List<ClassType> list = this.children;
        Expression meta = this.context2.meta;
        String receiverText = string(0, 4, 7532);
        boolean first = true;
        // An implicit first argument is written as the receiver in front of the call.
        if (meta.isInstance && meta.isSkipped(0) && list.size() > 0) {
            // No receiver is printed when the child's text equals the decoded constant, or when
            // the child is a RefNode whose ref is a resolved BindingWrapper. Any other child is
            // written followed by '.'.
            ClassType child = list.get(0);
            if (!child.toString().equals(receiverText)) {
                if (child instanceof RefNode) {
                    MemberType member = ((RefNode) child).ref;
                    if (!(member instanceof BindingWrapper) || !((BindingWrapper) member).isResolved()) {
                        w.apply(child).writeChar('.');
                    }
                } else {
                    w.apply(child).writeChar('.');
                }
            }
        }
        String prefix = string(4, 8, 9128);
        String afterType = string(8, 9, 3514);
        w.write(prefix).writeNode(out).write(afterType);
        // Every index the metadata skips is left out here. With isSkipped(0) true and three
        // children, child 0 appears only as the receiver, and children 1 and 2 are printed with
        // one separator between them. The closing text comes from entry 11.
        for (int i = 0; i < list.size(); i++) {
            if (!meta.isSkipped(i)) {
                ClassType child2 = list.get(i);
                if (!first) {
                    w.write(string(9, 11, 4512));
                }
                w.apply(child2);
                first = false;
            }
        }
        w.write(string(11, 12, 1436));
        return w;
    }

    /**
     * Children are copied through ctx. context2, the type info and outputType are shared with this
     * node.
     */
    @Override
    public ClassType copy(CopyContext ctx) {
        return new ResultNode(this.context, this.context2, this.info, this.outputType, ctx.copyAll(this.children));
    }

    /**
     * Does nothing unless settings reports overloads. The short-circuit means the specialized
     * resolver is built only in that case, and a null resolver also ends the method.
     */
    @Override
    public void handle(ExpressionRewriter rule) {
        OverloadResolver resolver;
        Expression expr = this.settings;
        if (!expr.hasOverloads() || (resolver = getSpecializedResolver()) == null) {
            return;
        }
        Substitution subst = expr.substitutionFor(this.children);
        rule.mergeAddends(resolver, expr, this.children, subst);
    }

    @Override
    public Coverage getCoverage() {
        return Coverage.combine(this, this.children, this.context2);
    }

    /**
     * True only when the type's qualifier scope is local and isResolved returns false.
     */
    public static boolean isDefinitelyNotNull(Type ref) {
        Scope scope = ref.getQualifier();
        return scope.isLocal() && !scope.isResolved();
    }

    /**
     * Records the result type as a TYPE reference before the inherited walk over the children.
     */
    @Override
    public void setEnclosing(RefCollector enclosing) {
        Type type = this.context2.getResultType();
        if (isDefinitelyNotNull(type)) {
            TypeReference use = new TypeReference(type);
            enclosing.collect(use, RefKind.TYPE);
        }
        super.setEnclosing(enclosing);
    }

    @Override
    public Order getStyle() {
        return Order.PRIMARY;
    }

    /**
     * Requires a ResultNode here, then defers to ListNode.matches, which compares only the output
     * type and the children.
     */
    @Override
    public boolean matches(Object obj, EqualityChecker settings) {
        if (!(obj instanceof ResultNode)) {
            return false;
        }
        ResultNode resultNode = (ResultNode) obj;
        return super.matches(resultNode, settings);
    }

    /**
     * The answer depends entirely on whether the filter accepts context2.
     */
    @Override
    public boolean isSubclassOf(FeatureFilter filter) {
        return filter.acceptsRequest(this.context2);
    }

    /**
     * Defers to ListNode.equals. context2 and outputType take no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ResultNode)) {
            return false;
        }
        ResultNode node = (ResultNode) obj;
        return super.equals(node);
    }

    // XOR-decodes encoded[i..i2) with the key i3.
    private static String string(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
