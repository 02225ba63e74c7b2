/*
 * Holds one step of the block-matching work list: the folder doing the match, the two graph nodes
 * to compare next, and the instruction pairs matched so far.
 */
package decompile.fold;

import app.text.GraphNode;

import java.util.ArrayList;
import java.util.List;

/**
 * One pair of blocks still to compare when ExpressionFolder matches the code after a finally
 * branch against the finally code: the block of the branch, the block it is compared with, and
 * the instruction pairs already matched on the way there.
 */
public final class WorkItem {
   public final ExpressionFolder folder;
   public final GraphNode source;
   public final GraphNode target;
   public final List pairs;

   public WorkItem(ExpressionFolder folder, GraphNode source, GraphNode target, List pairs) {
      this.folder = folder;
      this.source = source;
      this.target = target;
      // The pairs are copied into a new list, so each item extends its own trail without changing
      // the list it came from. A null list starts an empty trail.
      this.pairs = pairs == null ? new ArrayList() : new ArrayList(pairs);
   }
}
