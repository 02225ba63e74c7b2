package decompile.fold;

import app.codegen.Node;
import app.expr2.BaseNode;
import app.sets.WrappingTextBuilder;
import descriptor3.TypeDescriptor;
import mapping.IndexMap;

import java.util.List;

/**
 * Writing helpers shared by the statements and expressions: Java type names, a statement with the
 * jumps that leave it, a list of expressions as statements, and an operand cast to the type it is
 * used as.
 */
public final class CodeGenUtils {
   private static final String[] PRIMITIVES = {"byte", "char", "double", "float", "int", "long", "short", "boolean"};

   private CodeGenUtils() {
   }

   /** The Java name of a type: a primitive keyword or a class name, with [] per dimension. */
   public static String formatType(TypeDescriptor type, boolean shortName) {
      StringBuilder sb = new StringBuilder();
      if (type.sort >= 0 && type.sort < PRIMITIVES.length) {
         sb.append(PRIMITIVES[type.sort]);
      } else if (type.sort == 10) {
         sb.append("void");
      } else if (type.sort == 8) {
         String name = internalName(type.className);
         sb.append(shortName && name.startsWith("java.lang.") && name.indexOf('.', 10) < 0 ? name.substring(10) : name);
      } else {
         sb.append(type.sort == 13 ? "null" : "Object");
      }
      for (int i = 0; i < type.dimensions; i++) {
         sb.append("[]");
      }
      return sb.toString();
   }

   /** A binary class name a/b/C$D as the Java name a.b.C.D. */
   public static String internalName(String className) {
      return className.replace('/', '.').replace('$', '.');
   }

   /** The package of a binary class name a/b/C as a.b, or the empty text. */
   public static String packageOf(String className) {
      int slash = className.lastIndexOf('/');
      return slash < 0 ? "" : className.substring(0, slash).replace('/', '.');
   }

   /**
    * A statement's text followed by the break or continue of its explicit out-edge; labeled
    * jumps name the label of the statement they leave.
    */
   public static WrappingTextBuilder renderChild(Node node, int indent, boolean semicolon, IndexMap indexMap) {
      WrappingTextBuilder out = new WrappingTextBuilder();
      out.append(node.createNodeView(indent, indexMap));
      List<Edge> edges = node.getOutEdges();
      if (edges.size() == 1) {
         Edge edge = edges.get(0);
         if (edge.kind != 1 && edge.active && edge.target.kind != 14) {
            out.pad(indent);
            out.buffer.append(edge.kind == 4 ? "break" : "continue");
            if (edge.flagged && edge.owner != null) {
               out.buffer.append(" label").append(edge.owner.label);
            }
            out.buffer.append(';');
            out.newLine();
            indexMap.increment();
         }
      }
      return out;
   }

   /** Each expression on its own line, ended with a semicolon. */
   public static WrappingTextBuilder renderStatements(List<BaseNode> nodes, int indent, IndexMap indexMap) {
      WrappingTextBuilder out = new WrappingTextBuilder();
      if (nodes == null) {
         return out;
      }
      for (BaseNode node : nodes) {
         WrappingTextBuilder text = node.render(indent, indexMap);
         if (text.buffer.length() == 0) {
            continue;
         }
         out.pad(indent);
         out.append(text);
         out.buffer.append(';');
         out.newLine();
         indexMap.increment();
      }
      return out;
   }

   /**
    * Writes the operand, with a cast when its type does not fit the type it is used as (or, with
    * castNull, when it is a null). Returns whether a cast was written.
    */
   public static boolean renderChild(BaseNode operand, TypeDescriptor usedAs, WrappingTextBuilder out, int indent, boolean castNull, IndexMap indexMap) {
      return renderChildTyped(operand, usedAs, out, indent, castNull, false, false, false, indexMap);
   }

   public static boolean renderChildTyped(BaseNode operand, TypeDescriptor usedAs, WrappingTextBuilder out, int indent, boolean castNull, boolean castAlways,
         boolean castNarrowing, boolean unbox, IndexMap indexMap) {
      TypeDescriptor actual = operand.getDefaultType();
      boolean cast = usedAs != null && actual != null && !usedAs.equals(actual)
            && (castAlways
               || castNull && actual.sort == 13
               || !usedAs.isAssignableFrom(actual) && !(usedAs.sort == 8 && usedAs.dimensions == 0 && actual.sort == 13)
               || castNarrowing && usedAs.dimensions == 0 && actual.dimensions == 0 && usedAs.sort != 8 && actual.sort == 4);
      WrappingTextBuilder text = operand.render(indent, indexMap);
      if (cast) {
         boolean wrap = operand.getPriority() > 2;
         if (wrap) {
            text = text.wrap("(", ")");
         }
         text.prepend("(" + formatType(usedAs, true) + ")");
      }
      out.append(text);
      return cast;
   }
}
