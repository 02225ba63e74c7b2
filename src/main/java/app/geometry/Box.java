/*
 * Node of kind BOX that carries a width and height and exposes them through the MenuFloater
 * methods, with height as identifier and width as weight.
 */
package app.geometry;

import app.codes.ElementDesc;
import app.codes.Kind;

import util.collect.FlowTransforms;

import app.ui2.MenuFloater;

public class Box extends BaseFrame implements MenuFloater {
    public final int width;
    public final int height;

    public Box(ElementDesc parent, int width, int height) {
        super(parent);
        // Only width goes through this check; height is stored as given.
        FlowTransforms.requireUnsignedByte(width);
        this.width = width;
        this.height = height;
    }

    @Override
    public Kind kind() {
        return Kind.BOX;
    }

    @Override
    public int identifier() {
        return this.height;
    }

    @Override
    public int weight() {
        return this.width;
    }
}
