/*
 * Represents a constant node: a primitive value, a string, a class name standing for a class
 * literal, or null, paired with its type. The int constructor picks the narrowest type the value
 * fits, and setType can later move that choice to char or boolean once the use is known; render
 * then prints the value in the form its type needs. zeroOf supplies default values for any type,
 * and escape turns text into Java source escapes for both string and char literals.
 */
package app.expr2;

import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import descriptor3.TypeDescriptor;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Node of level 3: a constant of a primitive type, a string, a class literal (OBJECT_TYPE_1) or
 * null. Sorts: 0 byte, 1 char, 2 double, 3 float, 4 int, 5 long, 6 short, 7 boolean, 13 null.
 */
public class ConstantNode extends BaseNode {
   public TypeDescriptor type;
   public Object value;
   /**
    * Set only by the int constructor; the other constructor, and so copy, leave it false.
    */
   public final boolean boolPermitted;

   public ConstantNode(TypeDescriptor type, Object value, Set<Integer> ids) {
      super(3);
      this.type = type;
      this.value = value;
      this.boolPermitted = false;
      this.addIds(ids);
   }

   /** An int constant whose type is the narrowest that holds it (boolean for 0 and 1 if allowed). */
   public ConstantNode(int value, boolean boolPermitted, Set<Integer> ids) {
      super(3);
      this.boolPermitted = boolPermitted;
      this.value = value;
      // Worked ranges: 1 with booleans allowed gives boolean, 100 gives byte, -1 or 200 give short
      // since negatives never get byte, and 40000 gives int.
      if (boolPermitted && (value == 0 || value == 1)) {
         this.type = TypeDescriptor.BOOLEAN;
      } else if (value >= 0 && value <= 127) {
         this.type = TypeDescriptor.BYTE;
      } else if (value >= -32768 && value <= 32767) {
         this.type = TypeDescriptor.SHORT;
      } else {
         this.type = TypeDescriptor.INT;
      }
      this.addIds(ids);
   }

   /** The zero of a primitive type (false, 0, 0L, 0f, 0d), or null for a reference type. */
   public static ConstantNode zeroOf(TypeDescriptor type) {
      // Any array, and the sorts 8 and 13, yield the null constant; every other sort gets a zero
      // below.
      if (type.dimensions > 0 || type.sort == 8 || type.sort == 13) {
         return new ConstantNode(TypeDescriptor.NULL, null, null);
      }
      switch (type.sort) {
         case 2:
            return new ConstantNode(type, 0d, null);
         case 3:
            return new ConstantNode(type, 0f, null);
         case 5:
            return new ConstantNode(type, 0L, null);
         // The remaining sorts, among them byte, char, short, int and boolean, share an Integer
         // zero.
         default:
            return new ConstantNode(type, 0, null);
      }
   }

   /** Gives the constant the type it is used as (a char or boolean written from an int). */
   public void setType(TypeDescriptor type) {
      // Retyping only happens for a non-array char or boolean target over an Integer value; any
      // other request leaves the type as it was.
      if (type != null && type.dimensions == 0 && (type.sort == 1 || type.sort == 7) && this.value instanceof Integer) {
         this.type = type;
      }
   }

   public int getIntValue() {
      // Requires a Number value and narrows it to int, e.g. a value of 3L gives 3.
      return ((Number) this.value).intValue();
   }

   @Override
   public BaseNode copy() {
      return new ConstantNode(this.type, this.value, this.ids);
   }

   @Override
   public List<BaseNode> getChildren() {
      return new ArrayList<>();
   }

   @Override
   public TypeDescriptor getDefaultType() {
      return this.type;
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof ConstantNode)) {
         return false;
      }
      ConstantNode that = (ConstantNode) other;
      return Objects.equals(this.type, that.type) && Objects.equals(this.value, that.value);
   }

   @Override
   public int hashCode() {
      // Hashes only the value; equal nodes have equal values, so this agrees with equals.
      return Objects.hashCode(this.value);
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      indexMap.addKeys(this.ids);
      WrappingTextBuilder out = new WrappingTextBuilder();
      StringBuilder text = out.buffer;
      if (this.type.dimensions == 0) {
         switch (this.type.sort) {
            case 7:
               text.append(((Number) this.value).intValue() != 0);
               return out;
            case 1: {
               char c = (char) ((Number) this.value).intValue();
               // A single quote needs its own escape because escape only handles the double quote;
               // the value 10 renders as the characters '\n'.
               text.append('\'').append(c == '\'' ? "\\'" : escape(String.valueOf(c))).append('\'');
               return out;
            }
            case 0:
            case 4:
            case 6:
               text.append(((Number) this.value).intValue());
               return out;
            case 5:
               text.append(((Number) this.value).longValue()).append('L');
               return out;
            case 3: {
               float f = ((Number) this.value).floatValue();
               // NaN and the infinities have no literal form, so they print as divisions that
               // produce them, e.g. 1.0F / 0.0F for positive infinity.
               text.append(Float.isNaN(f) ? "0.0F / 0.0F" : Float.isInfinite(f) ? (f > 0 ? "1.0F / 0.0F" : "-1.0F / 0.0F") : f + "F");
               return out;
            }
            case 2: {
               double d = ((Number) this.value).doubleValue();
               text.append(Double.isNaN(d) ? "0.0 / 0.0" : Double.isInfinite(d) ? (d > 0 ? "1.0 / 0.0" : "-1.0 / 0.0") : String.valueOf(d));
               return out;
            }
            case 13:
               text.append("null");
               return out;
            default:
               break;
         }
      }
      if (this.value == null) {
         text.append("null");
      } else if (this.type.equals(TypeDescriptor.OBJECT_TYPE_1)) {
         String name = (String) this.value;
         // A name starting with [ is read as an array descriptor; any other is taken as a class
         // name.
         TypeDescriptor literalType = name.startsWith("[") ? new TypeDescriptor(name, false) : new TypeDescriptor(8, 0, name);
         text.append(CodeGenUtils.formatType(literalType, false)).append(".class");
      } else {
         text.append('"').append(escape(this.value.toString())).append('"');
      }
      return out;
   }

   /** Java source escapes for a string or char literal. */
   public static String escape(String value) {
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         switch (c) {
            case '\b': sb.append("\\b"); break;
            case '\t': sb.append("\\t"); break;
            case '\n': sb.append("\\n"); break;
            case '\f': sb.append("\\f"); break;
            case '\r': sb.append("\\r"); break;
            case '"': sb.append("\\\""); break;
            case '\\': sb.append("\\\\"); break;
            default:
               // Control characters and anything beyond ASCII become a backslash-u escape with
               // four upper-case hex digits, e.g. é, code 0xE9, gives 00E9 after the u.
               if (c < 32 || c > 126) {
                  sb.append(String.format("\\u%04X", (int) c));
               } else {
                  sb.append(c);
               }
         }
      }
      return sb.toString();
   }
}
