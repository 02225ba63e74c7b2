/*
 * Works out the type that a syntax-tree node is expected to have from the node around it, and
 * tests whether constant values fit primitive types. resolveValue climbs past wrapper parents with
 * unwrap, picks a case by the parent's class, and in several cases passes a neighbouring node to
 * the supplied deducer through applyMapping. getRank, the is* tests and hasFlag rank and check the
 * types found. Two read-only tables built in static blocks, rankByKind and typeByClass, back these
 * checks, and decodeRange builds the argument-check messages from keys.
 */
package analysis.simplify;

import app.types.Annotation;
import app.types.ClassData;
import app.types.EmptyValue;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.NumericKind;
import app.types.StandardTypes;
import app.types.TypeNode;
import app.types.TypeUtils;
import app.types.Attribute;

import app.collect.Iterables;
import app.collect.Strings;

import app.util8.CoreUtils;

import functional.Mapper;

import eval.EvalResult;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import ast.Call;
import ast.Conditional;
import ast.Conjunction;
import ast.Condition;
import ast.Group;
import ast.NamedTerm;
import ast.Node2;
import ast.OperationNode;
import ast.RelationNode;
import ast.ScopedNode;
import ast.SymbolNode;
import ast.Terms;
import ast.TypeKeys;
import ast.WrapperNode;

/**
 * Static helpers for AST traversal and literal types.
 */
public final class LiteralTypes {

  /**
   * Character data read only by decodeRange. The callers' slices 0–8, 8–18, 18–34 and 34–44
   * together cover all 44 entries, so changing an entry or its length means changing those bounds
   * too.
   */
  private static short[] keys = {9126, 9137, 9127, 9147, 9144, 9122, 9137, 9126, 6718, 6691, 6699, 6697, 6718, 6696,
    6696, 6706, 6708, 6709, 2039, 2044, 2027, 2044, 1970, 2033, 2044, 2035, 2042, 1970, 1998, 2025, 2031, 2036,
    2035, 2042, 7703, 7682, 7697, 7684, 7686, 7703, 7735, 7706, 7699, 7686};

  /**
   * Only b is unwrapped, and it goes down through each WrapperNode's inner node. unwrap, by
   * contrast, goes up through parents. The result then comes from CoreUtils.nullSafeEquals against
   * a as given.
   */
  public static boolean matchesUnwrapped(Condition a, Condition b) {
    Condition cur = b;
    while (cur instanceof WrapperNode) {
      cur = ((WrapperNode) cur).getInner();
    }
    return CoreUtils.nullSafeEquals(a, cur);
  }



  /**
   * Ranks the numeric kinds 1 to 7 in widening order, with BOOLEAN at 10. Other kinds are absent,
   * so getRank falls back for them.
   */
  public static final Map<NumericKind, Integer> rankByKind;
  /**
   * Maps each wrapper class to its standard type. hasFlag uses it to find the kind of a boxed
   * constant, including the Integer made from a Character.
   */
  public static final Map<Class, Annotation> typeByClass;

  static {
    Map<NumericKind, Integer> m = new EnumMap<NumericKind, Integer>(NumericKind.class);
    m.put(NumericKind.BYTE, 1);
    m.put(NumericKind.SHORT, 2);
    m.put(NumericKind.CHAR, 3);
    m.put(NumericKind.INT, 4);
    m.put(NumericKind.LONG, 5);
    m.put(NumericKind.FLOAT, 6);
    m.put(NumericKind.DOUBLE, 7);
    m.put(NumericKind.BOOLEAN, 10);
    rankByKind = Collections.unmodifiableMap(m);
  }

  static {
    Map<Class, Annotation> m = new HashMap<Class, Annotation>();
    m.put(Byte.class, StandardTypes.BYTE_TYPE);
    m.put(Short.class, StandardTypes.SHORT_TYPE);
    m.put(Character.class, StandardTypes.CHAR_TYPE);
    m.put(Integer.class, StandardTypes.INT_TYPE);
    m.put(Long.class, StandardTypes.LONG_TYPE);
    m.put(Float.class, StandardTypes.FLOAT_TYPE);
    m.put(Double.class, StandardTypes.DOUBLE_TYPE);
    m.put(Boolean.class, StandardTypes.BOOLEAN_TYPE);
    m.put(Void.class, StandardTypes.VOID_TYPE);
    typeByClass = Collections.unmodifiableMap(m);
  }

