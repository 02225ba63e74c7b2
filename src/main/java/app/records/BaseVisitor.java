package app.records;

/**
 * Type path step: on the bound of a wildcard type argument.
 */
public final class BaseVisitor {
    public static final BaseVisitor INSTANCE = new BaseVisitor();

    private BaseVisitor() {
    }
}
