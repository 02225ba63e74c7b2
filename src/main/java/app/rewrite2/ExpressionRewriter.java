package app.rewrite2;

import app.types.Annotation;
import app.types.Attribute;
import app.types.ClassData;
import app.types.Group;
import app.types.MethodType;
import app.types.NameFilter;
import app.types.NumericKind;
import app.types.StandardTypes;
import app.types.TypeNode;
import app.types.TypeUtils;
import app.types.MethodSignature;

import app.codec.TypedKey;

import app.codec2.ConnectionState;

import app.collect.Filter;
import app.collect.Filters;
import app.collect.InstanceFilter;
import app.collect.Iterables;
import app.collect.OrFilter;

import analysis.simplify.ExprRewriter;
import analysis.simplify.LiteralTypes;

import codec2.Checks;

import functional.Mapper;

import html.select.Evaluator;

import eval.EvalResult;

import java.util.Iterator;

import ast.CombinatorSelector;
import ast.Coercions;
import ast.Condition;
import ast.Conditional;
import ast.Conjunction;
import ast.ConstantNode;
import ast.ContextVisitor;
import ast.ExprNode;
import ast.ExprResolver;
import ast.MapNode;
import ast.NamedGroupNode;
import ast.NamedTerm;
import ast.Node2;
import ast.OperationNode;
import ast.Operator;
import ast.Options;
import ast.PseudoSelector;
import ast.RelationNode;
import ast.Root;
import ast.ScopedNode;
import ast.ScopedTerm;
import ast.SiblingChain;
import ast.SymbolNode;
import ast.Terms;
import ast.TripleTerm;
import ast.TypeKeys;
import ast.TypedChildren;
import ast.TypedChildren.TypedChildIterator;

/**
 * Rewrites the tree in place so related expressions agree in type. Every visitor handles the
 * children first, then resolves types again, and returns null.
 */
public class ExpressionRewriter extends ContextVisitor<Void> {
   public final ExprResolver resolver;
   public static final Options sharedOptions = new Options();
   public static final Evaluator trueConstant;
   public static final Evaluator falseConstant;

   /**
    * Returns a bound match only when the result type is nullable and type is nullable or flexible;
    * otherwise, or with no match, type comes back unchanged.
    */
   public static TypeNode coerceType(EvalResult result, TypeNode type) {
      if (result.type.isNullable() && (type.isNullable() || TypeUtils.isRaw(type))) {
         TypeNode match = TypeUtils.findBoundMatch(type, result.type);
         if (match != null) {
            return match;
         }
      }

      return type;
   }

   @Override
   public Void visitTripleTerm(TripleTerm node, Void arg) {
      this.visitChildren(node, (Void)arg);
      Condition condition = node.getFirst();
      EvalResult result = this.resolver.apply(condition);
      // An unresolved condition, or one whose type is not nullable, is left as is.
      if (result != null && LiteralTypes.isNullableType(result.type)) {
         this.wrapCast(condition, result.type);
      }

      return null;
   }

   @Override
   public Void visitScopedNode(ScopedNode node, Void arg) {
      this.visitChildren(node, (Void)arg);
      TypedChildren<NamedTerm> children = node.childScope();
      TypedChildIterator iterator = new TypedChildIterator(children);

      while(iterator.hasNext()) {
         NamedTerm term = (NamedTerm)iterator.next();
         // Each named term's inner expression is converted toward the scoped node's own type.
         this.applyRewrite(node, term.getInner());
      }

      return null;
   }

