/*
 * Annotation for one fixed class type whose name, descriptor, source name and qualified name are
 * constant strings from decode rather than derived from other types; visitors reach it through U.
 */
package app.types;

public final class ObjectType extends Annotation {
  
  private static short[] encoded = {
      4773, 4773, 4792, 4757, 4750, 4750, 4757, 4759, 9835, 9835, 9846, 9819, 9792, 9792, 9819, 9817, 920, 920, 901,
      936, 947, 947, 936, 938, 7691, 7691, 7702, 7739, 7712, 7712,
      7739, 7737
  };
  /**
   * Shared instance; StandardTypes exposes it as OBJECT_TYPE.
   */
  public static final ObjectType INSTANCE = new ObjectType();
  
  public ObjectType() {
    name = decode(0, 8, 4858);
  }
  
  private static String decode(int offset, int limit, int mask) {
    char[] arr$ = new char[limit - offset];
    for (var i$ = 0; i$ < limit - offset; i$++) {
      arr$[i$] = (char) (encoded[(offset + i$)] ^ mask);
    }
    return new String(arr$);
  }
  
  @Override
  public String getDescriptor() {
    // Decoded on every call, so each call returns a new but equal String.
    return decode(8, 16, 9780);
  }
  
  @Override
  public String getSourceName() {
    return decode(16, 24, 967);
  }
  
  @Override
  public String getQualifiedName() {
    return decode(24, 32, 7764);
  }
  
  @Override
  public final <R, P> R accept(androidx.activity.result.d_2 visitor, P obj) {
    return (R) visitor.U(this, obj);
  }
}
