/*
 * Builds try blocks in one constructor pass. Each valid exception table entry is keyed by its
 * start and end offsets. A LinkedHashMap finds the block already made for that key. A block joins
 * ranges when first made, so the list keeps table order. Block ids come from the shared counter
 * ids.
 */
package resolver;

import analysis.PrioritizedItem;
import analysis.Script;
import app.collect.IntBox;
import app.config.DirectiveSet;
import app.resolve.Resolver;
import app.serial.Table;
import app.tree7.Instruction;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups a method's exception table into try blocks: entries with the same guarded range become
 * the handlers of one block, blocks in the order of their first entry, each with a new block
 * label. Entries whose range is empty or whose start or handler is not an instruction are
 * dropped, and hasChanged tells that the table was not taken as it stood.
 */
public class RangeBuilder {
  public final List<DependencyNode> ranges = new ArrayList<>();
  /** Code offset to instruction index. */
  public final Map<Integer, Integer> offsets;
  public final List<Instruction> tokens;
  public boolean hasChanged;

  public RangeBuilder(List<Version> versions, IntBox ids, TreeMap<Integer, Integer> offsetToIndex,
      List<Instruction> tokens, Resolver env, Table pool, DirectiveSet directives) {
    this.offsets = offsetToIndex;
    this.tokens = tokens;
    Map<Long, DependencyNode> byRange = new LinkedHashMap<>();
    for (Version version : versions) {
      // An entry with start >= end, or whose start or handler offset has no instruction index, is
      // skipped and noted in hasChanged. The end offset is not looked up.
      if (version.start >= version.end || !offsetToIndex.containsKey(version.start)
          || !offsetToIndex.containsKey(version.patch)) {
        this.hasChanged = true;
        continue;
      }
      // Packs both offsets into one long with start in the high 32 bits: start 4, end 10 gives 4 *
      // 2^32 + 10 = 17179869194.
      long key = ((long) version.start << 32) | version.end;
      DependencyNode range = byRange.get(key);
      if (range == null) {
        range = new DependencyNode(new PrioritizedItem(ids.value++, Script.TRY), version.start, version.end, pool);
        byRange.put(key, range);
        this.ranges.add(range);
      }
      range.add(version);
    }
  }
}
