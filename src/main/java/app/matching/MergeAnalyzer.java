/*
 * For each list node whose selected context is not null, searches back through the enclosing
 * sequence for an earlier declaration of the context's target member. When one is found, it
 * appends that declaration to the list node's before list. Subclasses supply selectContext,
 * tryMerge performs the search and edits, and changed records whether any merge succeeded. In
 * strict mode a merge also needs the list's single item to match a fixed five-step pattern tied to
 * a preceding null-initialised declaration of the default type.
 */
package app.matching;

import app.expr.RefNode;
import app.expr.ConstantNode;
import app.expr.NewObjectNode;

import app.ast2.ListNode;
import app.ast2.FilterPlan;
import app.ast2.DeclNode;
import app.ast2.SequenceNode2;
import app.ast2.WrapperNode;

import app.tree7.FlowNode;

import app.graph3.Node;
import app.graph3.NodeStack;

import app.layout.ClassInfo;
import app.layout.ExecutionContext;

import app.coverage.Coverage;

import app.crypto3.TypeCache;

import app.model.MemberType;
import app.model.TypeMembers;

import app.access.AccessMode;

import app.typemodel.Defaults;

import app.rules2.KeyedRule;
import app.rules2.DistinctKeyedRule;

import app.match.Matcher;
import app.listener.Listener;

import app.codec.ValueCursor;

import app.rewrite.NodeRewriter;

import analysis.Checks;
import analysis.ConstraintMap;