  /**
   * Returns null whenever no case applies, or when the deducer gives no result.
   */
  public static TypeNode resolveValue(Mapper<Node2, EvalResult> deducer, Condition expr) {
    CoreUtils.checkNotNull(deducer, decodeRange(0, 8, 9172));
    CoreUtils.checkNotNull(expr, decodeRange(8, 18, 6747));
    // The context is the first non-wrapper ancestor, so a parenthesis-like wrapper between expr
    // and its real parent does not change the result.
    Node2 root = unwrap(expr.parent);
    if (expr.getKey() == Terms.ALT_KEY) return StandardTypes.BOOLEAN_TYPE;

    if (root instanceof NamedTerm) {
      Condition inner = ((NamedTerm) root).getInner();
      // A named term supplies a type only when expr is its inner value and the term sits directly
      // in a ScopedNode. That scope's deduced type is then used.
      if (matchesUnwrapped(expr, inner)) {
        Node2 parent = root.parent;
        if (parent instanceof ScopedNode) {
          return applyMapping(deducer, parent);
        }
      }
      return null;
    }

    if (root instanceof Conjunction && expr.getKey() == Conjunction.QUERY_KEY) return applyMapping(deducer, root);
    // A group nested in a group takes the element type of the outer group's expected type. For
    // example, an outer type of int[] gives int, and a non-array outer type gives null.
    if (expr instanceof Group && root instanceof Group) {
      TypeNode inner = resolveValue(deducer, (Condition) root);
      if (inner != null && inner.isArray()) return inner.getComponentType();
      return null;
    }
    if (root instanceof OperationNode) {
      OperationNode same = (OperationNode) root;
      // Only the right operand is typed, from the left one. A left operand falls through to null.
      if (matchesUnwrapped(expr, same.rightOperand())) return applyMapping(deducer, same.leftOperand());
    } else
    if (root instanceof SymbolNode) {
      // A RelationNode ancestor takes precedence over a method (ast.TypeNode) one. The type then comes from the
      // first value in the scope data, read as a MethodType.
      RelationNode rd = (RelationNode) Iterables.getFirstOrNull(root.childrenOfType(RelationNode.class));
      if (rd != null) {
        ClassData mdata = rd.getValue(TypeKeys.SCOPE_KEY);
        if (mdata == null) return null;
        return ((MethodType) mdata.values.get(0)).getType();
      }
      ast.TypeNode node = Iterables.getFirstOrNull(root.childrenOfType(ast.TypeNode.class));
      if (node != null) {
        return applyMapping(deducer, node.getSource());
      }
    } else
    if (root instanceof Conditional) {
      Conditional tc = (Conditional) root;
      // Each branch of the conditional is expected to have the type of the other branch.
      if (matchesUnwrapped(expr, tc.getSecond()))
        return applyMapping(deducer, tc.getThird());
      if (matchesUnwrapped(expr, tc.getThird()))
        return applyMapping(deducer, tc.getSecond());
    } else
    if (expr.getKey() == Terms.ITEM_KEY && root instanceof Call) {
      Attribute data = root.getValue(TypeKeys.CLASS_KEY);
      MethodType mdata = data instanceof MethodType ? (MethodType) data : null;
      // The position of expr among the call arguments selects which child type of the callee's
      // MethodType applies. An index of -1 leaves the result null.
      int idx = Iterables.indexOf2(((Call) root).getArgs(), expr);
      // This guard controls the whole following if statement, so mdata is never read while it is
      // null.
      if (mdata != null && idx >= 0)

      if (mdata.getChildren().size() > 0) {
        MethodSignature param = mdata.asParameterized();
        // With varargs (isSuspend reads the varargs bits, 0x80), every argument at or past the
        // last parameter position takes the last child's type. With three parameters, indexes 2
        // and 5 both map to child 2.
        if (param != null && param.children.size() == mdata.getChildren().size() && param.isSuspend() && idx >= param.children.size() - 1)

        {
          return mdata.getChildren().get(mdata.getChildren().size() - 1).type;
        }
        return mdata.getChildren().get(idx).type;
      }

    }

    return null;
  }


  /**
   * Runs the deducer on one node and returns only its type. A null EvalResult becomes null.
   */
  public static TypeNode applyMapping(Mapper<Node2, EvalResult> deducer, Node2 candidate) {
    EvalResult r = deducer.apply(candidate);
    return r != null ? r.type : null;
  }

  /**
   * A null n, or any node that is not a WrapperNode, comes back unchanged.
   */
  public static Node2 unwrap(Node2 n) {
    Node2 cur = n;
    while (cur instanceof WrapperNode) cur = cur.parent;
    return cur;
  }

