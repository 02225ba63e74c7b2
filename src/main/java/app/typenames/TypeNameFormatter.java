/*
 * Turns a parsed TypeNameNode back into Java source text, recursing through the type arguments.
 * Class names go through the mapper of the class registered as current, and are otherwise
 * converted by CodeGenUtils.
 */
package app.typenames;

import app.remap.ClassRegistry;
import decompile.fold.CodeGenUtils;
import mapping.NameMapper;

/**
 * Writes a generic signature type as Java source: class names through the imports of the class
 * being written, type arguments in angle brackets, wildcards and array brackets.
 */
public final class TypeNameFormatter {
   /**
    * Index-aligned with KEYWORDS: 'J' at index 5 gives long and 'Z' gives boolean, so the two must
    * change together.
    */
   private static final String PRIMITIVES = "BCDFIJSZV";
   private static final String[] KEYWORDS = {"byte", "char", "double", "float", "int", "long", "short", "boolean", "void"};

   private TypeNameFormatter() {
   }

   public static String format(TypeNameNode node) {
      StringBuilder out = new StringBuilder();
      // An unbounded wildcard returns at once and ignores any bound and any dimensions.
      if (node.kind == '*') {
         return "?";
      }
      if (node.bound == '+') {
         out.append("? extends ");
      } else if (node.bound == '-') {
         out.append("? super ");
      }
      if (node.kind == 'L') {
         // The mapper is used only while a class is registered as current.
         NameMapper mapper = ClassRegistry.current.get() == null ? null : ClassRegistry.mapper();
         String javaName = CodeGenUtils.internalName(node.name);
         out.append(mapper != null ? mapper.mapName(node.name.replace('/', '.')) : javaName);
         if (!node.arguments.isEmpty()) {
            out.append('<');
            for (int i = 0; i < node.arguments.size(); i++) {
               if (i > 0) {
                  out.append(", ");
               }
               out.append(format(node.arguments.get(i)));
            }
            out.append('>');
         }
      } else if (node.kind == 'T') {
         out.append(node.name);
      } else {
         int index = PRIMITIVES.indexOf(node.kind);
         // A letter outside the table is written as itself.
         out.append(index >= 0 ? KEYWORDS[index] : String.valueOf(node.kind));
      }
      // The brackets go after the type arguments: kind 'I' with two dimensions gives int[][].
      for (int i = 0; i < node.dimensions; i++) {
         out.append("[]");
      }
      return out.toString();
   }
}
