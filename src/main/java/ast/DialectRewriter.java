/*
 * Runs a fixed series of rewrite steps over a method body's flat item list. Jumps are SyntaxNodes
 * whose value is one Context2 naming a LineBreakNode label, and a switch carries a Context2 array.
 * Step by step, rewrite copies tree.items, lets one step reshape the copy (copyExitBlocks edits
 * the tree itself), writes the result back and strips labels that no jump names. The steps share
 * nothing but the tree and the label names. Nested statement lists of try statements and switches
 * are reached through nestedBlocks. findConditions, foldChoices and inline go into the
 * ExprStatement and SectionNode nodes that the earlier steps built.
 */
package ast;

import app.codec2.ConnectionState;
import app.node.BlockNode;
import app.node.CompositeNode;
import app.node.CountedNode;
import app.node.Context2;
import app.node.Dialect;
import app.node.IntPair;
import app.node.ExprStatement;
import app.node.Kind;
import app.node.LineBreakNode;
import app.node.LinkNode;
import app.node.Processor;
import app.node.Node;
import app.node.ReferenceInfo;
import app.node.SectionNode;
import app.node.SyntaxNode;
import app.node.TemplateNode;
import analysis.frame.MemberRef;
import app.types.StandardTypes;
import app.types.TypeNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rewrites the bytecode tree of a method body, step by step (app.node.Dialect), from a list of
 * statements, labels and jumps into loops (ExprStatement) and conditions (SectionNode). A loop's
 * body keeps the loop's label first, so jumps to it read as continue; a jump to the label right
 * after a loop reads as break.
 */
public final class DialectRewriter {

   private DialectRewriter() {
   }

   /** Runs the steps in order and stops before stopBefore (Dialect.R runs all). */
   public static void rewrite(ConnectionState state, CompositeNode tree, Dialect stopBefore) {
      // Steps run in Dialect's declaration order, so reordering the enum reorders the rewrite. A
      // constant with no case below still causes the write-back and the label cleanup.
      for (Dialect step : Dialect.values()) {
         // Reaching R ends the run even when stopBefore comes later or is null. stopBefore lets a
         // caller look at the tree after only the first steps have run.
         if (step == stopBefore || step == Dialect.R) {
            return;
         }
         List<Node> items = new ArrayList<>(tree.items);
         switch (step) {
            case FIND_TRY_BLOCKS:
               // With no state, or no HANDLERS value in it, handlers is null and the step returns
               // the list unchanged.
               items = findTryBlocks(items, state != null ? state.getValue(Processor.HANDLERS) : null);
               break;
            case COPY_EXIT_BLOCKS:
               // This step edits tree.items in place and counts jump targets from the tree root,
               // so the copy taken above is taken again afterwards.
               copyExitBlocks(tree, tree.items);
               items = new ArrayList<>(tree.items);
               break;
            case MOVE_DETOURS:
               moveDetours(items);
               break;
            case FIND_LOOPS:
               items = findLoops(items);
               break;
            case FIND_CONDITIONS:
               items = findConditions(items, null);
               break;
            case FOLD_CHOICES:
               foldChoices(items);
               break;
            case INLINE_STACK_VARIABLES:
               inline(tree, items);
               break;
            default:
               break;
         }
         tree.items.clear();
         tree.items.addAll(items);
         // Runs after every step, so no step ever sees a label that an earlier step left without a
         // jump.
         removeUnusedLabels(tree);
      }
   }

   /**
    * A SyntaxNode whose value is a single Context2 counts as a jump, whether it is a goto or
    * conditional. A switch, whose value is a Context2 array, does not.
    */
   static boolean isJump(Node node) {
      return node instanceof SyntaxNode && ((SyntaxNode) node).value instanceof Context2;
   }

   /**
    * Precondition: isJump(node) holds; otherwise the casts throw ClassCastException.
    */
   static String targetOf(Node node) {
      return ((Context2) ((SyntaxNode) node).value).name;
   }

   /**
    * A negative from is treated as 0. Only the first match counts, so of two labels with one name,
    * the earlier one at or after from is returned.
    */
   private static int indexOfLabel(List<Node> items, String name, int from) {
      for (int i = Math.max(from, 0); i < items.size(); i++) {
         if (items.get(i) instanceof LineBreakNode && ((LineBreakNode) items.get(i)).name.equals(name)) {
            return i;
         }
      }
      return -1;
   }

   private static CompositeNode block(List<Node> items) {
      CompositeNode block = new CompositeNode();
      block.items.addAll(items);
      return block;
   }

   /** The condition under which a conditional jump goes, as an expression of its own. */
   static SyntaxNode conditionOf(SyntaxNode jump) {
      // Keeps the jump's kind and operands but has no target, so the comparison becomes a boolean
      // value rather than a branch.
      SyntaxNode condition = new SyntaxNode(jump.kind, null, -1, jump.children);
      condition.primaryType = StandardTypes.BOOLEAN_TYPE;
      return condition;
   }

   /**
    * Each pair holds a branch kind and the kind that branches exactly when it does not. negate
    * looks kinds up in both positions.
    */
   private static final Kind[][] OPPOSITES = {
      {Kind.IFEQ, Kind.IFNE}, {Kind.IFLT, Kind.IFGE}, {Kind.IFGT, Kind.IFLE}, {Kind.IFNULL, Kind.IFNONNULL},
      {Kind.IF_ICMPEQ, Kind.IF_ICMPNE}, {Kind.IF_ICMPLT, Kind.IF_ICMPGE}, {Kind.IF_ICMPGT, Kind.IF_ICMPLE},
      {Kind.IF_ACMPEQ, Kind.IF_ACMPNE}};

   /**
    * Builds an && or || node over two conditions. target is the jump label when the result still
    * acts as a branch, as in mergeConditions, and null when it is a plain value.
    */
   private static SyntaxNode logical(Kind kind, Context2 target, SyntaxNode first, SyntaxNode second) {
      SyntaxNode node = new SyntaxNode(kind, target, -1, List.of(first, second));
      node.primaryType = StandardTypes.BOOLEAN_TYPE;
      return node;
   }

   /** The condition that holds when condition does not. */
   public static SyntaxNode negate(SyntaxNode condition) {
      // Double negation: negating !x gives x back instead of wrapping it again.
      if (condition.kind == Kind.LOGICAL_NOT) {
         return condition.children.get(0);
      }
      // De Morgan: !(a && b) becomes !a || !b and the reverse, recursing into both sides, so
      // negations are pushed down to the comparisons.
      if (condition.kind == Kind.LOGICAL_AND || condition.kind == Kind.LOGICAL_OR) {
         return logical(condition.kind == Kind.LOGICAL_AND ? Kind.LOGICAL_OR : Kind.LOGICAL_AND, null,
               negate(condition.children.get(0)), negate(condition.children.get(1)));
      }
      // A comparison branch flips to its opposite kind with the same operands, for example IFLT
      // becomes IFGE.
      for (Kind[] pair : OPPOSITES) {
         if (condition.kind == pair[0] || condition.kind == pair[1]) {
            SyntaxNode negated = new SyntaxNode(condition.kind == pair[0] ? pair[1] : pair[0], null, -1, condition.children);
            negated.primaryType = StandardTypes.BOOLEAN_TYPE;
            return negated;
         }
      }
      // Any other kind is wrapped in LOGICAL_NOT.
      SyntaxNode not = new SyntaxNode(Kind.LOGICAL_NOT, null, -1, List.of(condition));
      not.primaryType = StandardTypes.BOOLEAN_TYPE;
      return not;
   }

   /** The statement lists nested in a try block or a switch, which the steps go into. */
   static List<List<Node>> nestedBlocks(Node node) {
      // For a LinkNode this returns the try body, each catch clause and the finally block when it
      // is set. For a BlockNode it returns each case's list, and for any other node an empty list.
      // The lists are the live ones, so callers edit the tree through them.
      List<List<Node>> blocks = new ArrayList<>();
      if (node instanceof LinkNode) {
         LinkNode link = (LinkNode) node;
         blocks.add(link.target.items);
         for (TemplateNode part : link.parts) {
            blocks.add(part.items);
         }
         if (link.label != null) {
            blocks.add(link.label.items);
         }
      } else if (node instanceof BlockNode) {
         for (CountedNode label : ((BlockNode) node).items) {
            blocks.add(label.items);
         }
      }
      return blocks;
   }

