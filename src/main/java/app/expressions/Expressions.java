/*
 * Node classes of a parsed signature. Each is a TypeExpression whose apply calls the matching
 * visit method of a TypeCollector, so the collector walks the tree by double dispatch. ClassPart
 * and TypeParam are plain holders that are never applied; their arguments and bounds are. EMPTY
 * sets the collector's result to null directly instead of visiting, and VOID is a shared Primitive
 * for 'V'.
 */
package app.expressions;

import java.util.List;

/**
 * The kinds of signature nodes that SignatureLexer makes.
 */
public final class Expressions {

   /**
    * No instances; the class only groups the node types and constants.
    */
   private Expressions() {
   }

   /** The empty class bound of a type parameter ("T::Ljava/lang/Runnable;"). */
   public static final TypeExpression EMPTY = new TypeExpression() {
      @Override
      public void apply(TypeCollector collector) {
         // A null result marks a missing class bound, so code reading the collector after a bound
         // must accept null.
         collector.result = null;
      }
   };

   /**
    * Behaves like any Primitive built from 'V'; TypeCollector maps 'V', and any code it does not
    * list, to the void type.
    */
   public static final TypeExpression VOID = new Primitive('V');

   /** A primitive type or void, by its descriptor character. */
   public static final class Primitive extends TypeExpression {
      public final char code;

      public Primitive(char code) {
         this.code = code;
      }

      @Override
      public void apply(TypeCollector collector) {
         collector.visitPrimitive(this);
      }
   }

   public static final class Array extends TypeExpression {
      public final TypeExpression component;

      public Array(TypeExpression component) {
         this.component = component;
      }

      @Override
      public void apply(TypeCollector collector) {
         collector.visitArray(this);
      }
   }

   public static final class Variable extends TypeExpression {
      public final String name;

      public Variable(String name) {
         this.name = name;
      }

      @Override
      public void apply(TypeCollector collector) {
         collector.visitVariable(this);
      }
   }

   /** One step of a class type: a name with its type arguments ("Map" and "Entry" in Map<K, V>.Entry<K, V>). */
   public static final class ClassPart {
      public final String name;
      /**
       * An empty array, never null, when the part has no type arguments, as SignatureLexer builds
       * it.
       */
      public final TypeExpression[] arguments;

      public ClassPart(String name, TypeExpression[] arguments) {
         this.name = name;
         this.arguments = arguments;
      }
   }

   /** A class type: the package-qualified outermost class, then its member classes. */
   public static final class ClassType extends TypeExpression {
      /**
       * Segments are joined with dots, e.g. "java.util" for Ljava/util/Map;, and it is empty for a
       * class with no package.
       */
      public final String packageName;
      public final List<ClassPart> parts;

      public ClassType(String packageName, List<ClassPart> parts) {
         this.packageName = packageName;
         this.parts = parts;
      }

      @Override
      public void apply(TypeCollector collector) {
         collector.visitClass(this);
      }
   }

   /** A type argument: '*' unbounded, '+' extends bound, '-' super bound. */
   public static final class Wildcard extends TypeExpression {
      public final char kind;
      /**
       * Null for '*' and set for '+' or '-', as SignatureLexer builds it.
       */
      public final TypeExpression bound;

      public Wildcard(char kind, TypeExpression bound) {
         this.kind = kind;
         this.bound = bound;
      }

      @Override
      public void apply(TypeCollector collector) {
         collector.visitWildcard(this);
      }
   }

   /** A formal type parameter: its name, its class bound (EMPTY when none) and interface bounds. */
   public static final class TypeParam {
      public final String name;
      /**
       * bounds[0] is always the class bound or EMPTY; any later entries are interface bounds.
       */
      public final TypeExpression[] bounds;

      public TypeParam(String name, TypeExpression[] bounds) {
         this.name = name;
         this.bounds = bounds;
      }
   }
}
