/*
 * Rewrites expression trees as an access visitor. rewriteExpression first rebuilds an expression's
 * children through withArguments, then passes any ListWrapperNode to rewriteCall, and adjusts the
 * ValueExpr wrappers around the result. rewriteCall recognizes one kind of six-argument
 * construction, resolves the method handle it carries, and builds either a ListNode3 call node or,
 * for a synthetic method of the same class, a ListExpression that holds the target's body with its
 * parameters bound through SubstitutionVisitor. The stack field holds the expressions being
 * rewritten, innermost first, so the enclosing expression can steer overload-based item typing.
 * applyTo runs the visitor over a flattened body.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.expr.ListNode3;
import app.ast2.ScanPlan;
import app.config.ChainedException;
import app.coverage.Coverage;
import app.emit.OverloadResolver;
import app.expr.ArgListExpr;
import app.ast2.FlagStep;
import app.expr.ContainerNode;
import app.expr.ConstantNode;
import app.expr.Expandable;
import app.expr.Expression;
import app.serial.EnumRef;
import app.expr.ListExpression;
import app.expr.ListNode3;
import app.expr.ListWrapperNode;
import app.rewrite.NodeRewriter;
import app.expr.NewObjectNode;
import app.expr.RefNode;
import app.expr.ValueExpr;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.layout.StyleFlag;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.expr.FunctionNode;
import app.serial.MemberRef;
import app.tree7.FlowNode;
import app.typemodel.Defaults;
import app.typemodel.Generic;
import java.util.Collections;
import app.typemodel.Substitution;
import app.typemodel.Type;
import app.tree7.ByteReader;
import analysis.Checks;
import delegation.DelegatingNode;
import constants.ValueExtractor;
import app.ast2.SequenceNode2;
import renaming.Config;
import app.event.Event;
import app.binding.Key;
import app.typeref.TypeRef;
import app.access.AccessMode;
import app.access.AccessVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ExpressionRewriter implements AccessVisitor {

  /**
   * Encoded characters for two strings used by rewriteCall: the slice [0, 34) is decoded with one
   * key and [34, 54) with another, giving 54 entries in three rows of 18.
   */
  private static short[] encodedChars = new short[] {
      7876, 7887, 7896, 7887, 7808, 7874, 7887, 7872, 7881, 7808, 7879, 7872, 7896, 7873, 7877, 7883, 7808, 7906,
         7887,  7875, 7884, 7882, 7887, 7907, 7883, 7898, 7887, 7880, 7887, 7885, 7898, 7873, 7900, 7895, 9553, 9586,
         9591,  9523, 9586, 9569, 9588, 9574, 9598, 9590, 9597, 9575, 9523, 9584, 9596, 9574, 9597, 9575, 9568, 9522
   };

  // XOR-decodes the slice [a, b) of encodedChars with the given key.
  private static String decodeChars(int a, int b, int key) {
      // The result has b - a characters, so a must not exceed b and b must not exceed the array
      // length, or array creation or indexing throws.
      char[] chars = new char[b - a];
      for (int index = 0; index < b - a; index++) {
          chars[index] = (char) (encodedChars[a + index] ^ key);
      }
      return new String(chars);
  }


  public final Config ctx;
  public final ExecutionContext execution;
  public final ClassInfo owner;
  /**
   * Raw type of the declaring class, compared with a handle's owner type to detect calls back into
   * this same class.
   */
  public final Type selfType;

  /**
   * Expressions currently inside rewriteExpression; push adds at the front, so element 0 is the
   * innermost expression and element 1 its parent.
   */
  public final LinkedList<ClassType> stack = new LinkedList<>();

  public ExpressionRewriter(Config ctx, ExecutionContext execution) {
    this.ctx = ctx;
    this.execution = execution;
    this.owner = execution.declaringClass;
    this.selfType = owner.getSelf().getRawType();
  }

  @Override
  public ClassType rewriteExpression(
      ClassType expr, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
    try {
      stack.push(expr);
      // Children are rewritten first, so nested calls are already rewritten when the enclosing
      // expression is examined.
      ClassType result = expr.withArguments(this, constraints, members, mode);
      if (result instanceof ListWrapperNode) {
        result = rewriteCall((ListWrapperNode) result);
      }
      // Results other than ValueExpr pass through, except that an argument list whose head is
      // Expandable gets that head wrapped in an unknown-coverage ValueExpr of the head's own kind.
      if (!(result instanceof ValueExpr)) {
        if (result instanceof ArgListExpr) {
          ArgListExpr argList = (ArgListExpr) result;
          ClassType argument = argList.head;
          if (argument instanceof Expandable) {
            result = argList.withArgs(
                new ValueExpr(Coverage.UNKNOWN, argument.getDeclaredKind(), argList.head));
          }
        }
        return result;
      }
      ClassType value = ((ValueExpr) result).operand;
      if (!(value instanceof Expandable)) {
        return result;
      }
      Type resultType = result.getDeclaredKind().getType();
      // The wrapper is dropped when the operand's type is already compatible with the wrapper's
      // declared type.
      if (value.getDeclaredKind().getType().isCompatibleWith(resultType, null)) {
        return value;
      }
      // Otherwise a non-expandable operand is first wrapped in a ValueExpr of its own kind with
      // the true flag, and the outer wrapper is rebuilt with unknown coverage around it.
      ClassType wrapped = !((Expandable) value).isExpandable()
          ? new ValueExpr(Coverage.UNKNOWN, value.getDeclaredKind(), value, true)
          : value;
      return new ValueExpr(Coverage.UNKNOWN, result.getDeclaredKind(), wrapped);
    } finally {
      // Popping in finally keeps the stack balanced when rewriting throws, so element 1 stays the
      // real parent for later calls.
      stack.pop();
    }
  }

  /**
   * Replaces references to members found in map by their mapped expressions; rewriteCall uses it
   * to bind a target's parameters to call arguments. Keys pass through unchanged.
   */
  public static class SubstitutionVisitor implements AccessVisitor {
    public final Map<MemberType, ClassType> map;

    public SubstitutionVisitor(Map<MemberType, ClassType> map) {
      this.map = map;
    }

    @Override
    public Key transformKey(Key key, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      return key;
    }

    @Override
    public ClassType rewriteExpression(
        ClassType expr, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      if (expr instanceof RefNode) {
        MemberType target = ((RefNode) expr).ref;
        ClassType replacement = map.get(target);
        if (replacement != null) {
          return replacement;
        }
      }
      // Unmapped references and all other expressions are rebuilt with their children substituted.
      return expr.withArguments(this, constraints, members, mode);
    }

    @Override
    public Expression transformExpression(
        Expression expression, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      return (Expression) expression.withArguments(this, constraints, members, mode);
    }

    @Override
    public MemberType visitMember(
        MemberType type, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      // A member is swapped only when its replacement is itself a reference, in which case that
      // reference's member is used; otherwise the member is kept.
      ClassType replacement = map.get(type);
      return replacement instanceof RefNode ? ((RefNode) replacement).ref : type;
    }

    @Override
    public void onEnd(TypeMembers members) {}
  }

  /**
   * Returns the same wrapper object when no rewrite applies; the identity check below relies on
   * that.
   */
  public final ClassType rewriteCall(ListWrapperNode wrapper) {
    List<ClassType> items = wrapper.items;
    ClassType leading = wrapper.leading;
    if (leading instanceof NewObjectNode) {
      NewObjectNode newObject = (NewObjectNode) leading;
      ClassType replacement;
      // Every exit from this block assigns replacement; falling off its end leaves the wrapper
      // unchanged.
      rewrite: {
        // Only a NewObjectNode whose source class name equals the string decoded from
        // encodedChars[0, 34) and whose meta does not have exactly one parameter type qualifies.
        if (newObject.source.getName().equals(decodeChars(0, 34, 7854))
            && newObject.meta.parameterTypes.size() != 1) {
          List<ClassType> siteArguments = newObject.args;
          // The site needs exactly six arguments: argument 3 yields the captured parameter types
          // and argument 4 the method handle whose class ref names the target member.
          if (siteArguments.size() == 6) {
            List<Type> capturedTypes = ValueExtractor.extractResult(siteArguments.get(3)).parameterTypes;
            EnumRef handle = ValueExtractor.extractValue(siteArguments.get(4));
            MemberRef member = handle.getClassRef();
            Type ownerType = member.getClassRef().resolve();
            app.typemodel.Expression signature = member.resolve();
            Objects.requireNonNull(signature);
            List<Type> parameterTypes = signature.parameterTypes;
            if (ownerType instanceof app.typemodel.ClassType) {
              app.typemodel.ClassType targetType = (app.typemodel.ClassType) ownerType;
              ClassInfo targetClass;
              // A target in this class reuses owner without a lookup; a failed lookup for any
              // other class leaves targetClass null.
              if (this.selfType.equals(targetType)) {
                targetClass = owner;
              } else {
                try {
                  targetClass = ctx.findClass(targetType);
                } catch (ChainedException e) {
                  targetClass = null;
                }
              }
              // Handle kinds 4, 6 and 8 take the first call item as receiver.
              int ordinal = handle.kind.ordinal();
              int hasReceiver;
              if (ordinal != 4 && ordinal != 6 && ordinal != 8) {
                hasReceiver = 0;
              } else {
                hasReceiver = 1;
              }
              // When the target class cannot be resolved, a plain call node with absent coverage
              // is built without checking arity.
              if (targetClass == null) {
                replacement = new ListNode3(Coverage.ABSENT, targetType, wrapper.info, signature,
                    capturedTypes, items, hasReceiver != 0);
                break rewrite;
              }
              int size = items.size();
              // Captured values plus call items, minus the receiver, must equal the target's
              // parameter count; e.g. 1 captured value and 3 items with a receiver give 1 + 3 - 1
              // = 3. A mismatch throws with the message decoded from encodedChars[34, 54).
              if (capturedTypes.size() + size - hasReceiver != parameterTypes.size()) {
                throw new IllegalStateException(decodeChars(34, 54, 9491));
              }
              ExecutionContext target;
              try {
                // A class without an override for the signature leaves the call as it is.
                target = targetClass.findOverride(signature);
                if (target == null) {
                  throw new NoSuchMethodException();
                }
              } catch (NoSuchMethodException e) {
                replacement = wrapper;
                break rewrite;
              }
              int itemCount = items.size();
              // Items whose raw type is the default type are forced into a ValueExpr with the true
              // flag (a ValueExpr is rebuilt around its operand; a RefNode is left alone), then
              // each item is normalized in place, which changes wrapper.items itself.
              for (int index = 0; index < itemCount; index++) {
                ClassType item = items.get(index);
                if (item.getDeclaredKind().getType().getRawType().equals(Defaults.DEFAULT_TYPE)) {
                  if (item instanceof ValueExpr) {
                    ValueExpr valueExpr = (ValueExpr) item;
                    item = new ValueExpr(Coverage.UNKNOWN, item.getDeclaredKind(), valueExpr.operand, true);
                  } else if (!(item instanceof RefNode)) {
                    item = new ValueExpr(Coverage.UNKNOWN, item.getDeclaredKind(), item, true);
                  }
                }
                items.set(index, ValueExpr.normalize(item));
              }
              List list;
              // Inlining is tried only for a synthetic method of this same class; other targets
              // become a plain call node carrying the captured types.
              if (this.selfType.equals(targetType)) {
                if (target.flags.contains(StyleFlag.SYNTHETIC)) {
                  List<Type> fallback = null;
                  // This block either finishes the rewrite through break rewrite or falls out with
                  // fallback set to the captured types, so a plain call node is built.
                  inline: {
                    FlowNode body;
                    // If the body cannot be read, fallback becomes the captured types and no
                    // inlining happens.
                    try {
                      body = target.getBody();
                    } catch (Exception e) {
                      fallback = capturedTypes;
                      break inline;
                    }
                    try {
                      fallback = capturedTypes;
                      int capturedCount = capturedTypes.size();
                      ArrayList callArguments = new ArrayList<>();
                      int start;
                      // With a receiver, item 0 is skipped; each remaining item must be a
                      // reference, copied as a new RefNode, or a constant, otherwise inlining
                      // aborts.
                      if (hasReceiver != 0) {
                        start = 1;
                      } else {
                        start = 0;
                      }
                      int itemsSize = items.size();
                      for (; start < itemsSize; start++) {
                        ClassType argument = items.get(start);
                        if (argument instanceof RefNode) {
                          MemberType refTarget = ((RefNode) argument).ref;
                          argument = new RefNode(refTarget);
                        } else if (!(argument instanceof ConstantNode)) {
                          throw new RewriteAbortException(null);
                        }
                        callArguments.add(argument);
                      }
                      ArrayList<MemberType> capturedParams = new ArrayList<>();
                      List<Event> targetParams = target.signature.parameters();
                      int argumentCount = callArguments.size();
                      // Captured values become fresh parameters named after the target's trailing ones.
                      for (int position = 0; position < capturedCount; position++) {
                        // Names come from the target parameters after the call arguments; e.g.
                        // with 2 arguments and 1 captured value, the new parameter takes the name
                        // of target parameter 2.
                        String name =
                            ((Event) ((ArrayList) targetParams).get(position + argumentCount)).name.getName();
                        Event param = new Event(name, new TypeRef(capturedTypes.get(position), 10));
                        capturedParams.add(param);
                        callArguments.add(new RefNode(param));
                      }
                      // Aborts unless arguments plus captured parameters cover the target's
                      // parameter list exactly.
                      if (((ArrayList) targetParams).size() != callArguments.size()) {
                        throw new RewriteAbortException(null);
                      }
                      // Maps each target parameter to its argument by position, forming the input
                      // for SubstitutionVisitor.
                      HashMap map = new HashMap<>();
                      for (int position = 0; position < ((ArrayList) targetParams).size(); position++) {
                        map.put(((ArrayList) targetParams).get(position), callArguments.get(position));
                      }
                      // The substitution changes the body's statements in place; a body that
                      // cannot be flattened aborts.
                      List<Node> statements = ByteReader.flatten(body);
                      if (statements == null) {
                        throw new RewriteAbortException(null);
                      }
                      SubstitutionVisitor substitution = new SubstitutionVisitor(map);
                      for (Node statement : statements) {
                        statement.onEvent(substitution);
                      }
                      Node root = body.payload;
                      target.state = 2;
                      // A three-statement body whose middle statement is a ScanPlan is reduced to
                      // that plan's value. With no call items, one captured parameter, and a value
                      // that constructs with exactly that parameter, the result is a call node on
                      // the construction's meta with no captured types.
                      if (statements.size() == 3 && statements.get(1) instanceof ScanPlan) {
                        ScanPlan valueNode = (ScanPlan) statements.get(1);
                        ClassType expression = valueNode.value;
                        NewObjectNode invoke;
                        boolean equals;
                        if (items.isEmpty() && (capturedParams.size() == 1 && expression instanceof NewObjectNode)
                            && (invoke = (NewObjectNode) expression).args.size() == 1) {
                          equals = invoke.args.get(0).equals(new RefNode(capturedParams.get(0)));
                        } else {
                          equals = false;
                        }
                        if (equals) {
                          replacement = new ListNode3(valueNode.context, ((NewObjectNode) expression).meta.ownerType, wrapper.info, ((NewObjectNode) expression).meta,
                              Collections.emptyList(), items, false);
                          break rewrite;
                        }
                        // Otherwise the plan's value, wrapped in a FlagStep with the plan's
                        // context, becomes the root.
                        root = new FlagStep(valueNode.context, expression, true);
                      }
                      ExecutionContext current = this.execution;
                      Objects.requireNonNull(current);
                      // Copies the target's references into the current method, so references made
                      // by the inlined body stay recorded.
                      for (Map.Entry<app.typemodel.ClassType, String> entry : target.references.entrySet()) {
                        current.addReference(entry.getKey(), entry.getValue());
                      }
                      target.references.isEmpty();
                      FlowNode flow = new FlowNode(root);
                      NodeStack nodeStack = new NodeStack();
                      // A NodeRewriter runs over the new root before it becomes the lambda body,
                      // which is typed with the target's result type; the captured parameters
                      // become the lambda's parameters.
                      flow.applyVisitor(new NodeRewriter(12), nodeStack);
                      replacement = new ListExpression(root.getOwnCoverage(), wrapper.info, capturedParams, null,
                          new DelegatingNode(new TypeRef(target.signature.result, 10), root));
                      break rewrite;
                    } catch (RewriteAbortException e) {
                      // Body cannot be inlined; fall back to the plain call node.
                    }
                  }
                  // Reached only after an abort; fallback was already set to the captured types
                  // before any abort could be thrown.
                  list = fallback;
                } else {
                  list = capturedTypes;
                }
              } else {
                list = capturedTypes;
              }
              replacement = new ListNode3(Coverage.ABSENT, targetType, wrapper.info, signature,
                  list, items, hasReceiver != 0);
              break rewrite;
            }
          }
        }
        replacement = wrapper;
      }
      // An unchanged call returns at once, with no overload analysis.
      if (replacement == wrapper) {
        return wrapper;
      }
      // stack.get(1) is the expression enclosing the one being rewritten.
      if (replacement instanceof ListExpression && this.stack.size() > 1) {
        ClassType parent = this.stack.get(1);
        ListExpression lambda = (ListExpression) replacement;
        // Only a lambda replacement that is an argument of a container with two or more overload
        // candidates gets its item types resolved.
        if (parent instanceof ContainerNode) {
          ClassInfo current = owner;
          if (current != null) {
            ContainerNode container = (ContainerNode) parent;
            OverloadResolver overloads = container.meta.newResolver();
            if (overloads.candidates.size() >= 2) {
              // Position of the original wrapper among the parent's arguments; -1 means it is not
              // a direct argument, so nothing is resolved.
              int indexOf = (container instanceof FunctionNode ? ((FunctionNode) container).items : ((NewObjectNode) container).args).indexOf(wrapper);
              if (indexOf != -1) {
                Type argumentType = wrapper.info.getType();
                ArrayList candidateTypes = new ArrayList<>();
                // Collects each candidate's parameter type at that position; when exactly one
                // candidate has a class or generic type there, the overload is unambiguous and
                // itemTypes is left alone.
                for (OverloadResolver.Candidate candidate : overloads.candidates) {
                  candidateTypes.add(OverloadResolver.Candidate.paramAt(candidate, indexOf, argumentType));
                }
                ArrayList matching = new ArrayList<>();
                for (Object element : candidateTypes) {
                  Type type = (Type) element;
                  if (type instanceof app.typemodel.ClassType || type instanceof Generic) {
                    matching.add(element);
                  }
                }
                if (matching.size() != 1) {
                  Type parameterType = (Type) container.meta.parameterTypes.get(indexOf);
                  ClassInfo parameterClass;
                  try {
                    // Otherwise the declared parameter type's class is looked up; a failed lookup
                    // yields no types.
                    parameterClass = ctx.findClass(parameterType.getRawType());
                  } catch (ChainedException e) {
                    parameterClass = null;
                  }
                  List types;
                  resolve: {
                    // For an abstract class with exactly one method without code, that method's
                    // parameter types are used, substituted through the parameter type when it is
                    // Generic.
                    if (parameterClass != null && parameterClass.isAbstract()) {
                      Collection methods = parameterClass.methods;
                      ArrayList withoutCode = new ArrayList<>();
                      for (Object element : methods) {
                        if (((ExecutionContext) element).code == null) {
                          withoutCode.add(element);
                        }
                      }
                      if (withoutCode.size() == 1) {
                        List parameters = ((ExecutionContext) withoutCode.get(0)).signature.parameterTypes;
                        if (parameterType instanceof Generic) {
                          Substitution substitution = parameterClass.findLinkedMember((Generic) parameterType);
                          ArrayList substituted = new ArrayList<>();
                          Iterator parameterIterator = parameters.iterator();
                          while (parameterIterator.hasNext()) {
                            substituted.add(substitution.substitute((Type) parameterIterator.next()));
                          }
                          parameters = substituted;
                        }
                        // Only usable when every parameter type is known.
                        Iterator typeIterator = parameters.iterator();
                        // The loop reaches the resolve label only when the iterator runs out; a
                        // null type ends it and falls through to types = null.
                        do {
                          if (!typeIterator.hasNext()) {
                            types = parameters;
                            break resolve;
                          }
                        } while ((Type) typeIterator.next() != null);
                      }
                    }
                    types = null;
                  }
                  // itemTypes is set to null or to a list whose length matches the lambda's items;
                  // a list of a different length leaves itemTypes as it was.
                  if (types == null || types.size() == lambda.items.size()) {
                    lambda.itemTypes = types;
                  }
                }
              }
            }
          }
        }
      }
      return replacement;
    }
    // Calls not led by a NewObjectNode are returned unchanged.
    return wrapper;
  }

  @Override
  public Key transformKey(
      Key key, ConstraintMap constraints, TypeMembers members, AccessMode mode) {

    return key;
  }

  @Override
  public Expression transformExpression(
      Expression expression, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
    // Sub-expressions are rewritten through this same visitor, so nested calls are found as well.
    return (Expression) expression.withArguments(this, constraints, members, mode);
  }

  @Override
  public MemberType visitMember(
      MemberType type,
      ConstraintMap constraints,
      TypeMembers members,
      AccessMode mode) {
    return type;
  }

  @Override
  public void onEnd(TypeMembers members) {

  }

  /**
   * Visits each flattened statement with this rewriter; a body that cannot be flattened is left
   * untouched.
   */
  public void applyTo(FlowNode body) {
    List<Node> nodes = ByteReader.flatten(body);
    if (nodes == null) { return;}
    for (Node node : nodes) {
      node.onEvent(this);
    }
  }

  /**
   * Thrown inside rewriteCall to abandon inlining, and caught there so that a plain call node is
   * built instead.
   */
  public static class RewriteAbortException extends IllegalStateException {
    public RewriteAbortException(TypeResolverStub unused) {}
  }
}
