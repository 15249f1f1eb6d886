/*
 * Graph node contract: each node has an ID, a label and a source AST node, exposes its outgoing
 * edges, and accepts incoming edges through saveLastNode.
 */
package cydeLio.jig.graph.node;

import cydeLio.jig.graph.edge.IEdge;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

public interface INode {
	public int getID();

	public void setDestinationNode(INode n, String label);

	public void addPathDestinationNode(INode n, String label);

	public void addCallDestinationNode(INode n, String label);

	public String getLabel();

	public List<IEdge> getAllEdges();

	public ASTNode getASTNode();

	public void saveLastNode(IEdge edge);
}
