/*
 * Tree node with left and right child slots, plus a source marker that must hold exactly one entry
 * or the constructor throws AppException. A Tracker is built from that source. getChildren exposes
 * both slots, nulls included, while getAllChildren puts the source first and drops empty slots.
 * replaceChild swaps a slot matched by identity, and describe joins the children's descriptions.
 */
package model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import exception.AppException;
import app.router.Child;
import app.router.Context2;
import app.router.Marker;
import app.router.MultiNode;
import u5.BaseNode;

public final class TwoChildNode extends BaseNode implements MultiNode {
    /**
     * Encoded string data, read through {@link #decode(int, int, int)}.
     */
    private static short[] encoded = {9102, 9139, 9147, 9134, 9128, 9151, 9134, 9135, 9195, 9124, 9125, 9127, 9138, 9195,
            9124, 9125, 9134, 9195, 9122, 9125, 9144, 9151, 9145, 9150, 9128, 9151, 9122, 9124, 9125, 9195, 9122, 9125,
            9195, 9196, 9122, 9133, 9196, 9195, 9123, 9134, 9130, 9135, 9134, 9145, 21329, 21342, 21304, 22652, 22568,
            22580, 22585, 22578, 22652, 22644, 19784, 19777, 19716, 19725, 19730, 19716, 19777, 19785, 17442};

    public Child left, right;

    public final Marker source;

    public Tracker tracker;

    public TwoChildNode(Context2 cxt, Marker source) {
        super(cxt);
        // The check runs before any field is set, so no half-built node keeps a bad source.
        if (source.entries.size() != 1) {
            throw new AppException(decode(0, 44, 9163));
        }
        this.source = source;
        tracker = Tracker.of(source);
    }

    public int getIndex() {
        // Gives the index of the source's first entry, or 0 when it has none.
        return source.entries.isEmpty() ? 0 : source.entries.get(0).index;
    }

    /**
     * Each char in [offset, end) of the encoded table is xor-ed with key to build the text.
     */
    private static String decode(int offset, int end, int key) {
        char[] chars = new char[end - offset];
        for (int i = 0; i < end - offset; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public List<Child> getChildren() {
        // Both slots are added even when null, so the list always has two elements; it is
        // read-only, so children change only through replaceChild.
        ArrayList<Child> l = new ArrayList<>(2);
        l.add(left);
        l.add(right);
        return Collections.unmodifiableList(l);
    }

    @Override
    public boolean replaceChild(Child current, Child updated) {
        // Slots are matched by identity, left first, so if both slots hold the same object only
        // left is replaced. When current is in neither slot, nothing changes and false is
        // returned.
        if (current == left) {
            left = updated;
        } else if (current == right) {
            right = updated;
        } else {
            return false;
        }
        // setParent is reached only after a slot has actually changed.
        setParent(updated, this);
        return true;
    }

    @Override
    public List<Child> getAllChildren() {
        // Capacity three covers the source plus up to two non-null children.
        ArrayList<Child> l = new ArrayList<>(3);
        l.add(source);
        if (left != null) {
            l.add(left);
        }
        if (right != null) {
            l.add(right);
        }
        return Collections.unmodifiableList(l);
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        // Null slots add nothing, so with both slots empty the result is an empty string.
        if (left != null) {
            sb.append(left.describe());
        }
        if (right != null) {
            sb.append(right.describe());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return androidx.activity.result.a_2.a(decode(44, 47, 21272)).append(source).append(decode(47, 54, 22620))
                .append(left).append(decode(54, 62, 19809)).append(right).append(decode(62, 63, 17419)).toString();
    }
}
