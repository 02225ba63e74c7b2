/*
 * Holds one immutable corner size; e(size) makes a new model instead of changing this one, since
 * the field is final.
 */
package math.expr;

/**
 * The shape of a material surface: the corner size of its rounded rectangle.
 * e(size) is a copy with every corner of that size.
 */
public final class ShapeAppearanceModel {
    public final float cornerSize;

    public ShapeAppearanceModel() {
        // A model made with no argument has corner size 0.
        this(0f);
    }

    public ShapeAppearanceModel(float cornerSize) {
        this.cornerSize = cornerSize;
    }

    public ShapeAppearanceModel e(float size) {
        // The receiver's own corner size is ignored; only the argument decides the result.
        return new ShapeAppearanceModel(size);
    }
}
