/*
 * Base for directed, labelled edges between graph nodes. Subclasses only supply the type word used
 * in toString. The target can be replaced through setTo, while the source and the label stay
 * fixed.
 */
package cydeLio.jig.graph.edge;

import cydeLio.jig.graph.node.INode;

/**
 * exactly one AEdge between ANodes (and its subclasses):
 * 
 * <pre>
 * AEdge fromNode [-label-&gt; toNode]
 * </pre>
 * 
 */
abstract class AEdge implements IEdge {
	private INode from;
	private INode to;
	private String label;

	AEdge(final INode from, final INode to, final String label) {
		this.from = from;
		this.to = to;
		this.label = label;
	}

	@Override
	public INode getTo() {
		return this.to;
	}

	@Override
	public void setTo(final INode node) {
		this.to = node;
	}

	@Override
	public INode getFrom() {
		return this.from;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	abstract String getType();

	@Override
	public String toString() {
		// Example: a call edge from node 3 to node 7 labelled "foo()" prints as "FROM 3 call foo()
		// TO 7".
		return "FROM " + this.from.getID() + " " + this.getType() + " "
			+ this.label + " TO " + this.to.getID();
	}

	@Override
	public String toStringOnlyDestID() {
		return this.to.getID() + "";
	}
}
