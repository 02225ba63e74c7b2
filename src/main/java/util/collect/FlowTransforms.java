/*
 * Rewrites a tree of code-generation nodes and a graph of basic blocks in place, and supplies
 * small collection, comparison, range-check and output helpers. The node passes (collapseBlocks,
 * flattenNested, simplifyTree, applyLoopRewrites and their helpers) change children lists, edge
 * kinds, edge targets and edge ownership directly on the shared Node objects, so later passes see
 * the earlier rewrites; restructure runs the first three in that order. The block-graph passes
 * (mergeSingleChains, mergeAllBlocks, mergeBlock, removeUnreachable, hasPathAvoiding) work on a
 * ControlGraph's block list, entry, exit, anchors and edge groups, and mergeBlock calls
 * removeUnreachable after it drops an edge group. Each exception message, and some output text and
 * names, is produced at run time by decodeString from a slice of encodedData.
 */
package util.collect;

import app.codegen.BlockNode;
import app.codegen.ChoiceNode;
import app.codegen.IndexSetNode;
import app.codegen.LoopBlock;
import app.codegen.Node;
import app.codegen.OptionalNode;
import app.codegen.ReferenceNode;
import com.android.tools.smali.dexlib2.Format;
import com.android.tools.smali.dexlib2.Opcode;
import app.expr2.BaseNode;
import app.expr2.Block;
import app.expr2.IndexedNode;
import app.expr2.Literal;
import com.android.tools.smali.baksmali.formatter.BaksmaliWriter;
import app.bytecode.FrameList;
import app.bytecode.InsnList;
import app.model3.NodeList;
import app.remap.ClassRegistry;
import app.rename.ClassContext;
import app.rename.TypeIndex;
import app.text.ControlGraph;
import app.text.EdgeGroup;
import app.text.GraphNode;
import app.util8.CoreUtils;

import text.NullMarker;

import decompile.fold.Edge;
import decompile.fold.FlowUtils;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Ordering;

import graph.IntPair;

import lists.ListAccess;

import analysis.Checks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Pattern;

import com.android.tools.smali.dexlib2.iface.value.BooleanEncodedValue;
import com.android.tools.smali.dexlib2.iface.value.ByteEncodedValue;
import com.android.tools.smali.dexlib2.iface.value.CharEncodedValue;
import com.android.tools.smali.dexlib2.iface.value.DoubleEncodedValue;
import com.android.tools.smali.dexlib2.iface.value.EncodedValue;
import com.android.tools.smali.dexlib2.iface.value.FloatEncodedValue;
import com.android.tools.smali.dexlib2.iface.value.IntEncodedValue;
import com.android.tools.smali.dexlib2.iface.value.LongEncodedValue;
import com.android.tools.smali.dexlib2.iface.value.ShortEncodedValue;

/**
 * Holds only static methods; the single piece of class-level state is the read-only encodedData
 * table.
 */
public class FlowTransforms {
   
