/*
 * The contract for nodes that stand for classes: the type binding, the list of related types, the
 * qualified name and its setter, and a flag that is set without an argument.
 */
package cydeLio.jig.graph.node;

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;

public interface IClassNode extends INode {
	public ITypeBinding getTypeBinding();

	public List<ITypeBinding> getUsedClasses();

	public String getGloballyQualifiedClassName();

	public void setGloballyQualifiedClassName(String className);

	boolean isExternalClassNodeLink();

	void setExternalClassNodeLink();
}
