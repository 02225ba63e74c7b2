package analysis;

/**
 * How a jumping statement leaves its place (BaseNode2.getBindings/setBindings); every jump starts
 * as a plain jump.
 */
public enum ColumnMode {
    INITIAL
}
