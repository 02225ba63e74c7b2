/*
 * Turns bytecode model objects into text through an Emitter. printValue dispatches on an operand's
 * runtime type to the type, method, field, label or literal printers, and printInstruction,
 * appendMemberRef and appendResolution build whole lines from those printers. Types pass through
 * printType, which picks the name form by Style and writes it as a reference so that a richer
 * emitter can link it. The methods keep no state and write to the emitter in call order, so
 * callers handle indentation and line breaks.
 */
package app.codec2;

import analysis.frame.Instruction;
import analysis.frame.MemberRef;
import analysis.frame.TypeResolution;
import analysis.frame.TypeTarget;
import app.types.AbstractClassType;
import app.types.ContainerNode;
import app.types.Group;
import app.types.Label;
import app.types.MethodType;
import app.types.SwitchTable;
import app.types.TypeNode;
import app.types.TypeVariable;
import java.util.List;

/**
 * Writes the parts of the bytecode model as text: types in a chosen Style, method descriptors,
 * member references, instructions with their operands, frames and exception regions.
 */
public final class DescriptorPrinter {

   private DescriptorPrinter() {
   }

   public static void printType(Emitter emitter, TypeNode type, Style style) {
      // Plain uses never write a type variable's bound.
      printType(emitter, type, style, false);
   }

   /**
    * A type in the given style. A type variable that is being declared (definition) is followed
    * by its bound.
    */
   public static void printType(Emitter emitter, TypeNode type, Style style, boolean definition) {
      if (type == null) {
         // A missing type prints as a question mark instead of failing, so the rest of the listing
         // can still be written.
         emitter.append("?");
         return;
      }
      String text;
      switch (style) {
         case FULL:
            text = type.getDescriptorText();
            break;
         case QUALIFIED:
            text = type.getQualifiedName();
            break;
         case SHORT:
            text = type.getSourceName();
            break;
         case SIMPLE:
            text = type.getRenderedText();
            break;
         default:
            // DEFAULT lands here and is written as the signature.
            text = type.getSignature();
            break;
      }
      // The text is written as a reference to the type object, so emitters that link names can
      // point to it.
      emitter.appendReference(text, type);
      if (definition && type instanceof TypeVariable && type.hasBound()) {
         emitter.append(" extends ");
         // The bound is printed without the definition flag, so a bound that is itself a type
         // variable shows no bound of its own.
         printType(emitter, type.getBound(), style, false);
      }
   }

   /** A method or call-site descriptor: (parameter types)return type. */
   public static void printDescriptor(Emitter emitter, Group method) {
      emitter.writeChar('(');
      List<ContainerNode> parameters = method.getChildren();
      // Parameters are separated by a comma and a space: a method with parameter types A and B
      // returning R prints as (A, B)R, and one with no parameters as ()R.
      for (int i = 0; i < parameters.size(); i++) {
         if (i != 0) {
            emitter.append(", ");
         }
         printType(emitter, parameters.get(i).type, Style.SIMPLE);
      }
      emitter.writeChar(')');
      printType(emitter, method.getType(), Style.SIMPLE);
   }

   /** A method reference: owner.name:descriptor. */
   public static void printMethodType(Emitter emitter, MethodType method) {
      TypeNode owner = method.getOuter();
      // A method without an owner is written as name:descriptor with no qualifier.
      if (owner != null) {
         printType(emitter, owner, Style.QUALIFIED);
         emitter.writeChar('.');
      }
      emitter.appendReference(method.getName(), method);
      emitter.writeChar(':');
      printDescriptor(emitter, method);
   }

   /** A field reference: owner.name:type. */
   public static void printClassRef(Emitter emitter, AbstractClassType field) {
      TypeNode owner = field.getOuter();
      // As with methods, a missing owner drops both the qualifier and the dot.
      if (owner != null) {
         printType(emitter, owner, Style.QUALIFIED);
         emitter.writeChar('.');
      }
      emitter.appendReference(field.getName(), field);
      emitter.writeChar(':');
      printType(emitter, field.getClassifierType(), Style.SIMPLE);
   }

