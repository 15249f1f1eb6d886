/*
 * Plain graph node for any AST node and label, adding nothing to its base class.
 */
package cydeLio.jig.graph.node;

import org.eclipse.jdt.core.dom.ASTNode;

public class Node extends ANodeOneEdge<ASTNode> {

	public Node(ASTNode astnode, String label) {
		super(astnode, label);
	}


}
