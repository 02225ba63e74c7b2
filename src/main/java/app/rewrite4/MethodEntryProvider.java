/*
 * Supplies a constant call expression from a cached type reference. get looks the reference up
 * under a name decoded from encodedKeys; when it holds a constant whose literal kind is 5, get
 * builds a ConstantNode that calls the class node named by the literal with its quotes stripped,
 * and records the slot field's name and type in results. Any other value yields null and records
 * nothing.
 */
package app.rewrite4;

import analysis.Pair;
import app.collect2.Utils;
import app.crypto3.TypeCache;
import app.expr.ConstantNode;
import app.fold.Literal;
import app.functional.Supplier;
import app.model.ClassType;
import app.typemodel.Type;
import app.binding.StaticFieldRef;

import java.util.Set;

public class MethodEntryProvider implements Supplier {

  /**
   * Eleven encoded characters forming one name, decoded as the slice [0, 11).
   */
  private static short[] encodedKeys =
      new short[] {
        9862, 9865, 9860, 9878, 9878, 9910, 9873, 9879, 9868, 9867, 9858
      };

  // XOR-decodes the slice [a, b) of encodedKeys with the given key.
  private static String decodeString(int a, int b, int key) {
    char[] chars = new char[b - a];
    for (int index = 0; index < b - a; index++) {
      chars[index] = (char) (encodedKeys[a + index] ^ key);
    }
    return new String(chars);
  }

  public final TypeCache source;
  public final TypeCache.PropertyRef slot;
  /**
   * Receives a Pair of field name and field type for each successful get.
   */
  public final Set results;
  public final AnalysisContext context;

  public MethodEntryProvider(
      AnalysisContext context, TypeCache source, TypeCache.PropertyRef slot, Set results) {
    this.context = context;
    this.source = source;
    this.slot = slot;
    this.results = results;
  }

  @Override
  public Object get() {
    ClassType value = source.typeReference(decodeString(0, 11, 9957)).cached;
    if (value instanceof ConstantNode) {
      ConstantNode constantNode = (ConstantNode) value;
      Literal literal = constantNode.value;
      if (literal.kind == 5) {
        ConstantNode constantNode2 =
            new ConstantNode(
                Literal.ofCall(
                    context.resolver.state.getClassNode(Utils.stripQuotes((String) literal.value))));
        // The field is recorded only on success, so results is untouched whenever null is
        // returned.
        StaticFieldRef field = slot.cached;
        Set set = results;
        String name = field.getName();
        Type type = field.typeRef.getType();
        set.add(new Pair<>(name, type));
        return constantNode2;
      }
    }
    return null;
  }

}
