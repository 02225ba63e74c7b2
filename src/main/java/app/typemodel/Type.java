/*
 * Common contract of the type model. Each type answers naming queries, relation checks against
 * another type under an optional Substitution, rule-set and qualifier lookups, and transformation
 * through a Resolver. It renders either directly through appendTo or through the HandleProvider
 * that buildPrefix returns.
 */
package app.typemodel;

import app.loader.Resolver;
import app.output.CodeWriter;
import app.output.FlowUtil;
import app.output.Strategy;
import renaming.Context2;
import app.transport.HandleProvider;

public interface Type {
   ColumnRef getKind();

   void appendTo(CodeWriter writer, Context2 context, FlowUtil options);

   String renameSimpleName(Strategy strategy);

   String getFieldStyleName();

   Constraint getRuleSet();

   Scope getQualifier();

   Type getCanonical();

   String getQualifiedName();

   boolean isReference();

   boolean isClassType();

   boolean isArray();

   boolean isCompatibleWith(Type other, Substitution capture);

   boolean isCastable(Type other, Substitution capture);

   boolean isSubtypeOf(Type other, Substitution capture);

   Kind getTypeKind();

   Type getUnannotated();

   Type transform(Resolver resolver);

   Type intersect(Type other);

   HandleProvider buildPrefix();

   int getDimensions();

   Type getRawType();

   Generic findMember(Type other);

   void accept(androidx.activity.result.d_2 visitor);
}
