/*
 * Represents one slot value as a ValueKind plus an optional payload. Shared constants cover the
 * payload-free kinds, while ofKey and ofType wrap an Instruction or a TypeNode and reject null.
 * Equality and hashing use kind and payload together, and toString prints a TYPE entry with its
 * descriptor text and any other entry as its kind name.
 */
package analysis.frame;

import app.util8.CoreUtils;
import app.types.TypeNode;

public final class TypeTarget {
  private static short[] encoded = {4488, 4509, 4494, 4507, 4505, 4488, 7102, 7091, 7098, 7087, 30588, 30506, 30577, 30588, 30506, 30576};
  public static final TypeTarget[] EMPTY_ARRAY = new TypeTarget[0];
  /**
   * TypeResolution tests DEFAULT and UNRESOLVED by identity, so the shared instances must be used
   * rather than new targets of the same kind.
   */
  public static final TypeTarget DEFAULT = new TypeTarget(ValueKind.DEFAULT);
  public static final TypeTarget ROOT;
  public static final TypeTarget ERROR;
  public static final TypeTarget PARENT;
  public static final TypeTarget WILD;
  public static final TypeTarget ANY;
  public static final TypeTarget UNRESOLVED;
  public static final TypeTarget SUPER;
  public static final TypeTarget VOID;
  public static final TypeTarget INT = new TypeTarget(ValueKind.INT);
  public static final TypeTarget FLOAT = new TypeTarget(ValueKind.FLOAT);
  public static final TypeTarget LONG = new TypeTarget(ValueKind.LONG);
  public static final TypeTarget DOUBLE = new TypeTarget(ValueKind.DOUBLE);
  public static final TypeTarget NULL = new TypeTarget(ValueKind.NULL);
  public final ValueKind kind;
  public final Object value;

  static {
    ROOT = new TypeTarget(ValueKind.ROOT);
    ERROR = new TypeTarget(ValueKind.ERROR);
    PARENT = new TypeTarget(ValueKind.PARENT);
    WILD = new TypeTarget(ValueKind.WILD);
    ANY = new TypeTarget(ValueKind.ANY);
    UNRESOLVED = new TypeTarget(ValueKind.UNRESOLVED);
    SUPER = new TypeTarget(ValueKind.SUPER);
    VOID = new TypeTarget(ValueKind.VOID);
  }

  /**
   * Leaves value null, which equals and hashCode treat as part of the target.
   */
  public TypeTarget(ValueKind kind) {
    this.kind = kind;
    this.value = null;
  }

  public TypeTarget(ValueKind kind, Object value) {
    this.kind = kind;
    this.value = value;
  }

  public static TypeTarget ofKey(Instruction instruction) {
    ValueKind kind = ValueKind.INSTRUCTION;
    CoreUtils.checkNotNull(instruction, decode(0, 6, 4604));
    return new TypeTarget(kind, instruction);
  }

  public static TypeTarget ofType(TypeNode type) {
    ValueKind kind = ValueKind.TYPE;
    CoreUtils.checkNotNull(type, decode(6, 10, 7114));
    return new TypeTarget(kind, type);
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];

    for(int index = 0; index < end - start; ++index) {
      chars[index] = (char)(encoded[start + index] ^ key);
    }

    return new String(chars);
  }

  @Override
  public final boolean equals(Object other) {
    // Kinds must be the same and values both null or equal, so two ofType wrappers of equal
    // TypeNodes are equal.
    if (this == other) {
      return true;
    } else if (other instanceof TypeTarget) {
      TypeTarget target = (TypeTarget) other;
      return target.kind == this.kind && CoreUtils.nullSafeEquals(target.value, this.value);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    // Kind hash times 31 plus the value's hash, or zero for no value, which keeps it consistent
    // with equals.
    int hash = this.kind.hashCode() * 31;
    Object value = this.value;
    if (value != null) {
      hash += value.hashCode();
    }

    return hash;
  }

  @Override
  public final String toString() {
    ValueKind kind = this.kind;
    if (kind == ValueKind.TYPE) {
      // Only TYPE entries print a payload; INSTRUCTION keys print as their kind name alone.
      Object[] args = new Object[]{kind, ((TypeNode) this.value).getDescriptorText()};
      return String.format(decode(10, 16, 30553), args);
    } else {
      return kind.name();
    }
  }
}