   @Override
   public Void visitSymbol(SymbolNode node, Void arg) {
      this.visitChildren(node, (Void)arg);
      SiblingChain chain = new SiblingChain(node);
      InstanceFilter declarationFilter = new InstanceFilter(ast.TypeNode.class);
      InstanceFilter relationFilter = new InstanceFilter(RelationNode.class);
      // The first method declaration (ast.TypeNode) or RelationNode in the chain supplies the expected type; with
      // neither, nothing is rewritten.
      Node2 owner = (Node2)Iterables.find((Iterable) chain, new OrFilter(declarationFilter, relationFilter));
      if (owner == null) {
         return null;
      } else {
         ExprNode returnType;
         if (owner instanceof ast.TypeNode) {
            returnType = ((ast.TypeNode)owner).getSource();
         } else {
            if (LiteralTypes.resolveValue(this.resolver, (Condition)owner) == null) {
               return null;
            }

            Root root = this.context.getAttribute(TypeKeys.OWNER_KEY);
            if (root == null) {
               return null;
            }

            Node2 relation = (RelationNode)owner;
            TypeNode ownerType = relation.getAttribute(TypeKeys.FLAG_KEY);
            ClassData scope = relation.getAttribute(TypeKeys.SCOPE_KEY);
            Group member;
            if (ownerType == null) {
               if (scope != null) {
                  // Without a flag type the member is entry 2 of the scope values, which must be a
                  // Group.
                  member = (Group)scope.values.get(2);
               } else {
                  member = null;
               }
            } else {
               Annotation annotation = ownerType.getClassData();
               if (annotation != null) {
                  MethodSignature attribute = null;
                  Filter filter;
                  if (scope != null) {
                     String label = scope.label;
                     filter = new NameFilter(label);
                  } else {
                     filter = Filters.alwaysTrue;
                  }

                  member = null;
                  // Members are filtered by the scope label when a scope exists, otherwise all
                  // members are considered.
                  Iterator<MethodType> iterator = TypeUtils.findMethods(annotation, filter).iterator();

                  while(iterator.hasNext()) {
                     attribute = iterator.next().asParameterized();
                     // Only the first abstract member that is neither static nor default is taken.
                     if (attribute != null && attribute.isAbstract() && !attribute.isStatic() && !attribute.isDefault()) {
                        member = attribute;
                        break;
                     }
                  }

                  if (member != null) {
                     // attribute still holds the chosen member here, because member is non-null
                     // only after the loop broke on it.
                     TypeNode bound = TypeUtils.findBoundMatch(attribute.owner, ownerType);
                     if (bound != null) {
                        ownerType = bound;
                     }

                     if (TypeUtils.isRaw(ownerType)) {
                        member = TypeUtils.erasedMethod(attribute);
                     } else {
                        member = TypeUtils.methodAsMemberOf(attribute, ownerType);
                     }
                  }
               } else if (scope != null) {
                  member = (Group)scope.values.get(2);
               } else {
                  member = null;
               }
            }

            if (member == null) {
               return null;
            }

            returnType = root.createNode(member.getType(), sharedOptions);
         }

         this.applyRewrite(returnType, node.getTarget());
         return null;
      }
   }

