/*
 * Models a node that wraps one inner expression with a tag type. It prints a keyword, the tag's
 * name, and the inner expression between two symbols. Its own type is a Repetition of count 1 over
 * the tag, and it exposes the inner expression as its single indexed child. Traversals pass on to
 * the inner expression and replace it in place, while the tag stays fixed.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.LoadException;
import app.model7.CopyContext;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typemodel.Repetition;
import app.typemodel.Type;
import app.typeref.TypeRef;

public class TypedNode extends IndexedNode {

    /**
     * writeBody decodes the first six entries; getChild decodes the rest for its error message.
     */
    private static short[] ENCODED = {8477, 8470, 8452, 8531, 547, 3688, 12003, 11970, 11968, 11989, 11916, 11933,
            11916, 11976, 11973, 11969, 11977, 11970, 11999, 11973, 11971, 11970, 11916, 11978, 11971, 11998, 11916,
            11996, 11998, 11973, 11969, 11973, 11992, 11973, 11994, 11977, 11916, 11981, 11998, 11998, 11981, 11989,
            11999, 11917};
    public ClassType inner;
    public final Type tag;

    public TypedNode(Coverage info, ClassType inner, Type tag) {
        // The public constructor also sets the inner kind's hint to ELEMENT. copy uses the
        // four-argument constructor, so the hint is not applied again.
        super(info, new TypeRef(new Repetition(1, tag), 10));
        this.inner = inner;
        this.tag = tag;
        inner.getDeclaredKind().setHint(ColumnRef.ELEMENT);

    }

    public TypedNode(Coverage info, TypeRef type, Type tag, ClassType inner) {
        super(info, type);
        this.tag = tag;
        this.inner = inner;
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
    public void setEnclosing(RefCollector refs) {
        this.inner.setEnclosing(refs);
    }

    @Override
    public void onResult(d_2 out) {
        // Reports the inner expression first, then the tag type.
        this.inner.onResult(out);
        out.x(tag);
    }

    @Override
    public Coverage getCoverage() {
        Coverable[] parts = {inner};
        return Coverage.factory.combine(this, parts);
    }

    @Override
    public ClassType copy(CopyContext copy) {
        return new TypedNode(
                context,
                info,
                tag,
                copy.mapElement(this.inner));
    }

    @Override
    public CodeWriter writeBody(CodeWriter output) {
        return output.writeToken(decode(0, 4, 8563))
                .writeName(tag.toString())
                .writeSymbol(decode(4, 5, 632))
                .apply(this.inner)
                .writeSymbol(decode(5, 6, 3637));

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
        // Requires the exact class; equals below also accepts subclasses through instanceof.
        if (TypedNode.class != class_) {
            return false;
        }
        TypedNode other_ = (TypedNode) o_;
        if (checker.equalMatchers(this.inner, other_.inner) == false) {
            return false;
        }
        if (checker.equalObjects(this.tag, other_.tag) == false) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType substitute(Environment2 args, ConstraintMap argsx, TypeMembers members) {
        this.inner = this.inner.substitute(args, argsx, members);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof TypedNode)) {
            return false;
        }
        TypedNode other_ = (TypedNode) other;
        if (!this.inner.equals(other_.inner)) {
            return false;
        }
        if (!this.tag.equals(other_.tag)) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap argsx, TypeMembers members, AccessMode mode) {
        this.inner = visitor.rewriteExpression(this.inner, argsx, members, mode);
        return this;
    }

    @Override
    public int getStart() {
        // Both start and end are 1, matching the one child getChild returns.
        return 1;
    }

    @Override
    public int getEnd() {
        return 1;
    }

    @Override
    public ClassType getChild(int n) {
        // Only n above 0 throws, so 0 and any negative n both return inner.
        if (n > 0) {
            throw new LoadException(decode(6, 44, 11948));
        }
        return inner;
    }

}
