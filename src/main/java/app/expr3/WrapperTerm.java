/*
 * Adapts between the two node families. WrapperTerm presents a class-type expression as a
 * ClassNode, and its nested WrappedTerm presents a ClassNode as an expression. Each side forwards
 * scope, location, reference collection and rendering to what it wraps. So a WrapperTerm around a
 * WrappedTerm reaches the inner term's setScope and setLocation.
 */
package app.expr3;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.ast2.TextNode;
import app.coverage.Coverage;
import app.expr.ConstantNode;
import app.fold.Literal;
import app.graph3.Node;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import text.codec.Order;
import app.typeref.TypeRef;

public class WrapperTerm extends BaseNode {
   public final ClassType inner;

   public WrapperTerm(ClassType inner) {
      super(Coverage.UNKNOWN);
      this.inner = inner;
   }

   public WrapperTerm(String text) {
      // Wraps the text as a string literal constant.
      this(new ConstantNode(Literal.ofString(text)));
   }

   @Override
   public Coverage getCoverage() {
      return context;
   }

   @Override
   public ClassNode copy(CopyContext copyContext) {
      return new WrapperTerm(copyContext.mapElement(inner));
   }

   @Override
   public Node getAnnotations() {
      return new TextNode(inner);
   }

   @Override
   public void setScope(Environment2 env, ConstraintMap store) {
      // The result of substitute is not kept and inner is final, so any effect must come from
      // substitute acting on inner itself.
      inner.substitute(env, store, owner);
   }

   @Override
   public void setLocation(AccessVisitor visitor, ConstraintMap store) {
      inner.withArguments(visitor, store, owner, AccessMode.CLASS);
   }

   @Override
   public boolean matches(Object o, EqualityChecker compare) {
      // Any two WrapperTerm instances match, whatever they wrap; equals uses the same rule.
      return this == o || null != o && WrapperTerm.class == o.getClass();
   }

   @Override
   public void collectInto(RefCollector collector) {
      inner.setEnclosing(collector);
   }

   @Override
   public CodeWriter apply(CodeWriter writer) {
      return writer.apply(inner);
   }

   @Override
   public boolean equals(Object o) {
      return this == o || null != o && WrapperTerm.class == o.getClass();
   }

   public static class WrappedTerm extends app.expr.Node {
      /**
       * One TypeRef shared by every WrappedTerm.
       */
      public static TypeRef cache = new TypeRef(ColumnRef.OPAQUE, 10);
      public ClassNode term;

      public WrappedTerm(ClassNode term) {
         super(Coverage.UNKNOWN, cache);
         this.term = term;
      }

      @Override
      public Coverage getCoverage() {
         return context;
      }

      @Override
      public ClassType copy(CopyContext copyContext) {
         // Returns itself, so copies share the wrapped term.
         return this;
      }

      @Override
      public Order getStyle() {
         return Order.PRIMARY;
      }

      @Override
      public void setEnclosing(RefCollector collector) {
         term.collectInto(collector);
      }

      @Override
      public CodeWriter writeBody(CodeWriter writer) {
         return writer.apply(term);
      }

      @Override
      public boolean matches(Object o, EqualityChecker compare) {
         // Never matches, not even itself; equals below behaves the same.
         return false;
      }

      @Override
      public ClassType substitute(Environment2 env, ConstraintMap store, TypeMembers owner) {
         // Forwards to the term's own scope pass and returns this, so the enclosing expression
         // keeps the same node.
         term.setScope(env, store);
         return this;
      }

      @Override
      public boolean equals(Object o) {
         return false;
      }

      @Override
      public ClassType withArguments(AccessVisitor visitor, ConstraintMap store, TypeMembers owner, AccessMode mode) {
         term.setLocation(visitor, store);
         return this;
      }
   }
}
