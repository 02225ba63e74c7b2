/*
 * Wraps another type with an integer index. It is written as a two-character marker, the text
 * Checks.label gives for the index, a space, then the wrapped type. Most queries forward to the
 * element, while equality and hashing also compare the index. transform keeps the index and
 * resolves only the element, but rewrite and getRawType drop the wrapper. IndexedTypeBuilder
 * writes annotations before the marker and leaves the type itself to the element's own builder.
 */
package app.typemodel;

import app.emit.AbstractEmitter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.element.Element;
import app.config.DirectiveSet;
import app.loader.Resolver;
import app.loader.Substitutor;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import app.output.TextEmitter;
import renaming.Context2;
import app.serial.Table;
import app.transport.HandleProvider;
import analysis.Checks;

public class IndexedType implements Composite {
   public final Type element;
   public final int index;
   /**
    * Table read by decode for the marker text written before the index label.
    */
   private static short[] indexNameData = {7389, 7362};

   @Override
   public void appendTo(CodeWriter writer, Context2 context, FlowUtil options) {
      writer.write(decode(0, 2, 7394)).write(Checks.label(this.index)).writeChar(' ');
      writer.writeNode(this.element);
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof IndexedType)) {
         return false;
      } else {
         IndexedType other = (IndexedType)obj;
         return other.index == this.index && other.element.equals(this.element);
      }
   }

   /**
    * Drops the wrapper: a composite element rewrites itself, and any other element comes back
    * unchanged.
    */
   @Override
   public Type rewrite(Substitution capture) {
      return this.element instanceof Composite ? ((Composite)this.element).rewrite(capture) : this.element;
   }

   @Override
   public int hashCode() {
      // Combines the index hash with the element hash, matching equals, which compares both.
      int code = Checks.hash(this.index);
      return 31 * code + this.element.hashCode();
   }

   @Override
   public String renameSimpleName(Strategy transform) {
      return this.toString();
   }

   /**
    * The relation checks give fixed answers: compatible and castable with anything, and a subtype
    * of nothing.
    */
   @Override
   public boolean isCompatibleWith(Type other, Substitution capture) {
      return true;
   }

   @Override
   public Type unwrapVariadic() {
      return this.element;
   }

   @Override
   public String getQualifiedName() {
      return this.toString();
   }

   @Override
   public boolean isCastable(Type other, Substitution capture) {
      return true;
   }

   @Override
   public boolean isSubtypeOf(Type other, Substitution capture) {
      return false;
   }

   @Override
   public ColumnRef getKind() {
      return this.element.getKind();
   }

   @Override
   public boolean isSimple() {
      return this.element instanceof Composite ? ((Composite)this.element).isSimple() : false;
   }

   @Override
   public int getDimensions() {
      return this.element.getDimensions();
   }

   @Override
   public Type intersect(Type other) {
      return this.element.intersect(other);
   }

   @Override
   public String toString() {
      return (new TextEmitter()).writeNode(this).toString();
   }

   @Override
   public Type getCanonical() {
      return this.element.getCanonical();
   }

   @Override
   public List<Type> children() {
      return this.element instanceof Composite ? ((Composite)this.element).children() : new ArrayList<>();
   }

   @Override
   public boolean matches(Type sibling, Substitution capture) {
      return this.element instanceof Composite ? ((Composite)this.element).matches(sibling, capture) : false;
   }

   @Override
   public Type getUnannotated() {
      return this.element.getUnannotated();
   }

   @Override
   public boolean isClassType() {
      return true;
   }

   @Override
   public boolean occursIn(Table map, int index, boolean forward, Map<String, AbstractEmitter> fieldSet) {
      return this.element instanceof Composite ? ((Composite)this.element).occursIn(map, index, forward, fieldSet) : false;
   }

   @Override
   public Constraint getRuleSet() {
      return this.element.getRuleSet();
   }

   public IndexedType(int index, Type element) {
      this.index = index;
      this.element = element;
   }

   @Override
   public Scope getQualifier() {
      return this.element.getQualifier();
   }

   @Override
   public void accept(androidx.activity.result.d_2 visitor) {
      this.element.accept(visitor);
   }

   @Override
   public String getFieldStyleName() {
      return null;
   }

   @Override
   public Generic findMember(Type element) {
      return null;
   }

   @Override
   public boolean isReference() {
      return true;
   }

   @Override
   public boolean isArray() {
      return false;
   }

   @Override
   public Type getRawType() {
      return this.element;
   }

   @Override
   public boolean hasVariadic() {
      return true;
   }

   @Override
   public HandleProvider buildPrefix() {
      return new IndexedType.IndexedTypeBuilder();
   }

   @Override
   public Type transform(Resolver resolver) {
      // Resolves only the element through the Substitutor and wraps it again with the same index;
      // the resolver must be a Substitutor or the cast fails.
      return new IndexedType(this.index, ((Substitutor)resolver).resolve(this.element));
   }

   @Override
   public Kind getTypeKind() {
      return Kind.CLASS;
   }

   private static String decode(int a, int b, int c) {
      char[] decoded = new char[b - a];

      for (int i = 0; i < b - a; i++) {
         decoded[i] = (char)(indexNameData[a + i] ^ c);
      }

      return new String(decoded);
   }

   /**
    * Writes the annotated form: annotations each followed by a space, then the marker and index
    * label, then whatever the element's builder writes.
    */
   public class IndexedTypeBuilder implements HandleProvider {
      private static short[] bNameData = {9557, 9546};
      public final List<Element> annotations;
      /**
       * The element's own builder, created once in the constructor.
       */
      public final HandleProvider inner;

      @Override
      public Visitor getHandle() {
         return new ComponentVisitor();
      }

      @Override
      public CodeWriter apply(CodeWriter writer) {
         for (Element annotation : this.annotations) {
            annotation.apply(writer);
            writer.writeChar(' ');
         }

         writer.write(decode(0, 2, 9578)).write(Checks.label(IndexedType.this.index)).writeChar(' ');
         this.inner.apply(writer);
         return writer;
      }

      /**
       * Annotations stay on this wrapper, while visitSecond passes further visiting to the
       * element's builder, so the element's annotations are kept there.
       */
      public class ComponentVisitor extends Visitor.AbstractVisitor {
         @Override
         public void visitAlias(Element annotation) {
            IndexedTypeBuilder.this.annotations.add(annotation);
         }

         @Override
         public Visitor visitSecond(DirectiveSet options) {
            return IndexedTypeBuilder.this.inner.getHandle();
         }
      }

      /**
       * Same XOR decoding as the outer class, but over bNameData.
       */
      private static String decode(int a, int b, int c) {
         char[] decoded = new char[b - a];

         for (int i = 0; i < b - a; i++) {
            decoded[i] = (char)(bNameData[a + i] ^ c);
         }

         return new String(decoded);
      }

      public IndexedTypeBuilder() {
         this.annotations = new ArrayList<>();
         this.inner = IndexedType.this.element.buildPrefix();
      }

   }
}
