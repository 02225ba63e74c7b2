/*
 * Models a key-value pair: a member key and a value expression, printed as the key, a separator,
 * then the value wrapped for pair context. The node's type comes from the key's metadata.
 * Reference collection records the key as written and then passes into the value. lookupInstance
 * stores the value's constant under the key when the key is a Key or Event. substitute and
 * withArguments replace both fields in place and return this node.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import analysis.RefKind;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.Collation;
import app.config.ResultListener;
import app.model7.CopyContext;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.event.Event;
import app.binding.Key;
import text.codec.Order;

import java.util.Map;

public class PairNode extends ExpressionNode {

    /**
     * Decoded by writeBody to give the separator written between key and value.
     */
    private static short[] ENCODED = {8768, 8797, 8768};
    public MemberType key;
    public ClassType value;

    public PairNode(Coverage info, MemberType key, ClassType value) {
        super(info, key.getMetadata());
        this.key = key;
        this.value = value;
    }

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    @Override
    public Order getStyle() {
        return Order.PAIR;
    }

    @Override
    public void setEnclosing(RefCollector refs) {
        // The key counts as a write reference; the value is visited for its own references.
        refs.collect(key, RefKind.WRITE);
        value.setEnclosing(refs);
    }

    @Override
    public void onResult(d_2 out) {
        key.onResult(out);
        // The null check lets onResult run without a value; the key is still reported first.
        ResultListener listener = this.value;
        if (listener != null) {
            listener.onResult(out);
        }
    }

    @Override
    public CodeWriter writeBody(CodeWriter output) {
        output.apply(key).write(decode(0, 3, 8800));
        // The value is wrapped using PAIR order and NESTED collation, which decides how it is set
        // off after the separator.
        value.wrapWith(output, Order.PAIR, Collation.NESTED);
        return output;
    }

    @Override
    public Coverage getCoverage() {
        // Only the value contributes to coverage; the key is left out.
        Coverable[] parts = {value};
        return Coverage.factory.combine(this, parts);
    }

    @Override
    public final boolean matches(Object o_, EqualityChecker checker) {
        if (o_ == null) {
            return false;
        }
        if (o_ == this) {
            return true;
        }
        Class<?> class_ = o_.getClass();
        if (PairNode.class != class_) {
            return false;
        }
        PairNode other_ = (PairNode) o_;
        if (checker.equalObjects(this.key, other_.key) == false) {
            return false;
        }
        if (checker.equalMatchers(this.value, other_.value) == false) {
            return false;
        }
        return true;
    }

    @Override
    public TableRef getSelectors() {
        // A pair has neither selectors nor a runtime reference, so callers must not ask it for
        // them.
        throw new IllegalStateException();
    }

    @Override
    public ColumnRef getRuntimeRef() {
        throw new IllegalStateException();
    }

    @Override
    public MemberType getFilter() {
        return key;
    }

    @Override
    public ConstantNode lookupInstance(Map<MemberType, ConstantNode> map) {
        // Keys other than Key or Event return null without touching the map. If the value yields
        // null, the map is also left unchanged. Otherwise put replaces any earlier entry for this
        // key.
        if (!(key instanceof Key) && !(key instanceof Event)) {
            return null;
        }
        ConstantNode res = value.lookupInstance(map);
        if (res == null) {
            return null;
        }
        map.put(key, res);
        return res;
    }

    @Override
    public boolean matchesFilter(MemberType key, BinaryOp key2) {
        // A pair never matches a filter, whatever key or operator is given.
        return false;
    }

    @Override
    public ClassType substitute(Environment2 args, ConstraintMap argsx, TypeMembers members) {
        // The value is substituted before the key; both results replace the fields.
        this.value = this.value.substitute(args, argsx, members);
        this.key = this.key.substituteWith(args, argsx, members);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        Class<?> class_ = o.getClass();
        if (PairNode.class != class_) {
            return false;
        }
        PairNode other_ = (PairNode) o;
        if (this.key != null ? !this.key.equals(other_.key) : other_.key != null) {
            return false;
        }
        if (this.value != null ? !this.value.equals(other_.value) : other_.value != null) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap argsx, TypeMembers members, AccessMode mode) {
        // The key is always visited in KEY mode, whatever mode the caller passes; the value uses
        // the caller's mode.
        this.key = visitor.visitMember(this.key, argsx, members, AccessMode.KEY);
        this.value = visitor.rewriteExpression(this.value, argsx, members, mode);
        return this;
    }

    @Override
    public ClassType copy(CopyContext copy) {
        // The key is mapped as a target and the value as an element, so each follows its own
        // mapping in the copy context.
        return new PairNode(
                context,
                copy.mapTarget(this.key),
                copy.mapElement(this.value));
    }

}
