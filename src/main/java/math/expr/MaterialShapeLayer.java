/*
 * Lets a caller give a drawable a new ShapeAppearanceModel to draw its outline with.
 */
package math.expr;

/**
 * A drawable whose shape can be set.
 */
public interface MaterialShapeLayer {
    void setShapeAppearanceModel(ShapeAppearanceModel shape);
}
