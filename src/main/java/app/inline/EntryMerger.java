package app.inline;

import java.util.List;

import holder.BaseVisitor;

import app.tree.ClassNode;
import app.tree.LoopNode;
import app.tree.ValueNode;

import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ParameterNode;

import app.tree.NodeList;
import app.tree.TextNode;

public class EntryMerger extends BaseVisitor {

    @Override
    public void visitClass(ClassNode instr) {
        walk(instr.info);
    }
    
    @Override
    public void visitLoop(LoopNode instr) {
        walk(instr.info);
    }
    
    @Override
    public void visitElement(ElementNode item) {
        walk(item.info);
    }
    
    // Merges runs of adjacent parameter entries that share group and name.
    @Override
    public void visitValue(ValueNode sw) {
        List<ParameterNode> parameters = ((Block) sw).parameters;
        if (parameters != null) {
            int size = parameters.size();
            if (size > 1) {
                int start = 0;
                ParameterNode range = parameters.get(0);
                int end = 0;
                for (int i = 1; i < size; ++i) {
                    ParameterNode range2 = parameters.get(i);
                    if (range.index2 != 0 && range.index == range2.index
                            && range.label.equals(range2.label)) {
                        int last = range2.index2;
                        // Entries with index2 <= 0 are skipped without ending the current run.
                        if (last <= 0) {
                            continue;
                        }
                        if (last == range.index2) {
                            end = i;
                            continue;
                        }
                    }
                    // The run ends here. i and size are pulled back by end - start, which matches
                    // mergeRange leaving a single entry for the run's start..end.
                    mergeRange(parameters, range, start, end);
                    int count = end - start;
                    i -= count;
                    size -= count;
                    start = i;
                    end = start;
                    range = range2;
                }
                // Merges the run still open when the loop ends.
                mergeRange(parameters, range, start, end);
            }
        }
    }
    
    @Override
    public void visitFragment(FragmentNode frame) {
        walk(frame.info);
    }

    /**
     * Joins the declarators of entries start+1..end into the entry at start and removes those
     * entries, so "int a; int b;" becomes "int a, b;". The joined entry keeps the first known
     * line number.
     */
    public static void mergeRange(List<ParameterNode> parameters, ParameterNode first, int start, int end) {
        if (start < end) {
            List<ParameterNode> merged = parameters.subList(start + 1, end + 1);
            NodeList declarators = new NodeList(end - start + 1);
            declarators.addAll(first.parent.toList());
            for (ParameterNode next : merged) {
                declarators.addAll(next.parent.toList());
                if (first.index2 == 0) {
                    first.index2 = next.index2;
                }
            }
            first.parent = declarators;
            declarators.setOwner(first);
            merged.clear();
        }
    }
}