   private static void replace(List<Node> block, List<Node> items) {
      // Copying first keeps this correct even when items is block itself or a view of it.
      List<Node> copy = new ArrayList<>(items);
      block.clear();
      block.addAll(copy);
   }

   private static boolean isGoto(Node node) {
      return isJump(node) && ((SyntaxNode) node).kind == Kind.GOTO;
   }

   /**
    * The code between a handler range's start and end labels becomes a try block, each handler
    * from its label to the next one (the last to the label the try block jumps to when done, else
    * to one that code outside the handlers jumps to, or to the end) a catch block; a handler's first
    * store of the caught exception names its variable. Inner and later ranges go first (a last
    * handler with no join runs to the end, which would take the handlers of a try block after it);
    * of ranges with the same handlers, the first.
    */
   static List<Node> findTryBlocks(List<Node> items, List<MemberRef> handlers) {
      List<Node> result = new ArrayList<>(items);
      if (handlers == null) {
         return result;
      }
      // Sorts by start offset, and among equal starts by start minus end, which puts the longest
      // range first. For example, ranges 10–50 and 10–20 give -40 and -10, so 10–50 sorts first.
      List<MemberRef> sorted = new ArrayList<>(handlers);
      sorted.sort(Comparator.<MemberRef>comparingInt(h -> h.enclosing.start.offset)
            .thenComparingInt(h -> h.enclosing.start.offset - h.enclosing.end.offset));
      // Groups handlers by the label that starts their range, keeping sorted order; one group
      // becomes one try statement with one clause per distinct handler label.
      Map<String, List<MemberRef>> ranges = new LinkedHashMap<>();
      for (MemberRef handler : sorted) {
         ranges.computeIfAbsent(Processor.tryStart(handler), k -> new ArrayList<>()).add(handler);
      }
      List<List<MemberRef>> groups = new ArrayList<>(ranges.values());
      // Runs backwards, so removing group g leaves the indexes of the groups below it valid.
      for (int g = groups.size() - 1; g > 0; g--) {
         // a range of the same handlers that starts right where the one before ends: one range
         List<MemberRef> first = groups.get(g - 1);
         List<MemberRef> next = groups.get(g);
         // end is the first range's end label, and nextEnd is the next range's end searched after
         // it. The merge needs the next start label to sit right after end, and both ranges to
         // list the same handler labels in the same order.
         int end = indexOfLabel(result, Processor.tryEnd(first.get(0)), 0);
         int nextEnd = end >= 0 ? indexOfLabel(result, Processor.tryEnd(next.get(0)), end + 1) : -1;
         if (nextEnd > 0 && indexOfLabel(result, Processor.tryStart(next.get(0)), end) == end + 1
               && first.stream().map(Processor::handlerLabel).toList().equals(next.stream().map(Processor::handlerLabel).toList())) {
            // Moves the first range's end label to where the second range ended and drops the
            // end/start pair between them, so one range covers both.
            result.set(nextEnd, result.get(end));
            result.remove(end + 1);
            result.remove(end);
            groups.remove(g);
         }
      }
      // Groups later in the sorted order are built first. By the time an earlier, enclosing range
      // is built, its inner ranges are already single LinkNodes inside its code.
      for (int g = groups.size() - 1; g >= 0; g--) {
         List<String> labels = groups.get(g).stream().map(Processor::handlerLabel).toList();
         if (groups.subList(0, g).stream().anyMatch(o -> o.stream().map(Processor::handlerLabel).toList().equals(labels))) {
            continue; // (a range of handlers an earlier range has too: the first of them takes them)
         }
         LinkNode link = tryBlock(result, groups.get(g));
         if (link != null) {
            // Recurses into the new body and clauses with the full handler list. A range whose
            // labels are not in a nested list finds no start label there, and tryBlock returns
            // null for it.
            for (List<Node> nested : nestedBlocks(link)) {
               replace(nested, findTryBlocks(nested, handlers));
            }
         }
      }
      return result;
   }

