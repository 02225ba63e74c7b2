package app.codec2;

public class LazyHolder {

    public PrintContext context;

    /**
     * Builds the context on first call and reuses it; not synchronized, so concurrent callers may
     * each build one.
     */
    public final PrintContext getContext() {
        if (this.context == null) {
            this.context = new PrintContext();
        }
        return this.context;
    }

    /** The settings, made on first use (the same as getContext). */
    public final PrintContext get() {
        return getContext();
    }
}
