/*
 * Rewrites the tree with two fixed patterns built once in the static initializer and shared by all
 * instances. visitTripleTerm visits children first and then matches SELECTOR against a TripleTerm.
 * From the named captures it builds a BinaryNode2 whose ALT_KEY is the matched chain (or a FALSE
 * constant) and whose optional LEFT_KEY is a captured element, and inserts it before the triple.
 * visitOperation also visits children first and then matches OPERATION. In a block owned by a
 * reserved-name method, it removes a matched statement when the callee's class is sealed and the
 * operand's type equals or inherits the context annotation, and it removes the owning TypeNode
 * once its body is empty. Capture and group names come from decodeChars slices of encodedChars.
 */
package app.rewrite2;

import app.collect.Iterables;
import app.collect.Strings;
import html.select.AncestorEvaluator;
import html.select.AnyOfEvaluator;
import html.select.CaptureEvaluator;
import html.select.CaptureThenEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TrackingEvaluator;
import html.select.TypeMatchEvaluator;
import app.codec2.ConnectionState;
import app.types.AbstractClassType;
import app.types.AbstractScopedResolver;
import app.types.Attribute;
import app.types.Edge;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.TypeUtils;

import java.util.Objects;

import ast.BinaryNode2;
import ast.Call;
import ast.CombinatorSelector;
import ast.CompoundSelector;
import ast.Condition;
import ast.ConstantNode;
import ast.ContextVisitor;
import ast.ExprNode;
import ast.LinkNode;
import ast.ListTerm;
import ast.MapNode;
import ast.NamedGroupNode;
import ast.NamedPair;
import ast.Node;
import ast.Node2;
import ast.NotNode;
import ast.OperationNode;
import ast.Operator;
import ast.Parameterized;
import ast.RefNode;
import ast.ScopedTerm;
import ast.Terms;
import ast.TripleTerm;
import ast.TypeKeys;
import ast.TypeNode;
import ast.UnaryTerm;

public class RuleApplier extends ContextVisitor<Void> {
   /**
    * Encoded characters for every capture and group name. Each decodeChars call reads its own
    * [start, end) slice with its own key.
    */
   private static short[] encodedChars = {6045, 6104, 6103, 6080, 6045, 10380, 10441, 10459, 10459, 10445, 10458, 10460, 10433,
         10439, 10438, 10459, 10476, 10433, 10459, 10441, 10442, 10436, 10445, 10444, 3647, 3629, 3629, 3643, 3628,
         3626, 3639, 3633, 3632, 3629, 3610, 3639, 3629, 3647, 3644, 3634, 3643, 3642, 3613, 3638, 3643, 3645, 3637,
         6928, 6940, 6941, 6935, 6938, 6919, 6938, 6940, 6941, 993, 998, 1022, 1005, 1018, 1020, 1005, 1004, 971,
         999, 998, 1004, 993, 1020, 993, 999, 998, 6572, 6558, 6558, 6536, 6559, 6553, 6532, 6530, 6531, 6568, 6559,
         6559, 6530, 6559, 2822, 2830, 2840, 2840, 2826, 2828, 2830, 4088, 4085, 4092, 4073, 1184, 1185, 1207, 1197,
         1206, 1185, 1184, 1157, 1207, 1207, 1185, 1206, 1200, 1197, 1195, 1194, 1175, 1200, 1189, 1200, 1201, 1207,
         6315, 6329, 6329, 6319, 6328, 6334, 6307, 6309, 6308, 6329, 6286, 6307, 6329, 6315, 6312, 6310, 6319, 6318,
         6281, 6306, 6319, 6313, 6305, 8378, 8374, 8375, 8381, 8368, 8365, 8368, 8374, 8375, 399, 392, 400, 387, 404,
         402, 387, 386, 421, 393, 392, 386, 399, 402, 399, 393, 392, 8724, 8732, 8714, 8714, 8728, 8734, 8732, 428,
         489, 507, 507, 493, 506, 508, 481, 487, 486, 507, 460, 481, 507, 489, 490, 484, 493, 492, 4415, 4402, 4411,
         4398};
   /**
    * Pattern matched against each TripleTerm. Its condition is any of two callee shapes, and its
    * block is a single negated list statement with a tracked capture.
    */
   public static final TripleTerm SELECTOR;
   /**
    * Pattern matched against each OperationNode: a captured target that is a named pair or a named
    * group over a RefNode, followed by a no-argument call on a captured unary operand.
    */
   public static final OperationNode OPERATION;