  // XORs the entries of keys from start (inclusive) to end (exclusive) with key
  private static String decodeRange(int start, int end, int key) {
    // start must not exceed end, and end must not exceed keys.length, or the array allocation or
    // the read throws.
    char[] out = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      out[i] = (char) (keys[start + i] ^ key);
    }
    return new String(out);
  }


  public static int getRank(TypeNode data) {
    // The type is unboxed first, so Integer and int both rank 4 and Long ranks 5.
    TypeNode meta = TypeUtils.unboxedType(data);
    Integer r = rankByKind.get(meta.getKind());
    if (r != null) return r.intValue();
    // Kinds missing from rankByKind rank 100 for one named type and Integer.MAX_VALUE otherwise,
    // so unknown types sort after every numeric one. The name is the internal one (getDescriptor).
    if (Strings.equals(data.getDescriptor(), decodeRange(18, 34, 1949))) return 100;
    return Integer.MAX_VALUE;
  }

  public static boolean isNumericType(TypeNode node) {
    // A null type counts as non-numeric instead of throwing.
    if (node == null) return false;
    TypeNode meta = TypeUtils.unboxedType(node);
    NumericKind k = meta.getKind();
    // Boxed types count too, so Double passes, but Boolean is excluded even though its kind may be
    // primitive.
    return k.isPrimitiveKind() && k != NumericKind.BOOLEAN;
  }

  public static boolean isNullKind(TypeNode nodeMetadata) {
    if (nodeMetadata == null) return false;
    // True for both boolean and Boolean, because the type is unboxed before the kind is compared.
    return TypeUtils.unboxedType(nodeMetadata).getKind() == NumericKind.BOOLEAN;
  }

  /** An arithmetic type (numeric or char, boxed ones included): the same test as isNumericType. */
  public static boolean isNullableType(TypeNode node) {
    return isNumericType(node);
  }

  /** Whether the constant v can be held by a node of this type (the same test as hasFlag). */
  public static boolean isCompatibleValue(TypeNode node, Object v) {
    return hasFlag(node, v);
  }

  public static boolean isPrimitiveType(TypeNode meta) {
    // A null type gives false. Boxed types are not unboxed here, unlike in isNumericType.
    return meta != null && meta.isPrimitive();
  }


  public static boolean hasFlag(TypeNode node, Object v) {
    // node must be non-null. v may be null and then fails every test, giving false.
    CoreUtils.checkNotNull(node, decodeRange(34, 44, 7779));
    if (node.getKind() == NumericKind.BOOLEAN) return v instanceof Boolean;
    if (node.isPrimitive() && (v instanceof Number || v instanceof Character)) {
      // A Character is widened to its int code, so 'A' is checked as 65 against the integer ranges
      // below.
      Number num = v instanceof Character ? (int) ((Character) v).charValue() : (Number) v;
      if (num instanceof Float || num instanceof Double) {
        if (node.getKind() == NumericKind.FLOAT)
          return num.doubleValue() == num.floatValue();
        if (node.getKind() == NumericKind.DOUBLE)
          return true;
        return false;
      }
      Annotation boxmd = typeByClass.get(num.getClass());
      // Classes with no table entry are treated as CLASS, which the integer checks below then
      // test.
      NumericKind box = boxmd != null ? boxmd.getKind() : NumericKind.CLASS;
      // The switches below go by the ordinal of the target kind
      if (num instanceof Long) {
        // A Long constant is accepted outright for targets with ordinals 5 to 7. For other targets
        // it is range-checked by the switch below.
        switch (node.getKind().ordinal()) {
          case 5:
          case 6:
          case 7:
            return true;
        }
      }
      switch (node.getKind().ordinal()) {
        case 1:
          // Each integer target checks the constant against a fixed range. Ordinal 1 uses the byte
          // range, ordinal 2 the range 0 to 65535, ordinal 3 the short range and ordinal 4 the int
          // range, so 300 fails ordinal 1 but passes ordinal 3.
          return box.isIntCompatible() && box != NumericKind.BOOLEAN && num.intValue() >= Byte.MIN_VALUE && num.intValue() <= Byte.MAX_VALUE;
        case 2:
          return box.isIntCompatible() && box != NumericKind.BOOLEAN && num.intValue() >= 0 && num.intValue() <= Character.MAX_VALUE;
        case 3:
          return box.isIntCompatible() && box != NumericKind.BOOLEAN && num.intValue() >= Short.MIN_VALUE && num.intValue() <= Short.MAX_VALUE;
        case 4:
          return box.isIntCompatible() && box != NumericKind.BOOLEAN && num.longValue() >= Integer.MIN_VALUE && num.longValue() <= Integer.MAX_VALUE;
        case 5:
          return box.isIntegral() && box != NumericKind.BOOLEAN;
        case 6:
        case 7:
          return true;
      }
    }
    // Non-primitive targets, and values that are neither a Number nor a Character, never match.
    return false;
  }
}
