/*
 * Node with one leading ClassType and a list of items, printed as a marked type, then the leading
 * node, then a marked, separated item list. Most passes handle leading before the items, while
 * equals compares items first. substitute replaces leading and each item in place, and copy builds
 * a new node with mapped parts and the same type reference. Both equality checks require the exact
 * class.
 */
package app.expr;

import java.util.List;
import java.util.Objects;

import app.access.AccessMode;

import app.access.AccessVisitor;

import analysis.ConstraintMap;

import analysis.DefaultEqualityChecker;

import analysis.Environment2;

import analysis.EqualityChecker;

import analysis.RefCollector;

import androidx.activity.result.d_2;

import app.config.ResultListener;

import app.coverage.Coverage;

import app.model.ClassType;

import app.model.TypeMembers;

import app.model7.CopyContext;

import app.output.CodeWriter;

import app.tree7.ByteReader;

import text.codec.Order;

import app.typeref.TypeRef;

public class ListWrapperNode extends Node {
    private static short[] encoded = {5867, 7287, 1268, 1272 };
    public ClassType leading;
    public List<ClassType> items;

    /**
     * The opening marker (entry 0) and the closing marker (entry 1) are each written twice, around
     * the type and around the items. The separator from entries 2 and 3 goes only between items.
     * Three items give two separators, and no items leave the two markers back to back. The first
     * closing marker goes to the writer returned by writeNode; everything else goes to w.
     */
    @Override
    public CodeWriter writeBody(CodeWriter w) {
        String marker = string(0, 1, 5827);
        CodeWriter typed = w.write(marker).writeNode(this.info.getType());
        String endMarker = string(1, 2, 7262);
        typed.write(endMarker);
        w.apply(this.leading);
        w.write(marker);
        boolean first = true;
        for (ClassType eNode : this.items) {
            if (!first) {
                String separator = string(2, 4, 1240);
                w.write(separator);
            }
            first = false;
            w.apply(eNode);
        }
        w.write(endMarker);
        return w;
    }

    /**
     * leading is mapped and items are copied into a new list through ctx. The type reference info
     * is reused.
     */
    @Override
    public ClassType copy(CopyContext ctx) {
        return new ListWrapperNode(this.context, this.info, ctx.mapElement(this.leading), ctx.copyAll(this.items));
    }

    /**
     * requireNonNull rejects a null collector even when leading is null. leading is reported only
     * if present, and the items go to collector.y as one list.
     */
    @Override
    public void onResult(d_2 collector) {
        ResultListener listener = this.leading;
        Objects.requireNonNull(collector);
        if (listener != null) {
            listener.onResult(collector);
        }
        collector.y(this.items);
    }

    public ListWrapperNode(Coverage coverage, TypeRef tref, ClassType matcherExt, List<ClassType> list) {
        super(coverage, tref);
        this.leading = matcherExt;
        this.items = list;
    }

    @Override
    public void setEnclosing(RefCollector enclosing) {
        this.leading.setEnclosing(enclosing);
        for (ClassType node : this.items) {
            node.setEnclosing(enclosing);
        }
    }

    @Override
    public Order getStyle() {
        return Order.PRIMARY;
    }

    /**
     * leading is compared with equalMatchers and items with equalCollections. The cast before the
     * items comparison throws ClassCastException for any checker other than
     * DefaultEqualityChecker.
     */
    @Override
    public final boolean matches(Object obj, EqualityChecker settings) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != ListWrapperNode.class) {
            return false;
        }
        ListWrapperNode other = (ListWrapperNode) obj;

        ClassType thisLeading = this.leading;
        ClassType otherLeading = other.leading;
        if (!settings.equalMatchers(thisLeading, otherLeading)) {
            return false;
        }
        List<ClassType> thisItems = this.items;
        List<ClassType> otherItems = other.items;
        if (!((DefaultEqualityChecker) settings).equalCollections(thisItems, otherItems)) {
            return false;
        }
        return true;
    }

    /**
     * leading is substituted first. Items are then replaced in place from the last index to the
     * first, so items must support set.
     */
    @Override
    public ClassType substitute(Environment2 env, ConstraintMap overrides, TypeMembers members) {
        this.leading = this.leading.substitute(env, overrides, members);
        for (int i = this.items.size() - 1; i >= 0; i--) {
            ClassType item = this.items.get(i);
            List<ClassType> list = this.items;
            ClassType substituted = item.substitute(env, overrides, members);
            list.set(i, substituted);
        }
        return this;
    }

    /**
     * Null-safe on both fields: two nulls compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class<?> cls = obj.getClass();
            if (ListWrapperNode.class == cls) {
                ListWrapperNode other = (ListWrapperNode) obj;
                List<ClassType> list = this.items;
                if (list != null ? !list.equals(other.items) : other.items != null) {
                    return false;
                }
                ClassType thisLeading = this.leading;
                ClassType otherLeading = other.leading;
                if (thisLeading != null ? !thisLeading.equals(otherLeading) : otherLeading != null) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap overrides, TypeMembers members, AccessMode mode) {
        this.leading.withArguments(visitor, overrides, members, mode);
        ByteReader.visitAll(this.items, visitor, overrides, members, mode);
        return this;
    }

    /**
     * Coverage combines this node, all items and leading.
     */
    @Override
    public Coverage getCoverage() {
        return Coverage.combine(this, this.items, this.leading);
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
