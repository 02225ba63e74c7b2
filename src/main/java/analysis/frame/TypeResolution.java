/*
 * Holds a Mode and two lists of TypeTarget slots, positive and negative, and merges such states
 * slot by slot. updateElement is the per-slot join, where DEFAULT means no information, two types
 * join to their least upper bound and clashing entries become ROOT. merge layers two inputs over a
 * current state, optionally turning instruction keys into known types through resolve. It returns
 * the current object when no kept slot moved.
 */
package analysis.frame;

import app.util6.EmptyArrays;
import app.collect.ArrayUtils;
import app.collect.HashUtil;
import app.collect.Iterables;
import app.util8.CoreUtils;
import app.codec2.DescriptorPrinter;
import app.codec2.StringEmitter;
import app.types.TypeNode;
import app.types.TypeUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class TypeResolution {
  private static short[] encoded = {7485, 7486, 7474, 7472, 7485, 7431, 7472, 7485, 7460, 7476, 7458, 9281, 9286, 9299, 9297, 9305, 9316, 9299, 9310, 9287, 9303, 9281};
  public final Mode mode;
  public final List<TypeTarget> positiveTypes;
  public final List<TypeTarget> negativeTypes;

  static {
    TypeTarget[] emptyTargets = EmptyArrays.getEmptyArray(TypeTarget.class);
    new TypeResolution(Mode.DEFAULT, EmptyArrays.getEmptyArray(TypeTarget.class), EmptyArrays.getEmptyArray(TypeTarget.class));
    new TypeResolution(Mode.ALTERNATE, EmptyArrays.getEmptyArray(TypeTarget.class), EmptyArrays.getEmptyArray(TypeTarget.class));
  }

  /**
   * A target whose value is an Instruction with an entry in types becomes ofType of that entry;
   * null, other values and unmapped instructions come back as given.
   */
  public static TypeTarget resolve(Map<Instruction, TypeNode> types, TypeTarget target) {
    if (target == null) {
      return target;
    } else {
      Object value = target.value;
      if (value instanceof Instruction) {
        TypeNode type = types.get(value);
        if (type != null) {
          target = TypeTarget.ofType(type);
        }
      }

      return target;
    }
  }

  // Merges incoming into targets[index]; returns whether that slot changed
  public static boolean updateElement(TypeTarget incoming, TypeTarget[] targets, int index) {
    TypeTarget merged = incoming;
    TypeTarget current = targets[index];
    // Equal values never count as a change, and an incoming DEFAULT carries no information, so
    // neither touches the slot.
    if (CoreUtils.nullSafeEquals(incoming, current)) {
      return false;
    }

    TypeTarget defaultTarget = TypeTarget.DEFAULT;
    // DEFAULT and UNRESOLVED are tested by identity here, so only the shared TypeTarget constants
    // are recognised.
    if (incoming == defaultTarget) {
      return false;
    }

    TypeTarget unresolved = TypeTarget.UNRESOLVED;
    if (incoming == unresolved && current == unresolved) {
      return false;
    }

    if (current == defaultTarget) {
      targets[index] = incoming;
      return true;
    }

    ValueKind incomingKind = incoming.kind;
    ValueKind currentKind = current.kind;
    ValueKind typeKind = ValueKind.TYPE;
    // TYPE meeting TYPE gives their least upper bound, TYPE meeting UNRESOLVED keeps the type, and
    // TYPE meeting anything else gives ROOT. A non-TYPE slot becomes ROOT unless it is UNRESOLVED
    // and a TYPE arrives, which is then kept. Example: INT then FLOAT gives ROOT.
    if (currentKind == typeKind) {
      if (incoming == unresolved) {
        return false;
      }

      if (incomingKind == typeKind) {
        merged = TypeTarget.ofType(TypeUtils.leastUpperBound((TypeNode)incoming.value, (TypeNode)current.value));
      } else {
        merged = TypeTarget.ROOT;
      }
    } else if (current != unresolved || incomingKind != typeKind) {
      merged = TypeTarget.ROOT;
    }

    // ROOT absorbs: once a slot is ROOT every later join yields ROOT again and reports no change.
    if (!current.equals(merged)) {
      targets[index] = merged;
      return true;
    } else {
      return false;
    }
  }

  public TypeResolution(Mode mode, TypeTarget[] positive, TypeTarget[] negative) {
    this.mode = mode;
    CoreUtils.checkNotNull(positive, decode(0, 11, 7505));
    // The arrays are cloned before wrapping, so later writes to the caller's arrays, such as
    // merge's working arrays, do not reach this instance.
    this.positiveTypes = ArrayUtils.asList(positive.clone());
    CoreUtils.checkNotNull(negative, decode(11, 22, 9266));
    this.negativeTypes = ArrayUtils.asList(negative.clone());
  }

  public static TypeResolution merge(TypeResolution first, TypeResolution second, TypeResolution current, Map<Instruction, TypeNode> types) {
    List firstPositive = first.positiveTypes;
    List secondPositive = second.positiveTypes;
    int firstPositiveSize = firstPositive.size();
    int secondPositiveSize = secondPositive.size();
    int currentPositiveSize = current.positiveTypes.size();
    int maxSize = Math.max(currentPositiveSize, firstPositiveSize);
    // The working array is max(current, first) long; toArray fills the prefix from current and the
    // fill marks the tail DEFAULT, so slots only first has can still be joined.
    TypeTarget[] positiveTargets = current.positiveTypes.toArray(new TypeTarget[maxSize]);
    Arrays.fill(positiveTargets, currentPositiveSize, maxSize, TypeTarget.DEFAULT);
    boolean changed = false;

    for(int index = 0; index < firstPositiveSize; ++index) {
      TypeTarget candidate;
      // Second's entry wins at each index it covers and first supplies the rest; with sizes
      // current 2, first 3 and second 1, index 0 comes from second and 1 and 2 from first.
      if (index < secondPositiveSize) {
        candidate = (TypeTarget)secondPositive.get(index);
      } else {
        candidate = (TypeTarget)firstPositive.get(index);
      }

      TypeTarget target = candidate;
      if (types != null) {
        target = resolve(types, candidate);
      }

      // A change past the current length is not counted, because copyOf below cuts those slots
      // off.
      changed |= updateElement(target, positiveTargets, index) && index < currentPositiveSize;
    }

    List<TypeTarget> firstNegative = first.negativeTypes;
    List<TypeTarget> secondNegative = second.negativeTypes;
    int firstNegativeSize = firstNegative.size();
    int secondNegativeSize = secondNegative.size();
    int currentNegativeSize = current.negativeTypes.size();
    TypeTarget[] negativeTargets = current.negativeTypes.toArray(new TypeTarget[currentNegativeSize]);
    int limit = Math.min(currentNegativeSize, firstNegativeSize);

    int index;
    TypeTarget target;
    for(index = 0; index < limit; ++index) {
      target = firstNegative.get(index);
      if (types != null) {
        target = resolve(types, target);
      }

      changed |= updateElement(target, negativeTargets, index);
    }

    limit = Math.min(currentNegativeSize, secondNegativeSize);

    // This loop starts at first's length, so second only fills slots beyond first's; with current
    // 4, first 2 and second 4, slots 0-1 come from first and 2-3 from second.
    for(index = firstNegativeSize; index < limit; ++index) {
      target = secondNegative.get(index);
      if (types != null) {
        target = resolve(types, target);
      }

      changed |= updateElement(target, negativeTargets, index);
    }

    // When nothing changed the same current object is returned; any changed result gets
    // Mode.DEFAULT.
    if (!changed) {
      return current;
    } else {
      Mode mode = Mode.DEFAULT;
      TypeTarget[] resultPositive;
      if (positiveTargets.length != currentPositiveSize) {
        resultPositive = Arrays.copyOf(positiveTargets, currentPositiveSize);
      } else {
        resultPositive = positiveTargets;
      }

      return new TypeResolution(mode, resultPositive, negativeTargets);
    }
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
    if (this == other) {
      return true;
    } else if (!(other instanceof TypeResolution)) {
      return false;
    } else {
      TypeResolution resolution = (TypeResolution)other;
      return resolution.mode == this.mode && Iterables.elementsEqual(resolution.positiveTypes, this.positiveTypes) && Iterables.elementsEqual(resolution.negativeTypes, this.negativeTypes);
    }
  }

  @Override
  public final int hashCode() {
    int hash = this.mode.hashCode();

    int index;
    for(index = 0; index < this.positiveTypes.size(); ++index) {
      hash = HashUtil.combine(hash, this.positiveTypes.get(index));
    }

    for(index = 0; index < this.negativeTypes.size(); ++index) {
      hash = HashUtil.combine(hash, this.negativeTypes.get(index));
    }

    return hash;
  }

  @Override
  public final String toString() {
    StringEmitter emitter = new StringEmitter();
    DescriptorPrinter.appendResolution(emitter, this);
    return emitter.toString();
  }
}