   /** The try block of one handler range, put in place of its code in result; null when its code is not laid out as one. */
   private static LinkNode tryBlock(List<Node> result, List<MemberRef> group) {
      // s and e are the positions of the range's start and end labels, with e searched after s.
      int s = indexOfLabel(result, Processor.tryStart(group.get(0)), 0);
      int e = indexOfLabel(result, Processor.tryEnd(group.get(0)), s + 1);
      if (s < 0 || e < 0) {
         return null;
      }
      // guard is the first handler's label and monitor the last handler's, both searched past the
      // range end. The last handler is checked for the monitor-exit-and-rethrow shape only when
      // both labels exist.
      int guard = indexOfLabel(result, Processor.handlerLabel(group.get(0)), e + 1);
      int monitor = indexOfLabel(result, Processor.handlerLabel(group.get(group.size() - 1)), e + 1);
      SyntaxNode lock = guard > 0 && monitor > 0 ? monitorExited(result, monitor) : null;
      // Searches back from the range start for a MONITORENTER on the same lock, stopping at an
      // earlier try statement. The first match moves the start label.
      for (int m = s - 1; lock != null && m >= 0 && !(result.get(m) instanceof LinkNode); m--) {
         if (isKind(result.get(m), Kind.MONITORENTER) && lock.matches(((SyntaxNode) result.get(m)).children.get(0))) {
            // dex code covers with a monitor's handler only what can throw: the handler guards all
            // the code from the monitor's enter to the last exit before the handlers
            result.add(m + 1, result.remove(s));
            // Removing at s before inserting at m + 1 is safe because m + 1 is at most s. s now
            // points at the moved start label.
            s = m + 1;
            // Finds the last MONITOREXIT of that lock between the range end and the first handler.
            // Removing e shifts that exit down one place, so inserting at x puts the end label
            // just after it, and the exit falls inside the try body.
            for (int x = guard - 1; x > e; x--) {
               if (isKind(result.get(x), Kind.MONITOREXIT) && lock.matches(((SyntaxNode) result.get(x)).children.get(0))) {
                  result.add(x, result.remove(e));
                  e = x;
                  break;
               }
            }
            break;
         }
      }
      // catches keeps one handler per distinct handler label, in group order. starts holds the
      // index of each of those labels. shared lists, per start index, every type caught at that
      // label.
      List<MemberRef> catches = new ArrayList<>();
      List<Integer> starts = new ArrayList<>();
      Map<Integer, List<TypeNode>> shared = new HashMap<>();
      for (MemberRef handler : group) {
         int h = indexOfLabel(result, Processor.handlerLabel(handler), e + 1);
         // A handler whose label was already seen adds its type to shared, which is seeded with
         // the first handler's type. For example, types A and B at one label give shared {h: [A,
         // B]}. A label not found past e (h <= 0) is skipped here, and the check below then
         // rejects the range.
         if (h > 0 && !starts.contains(h)) {
            catches.add(handler);
            starts.add(h);
         } else if (h > 0) {
            // one handler for several types: a clause that catches each of them
            shared.computeIfAbsent(h, k -> new ArrayList<>(List.of(catches.get(starts.indexOf(k)).type))).add(handler.type);
         }
      }
      // Gives up unless every distinct handler label was found past the range end. A null return
      // leaves result as it was apart from any monitor label moves above.
      if (starts.isEmpty() || starts.size() != group.stream().map(Processor::handlerLabel).distinct().count()) {
         return null;
      }
      // order holds the handler positions in list order. Its first entry bounds the code after the
      // range, and each clause runs up to the next entry.
      List<Integer> order = new ArrayList<>(starts);
      order.sort(null);
      // body excludes both range labels; after is the code between the end label and the first
      // handler.
      List<Node> body = new ArrayList<>(result.subList(s + 1, e));
      // what runs after the try block completes: the code between its end and the first handler
      List<Node> after = new ArrayList<>(result.subList(e + 1, order.get(0)));
      String join = null;
      // A trailing goto in the try body names its join, the place where control goes on after the
      // try statement. The goto is dropped from the body.
      if (!body.isEmpty() && isGoto(body.get(body.size() - 1))) {
         join = targetOf(body.remove(body.size() - 1));
      }
      // last is the last non-label item of after. back is where that item's goto lands, searched
      // from the range start, or -1.
      int last = after.size() - 1;
      while (last >= 0 && after.get(last) instanceof LineBreakNode) {
         last--;
      }
      int back = last >= 0 && isGoto(after.get(last)) ? indexOfLabel(result, targetOf(after.get(last)), s) : -1;
      // go is the first item of after that never falls through, capped at last. go == last means
      // after's only way out is its final item.
      int go = 0;
      while (go < last && !endsFlow(after.get(go))) {
         go++;
      }
      // (a jump to where the range starts, from code the try block does not run into, goes to the try statement)
      boolean jumpsOut = join == null && back >= 0 && back < e && (go == last || result.subList(s, back).stream().anyMatch(n -> !(n instanceof LineBreakNode)));
      // jumpsOut requires no join yet, and a goto ending after that lands inside the range. Either
      // after has no earlier exit, or real code precedes the landing label inside the range.
      if (jumpsOut) {
         // a jump back into the try block (dex code ends the range before it): that code is the try
         // block's too; it is left by its jump to a label past the handlers, which ends it as well
         body.addAll(after);
         after.clear();
         // The first jump in the widened body to a label past the last handler becomes the join. A
         // label of that name is appended, so the body ends where that jump goes.
         for (int k = 0; k < body.size() && join == null; k++) {
            if (isJump(body.get(k)) && indexOfLabel(result, targetOf(body.get(k)), order.get(order.size() - 1)) > 0) {
               join = targetOf(body.get(k));
               body.add(new LineBreakNode(join));
            }
         }
      } else if (join == null && last >= 0 && isGoto(after.get(last)) && indexOfLabel(result, targetOf(after.get(last)), order.get(order.size() - 1)) > 0) {
         // Otherwise, a final goto in after to a label past the last handler is the join, and it
         // is removed from after.
         join = targetOf(after.remove(last));
      }
      // Still no join: each handler, in catches order, is followed to its first item that does not
      // fall through, until one yields a join.
      for (int c = 0; c < starts.size() && join == null; c++) {
         // a handler that jumps into the code after the range: the code before that label runs only
         // when the try block completes (dex code ends the range at its last throwing instruction)
         int k = starts.get(c);
         // Stops at the last item of result when the handler never leaves, so result.get(k) is
         // always in range.
         while (k < result.size() - 1 && !endsFlow(result.get(k))) {
            k++;
         }
         // at is where that handler's goto target sits in after, or -1 when the item is not a goto
         // or its target is not in after.
         int at = isGoto(result.get(k)) ? indexOfLabel(after, targetOf(result.get(k)), 0) : -1;
         if (at >= 0 && after.subList(0, at).stream().noneMatch(node -> node instanceof LineBreakNode && ((LineBreakNode) node).name.startsWith("Try_"))) {
            // (unless a range of other handlers starts in that code: their try block is not this one's)
            join = targetOf(result.get(k));
            // The code of after up to that label moves into the try body, and the label becomes
            // the join.
            body.addAll(after.subList(0, at));
            after.subList(0, at).clear();
         }
         // With jumpsOut, in is where the handler's goto target now sits inside body. stop moves
         // to the first item after it that never falls through.
         int in = jumpsOut && isGoto(result.get(k)) ? indexOfLabel(body, targetOf(result.get(k)), 0) : -1;
         int stop = in + 1;
         while (in > 0 && stop < body.size() && !endsFlow(body.get(stop))) {
            stop++;
         }
         if (in > 0 && stop < body.size() && !endsFlow(body.get(in - 1))) {
            // or, taken into the try block with the code that jumps back, the exit the try block
            // runs on to: it goes after the try statement, the try block jumps there
            join = targetOf(result.get(k));
            // Moves the code from that label through its exit out of body into after, and leaves a
            // goto to the join in its place.
            after.addAll(body.subList(in, stop + 1));
            body.subList(in, stop + 1).clear();
            body.add(in, new SyntaxNode(Kind.GOTO, new Context2(join), -1, (List<SyntaxNode>) null));
         }
      }
      // Repeated for each such branch, so several conditional branches in front of the range all
      // move into it.
      while (s > 0 && isJump(result.get(s - 1)) && !isGoto(result.get(s - 1)) && indexOfLabel(body, targetOf(result.get(s - 1)), 0) >= 0) {
         // a branch right before the range into the try block's code: the try block starts with it
         body.add(0, result.get(s - 1));
         // These two sets swap the branch and the start label, so s still names the start label
         // after s--.
         result.set(s - 1, result.get(s));
         result.set(s, body.get(0));
         s--;
      }
      // joinIndex is the join label found past the last handler. end bounds both the last clause
      // and the span the try statement replaces, and defaults to the list end.
      int joinIndex = join != null ? indexOfLabel(result, join, order.get(order.size() - 1)) : -1;
      int end = joinIndex > 0 ? joinIndex : result.size();
      // The first label past the last handler that is named by a jump, either from before the
      // handlers or from after that label, becomes end. Setting end also stops the loop.
      for (int k = order.get(order.size() - 1) + 1; k < end && joinIndex < 0; k++) {
         // no join past the handlers: the last one ends at a label that code outside them jumps to
         if (result.get(k) instanceof LineBreakNode && (isTargeted(result.subList(0, order.get(0)), ((LineBreakNode) result.get(k)).name)
               || isTargeted(result.subList(k + 1, result.size()), ((LineBreakNode) result.get(k)).name))) {
            end = k;
         }
      }
      List<Node> lead = new ArrayList<>();
      // Leading labels that code outside the body jumps to, but the body itself does not, move
      // into lead and end up just before the try statement.
      while (!body.isEmpty() && body.get(0) instanceof LineBreakNode && isTargeted(result, ((LineBreakNode) body.get(0)).name)
            && !isTargeted(body, ((LineBreakNode) body.get(0)).name)) {
         // a label the range starts with that only code outside it jumps to: the try statement's own
         lead.add(body.remove(0));
      }
      LinkNode link = new LinkNode();
      link.target = block(body);
      // clauses in the order the handlers are tried; each one's code runs to the next handler's
      for (int c = 0; c < catches.size(); c++) {
         MemberRef handler = catches.get(c);
         int from = starts.get(c);
         // next is this clause's place in order plus one. The clause code runs to the next handler
         // in list order, or to end for the last one.
         int next = order.indexOf(from) + 1;
         List<Node> code = new ArrayList<>(result.subList(from, next < order.size() ? order.get(next) : end));
         // tail is the clause's last non-label item, or null when the clause is only labels.
         Node tail = code.stream().filter(node -> !(node instanceof LineBreakNode)).reduce((a, b) -> b).orElse(null);
         // A clause that ends with a goto to the join drops it, because the join follows the try
         // statement anyway.
         if (join != null && !code.isEmpty() && isGoto(code.get(code.size() - 1)) && targetOf(code.get(code.size() - 1)).equals(join)) {
            code.remove(code.size() - 1);
         } else if (next == order.size() && end < result.size() && end != joinIndex && tail != null && !endsFlow(tail)) {
            // it runs on into the code at that label, which stays after the try statement
            code.add(new SyntaxNode(Kind.GOTO, new Context2(((LineBreakNode) result.get(end)).name), -1, (List<SyntaxNode>) null));
         }
         TemplateNode clause = new TemplateNode();
         // parameters receives the shared list, which already includes handler.type itself, so a
         // multi-type clause lists every type it catches there.
         clause.template = handler.type;
         clause.parameters.addAll(shared.getOrDefault(from, List.of()));
         // Only the first non-label item is examined: the loop always breaks after it, whether or
         // not it was the exception store.
         for (int k = 0; k < code.size(); k++) {
            Node node = code.get(k);
            if (node instanceof LineBreakNode) {
               continue;
            }
            SyntaxNode store = node instanceof SyntaxNode ? (SyntaxNode) node : null;
            // A store whose value is a load of a redirect variable titled with the ex prefix is
            // taken as the handler's store of the caught exception.
            if (store != null && store.kind == Kind.STORE && store.children.get(0).kind == Kind.LOAD
                  && ((ReferenceInfo) store.children.get(0).value).redirect
                  && ((ReferenceInfo) store.children.get(0).value).title.startsWith("ex")) {
               ReferenceInfo target = (ReferenceInfo) store.value;
               // A target without pageInfo becomes the clause variable. Otherwise the exception
               // variable itself is used and the reads of target below are rewritten.
               if (target.pageInfo == null) {
                  clause.argument = target;
               } else {
                  // a parameter's slot given the exception: the reads up to its next store read the exception
                  ReferenceInfo caught = (ReferenceInfo) store.children.get(0).value;
                  clause.argument = caught;
                  // Rewrites the loads of target in the statements that follow, stopping at a jump
                  // or a non-SyntaxNode. It stops after a statement whose own value is target and
                  // which is not a load.
                  for (int r = k + 1; r < code.size() && code.get(r) instanceof SyntaxNode && !isJump(code.get(r)); r++) {
                     SyntaxNode reader = (SyntaxNode) code.get(r);
                     for (SyntaxNode load : reader.findAll(SyntaxNode.class)) {
                        if (load.kind == Kind.LOAD && load.value == target) {
                           load.value = caught;
                           load.primaryType = caught.category;
                        }
                     }
                     if (reader.value == target && reader.kind != Kind.LOAD) {
                        break;
                     }
                  }
               }
               // The store is removed from the clause: the catch variable takes its place.
               code.remove(k);
            }
            break;
         }
         clause.items.addAll(code);
         // No store was found at the head of the clause, so the whole clause is searched for a
         // load of the caught exception.
         if (clause.argument == null) {
            // the caught exception read without a store of its own
            for (SyntaxNode load : clause.findAll(SyntaxNode.class)) {
               if (load.kind == Kind.LOAD && ((ReferenceInfo) load.value).redirect && ((ReferenceInfo) load.value).title.startsWith("ex")) {
                  clause.argument = (ReferenceInfo) load.value;
                  break;
               }
            }
         }
         link.parts.add(clause);
      }
      // Merging comes first, so foldFinally sees the final clauses. foldFinally gets after, or,
      // when the try block only jumps out to a join, a live view of result from the join on.
      mergeCatches(link);
      // the way out of the try block: the code after it, else (it only jumps out) the code at its join
      foldFinally(link, jumpsOut && joinIndex > 0 ? result.subList(joinIndex, result.size()) : after);
      // Removes s through end - 1 backwards, so indexes stay valid. Then lead goes in at s,
      // followed by the LinkNode and then after.
      for (int k = end - 1; k >= s; k--) {
         result.remove(k);
      }
      result.add(s, link);
      result.addAll(s, lead);
      result.addAll(s + lead.size() + 1, after);
      return link;
   }

