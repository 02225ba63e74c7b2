/*
 * Models a braced list of child expressions together with an element type and a count that sets
 * how many bracket pairs the header prints. The constructor canonicalizes the type and narrows the
 * children's declared kinds when that type is a ColumnRef. When the count exceeds one, it also
 * marks any child lists as nested, so only the outermost list prints a header. Traversal and
 * rewrite calls walk the children list in order and update it in place.
 */
package app.expr;

import analysis.Checks;
import analysis.ConstraintMap;
import analysis.DefaultEqualityChecker;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.model7.CopyContext;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import app.tree7.ByteReader;
import app.visit.Rewritable;
import math.expr.ExpressionRewriter;

import java.util.ArrayList;
import java.util.List;

public class ChildListNode extends IndexedNode implements Rewritable {

    private static short[] ENCODED = {550, 557, 575, 616, 7845, 7843, 9762, 3656};
    /**
     * Number of bracket pairs printed after the header type; getStart also returns it.
     */
    public int count;
    public Type type;
    /**
     * When true, writeBody skips the keyword, type and brackets and prints only the braces and
     * children.
     */
    public boolean nested;

    public ChildListNode(Coverage info, TypeRef type, int count, List<ClassType> items, boolean nested) {
        super(info, type);
        this.count = count;
        // The canonical form of the TypeRef's type. onResult, rewrite and equality use this form,
        // not the raw type.
        this.type = type.getType().getCanonical();
        // Children are used as the element type only when that type is a ColumnRef (a 0 or 1 in
        // an int array is an int, an int constant in a boolean array a boolean).
        if (this.type instanceof ColumnRef) {
            for (ClassType c : items) {
                c.getDeclaredKind().narrow(this.type);
            }
        }
        for (ClassType c : items) {
            // Only when count is above 1: with count 2, a ChildListNode child is set nested and
            // prints without its own header. With count 1, children keep their own flag.
            if (count > 1 && c instanceof ChildListNode) {
                ((ChildListNode) c).nested = true;
            }
            // children is already non-null here, because field initializers run before the
            // constructor body.
            this.children.add(c);
        }
        // Assigned after the loop, so this node keeps the caller's flag even if it sits inside
        // another list.
        this.nested = nested;
    }

    /**
     * A list of its own, filled by the constructor from the items passed in; the caller's list is
     * not kept.
     */
    public List<ClassType> children = new ArrayList<>();

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void onResult(d_2 out) {
        out.x(type);
        out.y(children);
    }

    @Override
    public Coverage getCoverage() {
        return Coverage.combine(this, children);
    }

    @Override
    public ClassType copy(CopyContext copy) {
        // Goes through the full constructor, so narrowing and nested marking run again on the
        // copied children.
        return new ChildListNode(context, info, count, copy.copyAll(children), nested);
    }

    @Override
    public void setEnclosing(RefCollector refs) {
        for (ClassType child : children) {
            child.setEnclosing(refs);
        }
    }

    @Override
    public boolean rewrite(ExpressionRewriter rewriter) {
        for (int i = 0; i < children.size(); i++) {
            // Each child is replaced by the rewriter's cast simplification against the list's
            // element type. The method returns false whatever changed.
            children.set(i, rewriter.simplifyCast(children.get(i), type));
        }
        return false;
    }

    @Override
    public CodeWriter writeBody(CodeWriter output) {
        // Nested lists omit the header.
        if (!nested) {
            // The header is a keyword token followed by the element type.
            output.writeToken(decode(0, 4, 584)).writeNode(this.type);
            // "[]" is written once per count, so a count of 0 writes none.
            for (int i = 0; i < count; i++) {
                output.write(decode(4, 6, 7934));
            }
        }
        output.writeSymbol(decode(6, 7, 9817));
        // first is true only for the first child, which tells Checks.writeSeparator which call
        // comes first.
        boolean first = true;
        for (ClassType child : children) {
            Checks.writeSeparator(first, output);
            output.apply(child);
            first = false;
        }
        // Closes the braces whether or not any children were written, so an empty list prints an
        // empty pair.
        output.writeSymbol(decode(7, 8, 3637));
        return output;
    }

    @Override
    public void process(AccessVisitor visitor, ConstraintMap argsx, TypeMembers members, AccessMode mode) {
    }

    @Override
    public ClassType substitute(Environment2 args, ConstraintMap argsx, TypeMembers members) {
        Environment2.ListOps.substituteAll(args, argsx, members, this.children);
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
        if (ChildListNode.class != class_) {
            return false;
        }
        ChildListNode other_ = (ChildListNode) o;
        // nested and count are compared before the type and children, which are costlier to
        // compare.
        if (this.nested != other_.nested) {
            return false;
        }
        if (this.count != other_.count) {
            return false;
        }
        if (this.type != null ? !this.type.equals(other_.type) : other_.type != null) {
            return false;
        }
        if (this.children != null ? !this.children.equals(other_.children) : other_.children != null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean matches(Object o_, EqualityChecker checker) {
        if (o_ == null) {
            return false;
        }
        if (o_ == this) {
            return true;
        }
        Class<?> class_ = o_.getClass();
        if (ChildListNode.class != class_) {
            return false;
        }
        ChildListNode other_ = (ChildListNode) o_;
        if (this.nested != other_.nested) {
            return false;
        }
        if (this.count != other_.count) {
            return false;
        }
        if (checker.equalObjects(this.type, other_.type) == false) {
            return false;
        }
        if (((DefaultEqualityChecker) checker).equalCollections(
                this.children, other_.children) == false) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap argsx, TypeMembers members,
            AccessMode mode) {
        ByteReader.visitAll(this.children, visitor, argsx, members, mode);
        return this;
    }

    @Override
    public int getStart() {
        return count;
    }

    @Override
    public int getEnd() {
        // Always 0, so index-based walkers see no indexed children here.
        return 0;
    }

    @Override
    public ClassType getChild(int n) {
        // Children are reachable only through the children field, not by index.
        throw new UnsupportedOperationException();
    }

}
