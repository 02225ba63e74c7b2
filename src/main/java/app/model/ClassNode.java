/*
 * Declares the behaviour a class node in the type model must provide. This covers comparison
 * through an equality checker and visiting through a collector. It also covers navigating related
 * types and members, rebinding scope, location and bounds under constraint maps, and a few flag
 * queries. No behaviour is defined here; implementers supply all of it.
 */
package app.model;

import app.access.AccessVisitor;
import app.typing.Typed;

import java.util.List;
import java.util.Set;

import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.EventRegistry;
import analysis.Filter;
import analysis.RefCollector;
import analysis.ValueMatcher;

import app.coverage.Coverable;

import app.graph3.Node;

import app.output.Transform;

import resolver.FeatureFilter;

public interface ClassNode extends Transform, ValueMatcher, Typed<ClassNode>, Coverable {
   @Override
   boolean matches(Object value2, EqualityChecker checker);
   void visitAll(Collector2<ClassNode> payload);
   Set<MemberType> getNestedTypes();
   void setLocation(AccessVisitor visitor, ConstraintMap constraints);
   MemberType getSuperType();
   void setScope(Environment2 environment, ConstraintMap constraints);
   List<ClassNode> getTypeParameters();
   void bindEvents(EventRegistry registry);
   boolean isCompatible(FeatureFilter filter);
   boolean isNestedSubtypeOf(MemberType memberType, ClassType classType);
   void setBound(MemberType memberType, boolean flag);
   TypeMembers<ClassNode> getMembers();
   void collectInto(RefCollector collector);
   ClassType getOuter();
   ConstraintMap<MemberType> getBounded(Filter<MemberType, ?> filter);
   void setMembers(TypeMembers<ClassNode> members);
   Node getAnnotations();
   boolean isStaticType();
   boolean isSealed();

}