   /** The monitor a handler at index exits before it throws the caught exception again; null if it does not. */
   private static SyntaxNode monitorExited(List<Node> items, int index) {
      // Takes the first three non-label items after the handler label. A store, a MONITOREXIT and
      // an ATHROW in that order match, and the MONITOREXIT's operand is returned for comparison
      // with each MONITORENTER.
      List<Node> code = new ArrayList<>();
      for (int k = index + 1; k < items.size() && code.size() < 3; k++) {
         if (!(items.get(k) instanceof LineBreakNode)) {
            code.add(items.get(k));
         }
      }
      return code.size() == 3 && isKind(code.get(0), Kind.STORE) && isKind(code.get(1), Kind.MONITOREXIT) && isKind(code.get(2), Kind.ATHROW)
            ? ((SyntaxNode) code.get(1)).children.get(0) : null;
   }

   private static boolean leaves(Node node) {
      if (!(node instanceof SyntaxNode)) {
         return false;
      }
      Kind kind = ((SyntaxNode) node).kind;
      // ATHROW and every kind whose name ends in RETURN count, so typed and void returns are all
      // covered.
      return kind == Kind.ATHROW || kind.name().endsWith("RETURN");
   }

   /** Whether control never goes on from node to the one after it. */
   private static boolean endsFlow(Node node) {
      // A switch also counts, because it always jumps to one of its targets.
      return leaves(node) || isGoto(node) || node instanceof SyntaxNode && ((SyntaxNode) node).value instanceof Context2[];
   }

   /**
    * A label followed by at most four plain statements, the last a return or throw, is an exit
    * that several paths share: each unconditional jump back to it gets a copy of those statements
    * instead; the shared copy goes when nothing reaches it any more.
    */
   static void copyExitBlocks(Node root, List<Node> items) {
      // Recurses first into the try statements and switches at i, then checks whether i is itself
      // an exit label.
      for (int i = 0; i < items.size(); i++) {
         for (List<Node> nested : nestedBlocks(items.get(i))) {
            // and the exits inside a try block or a handler
            copyExitBlocks(root, nested);
         }
         if (!(items.get(i) instanceof LineBreakNode)) {
            continue;
         }
         List<SyntaxNode> exit = new ArrayList<>();
         // Collects at most four statements after the label. It stops at a jump, a switch or a
         // non-SyntaxNode, or just after a return or throw. For example, L: x = 1; return x; gives
         // [x = 1, return x].
         for (int k = i + 1; k < items.size() && k <= i + 4; k++) {
            Node node = items.get(k);
            if (!(node instanceof SyntaxNode) || isJump(node) || ((SyntaxNode) node).value instanceof Context2[]) {
               break;
            }
            exit.add((SyntaxNode) node);
            if (leaves(node)) {
               break;
            }
         }
         if (exit.isEmpty() || !leaves(exit.get(exit.size() - 1))) {
            continue;
         }
         String name = ((LineBreakNode) items.get(i)).name;
         // only the jumps back to it: a forward jump is a branch the later steps give a form
         copyExit(items.subList(i + 1 + exit.size(), items.size()), name, exit);
         // and the jumps out of a try block or a handler before it, which can only go there by a jump
         for (int j = 0; j < i; j++) {
            if (items.get(j) instanceof LinkNode) {
               copyExit(items.get(j), name, exit);
            }
         }
         // unless the block lies in a loop that the jump lies in too: there the jump leaves the loop
         for (int j = i - 1; j >= 0; j--) {
            // Such a conditional jump is replaced by its negation to a new Skip label, a copy of
            // the exit, and that label. For example, if (c) goto L becomes if (!c) goto Skip_L_j;
            // exit copy; Skip_L_j:.
            if (isJump(items.get(j)) && !isGoto(items.get(j)) && targetOf(items.get(j)).equals(name)
                  && loopsBackOver(items, i + exit.size() + 1, j)) {
               SyntaxNode negated = negate(conditionOf((SyntaxNode) items.get(j)));
               String skip = "Skip_" + name + "_" + j;
               List<Node> copy = new ArrayList<>();
               copy.add(new SyntaxNode(negated.kind, new Context2(skip), -1, negated.children));
               for (SyntaxNode statement : exit) {
                  copy.add(statement.clone());
               }
               copy.add(new LineBreakNode(skip));
               items.remove(j);
               items.addAll(j, copy);
               // One item became copy.size() items before the label, so i moves by the difference
               // and stays on the label.
               i += copy.size() - 1;
            }
         }
         // Targets are counted over the whole root, so jumps in enclosing lists still keep the
         // label alive.
         Map<String, Integer> targets = new HashMap<>();
         names(root, targets);
         // The shared exit is removed only when no jump names its label and the item before it
         // never falls through. The i-- makes the item that moved into i the next one examined.
         if (!targets.containsKey(name) && i > 0 && endsFlow(items.get(i - 1))) {
            for (int k = i + exit.size(); k >= i; k--) {
               items.remove(k);
            }
            i--;
         }
      }
   }

   /**
    * Returns the non-label items as SyntaxNodes, or null when any other node kind, such as a loop,
    * condition or try statement, is present.
    */
   private static List<SyntaxNode> statements(List<Node> items) {
      List<SyntaxNode> statements = new ArrayList<>();
      for (Node node : items) {
         if (node instanceof SyntaxNode) {
            statements.add((SyntaxNode) node);
         } else if (!(node instanceof LineBreakNode)) {
            return null;
         }
      }
      return statements;
   }

   /** Where the statements of code occur in items, from index at on (labels skipped); -1 if not there. */
   private static int endOfCopy(List<Node> items, int at, List<SyntaxNode> code) {
      // Returns the index just past the last matched statement. For example, code [a, b] against
      // items [L, a, b, c] from 0 gives 3.
      int k = at;
      for (SyntaxNode statement : code) {
         while (k < items.size() && items.get(k) instanceof LineBreakNode) {
            k++;
         }
         if (k >= items.size() || !(items.get(k) instanceof SyntaxNode) || !statement.matches((SyntaxNode) items.get(k))) {
            return -1;
         }
         k++;
      }
      return k;
   }

