/*
 * Hoisting check for bindings: reports whether a class in the hierarchy walked by canHoist has a
 * member with the binding's name.
 */
package app.matching;

import app.binding.BindingWrapper;

import app.functional.Function2;

import app.layout.ClassInfo;

public class TargetValueFunction implements Function2 {
   public final BindingWrapper target;

   public TargetValueFunction(ReferenceRewriter rewriter, BindingWrapper target) {
      this.target = target;
   }

   @Override
   public Object apply(Object value) {
      return ((ClassInfo)value).hasMemberNamed(this.target.getName());
   }
}