   /**
    * Each message occupies a half-open [start, end) range of these values and is turned into text
    * by decodeString with the key passed at the call site, so the ranges and keys in the calls
    * must stay in step with this table.
    */
   private static short[] encodedData = {
	6556, 6539, 6539, 6550, 6539, 6627, 6649, 6588, 6580, 6569, 6573, 6560, 6649, 6587, 6581, 6582, 6586, 6578, 6649,
	6574, 6576, 6573, 6577, 6649, 6580, 6572, 6581, 6573, 6576, 6569, 6581, 6588, 6649, 6570, 6572, 6586, 6586, 6588,
	6570, 6570, 6582, 6571, 6570, 6649, 6591, 6582, 6572, 6583, 6589, 1272, 1263, 1263, 1266, 1263, 1159, 1181, 1240,
	1232, 1229, 1225, 1220, 1181, 1247, 1233, 1234, 1246, 1238, 1181, 1226, 1236, 1225, 1237, 1181, 1232, 1224, 1233,
	1225, 1236, 1229, 1233, 1240, 1181, 1229, 1231, 1240, 1241, 1240, 1246, 1240, 1230, 1230, 1234, 1231, 1230, 1181,
	1244, 1235, 1241, 1181, 1230, 1224, 1246, 1246, 1240, 1230, 1230, 1234, 1231, 1230, 1181, 1243, 1234, 1224, 1235,
	1241, 4261, 4274, 4261, 2933, 2925, 2932, 2924, 2929, 2920, 2932, 2941, 2872, 2935, 2922, 2872, 2934, 2935, 2872,
	2941, 2934, 2924, 2922, 2913, 2872, 2938, 2932, 2935, 2939, 2931, 2923, 2873, 7229, 1472, 1484, 5347, 5316, 5340,
	5323, 5318, 5315, 5326, 5258, 5336, 5327, 5325, 5315, 5337, 5342, 5327, 5336, 5258, 5321, 5317, 5343, 5316, 5342,
	5264, 5258, 5263, 5326, 5252, 5258, 5351, 5343, 5337, 5342, 5258, 5320, 5327, 5258, 5320, 5327, 5342, 5341, 5327,
	5327, 5316, 5258, 5274, 5258, 5323, 5316, 5326, 5258, 5279, 5254, 5258, 5315, 5316, 5321, 5318, 5343, 5337, 5315,
	5340, 5327, 5252, 6115, 6142, 6123, 6051, 6115, 6126, 6118, 6121, 6127, 6136, 6139, 6121, 6126, 6051, 6125, 6143,
	6113, 6051, 9562, 9579, 9597, 9594, 9514, 7580, 7553, 7572, 7644, 7580, 7569, 7577, 7574, 7568, 7559, 7556, 7574,
	7569, 7644, 7570, 7552, 7582, 7644, 7558, 7559, 7578, 7583, 7644, 7591, 7553, 7570, 7568, 7574, 7643, 7602, 7581,
	7581, 7580, 7559, 7570, 7559, 7578, 7580, 7581, 7567, 7600, 7583, 7570, 7552, 7552, 7567, 7605, 7578, 7574, 7583,
	7575, 7567, 7614, 7574, 7559, 7579, 7580, 7575, 7567, 7614, 7580, 7575, 7558, 7583, 7574, 7567, 7585, 7574, 7568,
	7580, 7553, 7575, 7600, 7580, 7582, 7555, 7580, 7581, 7574, 7581, 7559, 7567, 7584, 7578, 7572, 7581, 7570, 7559,
	7558, 7553, 7574, 7642, 7589, 7578, 7552, 7578, 7559, 7580, 7553, 7643, 7599, 7639, 7645, 7641, 7642, 7628, 8810,
	8823, 8802, 8746, 8810, 8807, 8815, 8800, 8806, 8817, 8818, 8800, 8807, 8746, 8804, 8822, 8808, 8746, 8816, 8817,
	8812, 8809, 8746, 8774, 8813, 8800, 8806, 8814, 8749, 8772, 8811, 8811, 8810, 8817, 8804, 8817, 8812, 8810, 8811,
	8825, 8774, 8809, 8804, 8822, 8822, 8825, 8771, 8812, 8800, 8809, 8801, 8825, 8776, 8800, 8817, 8813, 8810, 8801,
	8825, 8776, 8810, 8801, 8816, 8809, 8800, 8825, 8791, 8800, 8806, 8810, 8823, 8801, 8774, 8810, 8808, 8821, 8810,
	8811, 8800, 8811, 8817, 8825, 8790, 8812, 8802, 8811, 8804, 8817, 8816, 8823, 8800, 8748, 8772, 8801, 8804, 8821,
	8817, 8800, 8823, 8749, 8793, 8737, 8747, 8751, 8748, 8762, 3707, 3638, 3641, 3636, 3622, 3622, 363, 377, 359, 275,
	373, 367, 370, 378, 367, 376, 355, 359, 367, 356, 382, 363, 358, 266, 329, 331, 324, 266, 325, 324, 326, 339, 266,
	328, 335, 266, 351, 345, 335, 334, 266, 328, 339, 266, 329, 326, 331, 345, 345, 335, 345, 266, 329, 325, 327, 346,
	323, 326, 335, 334, 266, 349, 323, 350, 322, 266, 263, 263, 335, 324, 331, 328, 326, 335, 263, 346, 344, 335, 348,
	323, 335, 349, 4460, 4362, 4458, 4357, 4416, 4439, 4439, 4426, 4439, 4361, 4357, 4422, 4420, 4427, 4354, 4433, 4357,
	4422, 4429, 4416, 4422, 4430, 4357, 4422, 4425, 4420, 4438, 4438, 4357, 4435, 4416, 4439, 4438, 4428, 4426, 4427,
	2756, 2815, 2802, 2787, 2789, 2793, 2786, 2787, 2726, 2792, 2793, 2802, 2726, 2791, 2800, 2791, 2799, 2794, 2791,
	2788, 2794, 2787, 2730, 2726, 2789, 2791, 2792, 2721, 2802, 2726, 2789, 2798, 2787, 2789, 2797, 2726, 2789, 2794,
	2791, 2805, 2805, 2726, 2800, 2787, 2804, 2805, 2799, 2793, 2792, 4291, 4324, 4348, 4331, 4326, 4323, 4334, 4266,
	4326, 4323, 4350, 4335, 4344, 4331, 4326, 4266, 4348, 4331, 4326, 4351, 4335, 4272, 4266, 4271, 4334, 4260, 4266,
	4295, 4351, 4345, 4350, 4266, 4328, 4335, 4266, 4328, 4335, 4350, 4349, 4335, 4335, 4324, 4266, 4263, 4283, 4280,
	4274, 4266, 4331, 4324, 4334, 4266, 4283, 4280, 4285, 4262, 4266, 4323, 4324, 4329, 4326, 4351, 4345, 4323, 4348,
	4335, 4260, 9337, 9310, 9286, 9297, 9308, 9305, 9300, 9232, 9282, 9301, 9303, 9305, 9283, 9284, 9301, 9282, 9226,
	9232, 9286, 9237, 9300, 9246, 9232, 9341, 9285, 9283, 9284, 9232, 9298, 9301, 9232, 9298, 9301, 9284, 9287, 9301,
	9301, 9310, 9232, 9286, 9216, 9232, 9297, 9310, 9300, 9232, 9286, 9218, 9221, 9221, 9244, 9232, 9305, 9310, 9299,
	9308, 9285, 9283, 9305, 9286, 9301, 9246, 887, 848, 840, 863, 850, 855, 858, 798, 849, 846, 861, 849, 858, 859,
	798, 795, 845, 798, 856, 849, 844, 798, 795, 845, 673, 646, 670, 649, 644, 641, 652, 712, 644, 641, 668, 653, 666,
	649, 644, 712, 670, 649, 644, 669, 653, 722, 712, 717, 652, 710, 712, 676, 647, 671, 712, 729, 734, 712, 650, 641,
	668, 667, 712, 645, 669, 667, 668, 712, 650, 653, 712, 658, 653, 666, 647, 653, 652, 712, 647, 669, 668, 710, 3820,
	3787, 3795, 3780, 3785, 3788, 3777, 3717, 3785, 3788, 3793, 3776, 3799, 3780, 3785, 3717, 3795, 3780, 3785, 3792,
	3776, 3743, 3717, 3712, 3777, 3723, 3717, 3817, 3786, 3794, 3717, 3729, 3741, 3717, 3783, 3788, 3793, 3798, 3717,
	3784, 3792, 3798, 3793, 3717, 3783, 3776, 3717, 3807, 3776, 3799, 3786, 3776, 3777, 3717, 3786, 3792, 3793, 3723,
	2891, 2924, 2932, 2915, 2926, 2923, 2918, 2850, 2926, 2923, 2934, 2919, 2928, 2915, 2926, 2850, 2932, 2915, 2926,
	2935, 2919, 2872, 2850, 2855, 2918, 2860, 2850, 2895, 2935, 2929, 2934, 2850, 2912, 2919, 2850, 2912, 2919, 2934,
	2933, 2919, 2919, 2924, 2850, 2863, 2874, 2850, 2915, 2924, 2918, 2850, 2869, 2862, 2850, 2923, 2924, 2913, 2926,
	2935, 2929, 2923, 2932, 2919, 2860, 8275, 8308, 8300, 8315, 8310, 8307, 8318, 8250, 8296, 8319, 8317, 8307, 8297,
	8302, 8319, 8296, 8224, 8250, 8300, 8255, 8318, 8244, 8250, 8279, 8303, 8297, 8302, 8250, 8312, 8319, 8250, 8312,
	8319, 8302, 8301, 8319, 8319, 8308, 8250, 8300, 8234, 8250, 8315, 8308, 8318, 8250, 8300, 8235, 8239, 8246, 8250,
	8307, 8308, 8313, 8310, 8303, 8297, 8307, 8300, 8319, 8244, 9277, 9242, 9218, 9237, 9240, 9245, 9232, 9300, 9222,
	9233, 9235, 9245, 9223, 9216, 9233, 9222, 9300, 9239, 9243, 9217, 9242, 9216, 9294, 9300, 9297, 9232, 9306, 9300,
	9273, 9217, 9223, 9216, 9300, 9238, 9233, 9300, 9238, 9233, 9216, 9219, 9233, 9233, 9242, 9300, 9284, 9300, 9237,
	9242, 9232, 9300, 9286, 9281, 9281, 9304, 9300, 9245, 9242, 9239, 9240, 9217, 9223, 9245, 9218, 9233, 9306, 6841,
	6814, 6790, 6801, 6812, 6809, 6804, 6864, 6812, 6809, 6788, 6805, 6786, 6801, 6812, 6864, 6790, 6801, 6812, 6789,
	6805, 6858, 6864, 6869, 6804, 6878, 6864, 6845, 6789, 6787, 6788, 6864, 6802, 6805, 6864, 6802, 6805, 6788, 6791,
	6805, 6805, 6814, 6864, 6877, 6851, 6850, 6855, 6854, 6856, 6864, 6801, 6814, 6804, 6864, 6851, 6850, 6855, 6854,
	6855, 6876, 6864, 6809, 6814, 6803, 6812, 6789, 6787, 6809, 6790, 6805, 6878, 2714, 2749, 2725, 2738, 2751, 2746,
	2743, 2803, 2721, 2742, 2740, 2746, 2720, 2727, 2742, 2721, 2793, 2803, 2725, 2806, 2743, 2813, 2803, 2718, 2726,
	2720, 2727, 2803, 2737, 2742, 2803, 2737, 2742, 2727, 2724, 2742, 2742, 2749, 2803, 2725, 2787, 2803, 2738, 2749,
	2743, 2803, 2725, 2789, 2790, 2790, 2784, 2790, 2815, 2803, 2746, 2749, 2736, 2751, 2726, 2720, 2746, 2725, 2742,
	2813, 7171, 7204, 7228, 7211, 7206, 7203, 7214, 7274, 7228, 7211, 7206, 7231, 7215, 7189, 7211, 7224, 7213, 7274,
	7228, 7211, 7206, 7231, 7215, 7274, 7279, 7214, 7274, 7212, 7205, 7224, 7274, 7211, 7204, 7274, 7215, 7204, 7209,
	7205, 7214, 7215, 7214, 7189, 7228, 7211, 7206, 7231, 7215, 7268, 7274, 7183, 7218, 7226, 7215, 7209, 7230, 7203,
	7204, 7213, 7274, 7290, 521, 558, 566, 545, 556, 553, 548, 608, 566, 545, 556, 565, 549, 543, 545, 562, 551, 608,
	566, 545, 556, 565, 549, 608, 613, 548, 608, 550, 559, 562, 608, 545, 558, 608, 549, 558, 547, 559, 548, 549, 548,
	543, 566, 545, 556, 565, 549, 622, 608, 517, 568, 560, 549, 547, 564, 553, 558, 551, 608, 624, 622, 622, 613, 548,
	620, 608, 553, 558, 547, 556, 565, 563, 553, 566, 549, 5048, 5023, 4999, 5008, 5021, 5016, 5013, 5073, 4999, 5012,
	4995, 5016, 5015, 5016, 5010, 5008, 4997, 5016, 5022, 5023, 5073, 5012, 4995, 4995, 5022, 4995, 5073, 4999, 5008,
	5021, 4996, 5012, 5067, 5073, 5076, 5013, 5087, 5073, 5052, 4996, 4994, 4997, 5073, 5011, 5012, 5073, 5011, 5012,
	4997, 4998, 5012, 5012, 5023, 5073, 5056, 5073, 5008, 5023, 5013, 5073, 5064, 5085, 5073, 5016, 5023, 5010, 5021,
	4996, 4994, 5016, 4999, 5012
   };

