package app.types;

/**
 * The kind of a type: the eight primitives first (Coercions and the conversion rules in TypeUtils
 * switch on these ordinals), then the reference kinds and void.
 */
public enum NumericKind {
   BOOLEAN("boolean", "Z", 1, 0),
   BYTE("byte", "B", 8, 1),
   CHAR("char", "C", 16, 2),
   SHORT("short", "S", 16, 2),
   INT("int", "I", 32, 3),
   LONG("long", "J", 64, 4),
   FLOAT("float", "F", 32, 5),
   DOUBLE("double", "D", 64, 6),
   CLASS("java.lang.Object", "Ljava/lang/Object;", 0, 0),
   ARRAY("array", "[", 0, 0),
   TYPE_VARIABLE("typevariable", "T", 0, 0),
   WILDCARD("wildcard", "*", 0, 0),
   VOID("void", "V", 0, 0),
   ERROR("error", "", 0, 0);

   private final String name;
   private final String descriptor;
   private final int bitWidth;
   private final int rank;

   NumericKind(String name, String descriptor, int bitWidth, int rank) {
      this.name = name;
      this.descriptor = descriptor;
      this.bitWidth = bitWidth;
      this.rank = rank;
   }

   public String getName() {
      return this.name;
   }

   public String getDescriptor() {
      return this.descriptor;
   }

   public int bitWidth() {
      return this.bitWidth;
   }

   /** Position in the widening order byte < short/char < int < long < float < double. */
   public int rank() {
      return this.rank;
   }

   public boolean isPrimitive() {
      return this.ordinal() <= DOUBLE.ordinal() || this == VOID;
   }

   /**
    * The primitive kinds under the name TypeUtils reads them by (boolean against any other kind gives
    * 6 in conversionKind); callers that mean arithmetic exclude BOOLEAN themselves, as
    * binaryPromotion does.
    */
   public boolean isNumeric() {
      return isPrimitiveKind();
   }

   public boolean isIntegral() {
      return this.ordinal() >= BYTE.ordinal() && this.ordinal() <= LONG.ordinal();
   }

   /** Integral kinds widen to any kind of higher rank; the floating kinds only to double. */
   public boolean isWidening() {
      return isIntegral();
   }

   /** The kinds a JVM int slot holds: boolean, byte, char, short and int. */
   public boolean isIntCompatible() {
      return this.ordinal() <= INT.ordinal();
   }

   /** The kinds of primitive values, boolean through double (void is not one). */
   public boolean isPrimitiveKind() {
      return this.ordinal() <= DOUBLE.ordinal();
   }

   /** Long and double take two slots. */
   public boolean isWide() {
      return this == LONG || this == DOUBLE;
   }

   /**
    * The kind of a boxed constant. A value of no primitive kind gives CLASS when boxedOnly is
    * false and null when it is true.
    */
   public static NumericKind forValue(Object value, boolean boxedOnly) {
      if (value instanceof Boolean) {
         return BOOLEAN;
      }
      if (value instanceof Byte) {
         return BYTE;
      }
      if (value instanceof Character) {
         return CHAR;
      }
      if (value instanceof Short) {
         return SHORT;
      }
      if (value instanceof Integer) {
         return INT;
      }
      if (value instanceof Long) {
         return LONG;
      }
      if (value instanceof Float) {
         return FLOAT;
      }
      if (value instanceof Double) {
         return DOUBLE;
      }
      return boxedOnly ? null : CLASS;
   }
}