   @Override
   public Void visitMapNode(MapNode node, Void arg) {
      this.visitChildren(node, (Void)arg);
      Condition left;
      // Only ordinals 1 to 3 and 6 to 19 are handled; any other scope leaves the node unchanged.
      switch(node.scope.ordinal()) {
      case 1:
      case 2:
      case 3: {
         left = node.getKeyCondition();
         Condition right = node.getValueCondition();
         EvalResult leftResult = this.resolver.apply(left);
         EvalResult rightResult = this.resolver.apply(right);
         if (leftResult != null) {
            TypeNode leftType = leftResult.type;
            if (leftType != null && rightResult != null && rightResult.type != null && (LiteralTypes.isNullKind(leftType) ^ LiteralTypes.isNullKind(rightResult.type))) {
               if (LiteralTypes.isNullKind(leftResult.type) && LiteralTypes.isNullableType(rightResult.type)) {
                  TypeNode normalized = TypeUtils.unboxedType(rightResult.type);
                  Integer number;
                  ConstantNode constant;
                  // A TRUE or FALSE key constant becomes 1 or 0 coerced to the value's normalized
                  // numeric kind. Any other key leaves the switch and goes to negateValue below.
                  if (((Node2)trueConstant).matchesStandalone(left)) {
                     number = 1;
                     constant = (ConstantNode)left;
                  } else {
                     if (!((Node2)falseConstant).matchesStandalone(left)) {
                        break;
                     }

                     number = 0;
                     constant = (ConstantNode)left;
                  }

                  Object coerced = Coercions.coerce(normalized.getKind(), number);
                  constant.beforeModify();
                  constant.value = coerced;
                  return null;
               }

               if (LiteralTypes.isNullableType(leftResult.type)) {
                  TypeNode normalized = TypeUtils.unboxedType(leftResult.type);
                  boolean isTrue;
                  ConstantNode constant;
                  // Same rule with the sides swapped; a value that is neither constant goes to
                  // negateValue instead.
                  if (((Node2)trueConstant).matchesStandalone(right)) {
                     isTrue = true;
                     constant = (ConstantNode)right;
                  } else {
                     if (!((Node2)falseConstant).matchesStandalone(right)) {
                        this.negateValue(right);
                        return null;
                     }

                     isTrue = false;
                     constant = (ConstantNode)right;
                  }

                  Object coerced = Coercions.coerce(normalized.getKind(), isTrue ? 1 : 0);
                  constant.beforeModify();
                  constant.value = coerced;
               }

               return null;
            }
         }

         // When the operands do not differ in null kind, a node resolving to a null kind with a
         // nullable result type is passed to wrapCast.
         TypeNode resolved = LiteralTypes.resolveValue(this.resolver, node);
         if (resolved != null && LiteralTypes.isNullKind(resolved)) {
            EvalResult result = this.resolver.apply(node);
            if (result != null) {
               TypeNode type = result.type;
               if (type != null && LiteralTypes.isNullableType(type)) {
                  this.wrapCast(node, result.type);
               }

               return null;
            }
         }

         return null;
      }
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19: {
         left = node.getKeyCondition();
         Condition right = node.getValueCondition();
         EvalResult leftResult = this.resolver.apply(left);
         EvalResult rightResult = this.resolver.apply(right);
         // Exactly one side must have a null kind. A nullable value side breaks out so the key is
         // negated, and a nullable key side negates the value.
         if (leftResult != null && rightResult != null && (LiteralTypes.isNullKind(leftResult.type) ^ LiteralTypes.isNullKind(rightResult.type))) {
            if (LiteralTypes.isNullableType(rightResult.type)) {
               break;
            }

            if (LiteralTypes.isNullableType(leftResult.type)) {
               this.negateValue(right);
               return null;
            }
         }

         return null;
      }
      default:
         return null;
      }

      // Reached only through break: from the key constant check for ordinals 1 to 3, or from the
      // nullable value side for ordinals 6 to 19.
      this.negateValue(left);
      return null;
   }

   @Override
   public Void visitConditional(Conditional node, Void arg) {
      this.visitChildren(node, (Void)arg);
      Condition condition = node.getFirst();
      EvalResult result = this.resolver.apply(condition);
      if (result != null && LiteralTypes.isNullableType(result.type)) {
         this.wrapCast(condition, result.type);
      }

      return null;
   }

   @Override
   public Void visitNamedGroupNode(NamedGroupNode node, Void arg) {
      this.visitChildren(node, (Void)arg);
      TypedKey<Attribute> key = TypeKeys.CLASS_KEY;
      Attribute value = node.getAttribute(key);
      // A node whose token type is Terms.RIGHT_KEY falls back to its parent's CLASS_KEY value.
      if (value == null && node.parent != null && node.getTokenType() == Terms.RIGHT_KEY) {
         value = node.parent.getAttribute(key);
      }

      if (value == null) {
         return null;
      } else {
         Root root = this.context.getAttribute(TypeKeys.OWNER_KEY);
         if (root == null) {
            return null;
         } else {
            Condition base = node.getBase();
            EvalResult result = this.resolver.apply(base);
            TypeNode type = value.getOuter(); // the member's declaring type
            if (result != null && result.type != null) {
               if (!(base instanceof RelationNode) && !(base instanceof PseudoSelector)) {
                  // A base already more specific than the expected type needs no conversion.
                  if (TypeUtils.checkSubtype(result.type, type, true)) {
                     return null;
                  }

                  type = coerceType(result, type);
               } else {
                  TypeNode coerced = coerceType(result, type);
                  // A RelationNode or PseudoSelector base is replaced through FactoryMapper. Then
                  // the parent, or the node when it has none, is visited again so the new subtree
                  // is processed.
                  base.replaceWith(new FactoryMapper(this, root, coerced, base));
                  Node2 parent = node.parent;
                  if (parent != null) {
                     parent.accept(this, null);
                  } else {
                     node.accept(this, null);
                  }

                  return null;
               }
            }

            ExprNode created = root.createNode(type, sharedOptions);
            this.applyRewrite(created, base);
            return null;
         }
      }
   }