   /**
    * Returns 0 when nothing changed, 1 when a child or this node's empty optional branch was
    * rewritten, and 2 as soon as this node is wrapped with a new trailing block; restructure only
    * tests for a result above zero.
    */
   public static int collapseBlocks(Node node) {
      int result = 0;
      // Only structural nodes, which have no inputs list, get the child recursion and the
      // optional-branch rewrite; every node still reaches the trailing-edge check below.
      if (node.inputs == null) {
         // repeat over the children until none of them changes anything
         int childResult;
         // After a break the scan restarts from the first child because the rewrite may have
         // changed the children list; a full pass without a break leaves childResult at 0 and ends
         // the loop, and an empty children list ends it at once.
         do {
            childResult = 0;
            for (Node child : node.children) {
               childResult = collapseBlocks(child);
               if (childResult > 0) {
                  result = 1;
                  break;
               }
            }
         } while (childResult != 0);

         // A kind-2 node with no body gets one built from the target of its start edge, but only
         // when getSoleInput accepts that edge, that is when the target holds a single kind-4
         // input.
         if (node.kind == 2) {
            OptionalNode branch = (OptionalNode)node;
            if (branch.body == null) {
               Edge startRef = branch.startRef;
               Node anchor = getSoleInput(startRef);
               if (anchor != null) {
                  // The new block copies the anchor's inputs rather than sharing the list, so
                  // later edits to either block do not change the other.
                  Node newBody = new LoopBlock(new GraphNode(ClassRegistry.context().takeAndIncrement(0)));
                  newBody.inputs = FlowUtils.copy(anchor.inputs);
                  ((Node)branch).root.disconnect(startRef);
                  // The old start edge was disconnected above and is replaced by a kind-1 edge
                  // from the branch root to the new body, which is also registered as a child
                  // under its label and given the branch as owner.
                  Node branchRoot = ((Node)branch).root;
                  Edge newStart = new Edge(1, branchRoot, newBody);
                  branchRoot.linkEdge(newStart);
                  branch.startRef = newStart;
                  branch.body = newBody;
                  branch.children.addWithKey(newBody, newBody.label);
                  newBody.owner = branch;
                  // The new body leaves through a kind-4 edge to the same target as the anchor's
                  // first out edge, and the owner of that anchor edge takes ownership of it, so
                  // the exit is tracked at the same level as the original.
                  Edge anchorOutEdge = anchor.getOutEdges().get(0);
                  Edge loopExit = new Edge(4, newBody, anchorOutEdge.target);
                  newBody.linkEdge(loopExit);
                  anchorOutEdge.owner.adoptEdge(loopExit);
                  result = 1;
               }
            }
         }
      }

      // Handles a node whose single out edge is kind 4 and that owns no edges, by appending a copy
      // of the edge's target after it.
      if (node.getOutEdges().size() == 1 && node.getOutEdges().get(0).kind == 4 && node.ownedEdges.isEmpty()) {
         Node owner = node.owner;
         // The root of a kind-2 or kind-6 owner is left untouched and only the child result is
         // reported.
         if (node == owner.root && (owner.kind == 2 || owner.kind == 6)) {
            return result;
         }

         Edge edge = node.getOutEdges().get(0);
         Node anchor = getSoleInput(edge);
         if (anchor != null) {
            // The kind-4 edge is removed first; node then falls through to a fresh block holding a
            // copy of the anchor's inputs, and the pair replaces node in its owner as a new
            // BlockNode.
            node.disconnect(edge);
            Node newRoot = new LoopBlock(new GraphNode(ClassRegistry.context().takeAndIncrement(0)));
            newRoot.inputs = FlowUtils.copy(anchor.inputs);
            Edge anchorOutEdge = anchor.getOutEdges().get(0);
            Edge loopExit = new Edge(4, newRoot, anchorOutEdge.target);
            newRoot.linkEdge(loopExit);
            anchorOutEdge.owner.adoptEdge(loopExit);
            BlockNode wrapper = new BlockNode(Arrays.asList(node, newRoot));
            wrapper.adoptChildren();
            owner.mergeInto(node, wrapper);

            // Kind-8 edges that now arrive at the wrapper are moved back onto node, which takes
            // ownership of them, so they keep pointing at the same code as before the wrap.
            for (Edge ve : wrapper.getInEdgesByKind(8)) {
               wrapper.removeInEdge(ve);
               ve.source.retarget(1, ve, node);
               node.indexEdgeKeys(0, ve);
               node.adoptEdge(ve);
            }

            node.linkEdge(new Edge(1, node, newRoot));

            // Inactive edges into the anchor that start inside node are redirected to the new
            // block when Checks.canEnclose allows it; node adopts each one unless its owner
            // already lies inside node.
            for (Edge ve : anchor.getInEdges()) {
               if (!ve.active && node.containsDescendant(ve.source) && Checks.canEnclose(ve.source.owner, newRoot)) {
                  anchor.removeInEdge(ve);
                  ve.source.retarget(1, ve, newRoot);
                  newRoot.indexEdgeKeys(0, ve);
                  if (!node.containsDescendant(ve.owner)) {
                     node.adoptEdge(ve);
                  }
               }
            }
            return 2;
         }
      }

      return result;
   }

   /**
    * Searches backwards from `from` through predecessors and back-predecessors and never steps
    * onto `to`; it returns false as soon as the entry block is reached, so the result is true
    * exactly when every backward path from `from` to the entry passes through `to`, and also when
    * `from` equals `to`.
    */
   public static boolean hasPathAvoiding(ControlGraph sdk, GraphNode from, GraphNode to) {
      Set<GraphNode> visited = new HashSet();
      if (from == to) {
         return true;
      } else {
         List<GraphNode> queue = new LinkedList();
         queue.add(from);

         while(!queue.isEmpty()) {
            // A block can be queued more than once before it is visited; the visited check at
            // removal skips the repeats.
            GraphNode current = (GraphNode)queue.remove(0);
            if (!visited.contains(current)) {
               visited.add(current);
               if (current == sdk.entry) {
                  return false;
               }

               int i;
               for(i = 0; i < current.predecessors.size(); ++i) {
                  GraphNode next = (GraphNode)current.predecessors.get(i);
                  if (next != to && !visited.contains(next)) {
                     queue.add(next);
                  }
               }

               for(i = 0; i < current.backPredecessors.size(); ++i) {
                  GraphNode next = (GraphNode)current.backPredecessors.get(i);
                  if (next != to && !visited.contains(next)) {
                     queue.add(next);
                  }
               }
            }
         }

         return true;
      }
   }

