/*
 * Walks class, fragment, loop and element nodes, recording the node currently being walked in
 * `target`, and runs a fixed sequence of rewriting passes on each value block. For a class, it
 * then takes the results gathered by `inliner`, sorts them with IndexComparator and installs them
 * as the class's methods. Blocks with no parent also go through method inlining and the
 * resolver-backed passes. The three static visitors are shared by every instance.
 */
package app.inline;

import app.tree.BaseInfo;
import app.tree.ClassNode;
import app.layout.tree.FragmentNode;
import app.tree.ValueNode;
import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.tree.LoopNode;
import app.layout.tree.ReferenceNode;
import app.frames.TypeResolver;
import app.util7.ItemList;
import holder.BaseVisitor;

public class StyleVisitor extends BaseVisitor {
   public MethodInliner refiner;
   public InnerClassFixer.MemberRenamer wrapper;
   public BaseInfo target;
   public PathSimplifier collector = new PathSimplifier();
   public FieldRewriter pruner = new FieldRewriter();
   public RunCollector inliner = new RunCollector();
   public ListPruner sorter = new ListPruner();
   public PathSimplifier reducer;
   public static final EntryMerger sizeVisitor = new EntryMerger();
   public static final Annotation layoutVisitor = new Annotation();
   public static final SymbolMapper measureVisitor = new SymbolMapper();

   @Override
   public void visitClass(ClassNode classNode) {
      this.target = classNode;
      // -1049 is the complement of 1048 (8 + 16 + 1024), so this clears exactly those three bits
      // of `code` and keeps all others.
      classNode.code &= -1049;
      classNode.info.accept(this);
      this.inliner.visitValue(classNode.info);
      RunCollector runs = this.inliner;
      // Sorting is skipped for an empty list. The sorted results become the new method list.
      if (!runs.results.isEmpty()) {
         runs.results.sort(new RunCollector.IndexComparator());
      }

      classNode.methods = new ItemList<>(runs.results);
   }

   @Override
   public void visitFragment(FragmentNode fragment) {
      this.target = fragment;
      this.walk(fragment.info);
   }

   @Override
   public void visitLoop(LoopNode loop) {
      this.target = loop;
      this.walk(loop.info);
   }

   @Override
   public void visitElement(ElementNode element) {
      this.target = element;
      this.walk(element.info);
   }

   @Override
   public void visitValue(ValueNode node) {
      Block block = (Block)node;
      if (block.terms != null) {
         // Walking the nested terms can reassign `target`, so it is restored for the passes below,
         // which read its name.
         BaseInfo savedTarget = this.target;
         this.walk(block.terms);
         this.target = savedTarget;
      }

      // The collector needs the enclosing node's name before it visits the block.
      this.collector.context = this.target.name;
      this.wrapper.visitValue(node);
      this.collector.visitValue(node);
      this.pruner.visitValue(node);
      this.sorter.visitValue(node);
      sizeVisitor.visitValue(node);
      layoutVisitor.visitValue(node);
      if (block.parent == null) {
         if (block.terms != null) {
            MethodInliner methodInliner = this.refiner;
            // Cleared so that only the methods collected from this block decide whether the
            // block's type is visited.
            methodInliner.classMethods.clear();
            methodInliner.collector.visitValue(block);
            if (!methodInliner.classMethods.isEmpty()) {
               MethodInliner visitor = this.refiner;
               if (block.type != null) {
                  block.type.accept(visitor);
               }
            }
         }

         // `reducer` is built with the resolver, unlike `collector`, and runs only on parentless
         // blocks.
         this.reducer.visitValue(node);
         measureVisitor.visitValue(node);
      }

   }

   public StyleVisitor(TypeResolver resolver) {
      this.refiner = new MethodInliner(resolver);
      this.wrapper = new InnerClassFixer.MemberRenamer(resolver);
      this.reducer = new PathSimplifier(resolver);
   }
}
