/*
 * Starts a shape on the BlockNode with begin(0, xRadius*yRadius, 180, 180-angle) and draws a line
 * to the point at distance xRadius*yRadius, angle degrees from the y axis; 90 gives (r, 0).
 */
package math.expr;

import app.rewrite.NodeRewriter;

public class ArcSegment extends NodeRewriter {
    public ArcSegment() {
        super(2);
    }

    @Override
    public void applyStyle(BlockNode item, float angleBetweenPoints, float xRadius, float yRadius) {
        item.begin(0, xRadius * yRadius,
                180, 180f - angleBetweenPoints);
        item.lineTo((float) (Math.sin(Math.toRadians(angleBetweenPoints)) * yRadius * xRadius),
                (float) (Math.sin(Math.toRadians(90f - angleBetweenPoints)) * yRadius * xRadius));
    }
}
