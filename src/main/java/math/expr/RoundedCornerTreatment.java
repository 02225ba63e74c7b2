/*
 * Draws one rounded corner into a BlockNode: it starts a path and adds an arc whose size grows
 * with both the corner radius and the interpolation factor.
 */
package math.expr;

import app.rewrite.NodeRewriter;

/**
 * The rounded corner of a material shape: a quarter arc of the corner's radius.
 */
public class RoundedCornerTreatment extends NodeRewriter {
    public RoundedCornerTreatment() {
        super(2);
    }

    @Override
    public void applyStyle(BlockNode item, float angleBetweenPoints, float interpolation, float radius) {
        // The drawn radius is scaled by the interpolation. For example, radius 8 and interpolation
        // 0.5 give size 4, so the arc's bounding box runs from (0, 0) to (8, 8).
        float size = radius * interpolation;
        item.begin(0, size, 180, 180f - angleBetweenPoints);
        item.addArc(0, 0, 2 * size, 2 * size, 180, angleBetweenPoints);
    }
}
