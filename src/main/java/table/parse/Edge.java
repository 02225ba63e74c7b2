/*
 * Reads a type-annotation attribute in class-file layout: a two-byte count, then for each entry a
 * one-byte target type, target data whose size depends on that type, a one-byte path length with
 * two bytes per path step, and the annotation, which AnnotationParser parses. The parsed list
 * replaces annotations only after every entry has been read.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.expr2.ClassTypeSig;
import app.sets.ExactSkipInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The visible or invisible type annotations of a class, field or method: for each one, where in
 * the type it sits (target kind, target data and type path) and the annotation itself.
 */
public class Edge extends Attribute {
   public List<TypeAnnotation> annotations = new ArrayList<>();

   @Override
   public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
      int count = input.readUnsignedShort();
      List<TypeAnnotation> list = new ArrayList<>(count);
      for (int i = 0; i < count; i++) {
         int target = input.readUnsignedByte();
         int targetInfo = 0;
         switch (target) {
            // These target types carry one byte of data.
            case 0x00: case 0x01: case 0x16:
               targetInfo = input.readUnsignedByte();
               break;
            // These target types carry two bytes of data, read as one unsigned value.
            case 0x10: case 0x17: case 0x42: case 0x43: case 0x44: case 0x45: case 0x46:
               targetInfo = input.readUnsignedShort();
               break;
            case 0x11: case 0x12:
               // Two single bytes are packed into one int: 2 and 1 give 0x0201.
               targetInfo = input.readUnsignedByte() << 8 | input.readUnsignedByte();
               break;
            case 0x40: case 0x41:
               // local variable ranges: start, length and slot of each
               int ranges = input.readUnsignedShort();
               input.skipExactly(ranges * 6);
               targetInfo = ranges;
               break;
            case 0x47: case 0x48: case 0x49: case 0x4A: case 0x4B:
               // A two-byte value and a one-byte index are packed as value << 8 | index: 0x0012
               // and 1 give 0x1201.
               targetInfo = input.readUnsignedShort() << 8 | input.readUnsignedByte();
               break;
            default:
               // Any other target type is read with no target data.
               break;
         }
         int pathLength = input.readUnsignedByte();
         // Each path step takes two bytes, which are kept raw.
         byte[] path = new byte[pathLength * 2];
         input.readFully(path);
         ClassTypeSig annotation = AnnotationParser.readAnnotation(input, constantValues);
         list.add(new TypeAnnotation(target, targetInfo, path, annotation));
      }
      this.annotations = list;
   }

   public static class TypeAnnotation {
      public final int target;
      public final int targetInfo;
      public final byte[] path;
      public final ClassTypeSig annotation;

      public TypeAnnotation(int target, int targetInfo, byte[] path, ClassTypeSig annotation) {
         this.target = target;
         this.targetInfo = targetInfo;
         this.path = path;
         this.annotation = annotation;
      }
   }
}
