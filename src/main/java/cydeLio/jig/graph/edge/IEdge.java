package cydeLio.jig.graph.edge;

import cydeLio.jig.graph.node.INode;

public interface IEdge {
	/**
	 * Destination is mutable through setTo; the source is fixed at creation.
	 */
	INode getTo();
	
	void setTo(final INode node);

	INode getFrom();

	/**
	 * Describes the edge, e.g. the condition of a branch or the called method.
	 * 
	 * @return String
	 */
	String getLabel();

	/**
	 * Used for an easier readable output to the console.
	 * 
	 * @return String
	 * @see AEdge#toString()
	 */
	String toStringOnlyDestID();
}
