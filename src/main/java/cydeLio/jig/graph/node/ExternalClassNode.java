package cydeLio.jig.graph.node;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * represents a handle for external classes (jar library)
 * 
 */
public class ExternalClassNode extends ANode {

	/**
	 * Default constructor
	 * 
	 * @param label
	 *            display label of the node
	 */
	public ExternalClassNode(final String label) {
		super(label);
	} // end constructor

	@Override
	public ASTNode getASTNode() {
		// Always throws; the node stands only for a library class.
		throw new UnsupportedOperationException("a "
			+ ExternalClassNode.class.getSimpleName()
			+ " has no representation in the AST");
	}
}
