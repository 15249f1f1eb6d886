package cydeLio.jig.graph.node;

import cydeLio.jig.graph.edge.IEdge;
import cydeLio.jig.graph.edge.NormalEdge;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * The Conditionnode represents a boolean decision. Besides the edges of an
 * ANode it has one NormalEdge for the true branch and one for the false
 * branch.
 * 
 * The branch type selects to which of the two branches following nodes are
 * attached.
 */

public class ConditionNode extends ANode {

	/**
	 * TRUE and FALSE route later nodes to one branch only; BOTH, the default, routes them to both.
	 */
	public static enum BranchType {
		TRUE, FALSE, BOTH
	}

	private NormalEdge trueEdge;
	private NormalEdge falseEdge;
	private BranchType type;
	private ASTNode astNode;

	public ConditionNode(ASTNode astNode, final String condition) {
		super(condition);
		this.type = BranchType.BOTH;
		this.astNode = astNode;
	}

	@Override
	public ASTNode getASTNode() {
		return this.astNode;
	}

	public void setBranch(BranchType type) {
		this.type = type;
	}

	public void setDestinationNode(INode node, String label) {
		// Skipping itself avoids a branch edge back onto this condition.
		if (this == node) {
			return;
		}
		if (this.type != BranchType.FALSE) {
			// An existing branch passes the node down to its tail; only an empty branch gets a new
			// edge.
			if (this.trueEdge != null) {
				this.trueEdge.getTo().setDestinationNode(node, label);
			} else {
				// Branch edges get the label plus a suffix, e.g. "x" becomes "x true" and "x
				// false".
				this.trueEdge = new NormalEdge(this, node, label + " true");
				node.saveLastNode(this.trueEdge);
			}
		}
		if (this.type != BranchType.TRUE) {
			if (this.falseEdge != null) {
				this.falseEdge.getTo().setDestinationNode(node, label);
			} else {
				this.falseEdge = new NormalEdge(this, node, label + " false");
				node.saveLastNode(this.falseEdge);
			}
		}
	}

	@Override
	public List<IEdge> getAllEdges() {
		// Branch edges follow the inherited ones, false before true.
		List<IEdge> l = super.getAllEdges();
		if (this.falseEdge != null) {
			l.add(this.falseEdge);
		}
		if (this.trueEdge != null) {
			l.add(this.trueEdge);
		}
		return l;
	}

	public String toString() {
		String result = super.toString() + "TRUE->";
		if (this.trueEdge != null) {
			result += this.trueEdge.getTo().getID();
		} else {
			result += "null";
		}
		result += " FALSE->";
		if (this.falseEdge != null) {
			result += this.falseEdge.getTo().getID();
		} else {
			result += "null";
		}
		return result;
	}
}
