/*
 * Declares the contract for a class type in the model. It covers substitution and argument binding
 * under constraint maps, subclass and nullability queries, key-based resolution and writing itself
 * to a CodeWriter. accept is the one member with a body, and it hands the instance to the copy
 * context.
 */
package app.model;

import app.expr.ConstantNode;

import app.access.AccessMode;
import app.access.AccessVisitor;
import app.typing.Typed;
import app.access.TypeKey;

import java.util.Map;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import analysis.ValueMatcher;

import app.config.ResultListener;

import app.output.CodeWriter;
import app.output.Stage;

import app.coverage.Coverable;

import resolver.FeatureFilter;

import app.typeref.TypeRef;

public interface ClassType extends Stage, Typed<ClassType>, ValueMatcher, ResultListener, Coverable {
   void setEnclosing(RefCollector collector);
   boolean isAbstract();
   ConstantNode lookupInstance(Map<MemberType, ConstantNode> map);
   @Override
   boolean matches(Object value, EqualityChecker checker);
   <T> T resolve(TypeKey<T> key);
   boolean isSubclassOf(FeatureFilter filter);

   @Override
   CodeWriter apply(CodeWriter codeWriter);
   /**
    * Takes the environment, constraint map and members together, matching the substitution
    * signature MemberType declares.
    */
   ClassType substitute(Environment2 environment, ConstraintMap constraints, TypeMembers members);
   boolean isRaw();
   ClassType withArguments(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode access);
   TypeRef getDeclaredKind();
   ClassType intersect(ClassType first, ClassType second);

   /** This expression as the copy pass maps it: the copy already made, or a new one. */
   default Object accept(app.model7.CopyContext context) {
      return context.mapElement(this);
   }
   boolean isNullable();
}
