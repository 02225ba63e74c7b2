/*
 * Builds a method's control flow graph in its constructor and lets later passes edit it. The
 * constructor collects block start indices in a sorted set, cuts the code into blocks that keep
 * each instruction's bytecode offset, links regular successors, and then links the blocks of each
 * protected range to their handler and records the range as an EdgeGroup. removeBlock undoes all
 * of that for one block, and edgeBetween finds a range by its handler and a member.
 */
package app.text;

import app.bytecode.Insn;
import app.bytecode.InsnList;
import app.bytecode.JumpInsn;
import app.bytecode.SimpleInsnList;
import app.bytecode.StackFrame;
import app.bytecode.SwitchInsn;
import app.sets.IndexedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The control flow graph of one method body: its basic blocks in code order, the entry block, an
 * empty exit block that every return and throw leads to, and the exception ranges with their
 * handlers.
 */
public class ControlGraph {
   /** The blocks keyed by their index. */
   public final IndexedList<GraphNode, Integer> blocks = new IndexedList<>();
   /**
    * Entries with the same handler and the same member blocks share one group, whose types gather
    * every type caught.
    */
   public final List<EdgeGroup> groups = new ArrayList<>();
   /** Blocks that later passes must keep as block starts (exits of finally code). */
   public final Set<GraphNode> anchors = new HashSet<>();
   /**
    * The first block, or exit when the code is empty; removeBlock moves it when the first block
    * goes.
    */
   public GraphNode entry;
   public GraphNode exit;
   /** The highest block index given out so far. */
   public int nextIndex;

   /**
    * Splits code into basic blocks: a block starts at the first instruction, at every jump or
    * switch target, after every jump, switch, return or throw, and where a protected range or a
    * handler starts or ends.
    */
   public ControlGraph(InsnList code) {
      int size = code.size();
      TreeSet<Integer> starts = new TreeSet<>();
      // Index 0 always starts a block, even when no jump reaches it.
      starts.add(0);
      for (int i = 0; i < size; i++) {
         Insn insn = code.get(i);
         if (insn instanceof JumpInsn) {
            starts.add(((JumpInsn)insn).label);
            // i + 1 can equal size after the last instruction; such starts are dropped below.
            starts.add(i + 1);
         } else if (insn instanceof SwitchInsn) {
            SwitchInsn sw = (SwitchInsn)insn;
            starts.add(sw.defaultTarget);
            for (int target : sw.targets) {
               starts.add(target);
            }
            starts.add(i + 1);
         } else if (endsFlow(insn.opcode) || insn.opcode == 194) {
            // a block also ends where a monitor is entered: a synchronized statement starts there
            starts.add(i + 1);
         }
      }
      List<StackFrame> handlers = code.frameList.frames;
      for (StackFrame frame : handlers) {
         // A range's end index is exclusive, so it starts the block after the range and may equal
         // size.
         starts.add(frame.startIndex);
         starts.add(frame.endIndex);
         starts.add(frame.handlerIndex);
      }
      // Drops every start outside the code, so each remaining start names a real instruction and
      // no block is empty.
      starts.removeIf(start -> start < 0 || start >= size);

      // one block per run of instructions between two starts
      Map<Integer, GraphNode> blockAt = new HashMap<>();
      // startList is ascending, so block b runs from its start up to the next start or to the end
      // of the code.
      List<Integer> startList = new ArrayList<>(starts);
      for (int b = 0; b < startList.size(); b++) {
         int from = startList.get(b);
         int to = b + 1 < startList.size() ? startList.get(b + 1) : size;
         // nextIndex is incremented before use, so indices start at 1: a method with three blocks
         // numbers them 1 to 3 and exit gets 4.
         GraphNode block = new GraphNode(++this.nextIndex);
         InsnList blockCode = new SimpleInsnList();
         for (int i = from; i < to; i++) {
            // each instruction keeps its bytecode offset as its key
            int offset = code.lookupValue(i);
            blockCode.put(code.get(i).copy(), offset);
            block.values.add(offset);
         }
         block.data = blockCode;
         this.blocks.addWithKey(block, block.index);
         blockAt.put(from, block);
      }
      this.exit = new GraphNode(++this.nextIndex);
      // For empty code the entry is the exit block itself.
      this.entry = this.blocks.isEmpty() ? this.exit : this.blocks.get(0);

      // regular successors
      for (int b = 0; b < startList.size(); b++) {
         GraphNode block = blockAt.get(startList.get(b));
         Insn last = block.data.last();
         // Index of the block's last instruction in code; a block starting at 5 with 3
         // instructions ends at 7.
         int lastIndex = startList.get(b) + block.data.size() - 1;
         GraphNode next = b + 1 < startList.size() ? blockAt.get(startList.get(b + 1)) : this.exit;
         if (last instanceof JumpInsn) {
            // Reads the jump back from code at lastIndex, whose label is an index into code and so
            // a key of blockAt.
            JumpInsn jump = (JumpInsn)code.get(lastIndex);
            GraphNode target = blockAt.get(jump.label);
            // 167 and 200 are the JVM goto and goto_w opcodes, unconditional jumps, so only
            // conditional jumps also fall through to the next block.
            if (jump.opcode != 167 && jump.opcode != 200) {
               block.link(next);
            }
            // A jump whose label starts no block is sent to exit so the edge is never null.
            block.link(target == null ? this.exit : target);
         } else if (last instanceof SwitchInsn) {
            SwitchInsn sw = (SwitchInsn)code.get(lastIndex);
            // A switch always leaves through one of its targets, so it gets no fall-through edge.
            block.link(blockAt.get(sw.defaultTarget));
            for (int target : sw.targets) {
               block.link(blockAt.get(target));
            }
         } else if (last != null && endsFlow(last.opcode)) {
            // Returns and throws end the method, so their only successor is exit.
            block.link(this.exit);
         } else {
            // Any other block, such as one ended by a monitor entry or a range boundary, falls
            // through; the last block falls through to exit.
            block.link(next);
         }
      }

      // exception ranges: the blocks inside [start, end) of each handler entry, joined per handler
      for (StackFrame frame : handlers) {
         GraphNode handler = blockAt.get(frame.handlerIndex);
         if (handler == null) {
            continue;
         }
         List<GraphNode> members = new ArrayList<>();
         // Range boundaries are block starts, so every block lies wholly inside or outside a
         // range: a range [4, 10) with starts 0, 4, 7, 10 takes the blocks at 4 and 7.
         for (Integer start : starts.subSet(frame.startIndex, frame.endIndex)) {
            members.add(blockAt.get(start));
         }
         // A range with no blocks inside it adds no group and no edges.
         if (members.isEmpty()) {
            continue;
         }
         EdgeGroup group = null;
         for (EdgeGroup existing : this.groups) {
            // Member lists are compared in order; both are built in ascending start order, so
            // equal ranges match.
            if (existing.handler == handler && existing.members.equals(members)) {
               group = existing;
               break;
            }
         }
         if (group == null) {
            this.groups.add(new EdgeGroup(members, handler, EdgeGroup.typesOf(frame.type)));
         } else {
            // Merges the entry's type into the shared group; a null type turns the group into
            // catch-all.
            group.addType(frame.type);
         }
         for (GraphNode member : members) {
            // Every member gets an edge to the handler, so the handler is reachable from each
            // protected block.
            member.linkIfAbsent(handler);
         }
      }
   }

