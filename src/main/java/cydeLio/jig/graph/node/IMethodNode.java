package cydeLio.jig.graph.node;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Statement;

public interface IMethodNode extends INode {
	/**
	 * Implementations for library methods throw instead of returning a node.
	 */
	ASTNode getASTNode();

	/**
	 * key of the class declaring the method, used for matching
	 */
	String getSourceClassKey();

	IMethodBinding getMethodBinding();

	/**
	 * May be null, as it always is for library methods.
	 */
	Statement getBody();
}
