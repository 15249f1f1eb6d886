/*
 * Edge whose type word in the printed form of AEdge is "call"; it adds no other behavior.
 */
package cydeLio.jig.graph.edge;

import cydeLio.jig.graph.node.INode;

public class CallEdge extends AEdge {
	public CallEdge(final INode from, final INode to, final String label) {
		super(from, to, label);
	}

	@Override
	String getType() {
		return "call";
	}
}
