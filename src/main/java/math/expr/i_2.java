package math.expr;

/**
 * The shape of a material surface (shrunk name): the corner size of its rounded rectangle.
 * e(size) is a copy with every corner of that size.
 */
public final class i_2 {
    public final float cornerSize;

    public i_2() {
        this(0f);
    }

    public i_2(float cornerSize) {
        this.cornerSize = cornerSize;
    }

    public i_2 e(float size) {
        return new i_2(size);
    }
}