   // return opcodes and athrow
   private static boolean endsFlow(int opcode) {
      return opcode >= 172 && opcode <= 177 || opcode == 191;
   }

   /** The range in which block is protected by handler, or null. */
   public EdgeGroup edgeBetween(GraphNode handler, GraphNode block) {
      for (EdgeGroup group : this.groups) {
         if (group.handler == handler && group.members.contains(block)) {
            return group;
         }
      }
      return null;
   }

   /** Takes a block out of the graph with all its edges and out of every range. */
   public void removeBlock(GraphNode block) {
      // Each loop walks a copy because unlinking changes the very list being walked.
      for (GraphNode next : new ArrayList<>(block.successors)) {
         block.unlink(next);
      }
      for (GraphNode handler : new ArrayList<>(block.backSuccessors)) {
         block.unlinkBack(handler);
      }
      for (GraphNode previous : new ArrayList<>(block.predecessors)) {
         previous.unlink(block);
      }
      for (GraphNode protectedBlock : new ArrayList<>(block.backPredecessors)) {
         protectedBlock.unlinkBack(block);
      }
      this.blocks.removeByKey(block.index);
      // Walks backwards so remove(i) does not skip the group that slides into slot i.
      for (int i = this.groups.size() - 1; i >= 0; i--) {
         EdgeGroup group = this.groups.get(i);
         // A group loses everything when its handler goes; otherwise the block only leaves its
         // members, and a group left with none is dropped.
         if (group.handler == block) {
            this.groups.remove(i);
         } else {
            group.members.remove(block);
            if (group.members.isEmpty()) {
               this.groups.remove(i);
            }
         }
      }
      this.anchors.remove(block);
      if (this.entry == block) {
         this.entry = this.blocks.isEmpty() ? this.exit : this.blocks.get(0);
      }
   }

   @Override
   public String toString() {
      // One line per block with its successor indices, such as "3 -> 4 7".
      StringBuilder out = new StringBuilder();
      for (GraphNode block : this.blocks) {
         out.append(block.index).append(" ->");
         for (GraphNode next : block.successors) {
            out.append(' ').append(next.index);
         }
         out.append('\n');
      }
      return out.toString();
   }
}