   /**
    * A last handler for any exception that runs some statements and throws the exception again is
    * a finally block, when each way out of the try block and of the other handlers runs those
    * statements too (the compiler copies them there): the copies go and the statements become the
    * finally block.
    */
   private static void foldFinally(LinkNode link, List<Node> after) {
      TemplateNode last = link.parts.isEmpty() ? null : link.parts.get(link.parts.size() - 1);
      // The last clause qualifies only when it catches everything: it has no template or its
      // template is Throwable.
      boolean any = last != null && (last.template == null || "java.lang.Throwable".equals(last.template.getQualifiedName()));
      List<SyntaxNode> handler = any ? statements(last.items) : null;
      // Needs at least one statement before a final ATHROW, and that ATHROW must rethrow the
      // clause's own caught variable.
      if (handler == null || handler.size() < 2 || handler.get(handler.size() - 1).kind != Kind.ATHROW
            || handler.get(handler.size() - 1).children.get(0).value != last.argument) {
         return;
      }
      // code is the handler's statements without the rethrow, the sequence looked for at every
      // other way out.
      List<SyntaxNode> code = handler.subList(0, handler.size() - 1);
      // the way out of the try block: the code after it starts with the copy, or (when the try
      // block runs on to its join) its own code ends with it
      boolean inside = endOfCopy(after, 0, code) < 0;
      // ways is every other clause, plus the try body when inside is true.
      List<CompositeNode> ways = new ArrayList<>(link.parts.subList(0, link.parts.size() - 1));
      if (inside) {
         ways.add(link.target);
      }
      // each other handler (and such a try block) runs the copy right before its last statement
      // (its return or throw), or last
      List<List<Integer>> cuts = new ArrayList<>();
      for (int c = 0; c < ways.size(); c++) {
         List<Node> items = ways.get(c).items;
         List<Integer> statements = new ArrayList<>();
         for (int k = 0; k < items.size(); k++) {
            if (!(items.get(k) instanceof LineBreakNode)) {
               statements.add(k);
            }
         }
         int n = statements.size();
         // exit is 1 when the last statement returns or throws, so the copy is looked for just
         // before it, and otherwise at the very end. For example, code [a, b] and items [a, b,
         // return] mark statements 0 and 1.
         int exit = n > 0 && leaves(items.get(statements.get(n - 1))) ? 1 : 0;
         // Any way that is too short or does not match ends the fold with nothing changed, because
         // cuts are applied only after every way has matched.
         if (n < code.size() + exit) {
            return;
         }
         List<Integer> copy = statements.subList(n - exit - code.size(), n - exit);
         for (int k = 0; k < code.size(); k++) {
            Node node = items.get(copy.get(k));
            if (!(node instanceof SyntaxNode) || !code.get(k).matches((SyntaxNode) node)) {
               return;
            }
         }
         List<Integer> cut = new ArrayList<>();
         cut.add(c);
         cut.addAll(copy);
         cuts.add(cut);
      }
      // Removes indexes from the highest down, so the lower ones stay valid.
      for (List<Integer> cut : cuts) {
         List<Node> items = ways.get(cut.get(0)).items;
         for (int k = cut.size() - 1; k >= 1; k--) {
            items.remove((int) cut.get(k));
         }
      }
      // When inside is false, this removes the first code.size() non-label items of after, which
      // endOfCopy matched. When inside is true, removed already equals code.size(), so nothing is
      // removed.
      for (int k = 0, removed = inside ? code.size() : 0; removed < code.size(); ) {
         if (after.get(k) instanceof LineBreakNode) {
            k++;
         } else {
            after.remove(k);
            removed++;
         }
      }
      // The handler clause is removed, and its statements become LinkNode.label, the finally
      // block.
      link.parts.remove(last);
      link.label = block(new ArrayList<>(code));
   }

   /** Whether a jump at or after from goes back to a label at or before to. */
   private static boolean loopsBackOver(List<Node> items, int from, int to) {
      // Any jump, goto or conditional, at or after from whose label sits at or before to counts.
      for (int k = from; k < items.size(); k++) {
         if (isJump(items.get(k))) {
            int target = indexOfLabel(items, targetOf(items.get(k)), 0);
            if (target >= 0 && target <= to) {
               return true;
            }
         }
      }
      return false;
   }

   private static void copyExit(List<Node> list, String name, List<SyntaxNode> exit) {
      // Runs backwards, so replacing a goto with several statements does not shift the items still
      // to visit. Only gotos are replaced, and conditional jumps to the label stay. Loops,
      // conditions and try statements are searched inside.
      for (int k = list.size() - 1; k >= 0; k--) {
         Node item = list.get(k);
         if (isGoto(item) && targetOf(item).equals(name)) {
            list.remove(k);
            for (int c = exit.size() - 1; c >= 0; c--) {
               list.add(k, exit.get(c).clone());
            }
         } else if (!(item instanceof SyntaxNode)) {
            copyExit(item, name, exit);
         }
      }
   }

   private static void copyExit(Node node, String name, List<SyntaxNode> exit) {
      // Collects every statement list under node: try and switch lists, a plain block's items,
      // both branches of a condition, and a loop's body.
      List<List<Node>> lists = new ArrayList<>(nestedBlocks(node));
      if (node instanceof CompositeNode) {
         lists.add(((CompositeNode) node).items);
      } else if (node instanceof SectionNode) {
         lists.add(((SectionNode) node).body.items);
         lists.add(((SectionNode) node).subsection.items);
      } else if (node instanceof ExprStatement) {
         lists.add(((ExprStatement) node).body.items);
      }
      for (List<Node> list : lists) {
         copyExit(list, name, exit);
      }
   }

   /**
    * A block that code does not run into (the node before it never goes on), that starts with a
    * label one conditional jump or switch names and ends with a jump (its only other jumps going
    * there too) to a label after that jump, is code that the jump runs on its way: it goes right
    * before that label, behind a jump over it, so that a condition (with this block as its other
    * branch) or a switch's case is found there.
    */
   static void moveDetours(List<Node> items) {
      for (Node node : items) {
         for (List<Node> nested : nestedBlocks(node)) {
            // and in a try block or a handler
            moveDetours(nested);
         }
      }
      // Remembers moved labels so each block moves at most once, because the scan restarts from
      // the top after every move.
      java.util.Set<String> moved = new java.util.HashSet<>();
      for (int x = 1; x < items.size(); x++) {
         // A candidate block starts with a label right after an item that never falls through.
         if (!(items.get(x) instanceof LineBreakNode) || !endsFlow(items.get(x - 1))) {
            continue;
         }
         String name = ((LineBreakNode) items.get(x)).name;
         int end = x + 1;
         // end is the first item after the label that is not a plain statement or that never falls
         // through; the block is used only if end is a goto.
         while (end < items.size() && items.get(end) instanceof SyntaxNode && !endsFlow(items.get(end))) {
            end++;
         }
         if (end >= items.size() || !isGoto(items.get(end))) {
            continue;
         }
         int jump = -1;
         int uses = 0;
         // Counts, over the whole list and everything nested in it, how many times jumps name the
         // block's label. jump is the last item that names it.
         for (int k = 0; k < items.size(); k++) {
            Map<String, Integer> targets = new HashMap<>();
            names(items.get(k), targets);
            if (targets.containsKey(name)) {
               uses += targets.get(name);
               jump = k;
            }
         }
         String back = targetOf(items.get(end));
         // y is the block's goto target, searched after that jump.
         int y = indexOfLabel(items, back, jump + 1);
         // Rejected when the label is used more than once, or its one user is a goto or neither a
         // jump nor a switch. Also rejected when the target is missing or lies inside the block,
         // or when the block jumps anywhere else.
         if (uses != 1 || jump < 0 || isGoto(items.get(jump)) || !isJump(items.get(jump)) && !endsFlow(items.get(jump)) || y < 0 || y > x && y <= end
               || items.subList(x, end).stream().anyMatch(n -> isJump(n) && !targetOf(n).equals(back)) || !moved.add(name)) {
            // (a block goes once: two that jump back to one label took each other's place for ever)
            continue;
         }
         // the block goes right before the label it jumps back to, behind a jump over it
         List<Node> detour = new ArrayList<>(items.subList(x, end));
         // Removes the label through the goto, end inclusive. detour lacks that goto and gets one
         // back at its front instead.
         for (int k = end; k >= x; k--) {
            items.remove(k);
         }
         // A target after the block loses end - x + 1 places to the removal.
         if (y > x) {
            y -= end - x + 1;
         }
         // For example, goto Z; L: s1; goto Y; … Y: becomes goto Z; … goto Y; L: s1; Y:, so s1
         // runs straight into Y and the jump to L becomes a branch over it.
         detour.add(0, new SyntaxNode(Kind.GOTO, new Context2(back), -1, (List<SyntaxNode>) null));
         items.addAll(y, detour);
         // After x++ the scan starts again at index 1, because the move can create new candidates
         // anywhere.
         x = 0;
      }
   }

