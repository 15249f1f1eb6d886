/*
 * Placeholder node that records its incoming edges so it can later be bypassed. deleteNode
 * reroutes each incoming edge to this node's successor and then detaches the node.
 */
package cydeLio.jig.graph.node;

import cydeLio.jig.graph.edge.IEdge;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;

public class TempNode extends ANodeOneEdge<ASTNode> {

	private ArrayList<IEdge> lastNodes = new ArrayList<>();

	public TempNode(ASTNode astnode, String label) {
		super(astnode, label);
	}

	public void deleteNode() {
		// Without an outgoing edge nothing happens, and incoming edges keep pointing here.
		if (this.getEdge() !=null){
			INode destNode = this.getEdge().getTo();

			for (IEdge x : lastNodes) {
				x.setTo(destNode);
				destNode.saveLastNode(x);
			}
			lastNodes.clear();
			// With A→T→B and T deleted, A's edge now points to B. T's own edge is removed from a
			// temporary successor's incoming list because that edge now leads nowhere.
			if (destNode instanceof TempNode) {
				((TempNode) (destNode)).lastNodes.remove(this.getEdge());
			}

			this.setEdge(null);
		}
	}

	@Override
	public void saveLastNode(IEdge edge) {
		lastNodes.add(edge);
	}

	public boolean hasIncomingEdges() {
		return !lastNodes.isEmpty();
	}
	
}
