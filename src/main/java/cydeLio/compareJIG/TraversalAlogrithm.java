/*
 * Walks an old and a new graph together from a pair of start nodes, depth first with an explicit
 * stack, collecting edges of the new graph that are dangerous. Edges are paired by label, with a
 * "*" edge as fallback. The visited maps and the result list persist across calls, so repeated
 * compare calls add to one result and skip nodes already seen.
 */
package cydeLio.compareJIG;

import cydeLio.jig.graph.edge.IEdge;
import cydeLio.jig.graph.node.INode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

class TraversalAlogrithm {

	private final class NodePair {
		private INode newNode;
		private INode oldNode;

		private NodePair(INode oldNode, INode newNode) {
			this.newNode = newNode;
			this.oldNode = oldNode;
		}

	}

	private List<IEdge> dangerousEdges = new LinkedList<IEdge>();
	private HashMap<INode, Boolean> visitedNode = new HashMap<INode, Boolean>();
	private HashMap<IEdge, Boolean> visitedEdge = new HashMap<IEdge, Boolean>();

	public TraversalAlogrithm() {
	}

	public void compare(INode startOldNode, INode startNewNode) {
		Stack<NodePair> stack = new Stack<NodePair>();
		stack.push(new NodePair(startOldNode, startNewNode));
		while (!stack.isEmpty()) {
			NodePair current = stack.pop();
			INode newNode = current.newNode;
			INode oldNode = current.oldNode;
			// Visits are keyed by the new node only, so a new node reached through two paths is
			// compared once.
			if (visitedNode.containsKey(newNode)) {
				continue;
			}
			visitedNode.put(newNode, true);
			for (IEdge oldEdge : oldNode.getAllEdges()) {
				IEdge newEdge = match(newNode, oldEdge);
				if (newEdge == null){
					continue;
				}
				INode nextOldNode = oldEdge.getTo();
				INode nextNewNode = newEdge.getTo();
				// Example: old edge "x" leads to a node labelled A and its match leads to B, so
				// the new edge is marked and the walk stops there.
				if (!nodeEquivalent(nextNewNode, nextOldNode)) {
					dangerousEdges.add(newEdge);
				} else if(!visitedNode.containsKey(nextNewNode)){
					stack.push(new NodePair(nextOldNode, nextNewNode));
				}
			}

			/* edges of the new node without a counterpart in the old node */
			for (IEdge newEdge : newNode.getAllEdges()) {
				// Only label matches are recorded in visitedEdge, so this marks edges that no old
				// edge has matched by label.
				if (!visitedEdge.containsKey(newEdge)){
					dangerousEdges.add(newEdge);
				}
			}
		}
	}

	private boolean nodeEquivalent(INode node1, INode node2){
		return node1.getLabel().equals(node2.getLabel());
	}

	private IEdge match(INode newNode, IEdge oldEdge) {
		IEdge found = null;
		IEdge starEdge = null;
		for (IEdge newEdge : newNode.getAllEdges()) {
			if (newEdge == null){
				throw new AssertionError("unhandled case");
			}

			// With several "*" edges, the last one seen is the fallback, and an exact label match
			// takes precedence.
			if (newEdge.getLabel().equals("*")){
				/* match for later, if no label match is found */
				starEdge = newEdge;
			}
			if (newEdge.getLabel().equals(oldEdge.getLabel())) {
				found = newEdge;
				break;
			}
		}
		if (found == null) {
			return starEdge;
		}
		visitedEdge.put(found, true);
		return found;
	}

	public List<IEdge> getDangerousEdges() {
		return dangerousEdges;
	}
}
