package app.ast;

/**
 * A token-level node that accepts a sink.
 */
public interface Action {
    /**
     * Each shown node calls exactly one Sink method, chosen by its class or its kind.
     */
    void accept(Sink sink);
}
