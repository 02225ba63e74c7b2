/*
 * Starting from ref's first predecessor, finds where a run of nodes labelled with var ends along
 * path; returns null if there is no predecessor or it lacks the label.
 */
package rewrite;

import analysis.PrioritizedItem;
import app.tree7.GraphNode;

import java.util.List;

public class PrecedingUseFinder {
	public static GraphNode findPrecedingUse(PrioritizedItem var, List<GraphNode> path, GraphNode ref) {
		List<GraphNode> preds = ref.predecessors;
		
		if (preds.isEmpty())
			return null;
		
		GraphNode pred = preds.get(0);
		int index = path.indexOf(pred);
		
		if (!pred.labels.contains(var))
			return null;
		
		GraphNode result = pred;
		
		while (pred.labels.contains(var)) {
			index++;
			if (index >= path.size())
				break;
			GraphNode next = path.get(index);
			// result trails pred by one step, e.g. with labelled A, B then unlabelled C it returns
			// B.
			result = pred;
			pred = next;
		}
		
		return result;
	}
}
