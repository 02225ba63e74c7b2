/*
 * Base for nodes tied to a parent ElementDesc; the parent is checked against the subclass's kind
 * on construction, and count is derived from that kind.
 */
package app.geometry;

import app.codes.ElementDesc;
import app.codes.Kind;

import util.collect.FlowTransforms;

import app.model8.Node;

public abstract class BaseFrame implements Node {
    public final ElementDesc parent;

    public BaseFrame(ElementDesc parent) {
        // kind() runs here before the subclass constructor body, so overrides must not read
        // subclass fields.
        FlowTransforms.checkKind(parent, this.kind());
        this.parent = parent;
    }

    public abstract Kind kind();

    @Override
    public ElementDesc source() {
        return this.parent;
    }

    @Override
    public int count() {
        // This is integer division, so a size of 5 gives 2.
        return this.kind().size / 2;
    }
}
