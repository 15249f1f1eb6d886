/*
 * Central store shared by the structural visitor, the graph builder and the flow graph creators,
 * keyed mostly by class or method key strings. It keeps classes, declared and found methods, found
 * constructors, method sources with their implementing nodes, field and initializer declarations,
 * static declarations, variable bindings and new-instance statements. Getters hand out the live
 * collections, so callers that add to them change the manager's state.
 */
package cydeLio.jig;

import cydeLio.helper.CCDHashMap;
import cydeLio.helper.CCDHashMapList;
import cydeLio.jig.graph.node.IClassNode;
import cydeLio.jig.graph.node.IMethodNode;
import cydeLio.jig.graph.node.INode;
import cydeLio.jig.graph.node.MethodNode;
import cydeLio.jig.graph.node.StaticNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Initializer;

class LinkManager {

	private CCDHashMap<String, IClassNode> classes;

	/**
	 * Per class key, the method nodes the class declares; JavaInterclassGraph reads it to find
	 * overrides and undeclared constructors.
	 */
	private CCDHashMapList<String, MethodNode> declMethodsInClass;

	private List<MethodNode> foundMethods;

	private List<IMethodNode> foundConstructors;

	/**
	 * Per method key, call edge models pairing a source class key with the method node that serves
	 * calls to that key from that class.
	 */
	private CCDHashMapList<String, CallEdgeModel> methodSourceToNode;

	/**
	 * Bindings found for the special keys, keyed by binding key.
	 */
	private CCDHashMap<String, IMethodBinding> externalBindings;

	/**
	 * Per class key, its field declarations and initializers in the order added; the first one
	 * anchors an implied constructor node.
	 */
	private CCDHashMapList<String, OtherEntry> otherConstructorDeclarations;

	private CCDHashMapList<String, StaticNode> staticDeclarations;

	private CCDHashMap<IBinding, String> variableDeclaration;

	private CCDHashMapList<String, INode> newInstanceStatements;

	/**
	 * Method keys still to be resolved; workOnSuperClasses removes each key once found among
	 * supertype methods and stores its binding in externalBindings.
	 */
	private List<String> bindingsToFind;

	LinkManager() {
		this.classes = new CCDHashMap<String, IClassNode>();
		this.declMethodsInClass = new CCDHashMapList<String, MethodNode>();
		this.foundMethods = new LinkedList<MethodNode>();
		this.foundConstructors = new LinkedList<IMethodNode>();
		this.methodSourceToNode = new CCDHashMapList<String, CallEdgeModel>();
		this.externalBindings = new CCDHashMap<String, IMethodBinding>();
		this.otherConstructorDeclarations = new CCDHashMapList<String, OtherEntry>();
		this.staticDeclarations = new CCDHashMapList<String, StaticNode>();
		this.variableDeclaration = new CCDHashMap<IBinding, String>();
		this.newInstanceStatements = new CCDHashMapList<String, INode>();

		this.bindingsToFind = new LinkedList<String>();

		this.bindingsToFind.add("Ljava/util/Iterator;.next()TE;");
		this.bindingsToFind.add("Ljava/util/Iterator;.hasNext()Z");
		this.bindingsToFind.add("Ljava/lang/Iterable;.iterator()Ljava/util/Iterator<TT;>;");
	}

	public CCDHashMap<String, IClassNode> getClasses() {
		return this.classes;
	}

	public void putClass(String classKey, IClassNode value) {
		this.classes.put(classKey, value);
	}

	/**
	 * Falls back to the key itself for classes with no internal class node.
	 */
	public String getGloballyQualifiedClassName(String classKey) {
		IClassNode classNode = this.classes.get(classKey);
		if (classNode == null) {
			return classKey;
		}
		return classNode.getGloballyQualifiedClassName();
	}

	public List<MethodNode> getDeclMethodsInClass(String key) {
		return this.declMethodsInClass.get(key);
	}

	public void addDeclMethodsInClass(String key, MethodNode value) {
		this.declMethodsInClass.addOnce(key, value);
	}

	public List<MethodNode> getFoundMethods() {
		return this.foundMethods;
	}

	public List<IMethodNode> getFoundConstructors() {
		return this.foundConstructors;
	}

	public List<CallEdgeModel> getMethodSourceToNode(String key) {
		return this.methodSourceToNode.get(key);
	}

	public void addMethodSourceToNode(String key, String sourceClass, IMethodNode methodNode) {
		this.methodSourceToNode.addOnce(key, new CallEdgeModel(sourceClass, methodNode));
	}

	public Iterator<String> getSpecialBindingsToFind() {
		return this.bindingsToFind.iterator();
	}

	public void addSpecialBinding(IMethodBinding binding) {
		this.externalBindings.put(binding.getKey(), binding);
	}

	public IMethodBinding getSpecialBindings(String key) {
		return this.externalBindings.get(key);
	}

	public List<OtherEntry> getOtherConstructorDeclarations(String key) {
		return this.otherConstructorDeclarations.get(key);
	}

	public void addFieldDeclaration(String key, FieldDeclaration value) {
		this.otherConstructorDeclarations.add(key, new OtherEntry(value));
	}

	public void addInitializer(String key, Initializer value) {
		this.otherConstructorDeclarations.add(key, new OtherEntry(value));
	}

	public List<StaticNode> getStaticDeclarations(String key) {
		return this.staticDeclarations.get(key);
	}

	public void addStaticDeclaration(String key, StaticNode value) {
		this.staticDeclarations.add(key, value);
	}

	public CCDHashMap<IBinding, String> getVariableDeclaration() {
		return this.variableDeclaration;
	}

	public void addNewInstanceStatement(String classKey, INode newInstanceStatement) {
		this.newInstanceStatements.addOnce(classKey, newInstanceStatement);
	}

	public List<INode> getNewInstanceStatements(String classKey) {
		return this.newInstanceStatements.get(classKey);
	}

	public CCDHashMapList<String, INode> getNewInstanceStatements() {
		return this.newInstanceStatements;
	}
}
