/*
 * Base for nodes holding an ordered list of ClassType children, the member metadata they came
 * from, and the Expression resolved from it. rewrite gets an OverloadResolver from that Expression
 * and fits each child to the chosen target's parameters, converting and coercing children in
 * place. setEnclosing, onResult, substitute and withArguments walk the children in order. Equality
 * compares the output type and the children, and it accepts any ListNode subclass.
 */
package app.expr;

import java.util.Collections;
import java.util.List;

import app.access.AccessMode;

import app.access.AccessVisitor;

import analysis.ConstraintMap;

import analysis.DefaultEqualityChecker;

import analysis.Environment2;

import analysis.EqualityChecker;

import analysis.RefCollector;

import androidx.activity.result.d_2;

import app.coverage.Coverage;

import app.emit.OverloadResolver;

import app.model.ClassType;

import app.model.TypeMembers;

import app.model7.CopyContext;

import app.serial.MemberRef;

import app.typemodel.Composite;

import app.typemodel.Expression;

import app.typemodel.Generic;

import app.typemodel.Substitution;

import app.typemodel.Type;

import app.tree7.ByteReader;

import app.visit.Rewritable;

import math.expr.ExpressionRewriter;

import app.typeref.TypeRef;

public abstract class ListNode extends Node implements Rewritable {
    /**
     * rewrite writes into this list with set, so it must support set. The copy constructor gets a
     * fresh list from ctx.copyAll, while the other constructor keeps the caller's list as given.
     */
    public final List<ClassType> children;
    public final MemberRef metadata;

    /**
     * Resolved from metadata once, in the public constructor. The copy constructor shares it
     * unchanged with its source.
     */
    public final Expression settings;

    /**
     * Copies get their children through ctx, but share metadata and settings with source and take
     * their type from source.info.
     */
    public ListNode(Coverage coverage, ListNode source, CopyContext ctx) {
        super(coverage, source.info);
        this.children = ctx.copyAll(source.children);
        this.metadata = source.metadata;
        this.settings = source.settings;
    }

    /**
     * With no children this returns false and changes nothing. With no resolver it runs
     * stripIdentities and returns false. Otherwise each child is fitted and the method returns
     * true. When targetIsBest is true, the conversion check is skipped and every child goes
     * straight to rewriteExpression and chooseCoercion.
     */
    @Override
    public boolean rewrite(ExpressionRewriter rule) {
        List<ClassType> list = this.children;
        if (list.isEmpty()) {
            return false;
        }
        OverloadResolver resolver = getSpecializedResolver();
        if (resolver == null) {
            rule.stripIdentities(list);
            return false;
        }
        Substitution subst = this.settings.substitutionFor(list);
        boolean targetIsBest = resolver.targetIsBest(list, subst);
        for (int i = 0; i < list.size(); i++) {
            ClassType e = list.get(i);
            // The conversion check runs only when the target is not best overall and does not
            // apply to the child at position i.
            if (!targetIsBest && !resolver.targetApplies(e, i, null)) {
                Type argType = e.getDeclaredKind().getType();
                Type paramType = OverloadResolver.Candidate.paramAt(resolver.target, i, argType);
                boolean fits = false;
                if (paramType instanceof Composite) {
                    Composite composite = (Composite) paramType;
                    fits = composite.occursIn(this.metadata.getState(), 0, false, Collections.emptyMap());
                }
                // A ListExpression or ListNode3 child counts as fitting even when the parameter is
                // not a Composite or the occurrence test failed.
                if (!fits) {
                    fits = e instanceof ListExpression || e instanceof ListNode3;
                }
                // Arguments that don't fit the chosen parameter get an explicit conversion.
                if (!fits) {
                    e = new ValueExpr(Coverage.UNKNOWN, new TypeRef(paramType, 10, true), e);
                }
            }
            // Every child, wrapped or not, is rewritten and then coerced against the resolver and
            // settings. The result replaces position i.
            e = rule.rewriteExpression(e, null, null, null);
            e = rule.chooseCoercion(e, i, resolver, null, this.settings);
            list.set(i, e);
        }
        return true;
    }

    /**
     * Returns null when settings gives no resolver. When this node's type is Generic, the resolver
     * is specialized through substitute, otherwise it is returned as is.
     */
    final OverloadResolver getSpecializedResolver() {
        Expression meta = this.settings;
        OverloadResolver ref = meta.newResolver();
        if (ref == null) {
            return null;
        }
        Type vtype = this.info.getType();
        if (vtype instanceof Generic) {
            ref = ref.substitute((Generic) vtype);
        }
        return ref;
    }

    /**
     * Order: the settings' owner type, arguments and parameter types first, then each child, and
     * this node's own type last.
     */
    @Override
    public void onResult(d_2 collector) {
        Expression settings = this.settings;
        collector.x(settings.ownerType);
        collector.w(settings.arguments);
        collector.y(settings.parameterTypes);

        for (ClassType child : this.children) {
            child.onResult(collector);
        }
        collector.x(this.info.getType());
    }

    public Type getOutputType() {
        return this.info.getType();
    }

    /**
     * metadata is resolved into settings right here, so it must be non-null and resolvable at
     * construction.
     */
    public ListNode(Coverage coverage, TypeRef kind, MemberRef metadata, List<ClassType> list) {
        super(coverage, kind);
        this.children = list;
        this.metadata = metadata;
        Expression settings = metadata.resolve();
        this.settings = settings;
    }

    @Override
    public void setEnclosing(RefCollector enclosing) {
        for (ClassType child : this.children) {
            child.setEnclosing(enclosing);
        }
    }

    @Override
    public void process(AccessVisitor visitor, ConstraintMap cmap, TypeMembers members, AccessMode mode) {
    }

    /**
     * instanceof admits any ListNode subclass. Output types are compared first. The checker must
     * be a DefaultEqualityChecker, or the cast before the children comparison throws
     * ClassCastException.
     */
    @Override
    public boolean matches(Object obj, EqualityChecker settings) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ListNode)) {
            return false;
        }
        ListNode other = (ListNode) obj;

        Type thisType = this.getOutputType();
        Type otherType = other.getOutputType();
        if (!settings.equalObjects(thisType, otherType)) {
            return false;
        }
        List<ClassType> thisChildren = this.children;
        List<ClassType> otherChildren = other.children;
        if (!((DefaultEqualityChecker) settings).equalCollections(thisChildren, otherChildren)) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType substitute(Environment2 env, ConstraintMap overrides, TypeMembers members) {
        Environment2.ListOps.substituteAll(env, overrides, members, this.children);
        return this;
    }

    @Override
    public boolean isRaw() {
        return true;
    }

    /**
     * Same shape as matches, but with plain equals on the output type and the child list. metadata
     * and settings are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ListNode)) {
            return false;
        }
        ListNode other = (ListNode) obj;

        Type thisType = this.getOutputType();
        Type otherType = other.getOutputType();
        if (!thisType.equals(otherType)) {
            return false;
        }
        List<ClassType> thisChildren = this.children;
        List<ClassType> otherChildren = other.children;
        if (!thisChildren.equals(otherChildren)) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap overrides, TypeMembers members, AccessMode mode) {
        ByteReader.visitAll(this.children, visitor, overrides, members, mode);
        return this;
    }
}
