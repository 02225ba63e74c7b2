/*
 * Inlines calls to sealed methods whose declarations appear in the same tree. visit makes two
 * passes over the root: an anonymous visitor records in declarations each TypeNode whose CLASS_KEY
 * attribute is a MethodType, keyed by keyOf, and then this visitor walks the tree. visitPseudo
 * looks up the declaration for each matching call, clones its body, renames parameters through
 * SubstitutionVisitor and wraps the result in a RelationNode. It then appends parameters that got
 * no argument and, when a suitable member method of the call's type is found, types those appended
 * elements. The second pass needs the map the first pass fills.
 */
package app.rewrite2;

import ast.CompoundSelector;
import ast.Condition;
import ast.ContextVisitor;
import ast.ExprNode;
import ast.LinkNode;
import ast.Group;
import ast.NamedPair;
import ast.Node;
import ast.PseudoSelector;
import ast.RelationNode;
import ast.SymbolNode;
import ast.Terms;
import ast.TypeKeys;
import ast.TypeNode;
import ast.TypedChildren.TypedChildIterator;
import ast.TypedChildren;
import ast.ValueTerm;
import app.codec.TypedKey;
import app.collect.Filter;
import app.collect.Filters;
import html.select.TokenType;
import app.codec2.ConnectionState;
import app.types.Annotation;
import app.types.Attribute;
import app.types.ClassData;
import app.types.ContainerNode;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.NameFilter;
import app.types.TypeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InlineRewriter extends ContextVisitor<Void> {
   /**
    * Encoded characters read by decodeChars, which XORs each entry in the requested range with a
    * key.
    */
   private static short[] encodedChars = {2355};
   /**
    * Maps keyOf of a method to its declaring TypeNode. A later declaration with the same key
    * replaces an earlier one.
    */
   public final Map<String, TypeNode> declarations = new HashMap<>();

   @Override
   public void visit(ast.Node2 root) {
      // First pass collects the declarations, second pass inlines their uses.
      root.accept(new ContextVisitor(this.context) {
         // Records the node only when its CLASS_KEY attribute is a MethodType, then goes on
         // through the node's composite children, so nested declarations are recorded too.
         public Void visitDeclaration(TypeNode t, Void arg) {
            Attribute classType = (Attribute)t.getValue(TypeKeys.CLASS_KEY);
            if (classType instanceof MethodType) {
               MethodType method = (MethodType)classType;
               InlineRewriter.this.declarations.put(InlineRewriter.keyOf(method), t);
            }

            return (Void)super.evaluateComposite(t, arg);
         }

         @Override
         public Void visitTypeNode(TypeNode t, Void arg) {
            return this.visitDeclaration(t, arg);
         }

         @Override
         public Object evaluateComposite(TypeNode t, Void arg) {
            return this.visitTypeNode(t, arg);
         }
      }, (Void)null);
      root.accept(this, (Void)null);
   }

   /**
    * Joins the owner name and the method name with the single character that decodeChars(0, 1,
    * ...) yields, so the same name in different owners gives different keys.
    */
   public static String keyOf(MethodType m) {
      return (m.getOwnerName() + decodeChars(0, 1, 2313)) + m.getName();
   }

   @Override
   public Void visitPseudo(PseudoSelector node, Void o) {
      Void arg = (Void)o;
      Attribute a = (Attribute)node.getValue(TypeKeys.CLASS_KEY);
      if (a instanceof MethodType) {
         MethodSignature method = ((MethodType)a).asParameterized();
         ClassData scope = (ClassData)node.getValue(TypeKeys.SCOPE_KEY);
         // Only calls to a sealed parameterized method that carry a scope are inlined. Any other
         // call just has its children visited.
         if (method != null && method.isSealed() && scope != null) {
            TypeNode t = this.declarations.get(keyOf(method));
            // A call with no recorded declaration is left as it is, and its children are not
            // visited.
            if (t == null) {
               return null;
            } else {
               // Substitution and detaching act on this clone, not on the declaration's own bounds
               // node.
               CompoundSelector bodySelector = (CompoundSelector)t.getBounds().clone();
               ast.Node2 s = bodySelector;
               TypedChildren<ValueTerm> params = t.getParams();
               Map<String, NamedPair> subM = new HashMap<>();
               TokenType<Condition> argsKey = PseudoSelector.PSEUDO_KEY;
               TypedChildren args = new TypedChildren<>(node, argsKey);
               Node pparts = bodySelector.children().first();
               // The kind of the body's first child becomes the replacement's kind. When that
               // child is missing or top level, -34 is used instead.
               int partK = pparts != null && !pparts.isTopLevel() ? pparts.kind : -34;
               Condition arg1 = (Condition)args.first();

               // Map each declared parameter name to the named argument passed at this position.
               for(ValueTerm param = params.first(); param != null && !((Object)param instanceof Group.Empty) && arg1 != null && !arg1.isTopLevel(); arg1 = (Condition)arg1.nextSiblingOfType(arg1.getTokenType())) {
                  if (arg1 instanceof NamedPair) {
                     NamedPair named = (NamedPair)arg1;
                     subM.put(param.getKey(), named);
                  }

                  param = (ValueTerm)param.nextSiblingOfType(param.getTokenType());
               }

               // Rewrites names in the cloned body in place, using the parameter-to-argument map.
               bodySelector.accept(new SubstitutionVisitor(this, this.context, subM), (Void)null);
               RelationNode replacement = new RelationNode(partK);
               TypedKey scopeKey = TypeKeys.SCOPE_KEY;
               ClassData scopeData = (ClassData)node.getValue(scopeKey);
               TypedKey typeKey = TypeKeys.FLAG_KEY;
               app.types.TypeNode type = (app.types.TypeNode)node.getValue(typeKey);
               // The call's scope and FLAG type are copied to the replacement when present. If
               // neither is present, nothing is replaced, even though the clone has already been
               // substituted.
               if (scopeData != null) {
                  replacement.attributes.setValue(scopeKey, scopeData);
               }

               if (type != null) {
                  replacement.attributes.setValue(typeKey, type);
               } else {
                  if (scopeData == null) {
                     return null;
                  }

                  // The fallback type is used only for the member lookup below and is not stored
                  // on the replacement.
                  type = scopeData.visitor.getType();
               }

               // The body is detached before being attached under the replacement.
               s.detach();
               // A body made of a single link or symbol part is unwrapped, so its LEFT_KEY child
               // becomes the replacement's content.
               if (bodySelector.children().size() == 1 && (pparts instanceof LinkNode || pparts instanceof SymbolNode)) {
                  s = (Condition)pparts.firstChildOfType(Terms.LEFT_KEY);
                  s.detach();
               }

               replacement.setChildOfType(RelationNode.RELATION_NODE_TYPE, s);
               // paramCopy counts down from the number of passed arguments, one per declared
               // parameter, so only parameters at positions past the arguments are appended. For
               // example, 3 parameters and 1 argument give paramCopy 1, 0, -1, so the last two are
               // appended and parts = 2.
               int paramCopy = args.size();
               int parts = 0;

               // Declared parameters beyond the passed arguments are appended with a null name.
               for(TypedChildIterator it = new TypedChildIterator(t.getParams()); it.hasNext(); --paramCopy) {
                  ValueTerm p2 = (ValueTerm)it.next();
                  if (paramCopy <= 0) {
                     ValueTerm copy = (ValueTerm)p2.clone();
                     copy.setChildOfType(Terms.NAME_KEY, ExprNode.NULL_NODE3);
                     replacement.appendChild(copy, Terms.ELEM_KEY);
                     ++parts;
                  }
               }

               // Raw types skip member lookup, so the appended elements stay untyped.
               if (!TypeUtils.isRaw(type)) {
                  Annotation members = type.getClassData();
                  if (members != null) {
                     Filter accept;
                     // With a scope, only members named after the scope's label are considered.
                     // Without one, every member is.
                     if (scopeData != null) {
                        String label = scopeData.label;
                        accept = new NameFilter(label);
                     } else {
                        accept = Filters.alwaysTrue;
                     }

                     Iterator<MethodType> candidates = TypeUtils.findMethods(members, accept).iterator();

                     MethodSignature candidate;
                     // Takes the first member that is abstract, not static and not default, or null
                     // if none is.
                     while(true) {
                        if (!candidates.hasNext()) {
                           candidate = null;
                           break;
                        }

                        candidate = candidates.next().asParameterized();
                        if (candidate != null && candidate.isAbstract() && !candidate.isStatic() && !candidate.isDefault()) {
                           break;
                        }
                     }

                     // Typing happens only when the chosen candidate also reports isStatic() and
                     // has exactly parts children, one for each appended element.
                     if (candidate != null && candidate.isStatic() && candidate.children.size() == parts) {
                        app.types.TypeNode bound = TypeUtils.findBoundMatch(candidate.owner, type);
                        if (bound != null && !TypeUtils.isRaw(bound)) {
                           app.types.TypeNode resolvedType = TypeUtils.isRaw(bound) ? TypeUtils.rawErasure(bound) : bound;
                           // The candidate is viewed as a member of the resolved type, and the
                           // result becomes the replacement's CLASS_KEY attribute.
                           MethodType argType = TypeUtils.methodAsMemberOf(candidate, resolvedType);
                           replacement.attributes.setValue(TypeKeys.CLASS_KEY, argType);
                           List<ContainerNode> argTypes = argType.getChildren();
                           int argIdx = 0;

                           // Walks ELEM_KEY siblings from replacement.getFirst().first() and gives
                           // the i-th element the i-th member child type, for i below parts.
                           // argTypes must hold at least parts entries, or get throws
                           // IndexOutOfBoundsException.
                           ValueTerm pp = replacement.getFirst().first();
                           while(true) {
                              ValueTerm element = (ValueTerm)pp;
                              if (argIdx >= parts) {
                                 break;
                              }

                              ContainerNode argTypeValue = argTypes.get(argIdx);
                              element.attributes.setValue(TypeKeys.TYPE_KEY, argTypeValue);
                              ++argIdx;
                              pp = element.nextSiblingOfType(Terms.ELEM_KEY);
                           }
                        }
                     }
                  }
               }

               // The replacement takes the call's place, and the call ends detached.
               // Visiting the replacement inlines calls inside the inlined body.
               node.insertBefore(replacement);
               // Non-matching calls fall through to the branches below, which visit their children
               // normally.
               this.visitChildren(replacement, (Void)null);
               return null;
            }
         } else {
            this.visitChildren(node, arg);
            return null;
         }
      } else {
         this.visitChildren(node, arg);
         return null;
      }
   }

   public InlineRewriter(ConnectionState context) {
      super(context);
   }

   /**
    * XORs each entry of encodedChars in [start, end) with key and returns the resulting
    * characters. The string's length is end - start.
    */
   private static String decodeChars(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encodedChars[start + i] ^ key);
      }

      return new String(chars);
   }
}
