/*
 * Answers the hoisting check for argument lists: true when the given ClassInfo has an override for
 * the node's metadata.
 */
package app.matching;

import app.expr.ArgListExpr;

import app.functional.Function2;

import app.layout.ClassInfo;

public class AccessPresentFunction implements Function2 {
   public final ArgListExpr node;

   public AccessPresentFunction(ReferenceRewriter rewriter, ArgListExpr node) {
      this.node = node;
   }

   @Override
   public Object apply(Object value) {
      return ((ClassInfo)value).findOverride(this.node.meta) != null;
   }
}