   /** An instruction operand or constant value. */
   public static void printValue(Emitter emitter, Object value) {
      // The checks run in this order and the first match wins, so an object that fits two branches
      // prints by the earlier one.
      if (value instanceof String) {
         // The string is wrapped in double quotes and written as a single literal.
         emitter.writeLiteral('"' + (String) value + '"');
      } else if (value instanceof TypeNode) {
         printType(emitter, (TypeNode) value, Style.SIMPLE);
      } else if (value instanceof MethodType) {
         printMethodType(emitter, (MethodType) value);
      } else if (value instanceof AbstractClassType) {
         printClassRef(emitter, (AbstractClassType) value);
      } else if (value instanceof Instruction) {
         printLabel(emitter, (Instruction) value);
      } else if (value instanceof Object[]) {
         // Array elements print recursively with single spaces between them, so nested arrays
         // flatten into one space-separated run.
         Object[] items = (Object[]) value;
         for (int i = 0; i < items.length; i++) {
            if (i != 0) {
               emitter.writeChar(' ');
            }
            printValue(emitter, items[i]);
         }
      } else {
         // Anything else, such as a number or null, goes to the emitter as a literal;
         // StringEmitter uses String.valueOf, so null prints as null.
         emitter.writeLiteral(value);
      }
   }

   /** A jump target: its label, else its offset. */
   public static void printLabel(Emitter emitter, Instruction target) {
      Label label = target.label;
      // An unlabelled target at offset 12 prints as #12, without the padding that printInstruction
      // uses.
      emitter.writeLabel(label != null ? label.toString() : "#" + target.offset);
   }

   /** offset: mnemonic operand. */
   public static void printInstruction(Emitter emitter, Instruction instruction) {
      // Offsets are zero-padded to four digits, so offset 7 gives #0007 followed by a colon; a
      // negative offset writes no prefix at all.
      if (instruction.offset >= 0) {
         emitter.writeLabel(String.format("#%04d", instruction.offset));
         emitter.append(": ");
      }
      if (instruction.label != null) {
         emitter.writeLabel(instruction.label + ": ");
      }
      // The mnemonic is the opcode's enum name in lower case.
      emitter.writeKeyword(instruction.opcode.name().toLowerCase());
      Object operand = instruction.operand;
      if (operand instanceof SwitchTable) {
         SwitchTable table = (SwitchTable) operand;
         emitter.append(" [");
         // Every case is followed by a comma and a space, so the default entry always comes last,
         // as in [1: L1, 2: L2, default: L3]; with no cases the text is [default: L3].
         for (int i = 0; i < table.targets.length; i++) {
            emitter.append(table.keyAt(i) + ": ");
            printLabel(emitter, table.targets[i]);
            emitter.append(", ");
         }
         emitter.append("default: ");
         printLabel(emitter, table.defaultTarget);
         emitter.writeChar(']');
      } else if (operand != null) {
         // A null operand writes nothing, so instructions without an operand end at the mnemonic.
         emitter.writeChar(' ');
         printValue(emitter, operand);
      }
   }

   /** A protected region: its range, its handler and the type it catches. */
   public static void appendMemberRef(Emitter emitter, MemberRef region) {
      // Regions of the first kind are labelled catch, and all others finally.
      emitter.append(region.isFirstKind() ? "catch " : "finally ");
      // A null type is left out along with its trailing space.
      if (region.type != null) {
         printType(emitter, region.type, Style.SHORT);
         emitter.writeChar(' ');
      }
      if (region.enclosing != null) {
         // The protected range is printed as start and end offsets, and only when an enclosing
         // range exists.
         emitter.append("try #" + region.enclosing.start.offset + " - #" + region.enclosing.end.offset + " ");
      }
      // The handler range comes from the start and end offsets of the name member.
      emitter.append("handler #" + region.name.start.offset + " - #" + region.name.end.offset);
   }

   /** A frame: its mode, then the locals and the stack. */
   public static void appendResolution(Emitter emitter, TypeResolution frame) {
      emitter.append(frame.mode.name());
      emitter.append(" locals: ");
      // positiveTypes are listed as the locals and negativeTypes as the stack.
      appendTargets(emitter, frame.positiveTypes);
      emitter.append(" stack: ");
      appendTargets(emitter, frame.negativeTypes);
   }

   private static void appendTargets(Emitter emitter, List<TypeTarget> targets) {
      emitter.writeChar('[');
      for (int i = 0; i < targets.size(); i++) {
         if (i != 0) {
            emitter.append(", ");
         }
         // String.valueOf prints a null entry as null; an empty list gives [].
         emitter.append(String.valueOf(targets.get(i)));
      }
      emitter.writeChar(']');
   }
}
