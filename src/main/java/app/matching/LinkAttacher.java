/*
 * Runs its check once, on the first node visited, comparing every local-variable start and every
 * line-table start with the instruction offsets. If any start is missing, a single directive is
 * added. The node is returned untouched on every visit.
 */
package app.matching;

import app.config.DirectiveSet;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.records.EntryListRecord;
import app.records.MapRecord;
import app.records.RangeEntry;
import java.util.SortedMap;

/**
 * Checks the debug tables of a method against its code before names and lines are taken from
 * them: a local-variable entry or a line entry whose start is not the start of an instruction
 * (not a key of the offset index) makes the tables untrustworthy, and a directive says so.
 */
public class LinkAttacher implements Visitor {
  public final EntryListRecord locals;
  public final MapRecord lines;
  public final SortedMap<Integer, Integer> offsets;
  public final DirectiveSet hints;
  /**
   * Set before the checks run, so later visits on this instance skip them.
   */
  public boolean checked;

  public LinkAttacher(EntryListRecord locals, MapRecord lines, SortedMap<Integer, Integer> offsets, DirectiveSet hints) {
    this.locals = locals;
    this.lines = lines;
    this.offsets = offsets;
    this.hints = hints;
  }

  @Override
  public Node visit(Node node, NodeStack stack) {
    if (!checked) {
      checked = true;
      boolean mismatch = false;
      // Either table may be null; a null table is not checked.
      if (locals != null) {
        for (RangeEntry entry : locals.entries) {
          // For example, with instructions at offsets 0, 3 and 7, a local entry starting at 5 sets
          // mismatch, while starts 0 and 7 do not.
          mismatch |= !offsets.containsKey(entry.start);
        }
      }
      if (lines != null) {
        // Only the keys of the line map, the start offsets, are compared.
        for (Integer start : lines.entries.keySet()) {
          mismatch |= !offsets.containsKey(start);
        }
      }
      // Added once, however many entries disagree.
      if (mismatch) {
        hints.add("The debug tables do not match the code");
      }
    }
    return node;
  }
}
