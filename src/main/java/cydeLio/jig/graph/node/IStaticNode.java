/*
 * Node kind that also gives the type binding of its enclosing class.
 */
package cydeLio.jig.graph.node;

import org.eclipse.jdt.core.dom.ITypeBinding;

public interface IStaticNode extends INode {


	ITypeBinding getTypeBindingOfParentClass();

}
