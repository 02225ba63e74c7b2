/*
 * Holds one shared ClassType instance for each library class the engine refers to, built once when
 * this class is initialized. Every alias field is assigned the very same object as its source, so
 * an identity test against any alias matches the same type.
 */
package app.typemodel;

/**
 * The library types the engine names directly, each one standalone type (no resolver). Several
 * names stand for the same type: OBJECT, OBJECT_TYPE, ROOT_CLASS, DEFAULT_CLASS, DEFAULT_TYPE, ANY
 * and BASE are java.lang.Object; REFERENCE is String; ENUM_TYPE and CORE_CLASS are Enum; CLASS and
 * SYSTEM_CLASS are Class.
 */
public class Defaults {
	public static final ClassType OBJECT = new ClassType("java.lang.Object", "Object", new ClassType[0]);
	/**
	 * Static fields are initialized in the order written, so each alias has to stay below the
	 * field it copies.
	 */
	public static final ClassType OBJECT_TYPE = OBJECT;
	public static final ClassType ROOT_CLASS = OBJECT;
	public static final ClassType DEFAULT_CLASS = OBJECT;
	public static final ClassType DEFAULT_TYPE = OBJECT;
	public static final ClassType ANY = OBJECT;
	public static final ClassType BASE = OBJECT;
	public static final ClassType STRING = ClassType.fromClassName("java.lang.String");
	/**
	 * Another alias of STRING, besides REFERENCE.
	 */
	public static final ClassType BASE_CLASS = STRING;
	public static final ClassType REFERENCE = STRING;
	public static final ClassType CLASS = ClassType.fromClassName("java.lang.Class");
	public static final ClassType SYSTEM_CLASS = CLASS;
	public static final ClassType ENUM = ClassType.fromClassName("java.lang.Enum");
	public static final ClassType ENUM_TYPE = ENUM;
	public static final ClassType CORE_CLASS = ENUM;
	public static final ClassType RECORD = ClassType.fromClassName("java.lang.Record");
	/** The type of a method-handle constant. */
	public static final ClassType SYMBOL_TYPE = ClassType.fromClassName("java.lang.invoke.MethodHandle");
	/** The annotation that marks a member deprecated. */
	public static final ClassType ROOT_KIND = ClassType.fromClassName("java.lang.Deprecated");
	/** The helper whose static calls the record methods use. */
	public static final ClassType HELPER = ClassType.fromClassName("java.util.Objects");
	/** The type of the caught value in try-with-resources code. */
	public static final ClassType LOCAL_TYPE = ClassType.fromClassName("java.lang.Throwable");
	/**
	 * The standard class whose metafactory bootstraps lambda call sites.
	 */
	public static final ClassType FACTORY_TYPE = ClassType.fromClassName("java.lang.invoke.LambdaMetafactory");
	/**
	 * The $ in the binary name selects Lookup, the class nested in MethodHandles.
	 */
	public static final ClassType LOOKUP_TYPE = ClassType.fromClassName("java.lang.invoke.MethodHandles$Lookup");
}
