package cydeLio.jig.graph.node;

import cydeLio.jig.CCDAST;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Statement;

/**
 * represents a handle for external methods (jar library)
 * 
 */
public class ExternalMethodNode extends ANode implements IMethodNode {

	/**
	 * reference to the IMethodBinding
	 */
	private IMethodBinding binding;

	/**
	 * key of the surrounding/defining class
	 */
	private String sourceClassKey;

	/**
	 * True only for nodes built by the one-argument constructor, whose binding stays null.
	 */
	private boolean isDefaultNode;

	/**
	 * Only used for invocation to the default constructor
	 * 
	 * @param sourceClass
	 */
	public ExternalMethodNode(final String sourceClass) {
		super("default");
		this.binding = null;
		this.sourceClassKey = sourceClass;
		this.isDefaultNode = true;
	}

	/**
	 * Standard constructor
	 * 
	 * @param label
	 *            display label of the node
	 * @param binding
	 * @see #binding
	 */
	public ExternalMethodNode(final String label, final IMethodBinding binding) {
		super(label);
		this.binding = binding;
		// Uses the generic declaration's declaring class, matching the key used for source
		// methods.
		this.sourceClassKey =
			CCDAST.getKey(this.binding.getMethodDeclaration()
				.getDeclaringClass());
		this.isDefaultNode = false;
	}

	public boolean isDefaultNode() {
		return this.isDefaultNode;
	}

	@Override
	public ASTNode getASTNode() {
		throw new UnsupportedOperationException("a "
			+ ExternalMethodNode.class.getSimpleName()
			+ " has no representation in the AST");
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
		// Always null, since library methods have no body here.
		return null;
	}
}
