/*
 * Holds the java.lang types the rules name, created once when the class is first used.
 */
package app.types;

/**
 * The class types the rules name directly: the boxes of the primitives, Object, String and Void.
 * Each is looked up through the shared type cache; a type the cache cannot load stands as a bare
 * declaration of that name.
 */
public final class EmptyValue {

   /**
    * Each constant triggers a lookup in CachedTypeResolver during class initialisation, so that
    * resolver must be usable by then.
    */
   public static final TypeNode OBJECT = named("Object");
   public static final TypeNode STRING = named("String");
   public static final TypeNode VOID = named("Void");
   public static final TypeNode BOOLEAN = named("Boolean");
   public static final TypeNode BYTE = named("Byte");
   public static final TypeNode CHAR = named("Character");
   public static final TypeNode SHORT = named("Short");
   public static final TypeNode INT = named("Integer");
   public static final TypeNode LONG = named("Long");
   public static final TypeNode FLOAT = named("Float");
   public static final TypeNode DOUBLE = named("Double");

   private EmptyValue() {
   }

   private static TypeNode named(String simpleName) {
      // The lookup takes the internal name "java/lang/" plus the simple name. The fallback also
      // gets the cache as its resolver, so later lookups from it still go through the cache.
      Annotation type = CachedTypeResolver.getInstance().resolveType("java/lang/" + simpleName, false);
      if (type == null) {
         type = new Annotation();
         type.name = simpleName;
         type.packageName = "java.lang";
         type.resolver = CachedTypeResolver.getInstance();
      }
      return type;
   }
}
