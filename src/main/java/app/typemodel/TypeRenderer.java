/*
 * Writes a type together with the annotations recorded for one index, taken from a RecordRegistry.
 * The constructor gathers the registry's items for five filters once. writeAnnotated then merges
 * two named records' groups with the formal-parameter items for the index and lets Unifier choose
 * nodes and bindings. It writes the nodes, then either the plain type or the type's prefix builder
 * with the bindings applied.
 */
package app.typemodel;

import java.util.ArrayList;
import java.util.List;

import app.element.Element;
import annotation.Pipeline;
import app.records.Filter;
import app.records.GroupListRecord;
import app.records.GroupRecord;
import app.records.NestedListRecord;
import app.records.RecordRegistry;
import app.records.Constant;
import app.format2.ItemList;
import app.config.DirectiveSet;
import app.functional.Predicate2;
import app.output.CodeWriter;
import app.transport.HandleProvider;
import util.collect.CollectionUtils;
import util.collect.FlowTransforms;

public class TypeRenderer {
   private static short[] stringData = {636, 603, 576, 602, 583, 579, 587, 632, 583, 605, 583, 588, 578, 587, 638,
         591, 604, 591, 579, 587, 602, 587, 604, 623, 576, 576, 577, 602, 591, 602, 583, 577, 576, 605, 3330, 3365,
         3390, 3364, 3385, 3389, 3381, 3353, 3390, 3366, 3385, 3363, 3385, 3378, 3388, 3381, 3328, 3377, 3362, 3377,
         3389, 3381, 3364, 3381, 3362, 3345, 3390, 3390, 3391, 3364, 3377, 3364, 3385, 3391, 3390, 3363};
   public final RecordRegistry context;
   public final ItemList indexSet;

   public TypeRenderer(RecordRegistry context) {
      this.context = context;
      this.indexSet = ItemList.collect(context, Filter.FIELD, Filter.METHOD_RETURN, Filter.METHOD_RECEIVER,
            Filter.THROWS, Filter.METHOD_FORMAL_PARAMETER);
   }

   /**
    * Each element is followed by a space, so a non-empty list always ends with a space before the
    * type.
    */
   public static void writeAll(List<? extends Element> src, CodeWriter writer) {
      for (Element item : src) {
         item.apply(writer);
         writer.writeChar(' ');
      }
   }

   public void writeAnnotated(Type element, int id, CodeWriter writer) {
      // Both records are looked up by name and may be absent; a missing one adds no group to the
      // concatenation.
      NestedListRecord r2 = (GroupRecord)this.context.findByName(decode(0, 34, 558));
      NestedListRecord r1 = (GroupListRecord)this.context.findByName(decode(34, 70, 3408));
      List<Pipeline> matching = null;
      List all = FlowTransforms.concatLists(r2 == null ? null : r2.getGroup(id), r1 == null ? null : r1.getGroup(id));
      List<Pipeline> set = this.findAnnotations(Filter.METHOD_FORMAL_PARAMETER);
      if (set != null) {
         List<Pipeline> list = new ArrayList<>();

         // keep only the annotations that target this index
         for (Pipeline item : set) {
            // Every formal-parameter item is expected to target a Constant.ShortRef; any other
            // target makes the cast fail.
            if (((Constant.ShortRef)item.target).index == id) {
               list.add(item);
            }
         }

         // matching stays null rather than empty when no item targets id.
         if (!list.isEmpty()) {
            matching = list;
         }
      }

      Unifier.MergeResult merge = Unifier.unify(element, all, matching);
      // The conflict flag decides which selection of nodes and bindings Unifier returns.
      boolean hp = !merge.conflict;
      List<Element> nodes = merge.selectNodes(hp);
      List<Pipeline> bindings = merge.selectBindings(hp);
      writeAll(nodes, writer);
      // Without bindings the type is written as it is; otherwise its prefix builder receives the
      // bindings through directives before it writes.
      if (bindings.isEmpty()) {
         writer.writeNode(element);
      } else {
         HandleProvider handle = element.buildPrefix();
         DirectiveSet directives = new DirectiveSet();
         ItemList.apply(handle, bindings, directives);
         writer.apply(directives);
         writer.apply(handle);
      }
   }

   /**
    * Returns null rather than an empty list when no item has the filter, and also when the index
    * set is null.
    */
   public List<Pipeline> findAnnotations(Filter filter) {
      ItemList indexSet = this.indexSet;
      if (indexSet == null) {
         return null;
      } else {
         List items = CollectionUtils.filter(indexSet.getItems(), new Predicate2() {
            @Override
            public boolean test(Object o) {
               return ((Pipeline)o).filter == filter;
            }
         });
         return ((ArrayList)items).isEmpty() ? null : items;
      }
   }

   /**
    * Returns b - a chars, taken from stringData[a..b) with each XORed by c.
    */
   private static String decode(int a, int b, int c) {
      char[] decoded = new char[b - a];

      for (int i = 0; i < b - a; i++) {
         decoded[i] = (char)(stringData[a + i] ^ c);
      }

      return new String(decoded);
   }
}
