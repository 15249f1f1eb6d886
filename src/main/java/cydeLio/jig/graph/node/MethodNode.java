/*
 * Graph node built from a parsed method declaration. It caches the resolved binding and the key of
 * the class that declares the method, and returns the declaration's body through getBody.
 */
package cydeLio.jig.graph.node;

import cydeLio.jig.CCDAST;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;

public class MethodNode extends ANodeOneEdge<MethodDeclaration> implements IMethodNode {

	private IMethodBinding binding;
	private String sourceClassKey;

	/**
	 * information about the Method.
	 * 
	 * @param node
	 * @param label
	 */
	public MethodNode(MethodDeclaration node, String label) {
		super(node, label);
		this.binding = node.resolveBinding();
		// Requires a resolvable binding; if resolveBinding returns null, the constructor throws
		// here.
		this.sourceClassKey=CCDAST.getKey(this.binding.getMethodDeclaration().getDeclaringClass());
	}

	@Override
	public String getSourceClassKey() {
		return sourceClassKey;
	}

	@Override
	public IMethodBinding getMethodBinding() {
		return this.binding;
	}

	@Override
	public Statement getBody() {
		// Abstract and interface methods have no body, so callers can still get null from this
		// branch.
		if (getASTNode() != null) {
			return getASTNode().getBody();
		} else {
			return null;
		}
	}

}
