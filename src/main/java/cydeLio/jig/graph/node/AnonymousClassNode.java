package cydeLio.jig.graph.node;

import cydeLio.jig.CCDAST;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * This node represents an anonymous class. For further documentation see
 * {@link ClassNode}
 * 
 * @see ClassNode
 */
public class AnonymousClassNode extends ANode implements IClassNode {

	private ITypeBinding binding;

	private AnonymousClassDeclaration astNode;

	/**
	 * List of all implemented interfaces, started by the super class of the
	 * class represented by this node (if available), on index 0
	 */
	private List<ITypeBinding> usedClasses;

	/**
	 * Fully qualified class name of the class associated with this node.
	 * 
	 */
	private String globallyQualifiedClassName;

	/**
	 * Hint whether or not the ClassNode is an internal reference or must be
	 * shown.
	 * 
	 * <pre>
	 * internal: a class declaration in the source code
	 * external: a jar reference
	 * </pre>
	 */
	private boolean externalClassNodeLink;

	public AnonymousClassNode(AnonymousClassDeclaration astNode, String label) {
		super(label);
		this.usedClasses = new LinkedList<ITypeBinding>();
		this.globallyQualifiedClassName = "";
		this.externalClassNodeLink = false;
		this.astNode = astNode;
		this.binding = astNode.resolveBinding();
		// Interfaces are sorted first; the superclass is then put at index 0, so sorting never
		// moves it from the front.
		for (ITypeBinding x : this.binding.getInterfaces()) {
			this.usedClasses.add(x);
		}
		CCDAST.sort(this.usedClasses);
		// The null check leaves the list with interfaces only when no superclass exists.
		if (this.binding.getSuperclass() != null) {
			this.usedClasses.add(0, this.binding.getSuperclass());
		}
	}

	@Override
	public AnonymousClassDeclaration getASTNode() {
		return this.astNode;
	}

	@Override
	public ITypeBinding getTypeBinding() {
		return this.binding;
	}

	@Override
	public List<ITypeBinding> getUsedClasses() {
		return this.usedClasses;
	}

	@Override
	public String getGloballyQualifiedClassName() {
		return this.globallyQualifiedClassName;
	}

	@Override
	public void setGloballyQualifiedClassName(
		String globallyQualifiedClassName) {
		this.globallyQualifiedClassName = globallyQualifiedClassName;
	}

	@Override
	public boolean isExternalClassNodeLink() {
		return this.externalClassNodeLink;
	}

	@Override
	public void setExternalClassNodeLink() {
		this.externalClassNodeLink = true;
	}
}
