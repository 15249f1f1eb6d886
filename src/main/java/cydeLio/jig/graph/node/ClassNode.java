package cydeLio.jig.graph.node;

import cydeLio.jig.CCDAST;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * This Object is used to show superclass and implementations of classes.
 */
public class ClassNode extends ANode implements IClassNode {
	/**
	 * reference to the type declaration
	 */
	private AbstractTypeDeclaration atdNode;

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
	private boolean isExternalClassNodeLink;

	/**
	 * default constructor
	 * 
	 * @param atdNode
	 * @param label
	 */
	public ClassNode(AbstractTypeDeclaration atdNode, String label) {
		super(label);
		this.usedClasses = new LinkedList<ITypeBinding>();
		this.globallyQualifiedClassName = "";
		this.isExternalClassNodeLink = false;

		this.atdNode = atdNode;
		// Same ordering rule as AnonymousClassNode: sorted interfaces, then the superclass, if
		// any, inserted at index 0.
		ITypeBinding binding = atdNode.resolveBinding();
		for (ITypeBinding x : binding.getInterfaces()) {
			usedClasses.add(x);
		}
		CCDAST.sort(this.usedClasses);
		// JDT returns no superclass for interfaces and annotation types, so their list holds
		// interfaces only.
		if (binding.getSuperclass() != null) {
			this.usedClasses.add(0, binding.getSuperclass());
		}
	}

	@Override
	public AbstractTypeDeclaration getASTNode() {
		return this.atdNode;
	}

	@Override
	public ITypeBinding getTypeBinding() {
		// Resolves the binding anew on each call instead of caching it.
		return this.atdNode.resolveBinding();
	}

	@Override
	public List<ITypeBinding> getUsedClasses() {
		return usedClasses;
	}

	@Override
	public String getGloballyQualifiedClassName() {
		return globallyQualifiedClassName;
	}

	@Override
	public void setGloballyQualifiedClassName(String classQualifiedName) {
		this.globallyQualifiedClassName = classQualifiedName;
	}

	@Override
	public boolean isExternalClassNodeLink() {
		return this.isExternalClassNodeLink;
	}

	@Override
	public void setExternalClassNodeLink() {
		this.isExternalClassNodeLink = true;
	}

	/**
	 * Appends the globally qualified class name to the general output of
	 * ANodes.
	 * 
	 * @see ANode
	 */
	public String toString() {
		// The qualified name stays "" until setGloballyQualifiedClassName is called.
		String result = super.toString();
		result += " " + this.globallyQualifiedClassName;
		return result;
	}
}
