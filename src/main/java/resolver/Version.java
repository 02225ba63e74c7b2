package resolver;

/**
 * One entry of a code attribute's exception table: the guarded code range [start, end), the
 * handler's offset, and the constant-pool index of the caught class (0 catches everything).
 */
public class Version {
    public final int start;
    public final int end;
    public final int handler;
    public final int catchType;

    public Version(int start, int end, int handler, int catchType) {
        this.start = start;
        this.end = end;
        this.handler = handler;
        this.catchType = catchType;
    }
}
