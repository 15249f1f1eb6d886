package cydeLio.jig.graph.node;

import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;

/**
 * Node for a static part of a class: enum constant, field or static initializer. It is always
 * labelled "static".
 */
public class StaticNode extends ANodeOneEdge<BodyDeclaration> implements IStaticNode {
	// der astnode ist das gleich wie in ANODe

	private ITypeBinding classBinding;
	
	/**
	 * 
	 * @param astnode
	 * @param classBinding
	 */
	private StaticNode(BodyDeclaration astnode,ITypeBinding classBinding) {
		super(astnode, "static");
		this.classBinding = classBinding;
	}

	/**
	 * beinhaltet den Initialisiere der ENUMS fuer eine Klasse
	 * 
	 * @param enumDeclaration
	 */
	public StaticNode(EnumConstantDeclaration enumDeclaration, ITypeBinding classBinding) {
		// The cast selects the private constructor. Without it, this call would name this same
		// constructor, which does not compile.
		this((BodyDeclaration) enumDeclaration, classBinding);
	}

	/**
	 * beinhaltet den Initialisiere von Fields
	 * 
	 * @param field
	 */
	public StaticNode(FieldDeclaration field, ITypeBinding classBinding) {
		this((BodyDeclaration) field, classBinding);
	}

	/**
	 * Beinhaltet den Initialisiere von Static initializer
	 * 
	 * @param initializer
	 */
	public StaticNode(Initializer initializer, ITypeBinding classBinding) {
		this((BodyDeclaration) initializer, classBinding);
	}
	
	@Override
	public ITypeBinding getTypeBindingOfParentClass(){
		return this.classBinding;
	}

}
