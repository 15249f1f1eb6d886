/*
 * Walks a JDT syntax tree and records its structure in a LinkManager. Type declarations and
 * anonymous classes become class nodes keyed by CCDAST.getKey of their binding. Enum constants,
 * static fields and static initializers become StaticNodes under the key of the enclosing class,
 * while instance fields and initializers are handed over as plain declarations. Methods become
 * MethodNodes, filed under their declaring class and sorted into constructors or other methods.
 * Every visit returns super.visit, so nested declarations are reached as well.
 */
package cydeLio.jig;

import cydeLio.jig.graph.node.AnonymousClassNode;
import cydeLio.jig.graph.node.ClassNode;
import cydeLio.jig.graph.node.MethodNode;
import cydeLio.jig.graph.node.StaticNode;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This Visitor is used to visit the AST to guarantee correct generation of
 * ClassNodes.
 */
class StructuralVisitor extends ASTVisitor {
	/**
	 * Receives every registration this visitor makes; the caller supplies it and reads the results
	 * afterwards.
	 */
	private LinkManager manager;

	public StructuralVisitor(LinkManager manager) {
		this.manager = manager;
	}

	/**
	 * Shared by the three named-type visits. A local type is registered with CCDAST.putKey before
	 * getKey is called on its binding, the same order the anonymous-class visit uses. The key
	 * serves as both the node label and the class map key.
	 */
	private void visit(AbstractTypeDeclaration node) {
		ITypeBinding binding = node.resolveBinding();
		if (binding.isLocal()) {
			CCDAST.putKey(node);
		}
		ClassNode classNode = new ClassNode(node, CCDAST.getKey(binding));
		this.manager.putClass(CCDAST.getKey(binding), classNode);
	}

	@Override
	public boolean visit(AnnotationTypeDeclaration node) {
		this.visit((AbstractTypeDeclaration) node);
		return super.visit(node);
	}

	@Override
	public boolean visit(EnumDeclaration node) {
		this.visit((AbstractTypeDeclaration) node);
		return super.visit(node);
	}

	@Override
	public boolean visit(TypeDeclaration node) {
		this.visit((AbstractTypeDeclaration) node);
		return super.visit(node);
	}

	/**
	 * Annotation members register nothing; this override only keeps the default traversal.
	 */
	@Override
	public boolean visit(AnnotationTypeMemberDeclaration node) {
		return super.visit(node);
	}

	@Override
	public boolean visit(EnumConstantDeclaration node) {
		// getParentBinding is called a second time for the key and returns the same enum binding.
		ITypeBinding classBinding = this.getParentBinding(node);
		this.manager.addStaticDeclaration(
		        CCDAST.getKey(this.getParentBinding(node)),
		        new StaticNode(node, classBinding));
		return super.visit(node);
	}

	@Override
	public boolean visit(FieldDeclaration node) {
		// Static is detected by comparing each modifier's text with "static". Annotations in the
		// list never match, so for "@Deprecated static int x" the second entry sets the flag.
		boolean isStatic = false;
		List<IExtendedModifier> listMod = node.modifiers();
		for (IExtendedModifier x : listMod) {
			if (x.toString().equals("static")) {
				isStatic = true;
				break;
			}
		}
		ITypeBinding classBinding = this.getParentBinding(node);
		if (isStatic) {
			this.manager.addStaticDeclaration(CCDAST.getKey(classBinding),
			        new StaticNode(node, classBinding));
		} else {
			this.manager.addFieldDeclaration(
			        CCDAST.getKey(this.getParentBinding(node)), node);
		}
		// Each declared variable gets its own entry. For "int a, b;" in class K, this yields two
		// entries such as "Source: <key of K>.a Type: <key of int>". An entry for a binding
		// already in the map is replaced.
		List<VariableDeclarationFragment> list = node.fragments();
		Iterator<VariableDeclarationFragment> iterator = list.iterator();
		while (iterator.hasNext()) {
			IVariableBinding binding = iterator.next().resolveBinding();
			String source = "Source: "
			        + CCDAST.getKey(binding.getDeclaringClass()) + "." + binding.getName() + " Type: "
			        + CCDAST.getKey(binding.getType());
			this.manager.getVariableDeclaration().put(binding, source);
		}
		return super.visit(node);
	}

	@Override
	public boolean visit(Initializer node) {
		ITypeBinding classBinding = this.getParentBinding(node);
		// Same static test as for fields: static blocks become StaticNodes, instance blocks are
		// passed on as initializers.
		boolean isStatic = false;
		List<IExtendedModifier> listMod = node.modifiers();
		for (IExtendedModifier x : listMod) {
			if (x.toString().equals("static")) {
				isStatic = true;
				break;
			}
		}
		if (isStatic) {
			this.manager.addStaticDeclaration(CCDAST.getKey(classBinding),
			        new StaticNode(node, classBinding));
		} else {
			this.manager.addInitializer(CCDAST.getKey(classBinding), node);
		}
		return super.visit(node);
	}

	@Override
	public boolean visit(MethodDeclaration node) {
		String key = CCDAST.getKey(node.resolveBinding());
		// getMethodDeclaration gives the generic declaration behind a parameterized binding, so
		// the method is filed under its declaring class and not under an instantiation.
		ITypeBinding sourceClassBinding = node.resolveBinding()
		        .getMethodDeclaration().getDeclaringClass();
		MethodNode methodNode = new MethodNode(node, key);
		this.manager.addDeclMethodsInClass(CCDAST.getKey(sourceClassBinding),
		        methodNode);
		// Also indexed by the method key and the source class key that the MethodNode reports.
		this.manager.addMethodSourceToNode(key,
		        methodNode.getSourceClassKey(), methodNode);
		// Constructors and ordinary methods are collected in separate lists.
		if (node.isConstructor()) {
			this.manager.getFoundConstructors().add(methodNode);
		} else {
			this.manager.getFoundMethods().add(methodNode);
		}
		return super.visit(node);
	}

	@Override
	public boolean visit(AnonymousClassDeclaration node) {
		// Anonymous classes always get a key through putKey before getKey is called; named types
		// do this only when they are local.
		CCDAST.putKey(node);
		String key = CCDAST.getKey(node.resolveBinding());
		AnonymousClassNode classNode = new AnonymousClassNode(node, key);
		this.manager.putClass(key, classNode);
		return super.visit(node);
	}

	/**
	 * Resolves the type binding of the declaration that directly contains the node, either a named
	 * type or an anonymous class. Any other parent throws an AssertionError.
	 */
	private ITypeBinding getParentBinding(ASTNode node) {
		ASTNode parent = node.getParent();
		if (parent instanceof AbstractTypeDeclaration) {
			return ((AbstractTypeDeclaration) parent).resolveBinding();
		} else if (parent instanceof AnonymousClassDeclaration) {
			return ((AnonymousClassDeclaration) parent).resolveBinding();
		}
		throw new AssertionError("unhandled parent class type");
	}
}