   @Override
   public Void visitScopedTerm(ScopedTerm node, Void arg) {
      this.visitChildren(node, (Void)arg);
      Condition inner = node.getInner();
      EvalResult scopeResult = this.resolver.apply(node.getScope());
      if (scopeResult != null && scopeResult.type != null) {
         EvalResult innerResult = this.resolver.apply(inner);
         if (innerResult == null) {
            return null;
         } else if (innerResult.type == null) {
            return null;
         } else {
            // Only comparison result 6, the result applyRewrite converts by numeric kind, triggers
            // a rewrite here.
            if (TypeUtils.compatibilityKind(scopeResult.type, innerResult.type) == 6) {
               this.applyRewrite(node.getScope(), node.getInner());
            }

            if (ExprRewriter.hasUsableTarget(this.resolver, node)) {
               ExprRewriter.hoistAboveWrapper(node);
            }

            return null;
         }
      } else {
         return null;
      }
   }

   @Override
   public Void visitCombinator(CombinatorSelector node, Void arg) {
      this.visitChildren(node, (Void)arg);
      if (Checks.ordinalOf(node.kind) != 1) {
         return null;
      } else {
         Condition target = node.target();
         EvalResult result = this.resolver.apply(target);
         if (result != null) {
            TypeNode type = result.type;
            // Only a target whose normalized kind is integral and not a null kind is wrapped with
            // WrapMapper.
            if (type != null && !LiteralTypes.isNullKind(type) && TypeUtils.unboxedType(result.type).getKind().isIntegral()) {
               TypeNode normalized = TypeUtils.unboxedType(result.type);
               target.replaceWith(new WrapMapper(this, target, normalized));
            }
         }

         return null;
      }
   }

   @Override
   public Void visitOperation(OperationNode node, Void arg) {
      this.visitChildren(node, (Void)arg);
      // The right operand is converted toward the left operand's type.
      this.applyRewrite(node.leftOperand(), node.rightOperand());
      return null;
   }

   @Override
   public Void visitGroup(ast.Group node, Void arg) {
      this.visitChildren(node, (Void)arg);
      Conjunction owner = Iterables.getFirstOrNull(Iterables.filterInstances(new SiblingChain(node), Conjunction.class));
      // Children are converted toward the head of the first Conjunction in the chain, and only
      // when its elements have a single match.
      if (owner != null && owner.getElements().hasSingleMatch()) {
         TypedChildren<Condition> children = node.getChildren();
         TypedChildIterator iterator = new TypedChildIterator(children);

         while(iterator.hasNext()) {
            Condition element = (Condition)iterator.next();
            this.applyRewrite(owner.getHead(), element);
         }

         return null;
      } else {
         return null;
      }
   }

   // Replaces the expression with a conditional yielding 1 or 0; the operand of a kind-2 selector is unwrapped and the results swapped.
   public final Condition negateValue(Condition expression) {
      Node2 target = expression;
      boolean negated;
      // For a kind-2 selector the operand is moved in front of it, and the operand, not the
      // selector, is replaced.
      if (expression instanceof CombinatorSelector && ((CombinatorSelector)expression).kind == 2) {
         negated = true;
         target = ((CombinatorSelector)expression).target();
         target.detach();
         expression.insertBefore(target);
      } else {
         negated = false;
      }

      return (Condition)target.replaceWith(new Mapper() {
         @Override
         public Object apply(Object value) {
            Node2 node = (Node2)value;
            return new Conditional((Condition)node, new ConstantNode(-34, !negated ? 1 : 0), new ConstantNode(-34, negated ? 1 : 0));
         }
      });
   }

