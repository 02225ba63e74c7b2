/*
 * Works out how a list of source Elements and a list of destination Pipelines overlap by qualified
 * type name. It checks whether the overlapping entries line up pairwise and, when they do, which
 * copy each side keeps. Counting visitors are run over each Pipeline's path steps, with the shared
 * DirectiveSet as marker. Their counts decide where the destination list splits into kept and
 * dropped duplicates. The answer is a MergeResult with the filtered and original lists and a
 * conflict flag.
 */
package app.typemodel;

import app.config.DirectiveSet;
import annotation.Pipeline;
import app.element.Element;
import app.format2.Version;
import records.Step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Unifier {
    /**
     * Counts visitThird calls, which leave matched unset, so a walk that breaks on matched counts
     * up to the first step that triggers any other callback.
     */
    public static class ArgCounter extends FlagVisitor {
        public int count = 0x0;
        
        @Override
        public Visitor visitThird(DirectiveSet marker) {
            ++ count;
            return this;
        }
    }

    /**
     * Works like ArgCounter but counts visitFirst calls instead.
     */
    public static class IndexCounter extends FlagVisitor {
        public int count = 0x0;
        
        @Override
        public Visitor visitFirst(DirectiveSet marker) {
            ++ count;
            return this;
        }
    }

    /**
     * Every visit except visitAlias sets matched, so the subclasses can tell when a walk reached a
     * step they do not count.
     */
    public static class FlagVisitor implements Visitor {
        public boolean matched = false;


        @Override
        public void visitAlias(Element stage) {}
        

        @Override
        public Visitor visitIndex(int index, DirectiveSet marker) {
            matched = true;
            return this;
        }


        @Override
        public Visitor visitFirst(DirectiveSet marker) {
            matched = true;
            return this;
        }


        @Override
        public Visitor visitSecond(DirectiveSet marker) {
            matched = true;
            return this;
        }


        @Override
        public Visitor visitThird(DirectiveSet marker) {
            matched = true;
            return this;
        }
    }
    
    /**
     * One marker instance is passed to every step visit made by unify.
     */
    public static final DirectiveSet visitor = new DirectiveSet();
    /**
     * A conflicting result carries null filtered lists next to the untouched originals.
     */
    public static class MergeResult {
        public final List<Element> srcNodes, dstNodes;
        public final List<Pipeline> srcBindings, dstBindings;
        public final boolean conflict;
        
        public MergeResult(
            List<Element> srcNodes, List<Element> dstNodes,
            List<Pipeline> srcBindings, List<Pipeline> dstBindings,
            boolean conflict) {
            this.srcNodes = srcNodes;
            this.dstNodes = dstNodes;
            this.srcBindings = srcBindings;
            this.dstBindings = dstBindings;
            this.conflict = conflict;
        }
        
        /**
         * Asking for the filtered side of a conflicting result throws, because that list is null;
         * the original side is always available.
         */
        public List<Element> selectNodes(boolean source) {
            if (source && conflict)
                throw new IllegalArgumentException(
                        decode(0, 59, 547));
            return source? srcNodes : dstNodes;
        }
        public List<Pipeline> selectBindings(boolean source) {
            if (source && conflict)
                throw new IllegalArgumentException(decode(59, 118, 3761));
            return source? srcBindings : dstBindings;
        }
        private static short[] messageTable = { (short) 0x260, (short) 0x242, (short) 0x24d, (short) 0x203, 
                (short) 0x24c, (short) 0x24d, (short) 0x24f, (short) 0x25a, (short) 0x203, (short) 0x253, 
                (short) 0x251, (short) 0x24c, (short) 0x255, (short) 0x24a, (short) 0x247, (short) 0x246, 
                (short) 0x203, (short) 0x242, (short) 0x24d, (short) 0x24d, (short) 0x24c, (short) 0x257, 
                (short) 0x242, (short) 0x257, (short) 0x24a, (short) 0x24c, (short) 0x24d, (short) 0x250, 
                (short) 0x203, (short) 0x24a, (short) 0x245, (short) 0x203, (short) 0x24d, (short) 0x24c, 
                (short) 0x24d, (short) 0x20e, (short) 0x242, (short) 0x247, (short) 0x24e, (short) 0x24a, 
                (short) 0x250, (short) 0x250, (short) 0x24a, (short) 0x241, (short) 0x24f, (short) 0x246, 
                (short) 0x203, (short) 0x257, (short) 0x25a, (short) 0x253, (short) 0x246, (short) 0x203, 
                (short) 0x24a, (short) 0x250, (short) 0x203, (short) 0x256, (short) 0x250, (short) 0x246, 
                (short) 0x247, (short) 0xef2, (short) 0xed0, (short) 0xedf, (short) 0xe91, (short) 0xede, 
                (short) 0xedf, (short) 0xedd, (short) 0xec8, (short) 0xe91, (short) 0xec1, (short) 0xec3, 
                (short) 0xede, (short) 0xec7, (short) 0xed8, (short) 0xed5, (short) 0xed4, (short) 0xe91, 
                (short) 0xed0, (short) 0xedf, (short) 0xedf, (short) 0xede, (short) 0xec5, (short) 0xed0, 
                (short) 0xec5, (short) 0xed8, (short) 0xede, (short) 0xedf, (short) 0xec2, (short) 0xe91, 
                (short) 0xed8, (short) 0xed7, (short) 0xe91, (short) 0xedf, (short) 0xede, (short) 0xedf, 
                (short) 0xe9c, (short) 0xed0, (short) 0xed5, (short) 0xedc, (short) 0xed8, (short) 0xec2, 
                (short) 0xec2, (short) 0xed8, (short) 0xed3, (short) 0xedd, (short) 0xed4, (short) 0xe91, 
                (short) 0xec5, (short) 0xec8, (short) 0xec1, (short) 0xed4, (short) 0xe91, (short) 0xed8, 
                (short) 0xec2, (short) 0xe91, (short) 0xec4, (short) 0xec2, (short) 0xed4, (short) 0xed5 };
        /**
         * Decodes a message from messageTable entries start up to stop - 1, XORing each with mask.
         */
        private static String decode(int start, int stop, int mask) {
            char[] stringChars = new char[stop - start];
            for (int index = 0x0; index < stop - start; index++)
                stringChars[(int) index] = (char) (messageTable[(int) (start + index)] ^ mask);
            
            return new String(stringChars);
        }
    }
    
    /**
     * Returns originals as both filtered and original lists when nothing is shared. Otherwise it
     * checks that shared entries pair up in order and removes each shared entry from one side
     * only.
     */
    public static MergeResult unify(Type type, List<Element> src, List<Pipeline> dst) {
        // With either side null or empty nothing is filtered, and a null list becomes an empty
        // one.
        if (src == null || src.isEmpty() || dst == null || dst.isEmpty())
            return new MergeResult(src == null? Collections.emptyList() : src, 
                    src == null? Collections.emptyList() : src, 
                    dst == null? Collections.emptyList() : dst, 
                    dst == null? Collections.emptyList() : dst, 
                    false);

        // keys ends up holding the qualified names present on both sides; with none in common,
        // both lists are returned as they are.
        Set<String> keys = new HashSet();
        for (Element stage : src)
            keys.add(stage.type.getQualifiedName());
        
        List<String> otherKeys = new ArrayList();
        for (Pipeline binding : dst)
            otherKeys.add(binding.type.getQualifiedName());
        
        keys.retainAll(otherKeys);
        if (keys.isEmpty())
            return new MergeResult(src, src, dst, dst, false);
        
        // count ends as the visitThird count shared by every destination path, or null when two
        // paths differ. For example, counts 2, 2, 2 give 2, while counts 2 and 3 give null.
        Integer count = null;
        for (Pipeline binding : dst) {
            ArgCounter counter = new ArgCounter();
            for (Step node : (List<Step>) (List) binding.path.items) {
                node.apply(counter, visitor);
                if (counter.matched)
                    break;
            } if (count == null)
                count = counter.count;
            else if (count != counter.count) {
                count = null;
                break;
            }
        }
        
        // dupBindings collects shared-key bindings in order. dupDstSplitIndex is set at the first
        // non-shared binding to how many shared ones preceded it. It then moves forward to each
        // later shared binding that fails the rename test.
        List<Pipeline> dupBindings = new ArrayList();
        int dupDstSplitIndex = -1;
        boolean containsSrcDup = false;
        for (Pipeline node : dst) {
            if (keys.contains(node.type.getQualifiedName()) == false) {
                if (dupDstSplitIndex == -1)
                    dupDstSplitIndex = dupBindings.size();
                
            } else {
                // Shared bindings before the first non-shared one, or any when type is null, are
                // not tested.
                if (dupDstSplitIndex == -1 || type == null) {
                } else {
                    List<Step> steps = (List<Step>) (List) node.path.items;
                    boolean renamed;
                    // For a closed qualifier, a path counts as renamed when no other callback
                    // stopped it and its visitThird count is zero or equals the common count.
                    if (type.getQualifier().isClosed()) {
                        ArgCounter counter = new ArgCounter();
                        for (Step step : (List<Step>) (List) steps) {
                            step.apply(counter, visitor);
                            if (counter.matched)
                                break;
                        }
                        
                        renamed = counter.matched == false
                                && (counter.count == 0x0 || count != null && counter.count == count.intValue());
                        
                    } else if (type.getDimensions() > 0x0) {
                        // For array types, the path's visitFirst count must equal the type's
                        // dimensions.
                        IndexCounter counter = new IndexCounter();
                        for (Step step : (List<Step>) (List) steps) {
                            step.apply(counter, visitor);
                            if (counter.matched)
                                break;
                        }
                        
                        renamed = counter.matched == false && counter.count == type.getDimensions();
                        
                    } else {
                        // Other types count as renamed only when the path has no steps.
                        renamed = steps.isEmpty();
                    }
                    
                    if (renamed == false)
                        dupDstSplitIndex = dupBindings.size();
                }
                
                // containsSrcDup is true once any shared binding follows a non-shared one.
                if (dupDstSplitIndex != -1)
                    containsSrcDup = true;
                dupBindings.add(node);
            }
        }
        
        // dupSrcSplitIndex ends as the index in dupNodes of the last shared Element before the
        // last non-shared one. For example, source [A, y, A] gives 0, while a list with no
        // non-shared Element leaves -1.
        int dupSrcSplitIndex = -1;
        List<Element> dupNodes = new ArrayList();
        for (Element node : src) {
            if (keys.contains(node.type.getQualifiedName()))
                dupNodes.add(node);
            else
                dupSrcSplitIndex = dupNodes.size() - 0x1;
        }
        
        
        // shared keys must appear with the same values in the same order on both sides
        boolean conflict = true;
        // The check also requires equal numbers of shared entries on both sides. When a
        // destination duplicate follows a non-shared binding, the source split must come before
        // the destination split.
        if ((containsSrcDup == false || dupSrcSplitIndex < dupDstSplitIndex) && dupBindings.size() == dupNodes.size()) {
            conflict = false;
            
        dup:
            if (dupNodes.size() == dupBindings.size()) {
                for (int index = 0x0; index < dupNodes.size(); ++index) {
                    Element srcDup = dupNodes.get(index);
                    Element dstDup = dupBindings.get(index);
                    // Pairs are compared by position, key and value both; Pipeline entries are
                    // read as Element here.
                    if (srcDup.type.equals(dstDup.type) && srcDup.values.equals(dstDup.values))
                        continue;
                    
                    conflict = true;
                    break dup;
                }
            }
        }
        
        // A conflicting result keeps both originals and leaves the filtered lists null.
        if (conflict)
            return new MergeResult(null, src, null, dst, true);
        
        
        // For example, with dupNodes [A1, A2] and a split of 1, the source drops A2 and the
        // destination drops A1. removeAll drops every element equal to one in the range, not just
        // those positions.
        if (containsSrcDup) {
            List<Element> filteredSrc = new ArrayList(src);
            filteredSrc.removeAll(dupNodes.subList(dupDstSplitIndex, dupNodes.size()));
            List<Pipeline> filteredDst = new ArrayList(dst);
            filteredDst.removeAll(dupBindings.subList(0x0, dupDstSplitIndex));
            return new MergeResult(filteredSrc, src, filteredDst, dst, false);
            
        } else {
            // Without later destination duplicates, every shared binding is dropped from the
            // destination and the source is kept whole.
            List<Pipeline> filteredDst = new ArrayList(dst);
            filteredDst.removeAll(dupBindings);
            return new MergeResult(src, src, filteredDst, dst, false);
        }
    }
}
