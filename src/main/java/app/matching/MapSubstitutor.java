/*
 * Gives a null constant at the head of an argument list an explicit type by wrapping it in a
 * ValueExpr typed with the owner type from the list's metadata. Each expression is rewritten
 * before its sub-expressions are visited through withArguments. Keys and members pass through
 * unchanged, and onEnd does nothing.
 */
package app.matching;

import app.access.AccessVisitor;
import app.access.AccessMode;

import app.binding.Key;

import app.expr.ArgListExpr;
import app.expr.ConstantNode;
import app.expr.Expression;
import app.expr.ValueExpr;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.model7.CopyContext;

import app.coverage.Coverage;

import app.typeref.TypeRef;

import app.typemodel.Type;

import app.graph3.Node;
import app.graph3.NodeStack;

import analysis.ConstraintMap;

import java.util.HashMap;

public class MapSubstitutor implements Visitor, AccessVisitor {
   @Override
   public ClassType rewriteExpression(ClassType expr, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      if (expr instanceof ArgListExpr) {
         ArgListExpr argList = (ArgListExpr)expr;
         ClassType argument = argList.head;
         // Only a head equal to NULL_VALUE with a known owner type is handled; the map given to
         // CopyContext pairs that argument with its wrapped form for the copy.
         if (ConstantNode.NULL_VALUE.equals(argument)) {
            Type ownerType = argList.meta.ownerType;
            if (ownerType != null) {
               HashMap replacements = new HashMap<>();
               replacements.put(argument, new ValueExpr(Coverage.UNKNOWN, new TypeRef(ownerType, 3), argument));
               expr = expr.copy(new CopyContext(replacements));
            }
         }
      }

      // Recursion runs after any rewrite, so the copied list's arguments are visited as well.
      return expr.withArguments(this, constraints, members, mode);
   }

   @Override
   public Node visit(Node node, NodeStack stack) {
      node.restoreContext(this, stack);
      node.onEvent(this);
      return node;
   }

   @Override
   public void onEnd(TypeMembers members) {
   }

   @Override
   public Key transformKey(Key key, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      return key;
   }

   @Override
   public Expression transformExpression(Expression expression, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      return (Expression)expression.withArguments(this, constraints, members, mode);
   }

   @Override
   public MemberType visitMember(MemberType member, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      return member;
   }
}