   /**
    * Returns true only when a node was replaced; both sides need resolved types, else nothing
    * changes.
    */
   public final boolean applyRewrite(Node2 source, Condition target) {
      EvalResult sourceResult = this.resolver.apply(source);
      if (sourceResult != null && sourceResult.type != null) {
         EvalResult targetResult = this.resolver.apply(target);
         if (targetResult != null && targetResult.type != null) {
            TypeNode normalized = TypeUtils.unboxedType(sourceResult.type);
            // A constant already compatible with the source's normalized type is kept.
            if (target instanceof ConstantNode && LiteralTypes.isCompatibleValue(normalized, ((ConstantNode)target).value)) {
               return false;
            } else {
               int comparison = TypeUtils.compatibilityKind(sourceResult.type, targetResult.type);
               Node2 rewritten;
               // Results 4 and 5 wrap the target in a ScopedTerm of the source type built with
               // no wildcard bounds (fourthOption false). Results other than 4, 5 and 6 change nothing.
               if (comparison != 4 && comparison != 5) {
                  if (comparison == 6) {
                     NumericKind targetKind = targetResult.type.getKind();
                     // No conversion (6) stands between boolean and the integral kinds.
                     NumericKind defaultKind = NumericKind.BOOLEAN;
                     boolean convertsToNumber;
                     // An integral source against a boolean target goes through negateValue
                     // (b ? 1 : 0). A source bit width under 32, such as 8 or 16, also adds a
                     // ScopedTerm of the source type. A boolean source against an integral target
                     // goes through wrapCast (x != 0).
                     if (targetKind == defaultKind && sourceResult.type.getKind() != defaultKind && sourceResult.type.getKind().isIntegral()) {
                        convertsToNumber = true;
                     } else {
                        convertsToNumber = false;
                     }

                     if (convertsToNumber) {
                        rewritten = this.negateValue(target);
                        if (sourceResult.type.getKind().bitWidth() < 32) {
                           final Root root = this.context.getAttribute(TypeKeys.OWNER_KEY);
                           if (root != null) {
                              rewritten = rewritten.replaceWith(new Mapper() {
                                 @Override
                                 public Object apply(Object value) {
                                    Node2 node = (Node2)value;
                                    return new ScopedTerm(root.createTypeNode(sourceResult.type), (Condition)node);
                                 }
                              });
                           }
                        }
                     } else if (sourceResult.type.getKind() == defaultKind && targetResult.type.getKind() != defaultKind && targetResult.type.getKind().isIntegral()) {
                        rewritten = this.wrapCast(target, targetResult.type);
                     } else {
                        final Root root = this.context.getAttribute(TypeKeys.OWNER_KEY);
                        if (root != null) {
                           Mapper mapper = new Mapper() {
                              @Override
                              public Object apply(Object value) {
                                 Node2 node = (Node2)value;
                                 // The mapper ignores its argument and wraps the captured target;
                                 // with no root nothing is replaced and the result is false.
                                 return new ScopedTerm(root.createTypeNode(StandardTypes.CONTEXT_TYPE), target);
                              }
                           };
                           rewritten = target.replaceWith(mapper);
                        } else {
                           rewritten = null;
                        }
                     }
                  } else {
                     rewritten = null;
                  }
               } else {
                  final Root root = this.context.getAttribute(TypeKeys.OWNER_KEY);
                  if (root == null) {
                     return false;
                  }

                  Options options = new Options();
                  options.fourthOption = false;
                  final ExprNode typeNode = root.createNode(sourceResult.type, options);
                  Mapper mapper = new Mapper() {
                     @Override
                     public Object apply(Object value) {
                        Node2 node = (Node2)value;
                        return new ScopedTerm(typeNode, target);
                     }
                  };
                  rewritten = target.replaceWith(mapper);
               }

               if (rewritten != null) {
                  // The parent is visited again so the inserted node and its surroundings get the
                  // same rules.
                  Node2 parent = rewritten.parent;
                  if (parent != null) {
                     parent.accept(this, null);
                  } else {
                     rewritten.accept(this, null);
                  }

                  return true;
               } else {
                  return false;
               }
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   // Replaces the expression with "expression != 0", the zero constant of the given type's kind (a number read as a boolean).
   public final Condition wrapCast(final Condition expression, final TypeNode type) {
      return (Condition) expression.replaceWith(new Mapper() {
         @Override
         public Object apply(Object value) {
            Node2 node = (Node2)value;
            NumericKind kind = TypeUtils.unboxedType(type).getKind();
            return new MapNode(expression, Operator.NOT_EQUAL, new ConstantNode(-34, Coercions.coerce(kind, 0)));
         }
      });
   }

   public ExpressionRewriter(ConnectionState state) {
      super(state);
      this.resolver = new ExprResolver(state);
   }

   static {
      // Every createNode call given sharedOptions sees fifthOption false, and changing it affects all
      // rewriters; applyRewrite uses its own Options instead.
      sharedOptions.fifthOption = false;
      trueConstant = new ConstantNode(-34, Boolean.TRUE);
      falseConstant = new ConstantNode(-34, Boolean.FALSE);
   }
}