   static {
      Evaluator[] conditionAlternatives = new Evaluator[2];
      Evaluator[] calleeAlternatives = new Evaluator[2];
      // refName and groupName are decoded once and reused across the alternatives. Fresh RefNode
      // and NamedGroupNode instances are built for each alternative instead of sharing ref.
      String refName = decodeChars(0, 5, 6073);
      Parameterized refParam = new Parameterized(refName);
      Condition ref = new RefNode(-34, refParam);
      int refKind = ref.position;
      ExprNode[] noArgs = new ExprNode[0];
      String groupName = decodeChars(5, 24, 10408);
      NamedGroupNode group = new NamedGroupNode(refKind, ref, groupName, noArgs);
      String calleeCapture = decodeChars(24, 47, 3678);
      CaptureThenEvaluator callee = new CaptureThenEvaluator(calleeCapture, group);
      Operator accessOperator = Operator.LOGICAL_AND;
      Condition calleeOperand = new AncestorEvaluator(callee, accessOperator, true).asSequence();
      String argCapture = decodeChars(47, 56, 7027);
      Condition argOperand = new CaptureEvaluator(argCapture).asSequence();
      // First callee alternative: an AND-ancestor over the captured callee group, paired through a
      // MapNode with a captured argument.
      calleeAlternatives[0] = new MapNode(calleeOperand, accessOperator, argOperand);
      Parameterized refParam1 = new Parameterized(refName);
      Condition ref1 = new RefNode(-34, refParam1);
      int refKind1 = ref1.position;
      ExprNode[] noArgs1 = new ExprNode[0];
      calleeAlternatives[1] = new NamedGroupNode(refKind1, ref1, groupName, noArgs1);
      Condition calleeAny = new AnyOfEvaluator(calleeAlternatives).asSequence();
      // First condition alternative: kind-2 selector over either callee shape. The second
      // alternative is an OR-ancestor over a captured callee, paired with a captured chain.
      conditionAlternatives[0] = new CombinatorSelector(2, calleeAny);
      Parameterized refParam2 = new Parameterized(refName);
      Condition ref2 = new RefNode(-34, refParam2);
      int refKind2 = ref2.position;
      ExprNode[] noArgs2 = new ExprNode[0];
      NamedGroupNode group2 = new NamedGroupNode(refKind2, ref2, groupName, noArgs2);
      Condition calleeCaptured = new CaptureThenEvaluator(calleeCapture, group2).asSequence();
      CombinatorSelector calleeSelector = new CombinatorSelector(2, calleeCaptured);
      Operator conditionOperator = Operator.LOGICAL_OR;
      Condition conditionOperand = new AncestorEvaluator(calleeSelector, conditionOperator, true).asSequence();
      String chainCapture = decodeChars(56, 73, 904);
      Condition chainOperand = new CaptureEvaluator(chainCapture).asSequence();
      conditionAlternatives[1] = new MapNode(conditionOperand, conditionOperator, chainOperand);
      Condition conditionAny = new AnyOfEvaluator(conditionAlternatives).asSequence();
      Node[] statements = new Node[1];
      String listName = decodeChars(73, 87, 6637);
      Parameterized listParam = new Parameterized(listName);
      Condition[] listItems = new Condition[1];
      String itemCapture = decodeChars(87, 94, 2923);
      CaptureEvaluator itemEvaluator = new CaptureEvaluator(itemCapture);
      listItems[0] = new TrackingEvaluator(itemEvaluator).asSequence();
      ListTerm list = new ListTerm(-34, listParam, listItems);
      // The block's one statement is a NotNode over a ListTerm whose single item records its
      // capture through TrackingEvaluator.
      statements[0] = new NotNode(list);
      CompoundSelector block = new CompoundSelector(statements);
      SELECTOR = new TripleTerm(-34, conditionAny, block, null);
      Evaluator[] targetAlternatives = new Evaluator[2];
      targetAlternatives[0] = new NamedPair(-34, groupName);
      Condition refMatch = new TypeMatchEvaluator(RefNode.class).asSequence();
      int refMatchKind = refMatch.position;
      ExprNode[] noArgs3 = new ExprNode[0];
      targetAlternatives[1] = new NamedGroupNode(refMatchKind, refMatch, groupName, noArgs3);
      AnyOfEvaluator targetAny = new AnyOfEvaluator(targetAlternatives);
      // The target is captured under groupName itself, whichever of the two alternatives matches.
      Condition target = new CaptureThenEvaluator(groupName, targetAny).asSequence();
      Parameterized operandParam = new Parameterized(refName);
      UnaryTerm operandTerm = new UnaryTerm(-34, operandParam);
      String operandCapture = decodeChars(94, 98, 3980);
      Condition operand = new CaptureThenEvaluator(operandCapture, operandTerm).asSequence();
      ExprNode[] noArgs4 = new ExprNode[0];
      String callName = decodeChars(98, 120, 1220);
      NamedGroupNode callGroup = new NamedGroupNode(-34, operand, callName, noArgs4);
      Condition[] callArgs = new Condition[0];
      Call call = new Call(-34, callGroup, callArgs);
      CombinatorSelector callSelector = new CombinatorSelector(2, call);
      OPERATION = new OperationNode(target, callSelector);
   }