   /**
    * A clause whose code only stores the exception and jumps into another clause, right after that
    * one's own store, catches its type with that clause: the two are one clause with both types.
    */
   private static void mergeCatches(LinkNode link) {
      // Runs from the last clause back, so removing clause c does not shift the clauses still to
      // be checked.
      for (int c = link.parts.size() - 1; c >= 0; c--) {
         TemplateNode clause = link.parts.get(c);
         List<Node> code = new ArrayList<>();
         for (Node node : clause.items) {
            if (!(node instanceof LineBreakNode)) {
               code.add(node);
            }
         }
         // A candidate clause, labels aside, is a goto alone or a store followed by a goto.
         if (code.size() > 2 || code.isEmpty() || !isGoto(code.get(code.size() - 1))
               || code.size() == 2 && !(isKind(code.get(0), Kind.STORE))) {
            continue;
         }
         String target = targetOf(code.get(code.size() - 1));
         for (TemplateNode other : link.parts) {
            int at = indexOfLabel(other.items, target, 0);
            if (other == clause || at < 0) {
               continue;
            }
            boolean head = true;
            for (int k = 0; k < at; k++) {
               Node node = other.items.get(k);
               // head holds when everything before the target label is a label, or a store among
               // the first items: index up to 1, or up to 2 when the clause starts with a label.
               head &= node instanceof LineBreakNode || isKind(node, Kind.STORE) && k <= 1 + (other.items.get(0) instanceof LineBreakNode ? 1 : 0);
            }
            if (!head) {
               continue;
            }
            // The first merge adds the clause's own type, so parameters lists every type it
            // catches.
            if (other.parameters.isEmpty()) {
               other.parameters.add(other.template);
            }
            other.parameters.add(clause.template);
            link.parts.remove(c);
            break;
         }
      }
   }

   private static boolean isKind(Node node, Kind kind) {
      return node instanceof SyntaxNode && ((SyntaxNode) node).kind == kind;
   }

   /** A label, then code, then a jump back to it: a loop over that code. */
   static List<Node> findLoops(List<Node> items) {
      List<Node> result = new ArrayList<>(items);
      for (int i = 0; i < result.size(); i++) {
         Node node = result.get(i);
         // Both branches of a condition are searched for loops and rebuilt as new blocks.
         if (node instanceof SectionNode) {
            SectionNode section = (SectionNode) node;
            section.body = block(findLoops(section.body.items));
            section.subsection = block(findLoops(section.subsection.items));
            continue;
         }
         for (List<Node> nested : nestedBlocks(node)) {
            replace(nested, findLoops(nested));
         }
         if (!(node instanceof LineBreakNode)) {
            continue;
         }
         String name = ((LineBreakNode) node).name;
         int back = -1;
         // back is the last jump in this list to the label, so the loop covers every direct jump
         // back to it.
         for (int j = result.size() - 1; j > i; j--) {
            if (isJump(result.get(j)) && targetOf(result.get(j)).equals(name)) {
               back = j;
               break;
            }
         }
         for (int j = result.size() - 1; j > i && back < 0; j--) {
            if (!isJump(result.get(j)) && isTargeted(List.of(result.get(j)), name)) {
               // a jump back from inside a try block or a handler: the loop runs on to the first
               // statement after it that does not go on, and goes back after that
               int k = j + 1;
               // Inserts a goto after the first later exit. For example, L: try {… goto L …}
               // return; becomes L: try {…} return; goto L, and that goto is then the back jump.
               while (k < result.size() && !endsFlow(result.get(k))) {
                  k++;
               }
               if (k < result.size()) {
                  back = k + 1;
                  result.add(back, new SyntaxNode(Kind.GOTO, new Context2(name), -1, (List<SyntaxNode>) null));
               }
            }
         }
         if (back < 0) {
            continue;
         }
         // body runs from the label up to, but not including, the back jump, and body.get(0) is
         // the label.
         SyntaxNode jump = (SyntaxNode) result.get(back);
         List<Node> body = new ArrayList<>(result.subList(i, back));
         ExprStatement loop = new ExprStatement();
         int start = i;
         if (jump.kind == Kind.GOTO) {
            // a loop tested at its top: label, if (!condition) goto exit, body, goto label, exit:
            if (body.size() > 1 && isJump(body.get(1)) && ((SyntaxNode) body.get(1)).kind != Kind.GOTO
                  && indexOfLabel(result, targetOf(body.get(1)), back + 1) == back + 1) {
               // For example, L: if (x >= n) goto E; s; goto L; E: gives a loop on x < n with body
               // L: s.
               loop.expression = negate(conditionOf((SyntaxNode) body.remove(1)));
            }
         } else {
            // entry is the target of a goto right before the label, if there is one.
            String entry = i > 0 && isJump(result.get(i - 1)) && ((SyntaxNode) result.get(i - 1)).kind == Kind.GOTO
                  ? targetOf(result.get(i - 1)) : null;
            Node before = result.get(back - 1);
            if (entry != null && before instanceof LineBreakNode && ((LineBreakNode) before).name.equals(entry)) {
               // goto test, label, body, test: if (condition) goto label: a loop tested at its top
               start = i - 1;
               // start moves back one, so the entry goto is removed with the loop and the test
               // becomes the loop's expression.
               loop.expression = conditionOf(jump);
            } else {
               // label, body, if (condition) goto label: tested at the end, it leaves when the condition fails
               String exit = "Exit_" + name;
               // Here loop.expression is not set: the loop is entered unconditionally and leaves
               // through a negated jump to the new Exit label at its end.
               SyntaxNode leave = new SyntaxNode(negate(conditionOf(jump)).kind, new Context2(exit), -1,
                     negate(conditionOf(jump)).children);
               body.add(leave);
               result.add(back + 1, new LineBreakNode(exit));
            }
         }
         // Inner loops are found only in the body after the label, then the label is put back at
         // the front.
         loop.body = block(findLoops(body.subList(1, body.size())));
         loop.body.items.add(0, body.get(0));
         // Removes start through back inclusive, the back jump among them, before inserting the
         // loop.
         for (int k = back; k >= start; k--) {
            result.remove(k);
         }
         result.add(start, loop);
         // Together with i++, this moves the scan past the new loop.
         i = start;
      }
      return result;
   }

   private static boolean isConditional(Node node) {
      return isJump(node) && ((SyntaxNode) node).kind != Kind.GOTO;
   }

   /**
    * Two conditional jumps in a row to one target are one jump on either condition; a jump over
    * the next conditional jump, to the label right after it, is one jump on the first condition
    * failing and the second holding.
    */
   static void mergeConditions(List<Node> result) {
      for (int i = 0; i + 1 < result.size(); i++) {
         if (!isConditional(result.get(i)) || !isConditional(result.get(i + 1))) {
            continue;
         }
         SyntaxNode first = (SyntaxNode) result.get(i);
         SyntaxNode second = (SyntaxNode) result.get(i + 1);
         SyntaxNode merged = null;
         if (targetOf(first).equals(targetOf(second))) {
            // Same target: jump when first or second holds.
            merged = logical(Kind.LOGICAL_OR, (Context2) second.value, conditionOf(first), conditionOf(second));
         } else if (i + 2 < result.size() && result.get(i + 2) instanceof LineBreakNode
               && ((LineBreakNode) result.get(i + 2)).name.equals(targetOf(first))) {
            // For example, if (a) goto L1; if (b) goto L2; L1: becomes if (!a && b) goto L2.
            merged = logical(Kind.LOGICAL_AND, (Context2) second.value, negate(conditionOf(first)), conditionOf(second));
         }
         if (merged != null) {
            result.set(i, merged);
            result.remove(i + 1);
            // After the set and the remove, the item at i + 1 is the old L1 label, which the
            // else-if above proved is a LineBreakNode.
            if (merged.kind == Kind.LOGICAL_AND && !isTargeted(result, ((LineBreakNode) result.get(i + 1)).name)) {
               // the label the first jump went to, now named by no jump
               result.remove(i + 1);
            }
            // Steps back two places so the merged jump can combine with the one before it.
            i = Math.max(i - 2, -1);
         }
      }
   }

