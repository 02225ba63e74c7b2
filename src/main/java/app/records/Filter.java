package app.records;

import java.util.HashMap;
import java.util.Map;

/**
 * The target type of a type annotation (its code in the class file) and the layout of the target
 * information that follows it.
 */
public enum Filter {
    CLASS_TYPE_PARAMETER(0x00, Kind.TYPE_PARAMETER),
    METHOD_TYPE_PARAMETER(0x01, Kind.TYPE_PARAMETER),
    SUPERTYPE(0x10, Kind.SUPERTYPE),
    CLASS_TYPE_PARAMETER_BOUND(0x11, Kind.TYPE_PARAMETER_BOUND),
    METHOD_TYPE_PARAMETER_BOUND(0x12, Kind.TYPE_PARAMETER_BOUND),
    FIELD(0x13, Kind.EMPTY),
    METHOD_RETURN(0x14, Kind.EMPTY),
    METHOD_RECEIVER(0x15, Kind.EMPTY),
    METHOD_FORMAL_PARAMETER(0x16, Kind.FORMAL_PARAMETER),
    THROWS(0x17, Kind.THROWS),
    LOCAL_VARIABLE(0x40, Kind.LOCAL_VARIABLE),
    RESOURCE_VARIABLE(0x41, Kind.LOCAL_VARIABLE),
    EXCEPTION_PARAMETER(0x42, Kind.CATCH),
    INSTANCEOF(0x43, Kind.OFFSET),
    NEW(0x44, Kind.OFFSET),
    CONSTRUCTOR_REFERENCE(0x45, Kind.OFFSET),
    METHOD_REFERENCE(0x46, Kind.OFFSET),
    CAST(0x47, Kind.TYPE_ARGUMENT),
    CONSTRUCTOR_INVOCATION_TYPE_ARGUMENT(0x48, Kind.TYPE_ARGUMENT),
    METHOD_INVOCATION_TYPE_ARGUMENT(0x49, Kind.TYPE_ARGUMENT),
    CONSTRUCTOR_REFERENCE_TYPE_ARGUMENT(0x4A, Kind.TYPE_ARGUMENT),
    METHOD_REFERENCE_TYPE_ARGUMENT(0x4B, Kind.TYPE_ARGUMENT);

    /** The layouts of the target information, in the order EntryTable reads them. */
    public enum Kind {
        TYPE_PARAMETER, SUPERTYPE, TYPE_PARAMETER_BOUND, EMPTY, FORMAL_PARAMETER, THROWS, LOCAL_VARIABLE, CATCH, OFFSET, TYPE_ARGUMENT
    }

    /** The names the class and field writers use for the targets they collect. */
    public static final Filter FIELDS = CLASS_TYPE_PARAMETER;
    public static final Filter METHODS = CLASS_TYPE_PARAMETER_BOUND;
    public static final Filter TYPE_ID = CLASS_TYPE_PARAMETER;
    public static final Filter CHILD_ID = CLASS_TYPE_PARAMETER_BOUND;
    public static final Filter ITEMS = FIELD;

    public static final Map<Short, Filter> BY_CODE = new HashMap<>();

    static {
        for (Filter filter : values()) BY_CODE.put(filter.code, filter);
    }

    public final short code;
    public final Kind kind;

    Filter(int code, Kind kind) {
        this.code = (short) code;
        this.kind = kind;
    }
}