   @Override
   public Void visitTripleTerm(TripleTerm n, Void arg) {
      // Children are rewritten first, so nested triples are replaced before this one is matched.
      this.visitChildren(n, (Void)arg);
      EvalContext res = SELECTOR.contextFor(n);
      // No store means the pattern did not match, and the triple is left unchanged.
      if (!res.hasStore()) {
         return null;
      } else {
         Condition arg1 = (Condition)Iterables.getFirstOrNull(res.lookup(decodeChars(120, 143, 6346)));
         Condition chain = Iterables.getFirstOrNull(res.lookup(decodeChars(143, 152, 8409)));
         // When the first chain capture is absent, the second one is used, wrapped by
         // ExpressionWrapper into a kind-2 CombinatorSelector. The result of replaceWith becomes
         // the chain.
         if (chain == null) {
            chain = Iterables.getFirstOrNull(res.lookup(decodeChars(152, 169, 486)));
            if (chain != null) {
               chain = (Condition) chain.replaceWith(new ExpressionWrapper(this));
            }
         }

         if (chain != null && arg1 != null) {
            Node2 parent0 = arg1.parent;
            // When the argument sits in a MapNode nested in another MapNode, that map's value
            // moves in front of the argument and the chain becomes the map's value. The chain then
            // refers to the whole map.
            if (parent0 instanceof MapNode && parent0.parent instanceof MapNode) {
               MapNode map0 = (MapNode)parent0;
               Node2 value = map0.getValueCondition();
               value.detach();
               arg1.insertBefore(value);
               chain.detach();
               map0.setChildOfType(MapNode.VALUE_TYPE, chain);
               chain = map0;
            }
         }

         // The new node takes the chain's position, or the triple's kind when there is no chain.
         Node ret = new BinaryNode2(chain == null ? n.kind : chain.position);
         if (chain != null) {
            chain.detach();
         } else {
            // Without a chain, the ALT_KEY slot holds a constant FALSE.
            chain = new ConstantNode(-34, Boolean.FALSE);
         }

         ret.setChildOfType(Terms.ALT_KEY, chain);
         boolean found = false;
         int index = 0;
         String elName;
         // Linear scan of captures for the first entry whose first field equals the decoded
         // element name. elName is assigned on every pass, so it is set even when captures is
         // empty.
         while(true) {
            int size = res.captures.size();
            elName = decodeChars(169, 176, 8825);
            if (index >= size) {
               break;
            }

            if (Strings.equals(elName, res.captures.get(index).first)) {
               found = true;
               break;
            }

            ++index;
         }

         if (found) {
            Condition cc;
            // Strips ScopedTerm wrappers via getInner until a non-scoped term remains. The lookup
            // must yield an element here, since cc is detached without a null check.
            for(cc = (Condition)Iterables.getFirstOrNull(res.lookup(elName)); cc instanceof ScopedTerm; cc = ((ScopedTerm)cc).getInner()) {
            }

            cc.detach();
            ret.setChildOfType(Terms.LEFT_KEY, cc);
         }

         // The assert statement takes the triple's place.
         n.insertBefore(ret);
         return null;
      }
   }

   @Override
   public Void visitOperation(OperationNode n, Void arg) {
      // Children are rewritten first, and printContext must be set, or requireNonNull throws
      // NullPointerException before any matching.
      this.visitChildren(n, (Void)arg);
      Objects.requireNonNull(this.context.printContext);
      EvalContext res = OPERATION.contextFor(n);
      if (res.hasStore()) {
         Node2 p = n.parent;
         // The operation must be a statement (LinkNode) in a block (CompoundSelector) whose parent
         // is a TypeNode. Otherwise nothing changes.
         if (p instanceof LinkNode) {
            Node2 block = p.parent;
            if (block instanceof CompoundSelector) {
               Node2 owner = block.parent;
               if (owner instanceof TypeNode) {
                  TypeNode typ = (TypeNode)owner;
                  MethodType val = (MethodSignature)typ.getValue(TypeKeys.ID_KEY);
                  // Only methods whose ID_KEY signature reports a reserved name are pruned.
                  if (val != null && val.isReservedName()) {
                     Node2 sym = (Condition)Iterables.getFirst(res.lookup(decodeChars(176, 195, 392)));
                     UnaryTerm operand = (UnaryTerm)QueryUtil.firstOf(res, decodeChars(195, 199, 4427));
                     Attribute symAttr = sym.getValue(TypeKeys.CLASS_KEY);
                     if (symAttr instanceof AbstractClassType) {
                        Edge t = ((AbstractClassType)symAttr).toClassType();
                        // The symbol's class must convert to a sealed class type.
                        if (t != null && t.isSealed()) {
                           app.types.TypeNode operandType = operand.getInner().getValue(TypeKeys.FLAG_KEY);
                           // The operand's FLAG type must equal, or inherit from, the context
                           // annotation. A null type keeps the statement.
                           if (operandType != null && (AbstractScopedResolver.equivalent(this.context.annotation, operandType) || TypeUtils.isInheritedFrom(this.context.annotation, operandType))) {
                              // The statement is detached before the emptiness check, so removing
                              // the last statement also removes the TypeNode.
                              p.detach();
                              if (typ.getBounds().children().isEmpty()) {
                                 typ.detach();
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   public RuleApplier(ConnectionState context) {
      super(context);
   }

   /**
    * Same XOR decoding as in the other rewriters: entries in [start, end) of this class's
    * encodedChars, each combined with key.
    */
   private static String decodeChars(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encodedChars[start + i] ^ key);
      }

      return new String(chars);
   }
}