   /**
    * Looks into nested nodes too, because names walks all descendants.
    */
   private static boolean isTargeted(List<Node> items, String name) {
      Map<String, Integer> targets = new HashMap<>();
      for (Node node : items) {
         names(node, targets);
      }
      return targets.containsKey(name);
   }

   /**
    * A forward conditional jump over code: a condition; with a jump over more code at its end, with
    * an else. exit names the label that control reaches when it runs off the end of items (null at
    * the top); a jump there is a jump to the end of items.
    */
   static List<Node> findConditions(List<Node> items, String exit) {
      List<Node> result = new ArrayList<>(items);
      // Compound conditions are merged first, so each becomes one jump before branches are found.
      mergeConditions(result);
      // A final goto to exit is dropped, because running off the end of items already goes there.
      if (exit != null && !result.isEmpty() && isJump(result.get(result.size() - 1))
            && ((SyntaxNode) result.get(result.size() - 1)).kind == Kind.GOTO && targetOf(result.get(result.size() - 1)).equals(exit)) {
         result.remove(result.size() - 1);
      }
      for (int i = 0; i < result.size(); i++) {
         Node node = result.get(i);
         if (node instanceof ExprStatement) {
            ExprStatement loop = (ExprStatement) node;
            List<Node> body = loop.body.items;
            // A loop body is searched with its head label as exit, so a jump back to the head
            // reads as running off the end.
            String head = !body.isEmpty() && body.get(0) instanceof LineBreakNode ? ((LineBreakNode) body.get(0)).name : null;
            loop.body = block(findConditions(body, head));
            continue;
         }
         if (node instanceof SyntaxNode && ((SyntaxNode) node).value instanceof Context2[]) {
            findSwitch(result, i, exit);
            continue;
         }
         // Each nested list of a try statement gets as exit the label right after the statement,
         // null when a non-label follows, or this list's exit when the statement is last.
         if (node instanceof LinkNode) {
            String next = i + 1 < result.size() ? result.get(i + 1) instanceof LineBreakNode
                  ? ((LineBreakNode) result.get(i + 1)).name : null : exit;
            for (List<Node> nested : nestedBlocks(node)) {
               replace(nested, findConditions(nested, next));
            }
            continue;
         }
         // Gotos and non-jumps are left as they are; only conditional jumps start a condition.
         if (!isJump(node) || ((SyntaxNode) node).kind == Kind.GOTO) {
            continue;
         }
         String target = targetOf(node);
         // The jump must go forward to a label in this list, or to exit, in which case t is the
         // list end.
         int t = indexOfLabel(result, target, i + 1);
         if (t < 0 && target.equals(exit)) {
            t = result.size();
         }
         if (t < 0) {
            continue;
         }
         SectionNode section = new SectionNode();
         // The jump skips the then code when its condition holds, so that code runs on the negated
         // condition.
         section.heading = negate(conditionOf((SyntaxNode) node));
         List<Node> then = new ArrayList<>(result.subList(i + 1, t));
         List<Node> otherwise = new ArrayList<>();
         int end = t;
         String after = t < result.size() ? target : exit;
         Node last = then.isEmpty() ? null : then.get(then.size() - 1);
         // When then ends with a goto to a label after t, or to exit, the code from t to that
         // label is the else branch.
         if (last != null && isJump(last) && ((SyntaxNode) last).kind == Kind.GOTO && t < result.size()) {
            String join = targetOf(last);
            int e = indexOfLabel(result, join, t + 1);
            if (e < 0 && join.equals(exit)) {
               e = result.size();
            }
            if (e > 0) {
               then.remove(then.size() - 1);
               otherwise.addAll(result.subList(t, e));
               end = e;
               after = join;
            }
         }
         // Both branches are searched recursively with after as exit, so a goto to after at their
         // end disappears.
         section.body = block(findConditions(then, after));
         section.subsection = block(findConditions(otherwise, after));
         if (section.body.items.stream().allMatch(LineBreakNode.class::isInstance)
               && !section.subsection.items.stream().allMatch(LineBreakNode.class::isInstance)) {
            // nothing to do when the condition holds: the condition that leads to the else
            section.heading = negate(section.heading);
            CompositeNode swap = section.body;
            section.body = section.subsection;
            section.subsection = swap;
         }
         // Replaces i through end - 1. The label at end stays after the section, and with an else
         // the label at t opens the else branch.
         for (int k = end - 1; k >= i; k--) {
            result.remove(k);
         }
         result.add(i, section);
      }
      return result;
   }

   /**
    * A switch at index: each target label starts a case, which runs to the next one; the end is
    * the label the cases jump to past the last case (or the end of the list when every case leaves
    * otherwise); a default that goes to the end is no case. The switch becomes a BlockNode of
    * CountedNode cases, the end label stays after it.
    */
   static void findSwitch(List<Node> result, int index, String exit) {
      SyntaxNode node = (SyntaxNode) result.get(index);
      // targets[0] is the default target. node.uniqueItems pairs each case value (first) with an
      // index into targets (second).
      Context2[] targets = (Context2[]) node.value;
      int[] positions = new int[targets.length];
      int lastCase = index;
      for (int k = 0; k < targets.length; k++) {
         positions[k] = indexOfLabel(result, targets[k].name, index + 1);
         // If any target label is missing after the switch, the switch is left as it is.
         if (positions[k] < 0) {
            return;
         }
         if (k > 0) {
            // lastCase is the furthest non-default target.
            lastCase = Math.max(lastCase, positions[k]);
         }
      }
      int end = result.size();
      String after = exit;
      // only jumps before the last case in the list (the default when it comes last) and to a label
      // from there on are read: a jump inside a case may go to a label of that case
      int lastStart = Math.max(lastCase, positions[0]);
      // Between the switch and lastStart, the nearest label at or after lastStart that a goto
      // names becomes the end, and its name becomes after.
      for (int k = index + 1; k < lastStart; k++) {
         if (isJump(result.get(k)) && ((SyntaxNode) result.get(k)).kind == Kind.GOTO) {
            int e = indexOfLabel(result, targetOf(result.get(k)), lastCase + 1);
            if (e >= lastStart && e < end) {
               end = e;
               after = targetOf(result.get(k));
            }
         }
      }
      BlockNode block = new BlockNode();
      block.header = node.children.get(0);
      List<Integer> starts = new ArrayList<>();
      for (int k = 0; k < targets.length; k++) {
         // Targets at or past end are no case, and targets sharing a label share one case.
         if (positions[k] < end && !starts.contains(positions[k])) {
            starts.add(positions[k]);
         }
      }
      starts.sort(null);
      for (int c = 0; c < starts.size(); c++) {
         int start = starts.get(c);
         int stop = c + 1 < starts.size() ? starts.get(c + 1) : end;
         CountedNode label = new CountedNode();
         // When the default shares its label with values, the values' case is added empty and a
         // new valueless case gets the code, so those values fall through into it.
         boolean isDefault = positions[0] == start;
         for (IntPair pair : node.uniqueItems) {
            if (positions[pair.second] == start) {
               label.values.add(pair.first);
            }
         }
         if (isDefault && !label.values.isEmpty()) {
            block.items.add(label);
            label = new CountedNode();
         }
         // A case's exit is the next case's label, or after for the last case.
         label.items.addAll(findConditions(result.subList(start, stop), c + 1 < starts.size()
               ? ((LineBreakNode) result.get(stop)).name : after));
         block.items.add(label);
      }
      // Removes index through end - 1; the end label stays after the switch.
      for (int k = end - 1; k >= index; k--) {
         result.remove(k);
      }
      result.add(index, block);
   }

