/*
 * Models an array creation node that holds its element expressions, the array's declared type and
 * a dimension count, and prints, compares, copies and rewrites those elements. The public
 * constructor derives the head type and capacity from one Type and tags each element's declared
 * kind as an element. The six-argument constructor takes every part as given, and copy uses it, so
 * copies skip that tagging. setEnclosing, substitute, withArguments and getCoverage pass on to the
 * items in list order.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.DefaultEqualityChecker;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.LoadException;
import app.model7.CopyContext;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import app.tree7.ByteReader;

import java.util.List;

public class ArrayNode extends IndexedNode {

    /**
     * Character table read only through decode, where each slice is XORed with the key given to
     * that call.
     */
    private static short[] ENCODED = {9592, 9587, 9569, 9526, 6733, 6420, 9883, 9885, 6931, 6953, 6952, 7036, 6963,
            6970, 7036, 6974, 6963, 6953, 6962, 6968, 6959};
    /**
     * Mutable. The public constructor copies the caller's list into a new ArrayList, so later
     * edits to the caller's list do not show here. The six-argument constructor keeps the
     * reference it is given.
     */
    public List<ClassType> items;
    public final Type head;
    public final Type source;
    public final int capacity;

    public ArrayNode(Coverage info, List<ClassType> items, Type type) {
        super(info, new TypeRef(type, 10, true));
        this.items = new java.util.ArrayList<>(items);
        // head is the unannotated form of the type and is what writeBody prints; source keeps the
        // full type and is compared in equals and matches.
        this.head = type.getUnannotated();
        this.source = type;
        // The dimension count of the type. writeBody pads from items.size() up to this value, and
        // getStart reports it.
        this.capacity = type.getDimensions();
        for (ClassType c : items) {
            c.getDeclaredKind().setHint(ColumnRef.ELEMENT);
        }

    }

    public ArrayNode(Coverage info, TypeRef type, Type source, int capacity, Type head, List<ClassType> items) {
        super(info, type);
        this.source = source;
        this.capacity = capacity;
        this.head = head;
        this.items = items;
    }

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        // The result has end minus start characters, so decode(4, 5, k) yields one character.
        // start must not exceed end, or the array size is negative and NegativeArraySizeException
        // is thrown.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void setEnclosing(RefCollector refs) {
        for (ClassType item : items) {
            item.setEnclosing(refs);
        }
    }

    @Override
    public void onResult(d_2 out) {
        out.x(head);
    }

    @Override
    public Coverage getCoverage() {
        return Coverage.combine(this, items);
    }

    @Override
    public ClassType copy(CopyContext copy) {
        return new ArrayNode(
                context,
                info,
                source,
                capacity,
                head,
                copy.copyAll(items));
    }

    @Override
    public CodeWriter writeBody(CodeWriter output) {

        // Writes a keyword token and the head type, then each item between an opening and a
        // closing symbol.
        output.writeToken(decode(0, 4, 9494)).writeNode(head);
        for (ClassType item : items) {
            output.writeSymbol(decode(4, 5, 6678)).apply(item).writeSymbol(decode(5, 6, 6473));
        }

        // Pad the unfilled slots up to the capacity.
        for (int i = items.size(); i < capacity; i++) {
            // With 2 items and a capacity of 3 this runs once. When the items already reach or
            // pass the capacity, nothing is written.
            output.writeSymbol(decode(6, 8, 9920));
        }
        return output;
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
        if (ArrayNode.class != class_) {
            return false;
        }
        ArrayNode other_ = (ArrayNode) o_;
        // Capacity is compared before the element lists, so arrays that differ only in it are
        // rejected without walking the items.
        if (this.capacity != other_.capacity) {
            return false;
        }
        // The checker must be a DefaultEqualityChecker; any other implementation makes this cast
        // throw ClassCastException.
        DefaultEqualityChecker defaultChecker = (DefaultEqualityChecker) checker;
        if (defaultChecker.equalCollections(
                this.items, other_.items) == false) {
            return false;
        }
        if (defaultChecker.equalObjects(this.head, other_.head) == false) {
            return false;
        }
        if (defaultChecker.equalObjects(this.source, other_.source) == false) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType substitute(Environment2 args, ConstraintMap argsx, TypeMembers members) {
        // Items are substituted inside the existing list, and the same node is returned.
        Environment2.ListOps.substituteAll(args, argsx, members, this.items);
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
        if (ArrayNode.class != class_) {
            return false;
        }
        ArrayNode other_ = (ArrayNode) o;
        if (this.capacity != other_.capacity) {
            return false;
        }
        if (this.head != null ? !this.head.equals(other_.head) : other_.head != null) {
            return false;
        }
        // Unlike matches, this uses List.equals, which compares elements with their own equals.
        if (this.items != null ? !this.items.equals(other_.items) : other_.items != null) {
            return false;
        }
        if (this.source != null ? !this.source.equals(other_.source) : other_.source != null) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap argsx, TypeMembers members,
            AccessMode mode) {
        ByteReader.visitAll(this.items, visitor, argsx, members, mode);
        return this;
    }

    @Override
    public int getStart() {
        // Returns the declared dimension count, not an item index.
        return capacity;
    }

    @Override
    public int getEnd() {
        // Returns the number of items actually held, which can be less than capacity.
        return items.size();
    }

    @Override
    public ClassType getChild(int n) {
        // n at or above the size throws LoadException. A negative n reaches List.get and throws
        // IndexOutOfBoundsException.
        if (n >= items.size()) {
            throw new LoadException(decode(8, 21, 7004));
        }
        return items.get(n);
    }

}
