/*
 * Defines typed key constants, each with its own value type and a name decoded from one shared
 * array, and gathers them into ALL_KEYS by reflection. Static initialization runs top to bottom:
 * the array fills first, each key is built in turn, and the reflective scan runs last so every key
 * field is already set; the key built but not kept in the first static block is not in ALL_KEYS.
 */
package ast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.codec.TypedKey;
import app.collect.ArrayUtils;
import app.node.ReferenceInfo;
import app.types.Annotation;
import app.types.Attribute;
import app.types.ClassData;
import app.types.Edge;
import app.types.ContainerNode;
import app.types.MethodSignature;
import app.types.QualifiedName;
import app.types.TypeNode;
import app.util8.CoreUtils;

public final class TypeKeys
{
  /**
   * Key names sit back to back; the decodeString ranges run from 0 to 198 without gaps, so
   * resizing one name shifts every later range.
   */
  private static short[] encodedChars = { 219, 236, 255, 228, 236, 239, 225, 232, 3801, 3822, 3837, 3814, 3822, 3821,
      3811, 3818, 3787, 3818, 3817, 3814, 3809, 3814, 3835, 3814, 3808, 3809, 6170, 6187, 6200, 6187, 6183, 6191, 6206,
      6191, 6200, 6158, 6191, 6188, 6179, 6180, 6179, 6206, 6179, 6181, 6180, 1754, 1778, 1786, 1781, 1778, 1765, 1733,
      1778, 1777, 1778, 1765, 1778, 1785, 1780, 1778, 4493, 4540, 4542, 4534, 4540, 4538, 4536, 4495, 4536, 4539, 4536,
      4527, 4536, 4531, 4542, 4536, 5696, 5743, 5731, 5738, 5730, 5698, 5731, 5728, 5743, 5736, 5743, 5746, 5743, 5737,
      5736, 1692, 1716, 1701, 1721, 1726, 1717, 1685, 1716, 1719, 1720, 1727, 1720, 1701, 1720, 1726, 1727, 1840, 1821,
      1812, 1793, 1824, 1793, 1794, 1805, 1802, 1805, 1808, 1805, 1803, 1802, 139, 166, 175, 186, 141, 186, 185, 186,
      173, 186, 177, 188, 186, 1876, 1915, 1914, 1915, 1900, 1912, 1914, 1888, 1894, 1879, 1908, 1894, 1904, 1857, 1900,
      1893, 1904, 1863, 1904, 1907, 1904, 1895, 1904, 1915, 1910, 1904, 12254, 12259, 12276, 12283, 12279, 12275, 12281,
      12249, 12283, 12278, 12278, 12233, 12275, 12270, 12287, 7494, 7540, 7539, 7493, 7538, 7534, 7531, 7523, 7522,
      7541, 2448, 2492, 2493, 2464, 2471, 2482, 2493, 2471, 2437, 2482, 2495, 2470, 2486 };

  public static final TypedKey<ReferenceInfo> NAME_KEY = new TypedKey<>(decodeString(0, 8, 141));

  static {
    // constructed but not kept
    new TypedKey<>(decodeString(8, 26, 3727));
  }

  public static final TypedKey<ContainerNode> TYPE_KEY = new TypedKey<>(decodeString(26, 45, 6218));

  public static final TypedKey<Attribute> CLASS_KEY = new TypedKey<>(decodeString(45, 60, 1687));

  public static final TypedKey<QualifiedName> VALUE_KEY = new TypedKey<>(decodeString(60, 76, 4573));

  public static final TypedKey<Edge> LABEL_KEY = new TypedKey<>(decodeString(76, 91, 5638));

  public static final TypedKey<MethodSignature> ID_KEY = new TypedKey<>(decodeString(91, 107, 1745));

  public static final TypedKey<Annotation> KIND_KEY = new TypedKey<>(decodeString(107, 121, 1892));

  /**
   * PATH_KEY has the same value type; the two differ only in their decoded names.
   */
  public static final TypedKey<TypeNode> FLAG_KEY = new TypedKey<>(decodeString(121, 134, 223));

  public static final TypedKey<TypeNode> PATH_KEY = new TypedKey<>(decodeString(134, 160, 1813));

  public static final TypedKey<ClassData> SCOPE_KEY = new TypedKey<>(decodeString(160, 175, 12186));

  public static final TypedKey<Root> OWNER_KEY = new TypedKey<>(decodeString(175, 185, 7431));

  public static final TypedKey<Object> EXTRA_KEY = new TypedKey<>(decodeString(185, 198, 2515));

  public static final List<TypedKey<?>> ALL_KEYS;

  static {
    // Collects every TypedKey constant declared in this class
    java.util.List<TypedKey<?>> keys = new ArrayList<>();
    try {
      // getDeclaredFields returns fields in no guaranteed order, so ALL_KEYS order should not be
      // relied on.
      for (Field field : TypeKeys.class.getDeclaredFields()) {
        // Compares the declared type exactly, so ALL_KEYS, encodedChars and any subclass-typed
        // field are skipped.
        if (field.getType() == TypedKey.class) {
          // null as the instance works only for static fields; an instance TypedKey field would
          // throw here.
          keys.add((TypedKey<?>) field.get(null));
        }
      }
      ALL_KEYS = ArrayUtils.asList(keys.toArray(new TypedKey[keys.size()]));
    } catch (Throwable ex) {
      // Rethrowing from the static initializer fails class initialization, so TypeKeys cannot be
      // used after a reflective error.
      throw CoreUtils.asRuntimeException(ex);
    }
  }

  private static String decodeString(int from, int to, int key)
  {
    char[] cs = new char[(to - from)];
    for (int j = 0; j < to - from; j++) {
      cs[j] = (char) (encodedChars[from + j] ^ key);
    }
    return new String(cs);
  }
}