   /**
    * Returns the target of a kind-4, active edge when that target is kind 8 and holds exactly one
    * input whose node type is 4, and null otherwise.
    */
   public static Node getSoleInput(Edge edge) {
      Node target = edge.target;
      if (edge.kind == 4 && target.kind == 8 && edge.active) {
         // A flagged edge skips this check; otherwise any other in-edge blocks the result unless
         // it is kind 1 and its source is neither kind 8, nor kind 2 with mode 0, nor kind 5 with
         // a non-zero mode.
         if (!edge.flagged) {
            boolean canMoveEdge = true;

            for (Edge ie : target.getInEdges()) {
               if (ie == edge) {
                  continue;
               }
               if (ie.kind == 1) {
                  Node source = ie.source;
                  int sourceKind = source.kind;
                  if (sourceKind != 8 && (sourceKind != 2 || ((OptionalNode)source).mode != 0) && (sourceKind != 5 || ((ChoiceNode)source).mode == 0)) {
                     continue;
                  }
               }
               canMoveEdge = false;
               break;
            }

            if (!canMoveEdge) {
               return null;
            }
         }

         List<BaseNode> inputs = target.inputs;
         if (inputs != null && inputs.size() == 1 && inputs.get(0).nodeType == 4) {
            return target;
         }
      }

      return null;
   }

