/*
 * Holds one list-style expression made of a kind and an ordered list of element nodes. It can
 * write itself out, compare itself, copy itself and report its coverage. writeBody prints a fixed
 * prefix, the kind, an opening delimiter, each element with a separator, and a closing delimiter.
 * The delimiter text is kept as XOR-encoded shorts that decode1e turns back into characters.
 */
package app.expr;

import analysis.Checks;
import analysis.DefaultEqualityChecker;
import analysis.EqualityChecker;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typeref.TypeRef;
import app.typemodel.Type;
import java.util.List;
import text.codec.Order;

public class ListExpr extends ListNode2 {
    /**
     * Encoded characters for the written delimiters; decode1e reads them in slices.
     */
    private static short[] table = new short[]{(short) 7997, (short) 7990, (short) 7972, (short) 8051, (short) 3854, (short) 5980};

    /**
     * Builds a string of end - begin chars by XORing each short in table[begin, end) with keyxx;
     * begin must not exceed end and end must not exceed 6.
     */
    private static String decode1e(int begin, int end, int keyxx) {
        char[] buffer = new char[end - begin];
        int i = 0;
        while (i < end - begin) {
            buffer[i] = (char) (table[begin + i] ^ keyxx);
            i++;
        }
        return new String(buffer);
    }

    @Override
    public CodeWriter writeBody(CodeWriter writer) {
        writer.write(decode1e(0, 4, 8019)).writeNode(kind).write(decode1e(4, 5, 3878));
        boolean isFirst = true;
        for (ClassType element : this.elements) {
            // isFirst is true only on the first pass, so writeSeparator can tell the first element
            // from the later ones.
            Checks.writeSeparator(isFirst, writer);
            isFirst = false;
            writer.apply(element);
        }
        writer.write(decode1e(5, 6, 6005));
        return writer;
    }

    @Override
    public boolean matches(Object o, EqualityChecker checker) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof ListExpr)) {
            return false;
        }
        ListExpr other = (ListExpr) o;
        if (checker.equalObjects(this.kind, other.kind)) {
            // The checker must really be a DefaultEqualityChecker, or this cast throws
            // ClassCastException once the kinds match.
            return ((DefaultEqualityChecker) checker).equalCollections(this.elements, other.elements);
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof ListExpr)) {
            return false;
        }
        ListExpr that = (ListExpr) obj;
        if (this.kind.equals(that.kind) && this.elements.equals(that.elements)) {
            return true;
        }
        return false;
    }

    @Override
    public ClassType copy(CopyContext copier) {
        // Only the elements go through the copier; context, info and kind are passed on as the
        // same references.
        return new ListExpr(this.context, this.info, this.kind, copier.copyAll(this.elements));
    }

    @Override
    public Coverage getCoverage() {
        return Coverage.combine(this, this.elements);
    }

    public ListExpr(Coverage context, TypeRef info, Type kind, List<ClassType> elements) {
        super(context, info, kind, null, elements);
    }

    @Override
    public Order getStyle() {
        return Order.LIST;
    }
}
