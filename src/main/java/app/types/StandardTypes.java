/*
 * Shared type constants: one PrimitiveType per NumericKind, the OBJECT and STRING singletons, and
 * two context types parsed while the class initialises.
 */
package app.types;


public final class StandardTypes {
  private static short[] encoded = {
      8067, 8072, 8095, 8072, 8134, 8069, 8072, 8071, 8078, 8134, 8102, 8075, 8067, 8076, 8074, 8093, 3322, 3313, 3302,
      3313, 3263, 3324, 3313, 3326, 3319, 3263, 3283, 3324, 3313,
      3299, 3299, 7578, 7606, 7596, 7605, 7613, 7673, 7607, 7606, 7597, 7673, 7605, 7606, 7608, 7613, 7673, 7604, 7612,
      7597, 7608, 7613, 7608, 7597, 7608, 7673, 7615, 7606, 7595, 7673, 7603, 7608, 7599, 7608, 7671, 7605, 7608, 7607,
      7614, 7671, 7578, 7605, 7608, 7594, 7594, 7671, 4254, 4274, 4264, 4273, 4281, 4349, 4275, 4274, 4265, 4349, 4273,
      4274, 4284, 4281, 4349, 4272, 4280, 4265, 4284, 4281, 4284, 4265, 4284, 4349, 4283, 4274, 4271, 4349, 4279, 4284,
      4267, 4284, 4339, 4273, 4284, 4275, 4282, 4339, 4242, 4287, 4279, 4280, 4286, 4265, 4339
  };
  
  public static final Annotation BOOLEAN_TYPE = new PrimitiveType(
          NumericKind.BOOLEAN);
  public static final Annotation BYTE_TYPE = new PrimitiveType(
      NumericKind.BYTE);
  public static final Annotation CHAR_TYPE = new PrimitiveType(
      NumericKind.CHAR);
  public static final Annotation CONTEXT_TYPE;
  public static final Annotation DOUBLE_TYPE = new PrimitiveType(
      NumericKind.DOUBLE);
  public static final Annotation FLOAT_TYPE = new PrimitiveType(
      NumericKind.FLOAT);
  public static final Annotation INT_TYPE = new PrimitiveType(
      NumericKind.INT);
  public static final Annotation LONG_TYPE = new PrimitiveType(
      NumericKind.LONG);
  public static final Annotation OBJECT_TYPE;
  public static final Annotation SHORT_TYPE = new PrimitiveType(
      NumericKind.SHORT);
  public static final Annotation STRING_TYPE;
  public static final Annotation VOID_TYPE = new PrimitiveType(
      NumericKind.VOID);
  public static final Annotation ALT_CONTEXT_TYPE;
  
  static {
    // Runs after the field initialisers above, so every primitive constant is built first. A
    // 64-byte buffer is filled by the finder for a fixed key; a false result throws, which during
    // class initialisation surfaces as ExceptionInInitializerError on first use of this class.
    OBJECT_TYPE = ObjectType.INSTANCE;
    STRING_TYPE = ObjectTypeInfo.INSTANCE;
    var buffer = new DataBuffer(0, null);
    var check = new DefaultClassFinder();
    if (!check.check(decode(0, 16, 8169), buffer)) {
      throw new IllegalStateException(decode(75, 120, 4317));
    }
    var resolver = CachedTypeResolver.getInstance();
    // Both singletons get the same resolver before any parse runs.
    OBJECT_TYPE.resolver = resolver;
    STRING_TYPE.resolver = resolver;
    CONTEXT_TYPE = ClassFileLoader.parse(1, resolver, buffer);
    // Resetting to 64 keeps the same array, since 64 is neither larger than it nor under a quarter
    // of it, and rewinds position to 0 for the second key.
    buffer.reset(64);
    if (!check.check(decode(16, 31, 3216), buffer)) {
      throw new IllegalStateException(decode(31, 75, 7641));
    }
    ALT_CONTEXT_TYPE = ClassFileLoader.parse(1, resolver, buffer);
  }
  
  private static String decode(int offset, int limit, int mask) {
    char[] arr$ = new char[limit - offset];
    for (var i$ = 0; i$ < limit - offset; i$++) {
      arr$[i$] = (char) (encoded[(offset + i$)] ^ mask);
    }
    return new String(arr$);
  }
}
