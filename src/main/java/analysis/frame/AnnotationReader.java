/*
 * Parses annotations from a DataBuffer laid out like the class-file annotation format, resolving
 * indexes through a SymbolLookup. readAnnotation reads a type index, a pair count and then each
 * name index followed by one element value. readElementValue reads a one-byte tag and then the
 * body that tag calls for, recursing into itself for arrays and into readAnnotation for nested
 * annotations. Both methods consume the buffer strictly in order, so each call leaves it just past
 * the value it read.
 */
package analysis.frame;

import annotations.AnnotationElementValue;
import annotations.AnnotationValue;
import annotations.ArrayElementValue;
import annotations.ClassElementValue;
import annotations.ConstElementValue;
import annotations.ElementValue;
import annotations.EnumElementValue;
import annotations.NamedValue;
import app.collect.ArrayUtils;
import app.util8.CoreUtils;
import enums.EnumOrdinals;
import app.types.DataBuffer;
import app.types.SymbolLookup;
import app.types.TypeNode;

public final class AnnotationReader {
  private static short[] encoded = {4311, 4336, 4328, 4351, 4338, 4343, 4346, 4286, 4351, 4336, 4336, 4337, 4330, 4351, 4330, 4343, 4337, 4336, 4286, 4347, 4338, 4347, 4339, 4347, 4336, 4330, 4286, 4330, 4351, 4345, 4260, 4286};

  public static AnnotationValue readAnnotation(SymbolLookup lookup, DataBuffer buffer) {
    int typeIndex = buffer.readUnsignedShort();
    int count = buffer.readUnsignedShort();
    TypeNode type = lookup.findType(typeIndex);
    NamedValue[] values = new NamedValue[count];

    for(int index = 0; index < count; ++index) {
      // The name index is read before the value because both come from the same sequential buffer;
      // swapping the two reads would misalign every later read.
      values[index] = new NamedValue((String)lookup.getValue(buffer.readUnsignedShort()), readElementValue(lookup, buffer));
    }

    return new AnnotationValue(type, ArrayUtils.asList(values));
  }

  public static ElementValue readElementValue(SymbolLookup lookup, DataBuffer buffer) {
    char tag = (char)buffer.readUnsignedByte();
    int kind;
    // The nine primitive and 's' tags share the constant path, and each other tag picks its own
    // kind; an unknown tag throws IllegalArgumentException with the tag appended to the message.
    switch(tag) {
    case 'B':
    case 'C':
    case 'D':
    case 'F':
    case 'I':
    case 'J':
    case 'S':
    case 'Z':
    case 's':
      kind = 1;
      break;
    case 'c':
      kind = 4;
      break;
    case '[':
      kind = 3;
      break;
    case 'e':
      kind = 2;
      break;
    case '@':
      kind = 5;
      break;
    default:
      throw new IllegalArgumentException(decode(0, 32, 4254) + tag);
    }

    // The cases below read, in order, a constant, an enum reference, an array, a class reference
    // and a nested annotation; this relies on EnumOrdinals.ordinal sending each kind chosen above
    // to the case that reads its shape.
    switch(EnumOrdinals.ordinal(kind)) {
    case 0: {
      Object value = lookup.getValue(buffer.readUnsignedShort());
      // The value is cast to Number for B, C, S and Z and narrowed to its own type, while D, F, I,
      // J and s pass through as the lookup returned them. For Z any nonzero number becomes TRUE,
      // so 2 gives TRUE and 0 gives FALSE.
      switch(tag) {
      case 'B':
        value = ((Number)value).byteValue();
        break;
      case 'C':
        value = (char)((Number)value).intValue();
        break;
      case 'S':
        value = ((Number)value).shortValue();
        break;
      case 'Z':
        if (((Number)value).intValue() == 0) {
          value = Boolean.FALSE;
        } else {
          value = Boolean.TRUE;
        }
        break;
      default:
        break;
      }

      return new ConstElementValue(value);
    }
    case 1: {
      TypeNode enumType = lookup.findType(buffer.readUnsignedShort());
      String constantName = (String)lookup.getValue(buffer.readUnsignedShort());
      return new EnumElementValue(enumType, constantName);
    }
    case 2: {
      int count = buffer.readUnsignedShort();
      ElementValue[] elements = new ElementValue[count];

      // Each element is itself a full tagged value, so arrays may hold arrays or annotations.
      for(int index = 0; index < count; ++index) {
        elements[index] = readElementValue(lookup, buffer);
      }

      return new ArrayElementValue(elements);
    }
    case 3: {
      TypeNode classType = lookup.findType(buffer.readUnsignedShort());
      return new ClassElementValue(classType);
    }
    case 4: {
      AnnotationValue annotation = readAnnotation(lookup, buffer);
      return new AnnotationElementValue(annotation);
    }
    default:
      throw CoreUtils.createIllegalStateException();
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
}
