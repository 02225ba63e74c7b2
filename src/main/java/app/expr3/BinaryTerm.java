/*
 * Binds a member (key) to a class-type expression (value) as one analysis node. Building the node
 * merges the value's declared kind into the key's metadata, so each construction, including copy,
 * feeds that inference again. setScope and setLocation rewrite key and value in place, and
 * setScope also records the key-to-value binding in the environment. collectInto, visitAll and
 * bindEvents hand both halves to the given collector or registry. isOrdered inspects the shape of
 * the value to decide whether it compares the key against a constant.
 */
package app.expr3;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.EventRegistry;
import analysis.Filter;
import analysis.RefCollector;
import analysis.RefKind;
import analysis.VarCollector;
import app.ast2.DeclNode;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.expr.ArgListExpr;
import app.expr.BinaryExpr;
import app.expr.ConstantNode;
import app.expr.ExpressionNode;
import app.expr.PairNode;
import app.expr.RefNode;
import app.expr.ValueExpr;
import app.graph3.Node;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import resolver.FeatureFilter;

public class BinaryTerm extends ValueNode {
   private static short[] cipherTable = {9855, 9826, 9855};

   public MemberType key;
   public ClassType value;

   public BinaryTerm(Coverage context, MemberType key, ClassType value) {
      super(context);
      this.key = key;
      // The key's type inference and the value's are merged in place; the value is stored as passed.
      key.getMetadata().merge(value.getDeclaredKind()); this.value = value;
   }

   @Override
   public boolean isCompatible(FeatureFilter filter) {
      // Compatible if either half passes the filter: the key by instance test, the value by
      // subclass test.
      return key.isInstanceOf(filter) || value.isSubclassOf(filter);
   }

   @Override
   public boolean isNestedSubtypeOf(MemberType member, ClassType expression) {
      return key.isSubtypeOf(member, expression);
   }

   @Override
   public Coverage getCoverage() {
      // Only the value is combined with this node's own coverage; the key contributes none.
      return Coverage.factory.combine(this, new Coverable[] {value});
   }

   @Override
   public ClassNode copy(CopyContext copyContext) {
      // The constructor runs again on the mapped pair, so the mapped key's and value's type
      // inferences are merged again.
      return new BinaryTerm(context, copyContext.mapTarget(key), copyContext.mapElement(value));
   }

   @Override
   public Node getAnnotations() {
      return new DeclNode(context, key, value);
   }

   @Override
   public void setScope(Environment2 env, ConstraintMap store) {
      // The key is substituted first, so its dependencies are those of the rewritten key. Members
      // the key depends on are then excluded from the environment before the value is substituted.
      // The binding is put into the environment that exclude returned, or into the caller's env
      // when the key has no dependencies.
      key = key.substituteWith(env, store, owner);
      VarCollector vars = new VarCollector(0);
      key.collectDependencies(vars);
      if (!vars.members.isEmpty()) {
         env = env.exclude(vars.members);
      }

      value = value.substitute(env, store, owner);
      env.put(key, value);
   }

   @Override
   public void setLocation(AccessVisitor visitor, ConstraintMap store) {
      key = visitor.visitMember(key, store, owner, AccessMode.MEMBER);
      value = visitor.rewriteExpression(value, store, owner, AccessMode.CLASS);
   }

   @Override
   public final boolean matches(Object o, EqualityChecker compare) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      } else if (BinaryTerm.class != o.getClass()) {
         return false;
      } else {
         BinaryTerm term = (BinaryTerm) o;
         // An exact class match is required, unlike equals, which accepts subclasses; the values
         // are compared only when the keys agree.
         if (!compare.equalObjects(key, term.key)) {
            return false;
         } else {
            return compare.equalMatchers(value, term.value);
         }
      }
   }

   @Override
   public ExpressionNode getBody() {
      return new PairNode(context, key, value);
   }

   @Override
   public void collectInto(RefCollector collector) {
      // The key is recorded as a shared reference, while the value reports its own references
      // through setEnclosing.
      collector.collect(key, RefKind.SHARED);
      value.setEnclosing(collector);
   }

   @Override
   public MemberType getSuperType() {
      return key;
   }

   @Override
   public ConstraintMap<MemberType> getBounded(Filter<MemberType, ?> filter) {
      return key.getBounds(filter);
   }

   @Override
   public boolean isOrdered() {
      // Unwrap value wrappers before inspecting the expression.
      ClassType value;
      // Strips any chain of ValueExpr layers; the loop body is empty because the update clause
      // does the work.
      for (value = this.value; value instanceof ValueExpr; value = ((ValueExpr) value).operand) {
      }

      boolean isOrdered = value instanceof BinaryExpr;
      boolean result = false;
      if (isOrdered) {
         BinaryExpr bin = (BinaryExpr) value;
         MemberType key = this.key;
         ClassType operand = bin.first;
         Object ref;
         // One side must be a RefNode and the other a ConstantNode, in either order; any other
         // pair, such as two references, returns false. Example: for ValueExpr(BinaryExpr(RefNode
         // r, ConstantNode c)) the unwrap yields the binary expression, ref becomes r, and the
         // result is true only when the key equals r.
         if (operand instanceof RefNode && bin.second instanceof ConstantNode) {
            ref = ((RefNode) operand).ref;
         } else {
            operand = bin.second;
            if (!(operand instanceof RefNode) || !(bin.first instanceof ConstantNode)) {
               return result;
            }

            ref = ((RefNode) operand).ref;
         }

         if (key.equals(ref)) {
            result = true;
         }

         return result;
      } else {
         // For an argument list only its head is checked: a RefNode head that refers to the key
         // yields true, and any other head yields false.
         if (value instanceof ArgListExpr) {
            value = ((ArgListExpr) value).head;
            if (value instanceof RefNode) {
               result = ((RefNode) value).ref.equals(this.key);
               return result;
            }
         }

         return false;
      }
   }

   @Override
   public ClassType getOuter() {
      return value;
   }

   @Override
   public void visitAll(Collector2<ClassNode> collector) {
      key.accept(value, owner, collector);
   }

   @Override
   public void bindEvents(EventRegistry symbols) {
      symbols.track(key, value, owner);
   }

   @Override
   public CodeWriter apply(CodeWriter writer) {
      // Renders the key, a fixed separator, the value and a trailing space.
      return writer.apply(key)
            .append(decodeChars(0, 3, 9823)).apply(value)
            .writeSpace();
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof BinaryTerm)) {
         return false;
      } else {
         BinaryTerm other = (BinaryTerm) o;
         // Uses plain equals on both halves rather than an EqualityChecker, so the result can
         // differ from matches.
         return key.equals(other.key) && value.equals(other.value);
      }
   }

   // Decodes a slice of the XOR-masked table with the given mask.
   private static String decodeChars(int start, int end, int mask) {
      // Each output char is the table entry at start plus index XORed with the mask, giving end
      // minus start chars; end must not exceed the table length.
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char) (cipherTable[start + index] ^ mask);
      }

      return new String(chars);
   }
}
