package cydeLio.jig.graph.node;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * The EndNode represents an exit.
 */
public class EndNode extends ANode {

	/**
	 * Default constructor
	 */
	public EndNode(String type) {
		// Example: type "method" gives the label "method exit".
		super(type + " exit");
	} // end constructor

	@Override
	public ASTNode getASTNode() {
		// An exit has no AST node; callers must not ask for one.
		throw new UnsupportedOperationException();
	}
}
