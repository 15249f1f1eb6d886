/*
 * A graph node that implements IStaticNode and simply returns the AST node and parent-class
 * binding it was built with. The label goes to ANode, which assigns the node its id.
 */
package cydeLio.jig.graph.node;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class FakeStaticNode extends ANode implements IStaticNode {
	private ITypeBinding binding;
	private ASTNode astNode;

	public FakeStaticNode(ASTNode astNode, String label, ITypeBinding binding) {
		super(label);
		this.astNode = astNode;
		this.binding = binding;
	}

	@Override
	public ASTNode getASTNode() {
		return astNode;
	}

	@Override
	public ITypeBinding getTypeBindingOfParentClass() {
		return this.binding;
	}
}