   /**
    * Walks check and all its descendants and fails on the first out edge whose target lies inside
    * sw but not inside node; edges that leave sw entirely are allowed.
    */
   public static boolean checkUsesWithin(ChoiceNode sw, Node node, Node check) {
      for (Edge e : check.getOutEdges()) {
         if (sw.includes(e.target) && !node.includes(e.target)) {
            return false;
         }
      }

      for (Node child : check.children) {
         if (!checkUsesWithin(sw, node, child)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Only invokeType 2 with a Literal receiver (node type 12) can qualify, and the literal must be a key
    * in cd.table. With allowOwnerRef false, a reference whose owner equals fd's owner name is
    * rejected.
    */
   public static boolean isRemovableFieldRef(Block fn, ClassContext cd, TypeIndex fd, boolean allowOwnerRef) {
      if (fn.invokeType == 2 && fn.receiver.nodeType == 12) {
         Literal codes = (Literal)fn.receiver;
         // The lookup key is built from the literal receiver; a missing entry in the value map
         // rejects the reference whatever allowOwnerRef is.
         IntPair key = new IntPair(codes);
         String ref = cd.table.valueMap.get(key);
         return ref != null && (allowOwnerRef || !fd.owner.className.equals(fn.owner));
      } else {
         return false;
      }
   }

   /**
    * Merges a block into its single successor when that successor has no other predecessor and no
    * back-predecessor, is neither entry nor exit, and belongs to exactly the same edge groups. For
    * a chain A to B to C where only A reaches B, B's instructions are appended to A, B is emptied
    * and removed by mergeBlock, and A then leads straight to C.
    */
   public static void mergeSingleChains(ControlGraph sdk) {
      boolean changed;
      do {
         changed = false;

         for (GraphNode data : sdk.blocks) {
            InsnList insns = data.data;
            if (data.successors.size() == 1) {
               GraphNode next = data.successors.get(0);
               // A block whose last instruction has opcode 3 is never merged with its successor;
               // an empty block passes this test.
               if (next != sdk.exit && (insns.isEmpty() || insns.last().opcode != 3) && next.predecessors.size() == 1 && next.backPredecessors.isEmpty() && next != sdk.entry) {
                  boolean mergeOk = true;

                  for (EdgeGroup dataEdge : sdk.groups) {
                     boolean a = dataEdge.members.contains(data);
                     boolean b = dataEdge.members.contains(next);
                     // The exclusive-or rejects the pair when one block is in a group and the
                     // other is not, so merging never moves instructions into or out of a group.
                     if (a ^ b) {
                        mergeOk = false;
                        break;
                     }
                  }

                  if (mergeOk) {
                     InsnList nextInsns = next.data;

                     for(int i = 0; i < nextInsns.size(); ++i) {
                        insns.put(nextInsns.get(i), -1);
                     }

                     data.values.addAll(next.values);
                     // The successor is emptied first because mergeBlock only acts on blocks with
                     // no instructions; with mergeAcross true it moves the successor's own
                     // successors onto this block.
                     next.data.insns.clear();
                     next.data.base = 0;
                     next.data.frameList = FrameList.EMPTY;
                     mergeBlock(sdk, next, true);
                     changed = true;
                     // The scan restarts after each merge because the block list and the neighbor
                     // lists have just changed.
                     break;
                  }
               }
            }
         }
      } while(changed);

   }

   /**
    * The returned set compares members by reference, so two equal but distinct objects are both
    * kept.
    */
   public static <X> Set<X> newIdentitySet() {
      return Collections.newSetFromMap(new IdentityHashMap());
   }

   /**
    * Returns a new mutable ArrayList holding the items in argument order.
    */
   public static <X> List<X> listOf(X... items) {
      List<X> list = new ArrayList();
      Collections.addAll(list, items);
      return list;
   }

   /**
    * Returns a new mutable HashSet; duplicate items collapse to one.
    */
   public static <X> Set<X> setOf(X... items) {
      Set<X> set = new HashSet();
      Collections.addAll(set, items);
      return set;
   }

   /**
    * Handles nodes whose start field equals 1 << 26. A node that is its own owner only drops
    * itself from its dependents and ends with start set to 1 << 27; any other node hands each of
    * its dependents to its owner through replaceNode and ends with start set to 0.
    */
   public static void unlinkMarkedNodes(NodeList lst) {
      for (app.model3.Node node : lst.nodes) {
         if (node.start == 67108864) {
            int newState = 0;
            app.model3.Node flag = node.owner;
            if (node == flag) {
               node.dependents.remove(node);
               newState = 134217728;
            } else {
               Set<app.model3.Node> targetDeps = flag.dependents;
               targetDeps.remove(node);

               for (app.model3.Node dependent : node.dependents) {
                  dependent.replaceNode(node, flag);
                  targetDeps.add(dependent);
               }
            }

            node.start = newState;
         }
      }

   }

   /**
    * Breadth-first search from the entry over successors and back-successors; every block not
    * reached, the exit included, is removed from the graph.
    */
   public static void removeUnreachable(ControlGraph sdk) {
      LinkedList<GraphNode> queue = new LinkedList();
      Set<GraphNode> visited = new HashSet();
      queue.add(sdk.entry);
      visited.add(sdk.entry);

      while(!queue.isEmpty()) {
         GraphNode current = queue.removeFirst();
         List<GraphNode> successors = new ArrayList(current.successors);
         successors.addAll(current.backSuccessors);

         for (GraphNode data : successors) {
            if (!visited.contains(data)) {
               queue.add(data);
               visited.add(data);
            }
         }
      }

      // The unreached blocks are collected into a separate set first, so removeBlock is never
      // called while the block list is being iterated.
      Set<GraphNode> allNodes = new HashSet(sdk.blocks);
      allNodes.removeAll(visited);

      for (GraphNode node : allNodes) {
         sdk.removeBlock(node);
      }

   }

   /**
    * Removes an empty block by linking its predecessors to its successors. The return value is
    * true only when an edge group was dropped along the way; a plain merge or a refusal both
    * return false.
    */
   public static boolean mergeBlock(ControlGraph sdk, GraphNode data, boolean mergeAcross) {
      boolean removedEdgeGroup = false;
      // Blocks that still hold instructions are left alone and return false.
      if (data.data.isEmpty()) {
         // An empty block with several successors throws if it also has several predecessors, or
         // if mergeAcross is false.
         if (data.successors.size() > 1) {
            if (data.predecessors.size() > 1) {
               throw new RuntimeException(decodeString(49, 115, 1213));
            }

            if (!mergeAcross) {
               throw new RuntimeException(decodeString(0, 49, 6617));
            }
         }

         Set<GraphNode> exitPredecessors = new HashSet(sdk.exit.predecessors);
         // A block with back-predecessors is kept, and so is an exit predecessor with more than
         // one predecessor.
         if (data.backPredecessors.isEmpty() && (!exitPredecessors.contains(data) || data.predecessors.size() == 1)) {
            if (exitPredecessors.contains(data)) {
               GraphNode pred = data.predecessors.get(0);
               // When the block leads to the exit, its single predecessor must have only this one
               // successor and must not end in opcode 3; otherwise the block is kept.
               if (pred.successors.size() != 1 || !pred.data.isEmpty() && pred.data.last().opcode == 3) {
                  return false;
               }
            }

            Set<GraphNode> predecessors = new HashSet(data.predecessors);
            Set<GraphNode> successors = new HashSet(data.successors);
            Set<GraphNode> commonBackEdges = null;

            // Intersects the back-successors of every predecessor and every successor, seeding the
            // set from the first neighbor seen; removal is refused if any shared back-target is
            // not also a back-successor of this block.
            for (int pass = 0; pass < 2; ++pass) {
               for (GraphNode neighbor : pass == 0 ? predecessors : successors) {
                  if (commonBackEdges == null) {
                     commonBackEdges = new HashSet(neighbor.backSuccessors);
                     continue;
                  }
                  commonBackEdges.retainAll(neighbor.backSuccessors);
               }
            }

            if (commonBackEdges != null && !commonBackEdges.isEmpty()) {
               for (GraphNode backTarget : commonBackEdges) {
                  if (!data.backSuccessors.contains(backTarget)) {
                     return false;
                  }
               }
            }

            List<EdgeGroup> groups = sdk.groups;
            removedEdgeGroup = false;
            for (int i = groups.size() - 1; i >= 0; --i) {
               EdgeGroup group = groups.get(i);
               // An edge group whose only member is this block is dropped together with its back
               // link to the handler, but only when the named ClassRegistry option is enabled;
               // otherwise the whole merge is refused.
               if (group.members.size() == 1 && group.members.get(0) == data) {
                  if (!ClassRegistry.isEnabled(decodeString(115, 118, 4311))) {
                     return false;
                  }

                  data.unlinkBack(group.handler);
                  groups.remove(i);
                  removedEdgeGroup = true;
               }
            }

            // With mergeAcross the first predecessor takes over every successor; otherwise each
            // predecessor has this block replaced by each successor through replaceNeighbor.
            if (mergeAcross) {
               GraphNode pred = data.predecessors.get(0);
               pred.unlink(data);

               for (GraphNode ss : new ArrayList<>(data.successors)) {
                  data.unlink(ss);
                  pred.successors.add(ss);
                  ss.predecessors.add(pred);
               }
            } else {
               for (GraphNode bs : predecessors) {
                  for (GraphNode ss : successors) {
                     bs.replaceNeighbor(data, ss);
                  }
               }
            }

            Set<GraphNode> anchors = sdk.anchors;
            if (anchors.contains(data)) {
               anchors.remove(data);
               // An anchor on the removed block moves to one of its predecessors; the set is a
               // HashSet, so which one is picked when there are several is not fixed.
               anchors.add(predecessors.iterator().next());
            }

            if (sdk.entry == data) {
               if (successors.size() != 1) {
                  // Removing the entry block is allowed only when it has exactly one successor,
                  // which becomes the new entry.
                  throw new RuntimeException(decodeString(118, 146, 2840));
               }

               sdk.entry = successors.iterator().next();
            }

            sdk.removeBlock(data);
            if (removedEdgeGroup) {
               // Dropping a group removes a back link to its handler, which may leave blocks with
               // no path from the entry, so they are cleared out as well.
               removeUnreachable(sdk);
            }
         }
      }

      return removedEdgeGroup;
   }

   /**
    * Repeats mergeBlock over all blocks from the last index down to the first, starting over only
    * when a call reports a dropped edge group; ordinary merges let the scan continue downwards.
    */
   public static void mergeAllBlocks(ControlGraph sdk) {
      List<GraphNode> blocks = sdk.blocks;
      boolean changed;
      do {
         changed = false;

         for(int i = blocks.size() - 1; i >= 0; --i) {
            GraphNode block = blocks.get(i);
            if (mergeBlock(sdk, block, false)) {
               changed = true;
               break;
            }
         }
      } while(changed);

   }

   /**
    * First moves each child's inputs into the following child, then removes children left with an
    * empty inputs list and reroutes their edges, and finally resets root to the first remaining
    * child. Single-child sequences are left as they are.
    */
   public static void normalizeSequence(BlockNode seq) {
      if (seq.children.size() > 1) {
         boolean moved;
         do {
            moved = false;
            Node prevChild = null;

            // Walks from last to first, so prevChild is the later sibling. Children A[x], B[y],
            // C[z] become A[], B[], C[y, z] after the first pass with B holding x, and C[x, y, z]
            // after the second; a third pass moves nothing and ends the loop.
            for(int i = seq.children.size() - 1; i >= 0; --i) {
               Node child = seq.children.get(i);
               if (prevChild != null && child.inputs != null && !child.inputs.isEmpty()) {
                  if (prevChild.inputs != null) {
                     prevChild.inputs.addAll(0, child.inputs);
                     child.inputs.clear();
                     moved = true;
                  } else {
                     // When the later sibling has no inputs list of its own, the inputs go to the
                     // front of the leading block found by findLeadingSeqBlock; if there is none
                     // they stay where they are.
                     Node first = findLeadingSeqBlock(prevChild);
                     if (first != null) {
                        first.inputs.addAll(0, child.inputs);
                        child.inputs.clear();
                        moved = true;
                     }
                  }
               }

               prevChild = child;
            }
         } while(moved);

         do {
            moved = false;

            for (Node child : seq.children) {
               // only children whose input list exists but is empty
               if (child.inputs == null || !child.inputs.isEmpty()) {
                  continue;
               }

               // A child with no out edges is removed only when nothing reaches it by a kind-4
               // edge; its incoming edges are simply disconnected.
               if (child.getOutEdges().isEmpty()) {
                  if (child.getInEdgesByKind(4).isEmpty()) {
                     for (Edge ie : child.getInEdges()) {
                        ie.source.disconnect(ie);
                     }

                     moved = true;
                  }
               } else {
                  Edge outEdge = child.getOutEdges().get(0);
                  // A child with a kind-32 out edge is kept. Otherwise each incoming edge is
                  // redirected to the out edge's target, takes that edge's kind unless that kind
                  // is 1, and is adopted by the out edge's owner when it has one.
                  if (outEdge.kind != 32) {
                     child.disconnect(outEdge);

                     for (Edge ie : child.getInEdges()) {
                        if (outEdge.kind != 1) {
                           ie.source.setEdgeKind(1, ie, outEdge.kind);
                        }

                        child.removeInEdge(ie);
                        ie.source.retarget(1, ie, outEdge.target);
                        outEdge.target.indexEdgeKeys(0, ie);
                        if (outEdge.owner != null) {
                           outEdge.owner.adoptEdge(ie);
                        }
                     }

                     moved = true;
                  }
               }

               if (moved) {
                  // Only one child is removed per pass, because removing it changes the list being
                  // iterated; the loop restarts until a pass removes nothing.
                  seq.children.removeByKey(child.label);
                  break;
               }
            }
         } while(moved);

         seq.root = seq.children.get(0);
      }
   }

   /**
    * Moves switch key ids from the sources of inactive edges into the target's value set, creating
    * that set on first use. The trailing IndexedNode is removed from the source's inputs even when
    * its id collection is null or empty.
    */
   public static void hoistSwitchKeys(ReferenceNode gn) {
      IndexSetNode sn = gn.target;

      for (Edge ie : sn.getInEdges()) {
         if (ie.active) {
            continue;
         }

         List<BaseNode> inputs = ie.source.inputs;
         if (inputs != null && !inputs.isEmpty()) {
            BaseNode lastIn = ListAccess.getFromEnd(inputs, -1);
            if (lastIn.nodeType == 4) {
               IndexedNode idn = (IndexedNode)lastIn;
               if (idn.position == 0 && idn.operand == null) {
                  Collection<Integer> ids = idn.ids;
                  if (ids != null && !ids.isEmpty()) {
                     Set<Integer> values = sn.values;
                     if (values == null) {
                        sn.values = new HashSet(ids);
                     } else {
                        values.addAll(ids);
                     }
                  }

                  inputs.remove(inputs.size() - 1);
               }
            }
         }
      }
   }

   public static String toUnicodeEscape(int value) {
      char[] hex = new char[6];
      hex[0] = '\\';
      hex[1] = 'u';
      int c = value >> 12;
      if (c <= 9) {
         c += 48;
      } else {
         c += 55;
      }

      hex[2] = (char)c;
      c = value >> 8 & 15;
      if (c <= 9) {
         c += 48;
      } else {
         c += 55;
      }

      hex[3] = (char)c;
      c = value >> 4 & 15;
      if (c <= 9) {
         c += 48;
      } else {
         c += 55;
      }

      hex[4] = (char)c;
      c = value & 15;
      if (c <= 9) {
         c += 48;
      } else {
         c += 55;
      }

      hex[5] = (char)c;
      return new String(hex);
   }

   /**
    * Keeps the first occurrence of each element, by equals and hashCode, in the order of the
    * source iteration.
    */
   public static <X> List<X> distinctList(Collection<X> src) {
      List<X> list = new ArrayList();
      Set<X> set = new HashSet();

      for (X val : src) {
         if (set.add(val)) {
            list.add(val);
         }
      }

      return list;
   }

   /**
    * Writes the quoted name, or the null marker when it is absent, then ':', then the type or a
    * fallback type, and finally a separator and the quoted value only when a value is given.
    */
   public static void writeNameAndValue(BaksmaliWriter vw, String a, String b, String value) throws IOException {
      if (a != null) {
         vw.writeQuotedString(a);
      } else {
         vw.write(NullMarker.INSTANCE);
      }

      vw.write(58);
      if (b != null) {
         vw.writeType(b);
      } else {
         vw.writeType(decodeString(146, 147, 7275));
      }

      if (value != null) {
         vw.write(decodeString(147, 149, 1516));
         vw.writeQuotedString(value);
      }

   }

   /**
    * Exempts classes whose slash-separated name starts with a given prefix and then either
    * contains a given substring or matches one of two patterns. For every other class it reads its
    * own class resource, skips the first four bytes and requires the next unsigned 16-bit field to
    * equal 65535, throwing IllegalStateException when the resource is missing, cannot be read, or
    * fails the check.
    */
   public static void checkClassMagic(Object obj) {
      Class<?> cls = obj.getClass();
      String clsName = cls.getName().replace('.', '/');
      boolean exempted = clsName.startsWith(decodeString(212, 230, 6028))
              && (clsName.contains(decodeString(230, 235, 9486))
              || Pattern.matches(decodeString(235, 341, 7667), clsName)
              || Pattern.matches(decodeString(341, 447, 8709), clsName));
      if (!exempted) {
         InputStream in = cls.getClassLoader().getResourceAsStream(clsName + decodeString(447, 453, 3669));
         if (in == null) {
            throw new IllegalStateException(decodeString(565, 614, 2694));
         } else {
            int magic;
            // Try-with-resources closes the stream on both paths, and an IOException is rethrown
            // as IllegalStateException with the original as its cause.
            try (DataInputStream din = new DataInputStream(in)) {
               din.readInt();
               magic = din.readUnsignedShort();
            } catch (IOException e) {
               throw new IllegalStateException(decodeString(529, 565, 4389), e);
            }

            if (magic != 65535) {
               throw new IllegalStateException(decodeString(453, 529, 298));
            }
         }
      }
   }

   /**
    * Processes descendants first, then looks at kind-15 children with at least two children. When
    * the last one's inputs are null or non-empty, the one before it is not a terminal kind, and
    * getNodeSet(1073741824, 0) on the last one holds nothing besides that earlier sibling, the
    * last child gets an empty inputs list.
    */
   public static void flattenNested(Node node) {
      boolean changed;
      do {
         changed = false;

         for(int i = 0; i < node.children.size(); ++i) {
            Node child = node.children.get(i);
            flattenNested(child);
            if (child.kind == 15 && child.children.size() > 1) {
               Node last = child.children.getLast();
               Node secLast = child.children.get(child.children.size() - 2);
               if ((last.inputs == null || !last.inputs.isEmpty()) && !secLast.isTerminalKind()) {
                  Set<Node> nestedChildren = (HashSet<Node>) last.getNodeSet(1073741824, 0);
                  nestedChildren.remove(secLast);
                  if (nestedChildren.isEmpty()) {
                     last.inputs = new ArrayList();
                     changed = true;
                     // A change restarts the scan of this node's children from the first one.
                     break;
                  }
               }
            }
         }
      } while(changed);

   }

   /**
    * Allocates a new list only when both inputs are non-empty; otherwise the non-empty input
    * itself, or op2 when both are empty or null, is returned, so callers may receive a list they
    * already hold.
    */
   public static <X> List<X> concatLists(List<X> op1, List<X> op2) {
      if (op1 != null && !op1.isEmpty()) {
         if (op2 != null && !op2.isEmpty()) {
            List<X> ret = new ArrayList();
            ret.addAll(op1);
            ret.addAll(op2);
            return ret;
         } else {
            return op1;
         }
      } else {
         return op2;
      }
   }

   /**
    * The tidying passes run only when collapseBlocks changed something, and the return value
    * reports that change.
    */
   public static boolean restructure(ReferenceNode func) {
      int res = collapseBlocks(func);
      if (res > 0) {
         flattenNested(func);
         simplifyTree(func);
      }
      return res > 0;
   }

   /**
    * Splices nested kind-15 sequences into a kind-15 parent, collapses a sequence with one child
    * into that child, replaces leaf or input-holding children other than kind 8 through
    * wrapInBlock, and then recurses into each child.
    */
   public static void simplifyTree(Node root) {
      Node newRoot = root;
      if (root.kind == 15) {
         boolean checkAgain = false;
         // Works on a copy of the children so splicing can change positions; the real tree is
         // updated only at the end, when a new BlockNode replaces root in its owner.
         List<Node> children = new ArrayList(root.children);

         for(int i = 0; i < children.size(); ++i) {
            Node child = children.get(i);
            if (child.kind == 15) {
               normalizeSequence((BlockNode)child);
               // A nested sequence that is not last is spliced only when its last child's out
               // edge, if any, goes to the next sibling and every kind-4 edge into that sibling
               // starts from the last child or from inside it.
               if (i != children.size() - 1) {
                  Node next = children.get(i + 1);
                  Node last = child.children.getLast();
                  boolean merge = true;
                  if (!last.getOutEdges().isEmpty() && last.getOutEdges().get(0).target != next) {
                     merge = false;
                  } else {
                     for (Edge ie : next.getInEdgesByKind(4)) {
                        if (ie.source != last && !last.containsDescendant(ie.source)) {
                           merge = false;
                           break;
                        }
                     }
                  }

                  if (!merge) {
                     continue;
                  }
               }

               Node subRoot = child.root;

               // Edges into the nested sequence are redirected to its own root, the first code it
               // runs.
               for (Edge ie : child.getInEdges()) {
                  child.removeInEdge(ie);
                  ie.source.retarget(1, ie, subRoot);
                  subRoot.indexEdgeKeys(0, ie);
               }

               Node lastChild = child.children.getLast();
               // A last child with no exit gets a kind-1 edge to the next sibling. At the final
               // position, the last child's out edges owned by the sequence pass to root;
               // elsewhere they become kind 1 and lose their owner.
               if (lastChild.getOutEdges().isEmpty() && i < children.size() - 1) {
                  lastChild.linkEdge(new Edge(1, lastChild, children.get(i + 1)));
               } else {
                  for (Edge oe : lastChild.getOutEdges()) {
                     if (i == children.size() - 1) {
                        if (oe.owner == child) {
                           root.adoptEdge(oe);
                        }
                        continue;
                     }

                     oe.source.setEdgeKind(1, oe, 1);
                     oe.owner.ownedEdges.remove(oe);
                     oe.owner = null;
                  }
               }

               for (Edge oe : child.getOutEdges()) {
                  child.disconnect(oe);
               }

               // Edges still owned by the sequence and not starting at its last child are handed
               // to that last child; a copy of the set is iterated because adoptEdge changes
               // ownership.
               for (Edge oe : new HashSet<>(child.ownedEdges)) {
                  if (oe.source != lastChild) {
                     lastChild.adoptEdge(oe);
                  }
               }

               children.remove(i);
               children.addAll(i, child.children);
               // Stepping back one index makes the loop revisit the first spliced child, which may
               // itself be a sequence.
               --i;
               checkAgain = true;
            }
         }

         if (checkAgain) {
            newRoot = new BlockNode(children);
            newRoot.adoptChildren();
            root.owner.mergeInto(root, newRoot);
         }
      }

      if (newRoot.kind == 15) {
         normalizeSequence((BlockNode)newRoot);
         if (newRoot.children.size() == 1) {
            Node newRootChild = newRoot.root;
            // Collapse happens when the only child has no out edge, when the sequence has none, or
            // when both go to the same target; in the last case the child's duplicate edge is
            // disconnected first.
            boolean collapse = newRootChild.getOutEdges().isEmpty();
            if (!collapse) {
               Edge oe = newRootChild.getOutEdges().get(0);
               collapse = newRoot.getOutEdges().isEmpty();
               if (!collapse) {
                  Edge noe = newRoot.getOutEdges().get(0);
                  collapse = oe.target == noe.target;
                  if (collapse) {
                     newRootChild.disconnect(oe);
                  }
               }
            }

            if (collapse) {
               newRoot.owner.mergeInto(newRoot, newRootChild);
               newRoot = newRootChild;
            }
         }
      }

      boolean nested;

      do {
         nested = false;

         for (Node child : newRoot.children) {
            if ((child.children.isEmpty() || child.inputs != null) && child.kind != 8) {
               nested = true;
               // wrapInBlock replaces the child in its owner, so the scan starts over after each
               // replacement.
               wrapInBlock(child);
               break;
            }
         }
      } while(nested);

      for(int i = 0; i < newRoot.children.size(); ++i) {
         Node child = newRoot.children.get(i);
         simplifyTree(child);
      }

   }

   /**
    * Replaces node in its owner with a new block holding a copy of its inputs, or an empty list
    * when it has none. Its descendants are cleared first, while node's own out edges are left for
    * mergeInto.
    */
   public static void wrapInBlock(Node node) {
      clearChildren(node, false);
      Node newRoot = new LoopBlock(new GraphNode(ClassRegistry.context().takeAndIncrement(0)));
      newRoot.inputs = node.inputs == null ? new ArrayList() : FlowUtils.copy(node.inputs);
      node.owner.mergeInto(node, newRoot);
   }

   /**
    * Clears children depth first; when clearEdgeData is true, every out edge of the node is
    * disconnected as well.
    */
   public static void clearChildren(Node node, boolean clearEdgeData) {
      for (Node child : node.children) {
         clearChildren(child, true);
      }

      node.children.clear();
      if (clearEdgeData) {
         for (Edge e : node.getOutEdges()) {
            node.disconnect(e);
         }
      }
   }

   /**
    * Takes the branch's body out of the branch. The start edge becomes a kind-4 edge owned by
    * node, node and body are joined in a new BlockNode that replaces node, node falls through to
    * body by a kind-1 edge, and kind-8 edges are moved back onto node.
    */
   public static void inlineBranch(ChoiceNode node, OptionalNode branch) {
      Node body = branch.body;
      Edge e = branch.startRef;
      branch.body = null;
      e.source.setEdgeKind(1, e, 4);
      e.owner = node;
      branch.children.removeByKey(body.label);
      node.adoptEdge(e);
      BlockNode block = new BlockNode(Arrays.asList(node, body));
      node.owner.mergeInto(node, block);
      block.adoptChildren();
      node.linkEdge(new Edge(1, node, body));
      List<Edge> moveEdges = new ArrayList(block.ownedEdges);

      for (Edge ie : moveEdges) {
         if (ie.kind == 8 || ie == e) {
            node.adoptEdge(ie);
         }
      }

      // Only kind-8 edges into the new block whose source lies inside node are redirected to node;
      // those from elsewhere keep pointing at the block.
      for (Edge ie : block.getInEdgesByKind(8)) {
         if (node.containsDescendant(ie.source)) {
            block.removeInEdge(ie);
            ie.source.retarget(1, ie, node);
            node.indexEdgeKeys(0, ie);
         }
      }

   }

   /**
    * Returns 2 when this node is rewritten, 1 when only some descendant changed, and 0 otherwise;
    * a child result of 2 restarts the scan of the children because the tree shape changed.
    */
   public static int applyLoopRewrites(Node node) {
      int childResult = 0;
      boolean restart;

      // start over whenever a child was rewritten, since the child list changed
      do {
         restart = false;

         for (Node child : node.children) {
            int subResult = applyLoopRewrites(child);
            if (subResult != 0) {
               childResult = 1;
            }

            if (subResult == 2) {
               restart = true;
               break;
            }
         }
      } while(restart);

      if (node.kind == 5) {
         ChoiceNode n = (ChoiceNode)node;
         boolean rewritten = false;
         if (n.mode == 0) {
            boolean onlyJumps = true;

            // The rewrite is tried only when every edge owned by the choice node is kind 8 or
            // leads to a kind-14 node.
            for (Edge e : n.ownedEdges) {
               if (e.kind != 8 && e.target.kind != 14) {
                  onlyJumps = false;
                  break;
               }
            }

            if (onlyJumps) {
               Node last = n.root;

               // Follows the last child down through nested kind-15 sequences to the node that
               // actually runs last.
               while(last.kind == 15) {
                  last = last.children.getLast();
               }

               if (last.kind == 2) {
                  OptionalNode bn = (OptionalNode)last;
                  if (bn.mode == 0 && bn.body != null) {
                     Edge ns = bn.getOutEdges().get(0);
                     if (ns.kind == 8 && ns.owner == n) {
                        // The trailing branch is inlined only when it is the sole node that
                        // getNodeSet(8, 0) returns for the choice node and no edge from its body
                        // leads elsewhere inside the choice node.
                        Set<Node> refs = (HashSet<Node>) n.getNodeSet(8, 0);
                        refs.remove(last);
                        if (refs.isEmpty() && checkUsesWithin(n, bn.body, bn.body)) {
                           inlineBranch(n, bn);
                           rewritten = true;
                        }
                     }
                  }
               }

               if (!rewritten) {
                  Node first = n.root;

                  // As a fallback, follows roots down through kind-15 sequences to the first node,
                  // which is inlined when it is a kind-2 mode-0 branch with a body and its root
                  // has no inputs.
                  while(first.kind == 15) {
                     first = first.root;
                  }

                  if (first.kind == 2) {
                     OptionalNode bn = (OptionalNode)first;
                     if (((Node)bn).root.inputs.isEmpty() && bn.mode == 0 && bn.body != null && checkUsesWithin(n, bn.body, bn.body)) {
                        inlineBranch(n, bn);
                        rewritten = true;
                     }
                  }
               }
            }
         }

         if (rewritten) {
            return 2;
         }
      }

      return childResult;
   }

   /**
    * Follows root links through kinds 2, 6, 10, 13 and 15 until it reaches a node with an inputs
    * list; it gives up with null at a node that has a flagged edge or has any other kind.
    */
   public static Node findLeadingBlock(Node node) {
      if (node.inputs != null) {
         return node;
      } else if (node.hasFlaggedEdge()) {
         return null;
      } else if (node.kind != 2 && node.kind != 6 && node.kind != 10 && node.kind != 13 && node.kind != 15) {
         return null;
      } else {
         return findLeadingBlock(node.root);
      }
   }

   /**
    * Same descent as findLeadingBlock but without the flagged-edge check and without passing
    * through kind 13.
    */
   public static Node findLeadingSeqBlock(Node node) {
      if (node.inputs != null) {
         return node;
      } else if (node.kind != 2 && node.kind != 6 && node.kind != 10 && node.kind != 15) {
         return null;
      } else {
         return findLeadingSeqBlock(node.root);
      }
   }

   /**
    * Switches on the dex encoded-value type codes: byte, short, char, int, long, float and double
    * are zero only when their value is zero, the null type is always true, and boolean is true
    * when false. Because Java compares floats numerically, -0.0 counts as zero and NaN does not.
    */
   public static boolean isZeroConstant(EncodedValue el) {
      switch(el.getValueType()) {
      case 0:
         return ((ByteEncodedValue)el).getValue() == 0;
      case 1:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      default:
         return false;
      case 2:
         return ((ShortEncodedValue)el).getValue() == 0;
      case 3:
         return ((CharEncodedValue)el).getValue() == 0;
      case 4:
         return ((IntEncodedValue)el).getValue() == 0;
      case 6:
         return ((LongEncodedValue)el).getValue() == 0L;
      case 16:
         return ((FloatEncodedValue)el).getValue() == 0.0F;
      case 17:
         return ((DoubleEncodedValue)el).getValue() == 0.0D;
      case 30:
         return true;
      case 31:
         return !((BooleanEncodedValue)el).getValue();
      }
   }

   /**
    * Maps exactly four opcode values to their partners, for example 35 to 23; every other value
    * gives -1.
    */
   public static int mapArithOpcode(int baseOpc) {
      switch(baseOpc) {
      case 35:
         return 23;
      case 37:
         return 25;
      case 38:
         return 27;
      case 39:
         return 28;
      default:
         return -1;
      }
   }

   /**
    * Accepts 0 to 5 inclusive and throws IllegalArgumentException with the formatted value
    * otherwise.
    */
   public static int requireRange0To5(int opc) {
      if (opc >= 0 && opc <= 5) {
         return opc;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(149, 212, 5290), opc));
      }
   }

   /**
    * Signed 8-bit range, -128 to 127.
    */
   public static int requireByte(int value) {
      if (value >= -128 && value <= 127) {
         return value;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(614, 681, 4234), value));
      }
   }

   /**
    * Masking with -256 keeps every bit above the low eight, so only 0 to 255 pass; -1 fails.
    */
   public static int requireUnsignedByte(int value) {
      if ((value & -256) == 0) {
         return value;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(681, 743, 9264), value));
      }
   }

   /**
    * Throws when the opcode's format differs from the expected format, naming both in the message.
    */
   public static void checkKind(Opcode i, Format cpkc) {
      if (i.format != cpkc) {
         throw new IllegalArgumentException(String.format(decodeString(743, 767, 830), i.name, cpkc.name()));
      }
   }

   /**
    * Only the upper 16 bits may be set: 0x12340000 passes while 0x12340001 fails.
    */
   public static int requireHighWordOnly(int imm) {
      if ((imm & 65535) == 0) {
         return imm;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(767, 825, 744), imm));
      }
   }

   /**
    * The mask 281474976710655 covers the low 48 bits, so only bits 48 to 63 may be set.
    */
   public static long requireUpper48Bits(long imm) {
      if ((281474976710655L & imm) == 0L) {
         return imm;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(825, 883, 3749), imm));
      }
   }

   /**
    * Signed 4-bit range, -8 to 7.
    */
   public static int requireSignedNibble(int imm) {
      if (imm >= -8 && imm <= 7) {
         return imm;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(883, 946, 2818), imm));
      }
   }

   /**
    * Masking with -16 keeps every bit above the low four, so only 0 to 15 pass.
    */
   public static int requireUnsignedNibble(int imm) {
      if ((imm & -16) == 0) {
         return imm;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(946, 1007, 8218), imm));
      }
   }

   /**
    * Same test as requireUnsignedByte: only 0 to 255 pass, under a different message.
    */
   public static int requireByteMask(int imm) {
      if ((imm & -256) == 0) {
         return imm;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(1007, 1072, 9332), imm));
      }
   }

   /**
    * Signed 16-bit range, -32768 to 32767.
    */
   public static int requireShort(int imm) {
      if (imm >= -32768 && imm <= 32767) {
         return imm;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(1072, 1143, 6896), imm));
      }
   }

   /**
    * Masking with -65536 keeps only the upper half, so only 0 to 65535 pass.
    */
   public static int requireLowWord(int imm) {
      if ((imm & -65536) == 0) {
         return imm;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(1143, 1207, 2771), imm));
      }
   }

   /**
    * Equal bounds pass. When min is above max, a max of 0 selects a message formatted with min
    * alone, and any other max selects one formatted with both values.
    */
   public static void requireOrdered(int min, int max) {
      if (min > max) {
         if (max == 0) {
            throw new IllegalArgumentException(String.format(decodeString(1207, 1267, 7242), min));
         } else {
            throw new IllegalArgumentException(String.format(decodeString(1267, 1342, 576), min, max));
         }
      }
   }

   /**
    * Accepts 1 to 9 only; zero and negative values are rejected.
    */
   public static int requireSingleDigit(int num) {
      if (num > 0 && num < 10) {
         return num;
      } else {
         throw new IllegalArgumentException(String.format(decodeString(1342, 1414, 5105), num));
      }
   }

   /**
    * Compares element by element and returns the first non-zero result; when one side runs out
    * first, the longer side is greater, so [1, 2] against [1, 2, 3] gives -1 and the reverse gives
    * 1.
    */
   public static <T> int compareIterables(Comparator<? super T> comp, Iterable<? extends T> a, Iterable<? extends T> b) {
      Iterator<? extends T> b_iter = b.iterator();

      for (T a_value : a) {
         Object b_next;
         try {
            b_next = b_iter.next();
         } catch (NoSuchElementException e) {
            return 1;
         }

         int sc = ((Comparator) comp).compare(a_value, b_next);
         if (sc != 0) {
            return sc;
         }
      }

      return b_iter.hasNext() ? -1 : 0;
   }

   /**
    * Smaller collections order first; equal sizes are then compared element by element in natural
    * sorted order.
    */
   public static <T extends Comparable<T>> int compareCollections(Collection<? extends T> a, Collection<? extends T> b) {
      int sc = CoreUtils.compareInts(a.size(), b.size());
      if (sc != 0) {
         return sc;
      } else {
         // elements are compared in sorted order
         SortedSet<? extends T> sortedA = toSortedSet(a);
         // A collection that is not a naturally ordered SortedSet is copied into a sorted set,
         // which drops duplicates, so [1, 1, 2] and [1, 2, 2] both become {1, 2} and compare
         // equal.
         SortedSet<? extends T> sortedB = toSortedSet(b);
         Iterator<? extends T> iterator_b = sortedB.iterator();

         for (T itemA : sortedA) {
            T itemB = iterator_b.next();
            sc = itemA.compareTo(itemB);
            if (sc != 0) {
               return sc;
            }
         }

         return 0;
      }
   }

   /**
    * A SortedSet whose comparator is null or the natural ordering is returned as is. Anything
    * else is copied under natural ordering.
    */
   public static <T> SortedSet<? extends T> toSortedSet(Collection<? extends T> list) {
      boolean useAsIs;
      if (list instanceof SortedSet) {
         Comparator comparator = ((SortedSet)list).comparator();
         useAsIs = comparator == null || comparator.equals(Ordering.natural());
      } else {
         useAsIs = false;
      }

      // The copy is immutable and ordered by compareTo, so elements that compareTo treats as equal
      // keep only one copy.
      return useAsIs ? (SortedSet)list : ImmutableSortedSet.copyOf(Ordering.natural(), (Collection) list);
   }

   /**
    * Each character in the half-open range [start, end) of encodedData is exclusive-ored with key,
    * so the result has end minus start characters.
    */
   private static String decodeString(int start, int end, int key) {
      int length = end - start;
      char[] result = new char[length];
      for (int i = 0; i < length; i++) {
         char encoded = (char) encodedData[start + i];
         result[i] = (char) (encoded ^ key);
      }
      return new String(result);
   }
}
