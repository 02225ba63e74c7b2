/*
 * A tree node for one element whose children are, in fixed order, the leading marker, the trailing
 * marker and the tail context, each only if non-null. Its text comes from the tail. replaceChild
 * always refuses, so children change only through the mutable leading and tail fields.
 */
package app.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.element.ElementInfo;
import app.model.Summary;
import app.node.BaseNode;
import app.router.Child;
import app.router.Context2;
import app.router.Marker;
import codec.BaseVisitor;

public final class ElementNode extends BaseNode {

    private static short[] encoded = { 5259, 17405, 17406, 17406, 17377, 17291, 23207, 23229 };

    public final ElementInfo info;
    public final boolean visible;

    public Marker leading;
    public final Marker trailing;

    public Summary summary;
    public Context2 tail;
    public BaseVisitor owner;

    /**
     * Returns the count of trailing's first token, or 0 when trailing is null or holds no tokens.
     */
    public int getLeadingCount() {
        if (trailing == null || trailing.tokens.isEmpty()) {
            return 0;
        } else {
            return trailing.tokens.get(0).count;
        }
    }

    @Override
    public String text() {
        // With no tail, a fixed one-char decoded string stands in for the text.
        return tail == null ? decode(0, 1, (char)0x14A6) : tail.text();
    }

    @Override
    public String toString() {
        // Joins a decoded prefix, info.name, a decoded two-char separator and text().
        return androidx.activity.result.a_2.a(decode(1, 6, (char)0x43B1)).append(info.name).append(decode(6, 8, (char)0x5A9D)).append(text()).toString();
    }

    @Override
    public boolean replaceChild(Child f, Child c) {
        return false;
    }

    @Override
    public List<Child> getChildren() {
        // Capacity 3 matches the three possible children. The returned list cannot be modified, so
        // callers cannot add or remove children through it.
        var kids = new ArrayList<Child>(3);
        if (leading != null) {
            kids.add(leading);
        }
        if (trailing != null) {
            kids.add(trailing);
        }
        if (tail != null) {
            kids.add(tail);
        }
        return Collections.unmodifiableList(kids);
    }

    /**
     * The comment becomes the final trailing marker, and summary is built from it. leading, tail
     * and owner stay null until set.
     */
    public ElementNode(Context2 parent, ElementInfo info, Marker comment, boolean isCode) {
        super(parent);
        this.info = info;
        this.trailing = comment;
        this.summary = Summary.of(comment);
        this.visible = isCode;
    }

    private static String decode(int start, int end, int key) {
        var sb = new char[end - start];
        for (var i = 0; i < end - start; i++) {
            sb[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(sb);
    }
}