import codec.BaseVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MergeAnalyzer implements Visitor {
   /**
    * Character values that decode turns into a type name with an XOR key.
    */
   private static short[] encoded = {4364, 4369, 4362, 4364, 4377, 4381, 4352, 4358, 4359};
   public final ClassInfo context;
   /**
    * Set by visit when tryMerge succeeds and never reset, so analyze reports any merge made during
    * this instance's lifetime.
    */
   public boolean changed = false;

   public MergeAnalyzer(ClassInfo info) {
      this.context = info;
   }

   public abstract MergeAnalyzer.Context2 selectContext(ListNode listNode, NodeStack stack);

   @Override
   public Node visit(Node node, NodeStack stack) {
      if (node instanceof ListNode) {
         ListNode listNode = (ListNode)node;
         MergeAnalyzer.Context2 selected = this.selectContext(listNode, stack);
         // A null context skips the merge, but the node's context is restored either way.
         if (selected != null && this.tryMerge(listNode, stack, selected)) {
            this.changed = true;
         }
      }

      node.restoreContext(this, stack);
      return node;
   }

   public boolean analyze(FlowNode flowNode) {
      flowNode.applyVisitor(this, new NodeStack());
      return this.changed;
   }

   public boolean tryMerge(ListNode listNode, NodeStack stack, MergeAnalyzer.Context2 selected) {
      // Candidates come from the sequence one level up the stack; with no parent, or a parent that
      // is not a sequence, the list is empty and the result is false.
      int size = stack.nodes.size();
      int fallbackStart = -1;
      List<FlowNode> preceding;
      if (1 >= size) {
         preceding = new ArrayList<>();
      } else {
         // up to two flow nodes directly before the current one in the enclosing sequence
         Node parent = stack.nodes.get(1).node;
         if (parent instanceof SequenceNode2) {
            SequenceNode2 sequence = (SequenceNode2)parent;
            // Example: stack index 5 gives end 4 and start 2, so items 2 and 3 are the candidates,
            // as a view backed by the sequence.
            int end = stack.nodes.get(1).index - 1;
            int start = Math.max(end - 2, 0);
            preceding = sequence.items.subList(start, end);
         } else {
            preceding = new ArrayList<>();
         }
      }

      MemberType target = selected.target;
      MergeAnalyzer.Collector collector = new MergeAnalyzer.Collector();
      // Scans candidates from the nearest backwards, skipping unchecked non-declarations and
      // collecting the members of declarations for other members. The scan ends with no result at
      // a checked node, at the start of the list, or at a matching declaration whose member set
      // equals the collected one. It keeps the match only when the two sets differ.
      int index = preceding.size() - 1;
      FlowNode found;
      while (true) {
         if (index >= 0) {
            found = preceding.get(index);
            Node payload = found.payload;
            if (!payload.isChecked()) {
               if (!(payload instanceof DeclNode)) {
                  index--;
                  continue;
               }

               DeclNode declNode = (DeclNode)payload;
               if (!declNode.matchesDecl(target)) {
                  payload.onEvent(collector);
                  index--;
                  continue;
               }

               MergeAnalyzer.Collector declCollector = new MergeAnalyzer.Collector();
               declNode.onEvent(declCollector);
               if (!Checks.isSameSet(collector.seen, declCollector.seen)) {
                  break;
               }
            }
         }

         found = null;
         break;
      }

      if (found == null) {
         return false;
      } else {
         DeclNode decl = (DeclNode)found.payload;
         // Clears the found node's comment, drops the list's last node and appends a new flow node
         // wrapping the declaration to before, creating that list on first use.
         found.setComment("");
         listNode.last = null;
         List moved = Collections.singletonList(new FlowNode(decl));
         if (listNode.before == null) {
            listNode.before = new ArrayList<>();
         }

         listNode.before.addAll(moved);
         ExecutionContext scope = selected.scope;
         if (scope != null) {
            // Like the edits above, this happens before the strict check, so these changes remain
            // even when strict matching returns false.
            scope.state = 2;
         }

         // Non-strict contexts succeed here; strict ones also need exactly one list item and the
         // pattern below.
         if (selected.strict) {
            List<FlowNode> items = listNode.items;
            if (items.size() == 1) {
               FlowNode onlyItem = items.get(0);
               int position = preceding.size() - 1;

               // Second backward scan for a declaration of its own member whose enclosing value is
               // NULL_VALUE and whose type is the default. A checked node, any other declaration
               // or running out of candidates ends in false.
               while (true) {
                  FlowNode nullDecl;
                  MemberType declared;
                  if (position >= 0) {
                     nullDecl = preceding.get(position);
                     Node payload = nullDecl.payload;
                     if (payload.isChecked()) {
                        break;
                     }

                     if (!(payload instanceof DeclNode)) {
                        --position;
                        continue;
                     }

                     DeclNode declNode = (DeclNode)payload;
                     declared = declNode.member;
                     if (!declNode.matchesDecl(declared)
                        || !declNode.enclosing.equals(ConstantNode.NULL_VALUE)
                        || !declared.getMetadata().getType().equals(Defaults.DEFAULT_TYPE)) {
                        break;
                     }
                  } else {
                     declared = null;
                     nullDecl = null;
                  }

                  if (nullDecl == null) {
                     break;
                  }

                  ArrayList children = new ArrayList<>();
                  // The single item's payload fills children, which the matchers test in order
                  // through a cursor starting at index 0.
                  onlyItem.payload.setChildren(children);
                  TypeCache cache = new TypeCache();
                  String name = decode(0, 9, 4457);
                  TypeCache.TypeDescriptor descriptor = cache.objectType(name);
                  // Step order: wrapper of the named type, keyed rule, declaration of the
                  // null-initialised member referring to that type, filter on it, distinct keyed
                  // rule.
                  Matcher[] steps = new Matcher[]{
                     new WrapperNode(null, null, descriptor, null),
                     new KeyedRule(null),
                     new DeclNode(Coverage.UNKNOWN, declared, new RefNode(descriptor)),
                     new FilterPlan(Coverage.UNKNOWN, new RefNode(descriptor)),
                     new DistinctKeyedRule(null)
                  };
                  NodeRewriter rewriter = new NodeRewriter(10);
                  int start = -1 >= children.size() ? fallbackStart : 0;
                  children.size();
                  ValueCursor cursor = new ValueCursor<>(children, start);
                  int step = 0;
                  int matched;

                  // every step has to match the children in order
                  while (true) {
                     if (step >= 5) {
                        // After all five steps match, the cursor must still hold the children list
                        // itself; otherwise this throws.
                        if (children != (List)cursor.value) {
                           throw new IllegalStateException();
                        }

                        matched = 1;
                        break;
                     }

                     if (!steps[step].matchesNode(cursor, rewriter)) {
                        matched = 0;
                        break;
                     }

                     ++step;
                  }

                  // Success also needs the cached entry for the name to still have the default
                  // type.
                  if (matched == 0 || !cache.objectType(name).cached.getMetadata().getType().equals(Defaults.DEFAULT_TYPE)) {
                     return false;
                  }

                  nullDecl.setComment("");
                  listNode.items.clear();
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Builds a string from encoded[start, end) by XOR-ing each value with key and using the result
    * as a char.
    */
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int i = 0; i < end - start; i++) {
         chars[i] = (char)(encoded[start + i] ^ key);
      }
      return new String(chars);
   }

   /**
    * Records every member it visits; tryMerge compares these sets between declarations.
    */
   public static class Collector extends BaseVisitor {
      public final Set<MemberType> seen = new HashSet<>();

      @Override
      public MemberType visitMember(MemberType member, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
         this.seen.add(member);
         return member;
      }

      public Collector() {
         super(8);
      }
   }

   /**
    * Context for one list node: the member to merge, an optional scope marked once a declaration
    * is found, and the strict flag; the three-argument constructor is strict and has no trail.
    */
   public static class Context2 {
      public final MemberType target;
      public final MemberType guard;
      public final ExecutionContext scope;
      public final boolean strict;
      public final List<FlowNode> trail;

      public Context2(ExecutionContext scope, MemberType target, MemberType guard) {
         this.scope = scope;
         this.target = target;
         this.guard = guard;
         this.strict = true;
         this.trail = null;
      }

      public Context2(ExecutionContext scope, MemberType target, MemberType guard, boolean strict, List<FlowNode> trail) {
         this.scope = scope;
         this.target = target;
         this.guard = guard;
         this.strict = strict;
         this.trail = trail;
      }
   }

   public static class Finder implements Listener {
      private static short[] encoded = {6004, 6012, 7928, 7920, 7852, 2112, 2120, 2069, 6092, 6107, 6093, 6097, 6091, 6092,
              6109, 6107, 9790, 9762, 9784, 9765, 9789, 9771, 9768, 9766, 9775};
      public MemberType primary;
      public MemberType secondary;
      public NewObjectNode entry;

      public final NewObjectNode findEntry(TypeCache cache, String name) {
         TypeCache.MethodRef ref = cache.methodRefs.get(name);
         return ref == null ? null : ref.cached;
      }

      @Override
      public void collectStatement(String s, Node node) {
      }

      @Override
      public void onWarning(String name, TypeCache cache) {
         // Takes the entry under the first of three names that the cache holds, in order, then
         // reads two object types from the cache.
         this.entry = this.findEntry(cache, decode(0, 2, 5906));
         if (this.entry == null) {
            this.entry = this.findEntry(cache, decode(2, 5, 7838));
         }

         if (this.entry == null) {
            this.entry = this.findEntry(cache, decode(5, 8, 2086));
         }

         this.primary = cache.objectType(decode(8, 16, 6078)).cached;
         this.secondary = cache.objectType(decode(16, 25, 9802)).cached;
      }

      private static String decode(int start, int end, int key) {
         char[] chars = new char[end - start];

         for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ key);
         }

         return new String(chars);
      }
   }
}
