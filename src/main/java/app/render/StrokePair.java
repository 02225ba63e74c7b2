/*
 * Holds a Stroke as first and a RenderHint as second, in a BaseVisitor built with 7 like LinePair.
 */
package app.render;

import app.stroke.RenderHint;
import app.stroke.Stroke;

import codec.BaseVisitor;

public final class StrokePair extends BaseVisitor {
    public final RenderHint second;
    public final Stroke first;

    public StrokePair(Stroke s, RenderHint h) {
        super(7);
        this.first = s;
        this.second = h;
    }
}
