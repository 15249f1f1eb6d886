/*
 * Graph node for a method that has a binding but no body to walk. getBody always returns null, and
 * the source class key is taken from the class that declares the binding's generic declaration.
 */
package cydeLio.jig.graph.node;

import cydeLio.jig.CCDAST;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Statement;

public class ImpliedMethodNode extends ANodeOneEdge<ASTNode> implements
		IMethodNode {

	private String sourceClassKey;
	private IMethodBinding binding;

	/**
	 * Implemented Method with no Content
	 * 
	 * @param astNode
	 * @param label
	 * @param binding
	 */
	public ImpliedMethodNode(ASTNode astNode, String label,
			IMethodBinding binding) {
		super(astNode, label);
		this.binding = binding;
		// getMethodDeclaration maps a parameterized method to its generic declaration, so every
		// instantiation gets the same key.
		this.sourceClassKey = CCDAST.getKey(binding.getMethodDeclaration()
				.getDeclaringClass());
	}

	@Override
	public String getSourceClassKey() {
		return this.sourceClassKey;
	}

	@Override
	public IMethodBinding getMethodBinding() {
		return this.binding;
	}

	@Override
	public Statement getBody() {
		return null;
	}

}
