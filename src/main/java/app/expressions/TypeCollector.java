/*
 * Converts parsed signature nodes into TypeNode objects by double dispatch. Each visit method
 * stores its answer in result. Composite nodes (arrays, class type arguments, wildcard bounds)
 * first apply their child nodes to this same collector and read result back before overwriting it.
 * Class names are resolved through the shared resolver, which also attaches type arguments and the
 * outer type. Each apply overwrites result, so a caller has to read it straight after the apply it
 * cares about.
 */
package app.expressions;

import app.types.StandardTypes;
import app.types.TypeNode;
import app.types.TypeVariable;
import app.types.WildcardType;

/**
 * Turns signature nodes into types, one node per apply: result holds the type of the node last
 * applied.
 */
public final class TypeCollector {

   public final ExpressionResolver resolver;
   public TypeNode result;

   public TypeCollector(ExpressionResolver resolver) {
      this.resolver = resolver;
   }

   public void visitPrimitive(Expressions.Primitive node) {
      // The descriptor letters Z, B, C, S, I, J, F and D map to the matching primitive types; any
      // other code, 'V' included, yields the void type.
      switch (node.code) {
         case 'Z':
            this.result = StandardTypes.BOOLEAN_TYPE;
            break;
         case 'B':
            this.result = StandardTypes.BYTE_TYPE;
            break;
         case 'C':
            this.result = StandardTypes.CHAR_TYPE;
            break;
         case 'S':
            this.result = StandardTypes.SHORT_TYPE;
            break;
         case 'I':
            this.result = StandardTypes.INT_TYPE;
            break;
         case 'J':
            this.result = StandardTypes.LONG_TYPE;
            break;
         case 'F':
            this.result = StandardTypes.FLOAT_TYPE;
            break;
         case 'D':
            this.result = StandardTypes.DOUBLE_TYPE;
            break;
         default:
            this.result = StandardTypes.VOID_TYPE;
            break;
      }
   }

   public void visitArray(Expressions.Array node) {
      node.component.apply(this);
      this.result = this.result.asArray();
   }

   public void visitVariable(Expressions.Variable node) {
      TypeVariable variable = this.resolver.lookupVariable(node.name);
      // An unknown name gets a new TypeVariable made on the spot, so two visits of the same
      // unknown name give two distinct objects.
      this.result = variable != null ? variable : new TypeVariable(node.name);
   }

   /** The outermost class is resolved by name; each member class is resolved inside its outer. */
   public void visitClass(Expressions.ClassType node) {
      StringBuilder name = new StringBuilder();
      if (!node.packageName.isEmpty()) {
         name.append(node.packageName).append('.');
      }
      TypeNode owner = null;
      TypeNode type = null;
      // The binary name grows one part at a time and is resolved at each step. For package "a.b"
      // with parts Outer and Inner, "a.b.Outer" is resolved and then "a.b.Outer$Inner". Inner's
      // arguments are applied with Outer's parameterized type as the owner.
      for (int i = 0; i < node.parts.size(); i++) {
         Expressions.ClassPart part = node.parts.get(i);
         if (i != 0) {
            name.append('$');
         }
         name.append(part.name);
         type = this.resolver.resolve(name.toString());
         TypeNode[] arguments = new TypeNode[part.arguments.length];
         for (int k = 0; k < arguments.length; k++) {
            // Applying an argument overwrites result, which is why the part's own type is kept in
            // the local type while the arguments are collected.
            part.arguments[k].apply(this);
            arguments[k] = this.result;
         }
         type = this.resolver.applyArgs(type, owner, arguments);
         owner = type;
      }
      this.result = type;
   }

   public void visitWildcard(Expressions.Wildcard node) {
      // '*' is the unbounded wildcard and '+' an extends bound; any other kind goes to outOf with
      // the bound just collected.
      if (node.kind == '*') {
         this.result = WildcardType.STAR;
         return;
      }
      node.bound.apply(this);
      TypeNode bound = this.result;
      this.result = node.kind == '+'
            ? WildcardType.extendsOf(bound)
            : WildcardType.outOf(bound);
   }
}