   /**
    * Returns the block's only non-label item when it is a STORE, otherwise null.
    */
   private static SyntaxNode onlyStore(CompositeNode block) {
      List<Node> real = new ArrayList<>();
      for (Node node : block.items) {
         if (!(node instanceof LineBreakNode)) {
            real.add(node);
         }
      }
      return real.size() == 1 && real.get(0) instanceof SyntaxNode && ((SyntaxNode) real.get(0)).kind == Kind.STORE
            ? (SyntaxNode) real.get(0) : null;
   }

   private static boolean isIntConstant(SyntaxNode node, int value) {
      return node.kind == Kind.LDC && node.value instanceof Integer && (Integer) node.value == value;
   }

   /** if (c) v = a; else v = b; becomes v = c ? a : b, and c ? 1 : 0 becomes c (a boolean). */
   static void foldChoices(List<Node> items) {
      for (int i = 0; i < items.size(); i++) {
         Node node = items.get(i);
         for (List<Node> nested : nestedBlocks(node)) {
            foldChoices(nested);
         }
         if (node instanceof ExprStatement) {
            foldChoices(((ExprStatement) node).body.items);
         } else if (node instanceof SectionNode) {
            SectionNode section = (SectionNode) node;
            foldChoices(section.body.items);
            foldChoices(section.subsection.items);
            // Both branches must be single stores to one redirect variable, compared by identity.
            SyntaxNode first = onlyStore(section.body);
            SyntaxNode second = onlyStore(section.subsection);
            if (first == null || second == null || first.value != second.value
                  || !((ReferenceInfo) first.value).redirect) {
               continue;
            }
            SyntaxNode a = first.children.get(0);
            SyntaxNode b = second.children.get(0);
            SyntaxNode value;
            ReferenceInfo variable = (ReferenceInfo) first.value;
            // For example, if (c) v = 1; else v = 0; becomes v = c, and v's category turns
            // boolean.
            if (isIntConstant(a, 1) && isIntConstant(b, 0)) {
               value = section.heading;
               variable.category = StandardTypes.BOOLEAN_TYPE;
            } else if (isIntConstant(a, 0) && isIntConstant(b, 1)) {
               value = negate(section.heading);
               variable.category = StandardTypes.BOOLEAN_TYPE;
            } else {
               // Any other pair becomes a CHOICE over (c, a, b), typed from a, or from b when a
               // has no type.
               value = new SyntaxNode(Kind.CHOICE, null, -1, List.of(section.heading, a, b));
               value.primaryType = a.primaryType != null ? a.primaryType : b.primaryType;
            }
            SyntaxNode store = new SyntaxNode(Kind.STORE, variable, -1, List.of(value));
            store.primaryType = variable.category;
            // The SectionNode is replaced in place by the single store.
            items.set(i, store);
         }
      }
   }

   /**
    * Per variable, slot 0 counts non-load uses such as stores and slot 1 counts loads, over the
    * whole subtree.
    */
   private static void count(Node node, Map<ReferenceInfo, int[]> counts) {
      if (node instanceof SyntaxNode) {
         SyntaxNode syntax = (SyntaxNode) node;
         if (syntax.value instanceof ReferenceInfo) {
            counts.computeIfAbsent((ReferenceInfo) syntax.value, k -> new int[2])[syntax.kind == Kind.LOAD ? 1 : 0]++;
         }
      }
      for (Node child : node.getChildNodes()) {
         count(child, counts);
      }
   }

   /**
    * Finds the load of variable in node, when all that is computed before it there (in the order
    * of evaluation) is free of effects; null otherwise.
    */
   private static SyntaxNode[] findLoad(SyntaxNode node, SyntaxNode parent, ReferenceInfo variable, boolean[] blocked) {
      // Children are visited first, left to right, in evaluation order. Anything evaluated before
      // the load that is not a constant, a load or null sets blocked, and the search stops.
      for (SyntaxNode child : node.children) {
         SyntaxNode[] found = findLoad(child, node, variable, blocked);
         if (found != null || blocked[0]) {
            return found;
         }
      }
      if (node.kind == Kind.LOAD && node.value == variable) {
         // Returns the load and its parent; the parent is null when node itself is the load.
         return new SyntaxNode[] {node, parent};
      }
      if (node.kind != Kind.LDC && node.kind != Kind.LOAD && node.kind != Kind.ACONST_NULL) {
         blocked[0] = true;
      }
      return null;
   }

   /** A stack variable stored once and read once, in the statement right after: the value goes there. */
   static void inline(Node root, List<Node> items) {
      // Uses are counted once over the whole root before any inlining, so a use anywhere in the
      // method blocks it.
      Map<ReferenceInfo, int[]> counts = new HashMap<>();
      count(root, counts);
      inline(items, counts);
   }

   private static void inline(List<Node> items, Map<ReferenceInfo, int[]> counts) {
      for (int i = 0; i < items.size(); i++) {
         Node node = items.get(i);
         if (node instanceof ExprStatement) {
            ExprStatement loop = (ExprStatement) node;
            inline(loop.body.items, counts);
            continue;
         }
         if (node instanceof SectionNode) {
            inline(((SectionNode) node).body.items, counts);
            inline(((SectionNode) node).subsection.items, counts);
            continue;
         }
         for (List<Node> nested : nestedBlocks(node)) {
            inline(nested, counts);
         }
         // Only a STORE with another item after it can be inlined.
         if (!(node instanceof SyntaxNode) || ((SyntaxNode) node).kind != Kind.STORE || i + 1 >= items.size()) {
            continue;
         }
         SyntaxNode store = (SyntaxNode) node;
         ReferenceInfo variable = (ReferenceInfo) store.value;
         int[] uses = counts.get(variable);
         // Only redirect variables stored exactly once and loaded exactly once in the whole tree
         // are inlined.
         if (!variable.redirect || uses == null || uses[0] != 1 || uses[1] != 1) {
            continue;
         }
         Node next = items.get(i + 1);
         // The load is looked for in the next statement, or in a condition's heading.
         SyntaxNode target = next instanceof SyntaxNode ? (SyntaxNode) next
               : next instanceof SectionNode ? ((SectionNode) next).heading : null;
         SyntaxNode[] found = target == null ? null : findLoad(target, null, variable, new boolean[1]);
         // found[1] is null when the next statement is itself the load, which has no parent to
         // patch.
         if (found == null || found[1] == null) {
            continue;
         }
         // Puts the stored value where the load was, then removes the store.
         found[1].children.set(found[1].children.indexOf(found[0]), store.children.get(0));
         items.remove(i);
         // Steps back so the previous store can now be inlined into the merged statement.
         i = Math.max(i - 2, -1);
      }
   }

   /**
    * Counts every label named by a jump or switch target, through getValueList, in node and all
    * its descendants.
    */
   private static void names(Node node, Map<String, Integer> targets) {
      if (node instanceof SyntaxNode) {
         for (Context2 target : ((SyntaxNode) node).getValueList()) {
            targets.merge(target.name, 1, Integer::sum);
         }
      }
      for (Node child : node.getChildNodes()) {
         names(child, targets);
      }
   }

   /** Labels that no jump names go; so does a jump to the label right after it. */
   static void removeUnusedLabels(CompositeNode tree) {
      // Counts once for the whole tree before removing anything, so removals in this pass do not
      // change which labels count as used.
      Map<String, Integer> targets = new HashMap<>();
      names(tree, targets);
      removeUnusedLabels(tree, targets);
   }

   private static void removeUnusedLabels(Node node, Map<String, Integer> targets) {
      if (node instanceof CompositeNode) {
         List<Node> items = ((CompositeNode) node).items;
         // Runs backwards, so a removal at i leaves the earlier indexes valid.
         for (int i = items.size() - 1; i >= 0; i--) {
            Node item = items.get(i);
            if (item instanceof LineBreakNode && !targets.containsKey(((LineBreakNode) item).name)) {
               items.remove(i);
            } else if (isJump(item) && ((SyntaxNode) item).kind == Kind.GOTO && i + 1 < items.size()
                  && items.get(i + 1) instanceof LineBreakNode
                  && ((LineBreakNode) items.get(i + 1)).name.equals(targetOf(item))) {
               // Drops a goto to the label right after it. The label keeps its count from before
               // the removal, so it stays until the next pass.
               items.remove(i);
            }
         }
      }
      for (Node child : node.getChildNodes()) {
         removeUnusedLabels(child, targets);
      }
   }
}
