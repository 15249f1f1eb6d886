package cydeLio.jig.graph.node;

import cydeLio.jig.graph.edge.IEdge;
import cydeLio.jig.graph.edge.NormalEdge;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * A ANodeOneEdge can have one NormalEdge (in case of an automatically next
 * edge) to the following ANode (and its subclasses).
 * 
 * <pre>
 * ANodeOneEdge [-PathEdge-&gt;ANode] [-NormalEdge-&gt; ANode]
 * </pre>
 * 
 * @param <T>
 *            type of the wrapped AST node
 */
abstract class ANodeOneEdge<T extends ASTNode> extends ANode {

	/**
	 * reference to the AST Node
	 */
	private T astnode;

	/**
	 * automatic NormalEdge for following Nodes
	 */
	private NormalEdge edge;

	/**
	 * hint, if the next Node should be locked
	 */
	private boolean isDestNodeLocked;

	/**
	 * Default constructor
	 * 
	 * @param astnode
	 * @see #astnode
	 * @param label
	 */
	ANodeOneEdge(final T astnode, String label) {
		super(label);
		this.astnode = astnode;
		this.isDestNodeLocked = false;
	}

	@Override
	public T getASTNode() {
		return this.astnode;
	}

	NormalEdge getEdge() {
		return this.edge;
	}

	void setEdge(NormalEdge edge) {
		this.edge = edge;
	}

	/**
	 * Sets the NormalEdge to the next node if it doesn't exist yet; otherwise
	 * the node is passed on along the existing edge. It is also passed on to
	 * the destination of the PathEdge.
	 */
	@Override
	public void setDestinationNode(INode node, String label) {
		// A locked node ignores all new destinations, including ones it would have passed down its
		// chain.
		if (this.isDestNodeLocked) {
			return;
		}
		// Skipping itself avoids a NormalEdge that loops back onto the same node.
		if (this == node) {
			return;
		}
		// With an edge already present, the new node is handed down the chain, so it ends up
		// attached at the tail rather than replacing the successor.
		if (this.edge != null) {
			this.edge.getTo().setDestinationNode(node, label);
		} else {
			this.edge = new NormalEdge(this, node, label);
			node.saveLastNode(this.edge);
		}
		// The path target also receives the node, so the node it leads to gets the same successor.
		if (this.getPathEdge() != null) {
			this.getPathEdge().getTo().setDestinationNode(node, label);
		}
	}

	/**
	 * Locks the next Node to prevent following passed NodeExpressions to
	 * overwrite/add edges
	 * 
	 * @param activate
	 */
	public void lockDestinationNode(boolean activate) {
		this.isDestNodeLocked = activate;
	}

	@Override
	public List<IEdge> getAllEdges() {
		// The NormalEdge is listed after the path and call edges.
		List<IEdge> l = super.getAllEdges();
		if (this.edge != null) {
			l.add(this.edge);
		}
		return l;
	}

	public String toString() {
		String result = super.toString() + "NEXT->";
		if (this.edge != null) {
			result += this.edge.getTo().getID();
		} else {
			result += "null";
		}
		return result;
	}
}
