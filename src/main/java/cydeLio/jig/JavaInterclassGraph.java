/*
 * Builds an interclass graph over the compilation units a requestor supplies, with all shared
 * tables kept in one LinkManager. The phases in calculate must run in order: a structural visitor
 * records classes, methods and declarations; classes with no declared constructor get an implied
 * constructor node; classes are then linked to their supertypes in dependency order, wiring
 * overrides, inherited call edges and the external class node; last, flow graphs are built for
 * constructors, methods and static declarations. The getters expose what these phases fill.
 */
package cydeLio.jig;

import cydeLio.ast.CCDASTRequestor;
import cydeLio.helper.CCDHashMap;
import cydeLio.helper.CCDHashMapList;
import cydeLio.jig.graph.edge.IEdge;
import cydeLio.jig.graph.node.ANode;
import cydeLio.jig.graph.node.ExternalClassNode;
import cydeLio.jig.graph.node.ExternalMethodNode;
import cydeLio.jig.graph.node.FakeStaticNode;
import cydeLio.jig.graph.node.IClassNode;
import cydeLio.jig.graph.node.IMethodNode;
import cydeLio.jig.graph.node.INode;
import cydeLio.jig.graph.node.IStaticNode;
import cydeLio.jig.graph.node.ImpliedMethodNode;
import cydeLio.jig.graph.node.MethodNode;
import cydeLio.jig.graph.node.StaticNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class JavaInterclassGraph {

	/**
	 * Holds every table the structural visitor and later phases share; classes below is this
	 * manager's own map object, not a copy.
	 */
	private LinkManager manager;

	private CCDASTRequestor requestor;

	private CCDHashMap<String, IClassNode> classes;

	/**
	 * Per type key, the method bindings a type gets from its supertypes, plus those it declares
	 * itself when it is not an internal class; filled lazily and memoized by
	 * calculateExternalMethods.
	 */
	private CCDHashMap<String, List<IMethodBinding>> externalClassMethods;

	/**
	 * Per class key, the method nodes a class declares plus those listed for its internal
	 * superclasses; a superclass is always processed first, so its list is complete before a
	 * subclass copies it.
	 */
	private CCDHashMapList<String, MethodNode> internalClassMethods;

	private ExternalClassNode ecn;

	private List<IMethodNode> mainMethods;

	private List<IStaticNode> staticInitializers;

	/**
	 * Built lazily by getFoundMethods and then reused, so it holds only methods found by the time
	 * of the first call.
	 */
	private MethodPair[] foundMethods;

	public JavaInterclassGraph(CCDASTRequestor requestor) {
		// Node IDs are reset before any node is created here, including the external class node
		// below.
		ANode.resetID();
		this.manager = new LinkManager();
		this.externalClassMethods = new CCDHashMap<String, List<IMethodBinding>>();
		this.internalClassMethods = new CCDHashMapList<String, MethodNode>();

		this.ecn = new ExternalClassNode("ECN");

		this.mainMethods = new LinkedList<IMethodNode>();
		this.staticInitializers = new LinkedList<IStaticNode>();

		this.requestor = requestor;
		this.classes = this.manager.getClasses();
	}

	public CCDHashMap<String, IClassNode> getAllClasses() {
		return this.classes;
	}

	/**
	 * Each phase reads what the previous one stored in the manager: implied constructors need the
	 * declared method nodes, and the flow graph phase needs the found constructors and the method
	 * sources registered by calculateJIG.
	 */
	public final void calculate() {
		calculateInternalClasses();
		createImpliedUnDeclaredConstructors();
		calculateJIG();
		calculateCFGs();
	}

	private void calculateInternalClasses() {
		for (CompilationUnit compUnit : this.requestor.getCompilationUnits()) {
			StructuralVisitor visitor = new StructuralVisitor(this.manager);
			compUnit.accept(visitor);
		}
	}

	/**
	 * Interfaces and annotations are skipped; for any other class whose declared method nodes
	 * include no constructor, the constructor binding listed by the type binding becomes an
	 * ImpliedMethodNode.
	 */
	private void createImpliedUnDeclaredConstructors() {
		CCDHashMap.QueueIterator<String, IClassNode> iterator = this.classes.iterator();
		while (iterator.hasNext()) {
			IClassNode currentClassNode = iterator.next().getValue();
			ITypeBinding currentBinding = currentClassNode.getTypeBinding();

			if (currentBinding.isInterface() || currentBinding.isAnnotation()) {
				continue;
			}

			List<MethodNode> currentMethods = getMethodNodesOf(currentClassNode);
			boolean hasConstructor = false;
			for (MethodNode x : currentMethods) {
				if (x.getASTNode().isConstructor()) {
					hasConstructor = true;
					break;
				}
			}
			if (!hasConstructor) {
				IMethodBinding constructor = null;
				for (IMethodBinding x : currentClassNode.getTypeBinding().getDeclaredMethods()) {
					if (x.isConstructor()) {
						constructor = x;
						break;
					}
				}
				// A class with neither a declared constructor node nor a constructor binding stops
				// the whole build.
				if (constructor == null) {
					throw new AssertionError("unhandled case: no constructor binding found");
				}

				// The node is anchored at the first field declaration or initializer recorded for
				// the class, and at the class's own AST node only when there is none.
				ASTNode astNode = currentClassNode.getASTNode();
				List<OtherEntry> init = this.manager.getOtherConstructorDeclarations(CCDAST.getKey(currentBinding));
				if (!init.isEmpty()) {
					astNode = init.get(0).getASTNode();
				}

				ImpliedMethodNode m = new ImpliedMethodNode(astNode, CCDAST.getKey(constructor), constructor);
				// Adding it to the found constructors makes calculateCFGs build its flow graph;
				// the source entry lets getMethod find it by the constructor's key.
				this.manager.getFoundConstructors().add(m);
				this.manager.addMethodSourceToNode(CCDAST.getKey(constructor),
						CCDAST.getKey(constructor.getMethodDeclaration().getDeclaringClass()), m);
			}
		}
	}

	/**
	 * Processes classes in an order where every used class that is internal already has a
	 * qualified name; external used classes never block. Example: if B uses internal A and B is
	 * taken first, A is not yet in globalQualifiedNames, so check is false and B is put back in
	 * the queue; once A is done, B passes.
	 */
	private void calculateJIG() {
		CCDHashMap<String, String> globalQualifiedNames = new CCDHashMap<String, String>();

		CCDHashMap.QueueIterator<String, IClassNode> iterator = this.classes.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, IClassNode> elem = iterator.next();
			IClassNode currentClassNode = elem.getValue();
			boolean check = true;
			for (ITypeBinding binding : currentClassNode.getUsedClasses()) {
				check = check && (!this.classes.containsKey(CCDAST.getKey(binding))
						|| globalQualifiedNames.containsKey(CCDAST.getKey(binding)));
			}
			if (check) {
				buildGlobalQualifiedName(globalQualifiedNames, currentClassNode);
				workOnSuperClasses(currentClassNode);
			} else {
				iterator.enqueue(elem);
			}
		}
	}

	/**
	 * The class's own methods go into internalClassMethods first, then each used type is handled
	 * in two stages: methods known from outside the internal classes, then edges and methods of
	 * the type's internal class node, if it has one.
	 */
	private void workOnSuperClasses(IClassNode currentClassNode) {
		List<MethodNode> currentMethods = getMethodNodesOf(currentClassNode);

		ITypeBinding currentClassBinding = currentClassNode.getTypeBinding();
		String currentClassNodeKey = CCDAST.getKey(currentClassBinding);

		for (MethodNode x : currentMethods) {
			this.internalClassMethods.add(currentClassNodeKey, x);
		}

		for (ITypeBinding binding : currentClassNode.getUsedClasses()) {
			IClassNode superClass = this.classes.get(CCDAST.getKey(binding));

			if (!this.externalClassMethods.containsKey(CCDAST.getKey(binding))) {
				calculateExternalMethods(binding);
			}

			search_external_super_methods: for (IMethodBinding superMethodBinding : this.externalClassMethods
					.get(CCDAST.getKey(binding))) {

				// A supertype method whose declaration key matches a pending special key removes
				// that key and stores the binding, so each special key is resolved at most once.
				Iterator<String> it = this.manager.getSpecialBindingsToFind();

				while (it.hasNext()) {
					String s = it.next();

					if (s.equals(superMethodBinding.getMethodDeclaration().getKey())) {
						it.remove();
						this.manager.addSpecialBinding(superMethodBinding.getMethodDeclaration());
					}
				}

				// On the first overriding method, the class (and, through
				// connectToExternalCodeNodeRecursivly, the supertype's class node chain) is linked
				// to the external node, the override is registered under the super method's key
				// unless it is a constructor, and a call edge is added.
				MethodNode overridesMethodNode = getOverridesMethodNode(superMethodBinding, currentMethods);
				if (overridesMethodNode != null) {
					if (!currentClassNode.isExternalClassNodeLink()) {
						connectToExternalCodeNode(currentClassNode);
						connectToExternalCodeNodeRecursivly(overridesMethodNode, superClass);
					}

					if (!overridesMethodNode.getASTNode().isConstructor()) {
						this.manager.addMethodSourceToNode(CCDAST.getKey(superMethodBinding),
								overridesMethodNode.getSourceClassKey(), overridesMethodNode);
					}
					currentClassNode.addCallDestinationNode(overridesMethodNode,
							CCDAST.getKey(overridesMethodNode.getMethodBinding()));

					continue search_external_super_methods;
				}
			}

			if (superClass != null) {

				// A class inherits the external link of its internal superclass.
				if (superClass.isExternalClassNodeLink() && !currentClassNode.isExternalClassNodeLink()) {
					connectToExternalCodeNode(currentClassNode);
				}

				// Each method edge of the superclass is either registered as overridden by this
				// class or copied to this class with its original label.
				search_internal_methods: for (IEdge x : superClass.getAllEdges()) {
					if (!(x.getTo() instanceof MethodNode)) {
						continue search_internal_methods;
					}

					MethodNode m = (MethodNode) x.getTo();
					IMethodBinding superMethodBinding = m.getMethodBinding();

					MethodNode overridesMethodNode = getOverridesMethodNode(superMethodBinding, currentMethods);
					if (overridesMethodNode != null) {

						if (!overridesMethodNode.getASTNode().isConstructor()) {
							this.manager.addMethodSourceToNode(CCDAST.getKey(superMethodBinding),
									overridesMethodNode.getSourceClassKey(), overridesMethodNode);
						}
					} else {
						currentClassNode.addCallDestinationNode(m, x.getLabel());
					}
				}

				// The superclass's list already holds its own inherited methods, so this copies
				// the whole chain down; non-constructors are registered with the overriding node,
				// or else with the inherited node and this class as source. Every method,
				// constructors and overridden ones included, is appended to this class's list.
				search_method_of_methods: for (MethodNode y : this.internalClassMethods
						.get(CCDAST.getKey(superClass.getTypeBinding()))) {
					IMethodBinding superMethodBinding = y.getMethodBinding();
					MethodNode overridesMethodNode = getOverridesMethodNode(superMethodBinding, currentMethods);

					if (!superMethodBinding.isConstructor()) {
						if (overridesMethodNode != null) {
							this.manager.addMethodSourceToNode(CCDAST.getKey(superMethodBinding),
									overridesMethodNode.getSourceClassKey(), overridesMethodNode);
						} else {
							this.manager.addMethodSourceToNode(CCDAST.getKey(superMethodBinding),
									CCDAST.getKey(currentClassBinding), y);
						}
					}
					this.internalClassMethods.add(currentClassNodeKey, y);
				}
			}
		}
	}

	/**
	 * Adds a call edge labeled "*" to a new ExternalMethodNode, marks the class, and adds an edge
	 * from the external class node to it; callers check the mark first so this runs once per
	 * class.
	 */
	private void connectToExternalCodeNode(IClassNode currentClassNode) {
		String currentClassSource = CCDAST.getKey(currentClassNode.getTypeBinding());
		ExternalMethodNode m = new ExternalMethodNode(currentClassSource);
		currentClassNode.addCallDestinationNode(m, "*");
		currentClassNode.setExternalClassNodeLink();
		getECN().addCallDestinationNode(currentClassNode, currentClassSource);
	}

	/**
	 * Walks up from a class node: for each used type not already linked, if the given method
	 * overrides one of that type's external methods, the class is linked and the walk continues
	 * into that used type's node; a used type with no internal node ends the walk there.
	 */
	private void connectToExternalCodeNodeRecursivly(MethodNode overridesMethodNode, IClassNode currentClassNode) {
		if (currentClassNode == null) {
			return;
		}

		List<MethodNode> overridesMethodList = new LinkedList<MethodNode>();
		overridesMethodList.add(overridesMethodNode);

		search_internal_calls: for (ITypeBinding binding : currentClassNode.getUsedClasses()) {
			IClassNode superClass = this.classes.get(CCDAST.getKey(binding));

			if (superClass != null && superClass.isExternalClassNodeLink()) {
				continue search_internal_calls;
			}

			search_external_methodbinds: for (IMethodBinding superMethodBinding : this.externalClassMethods
					.get(CCDAST.getKey(binding))) {
				if (getOverridesMethodNode(superMethodBinding, overridesMethodList) != null) {

					if (!currentClassNode.isExternalClassNodeLink()) {
						connectToExternalCodeNode(currentClassNode);
						connectToExternalCodeNodeRecursivly(overridesMethodNode, superClass);
					}

					continue search_internal_calls;
				}
			}
		}
	}

	private List<MethodNode> getMethodNodesOf(IClassNode currentClassNode) {
		ITypeBinding binding = currentClassNode.getTypeBinding();

		return this.manager.getDeclMethodsInClass(CCDAST.getKey(binding));
	}

	/**
	 * Returns the first node whose binding overrides the given one; a constructor binding never
	 * matches, and an empty list yields null.
	 */
	private MethodNode getOverridesMethodNode(IMethodBinding superMethodBinding, List<MethodNode> currentMethods) {
		for (MethodNode currentMethodNode : currentMethods) {
			IMethodBinding currentMethodBinding = currentMethodNode.getMethodBinding();
			if (!superMethodBinding.isConstructor() && !superMethodBinding.isDefaultConstructor()) {
				if (currentMethodBinding.overrides(superMethodBinding)) {
					return currentMethodNode;
				}
			}
		}
		return null;
	}

	private void buildGlobalQualifiedName(CCDHashMap<String, String> globalQualifiedNames,
			IClassNode currentClassNode) {
		StringBuffer nameBuffer = new StringBuffer();

		// get super classes that contain qualified names
		String currentClassSource = CCDAST.getKey(currentClassNode.getTypeBinding());
		for (ITypeBinding binding : currentClassNode.getUsedClasses()) {
			if (globalQualifiedNames.containsKey(CCDAST.getKey(binding))) {
				nameBuffer.append(globalQualifiedNames.get(CCDAST.getKey(binding)) + ":");
			} else {
				nameBuffer.append(CCDAST.getKey(binding) + ":");
			}
		}

		// append nonQualified Classname
		nameBuffer.append(currentClassSource);

		String name = nameBuffer.toString();
		// set result
		globalQualifiedNames.put(currentClassSource, name);
		currentClassNode.setGloballyQualifiedClassName(name);
	}

	/**
	 * Recursive and memoized per key: the superclass's list comes first, then each interface's
	 * list, then the type's own declared methods, which are added only for types outside the
	 * internal classes. A method reachable along two paths appears twice.
	 */
	private void calculateExternalMethods(ITypeBinding binding) {
		List<IMethodBinding> list = new LinkedList<IMethodBinding>();

		ITypeBinding superClass = binding.getSuperclass();
		if (superClass != null) {
			if (!this.externalClassMethods.containsKey(CCDAST.getKey(superClass))) {
				calculateExternalMethods(superClass);
			}
			list.addAll(this.externalClassMethods.get(CCDAST.getKey(superClass)));
		}

		for (ITypeBinding x : binding.getInterfaces()) {
			if (!this.externalClassMethods.containsKey(CCDAST.getKey(x))) {
				calculateExternalMethods(x);
			}
			list.addAll(this.externalClassMethods.get(CCDAST.getKey(x)));
		}

		if (!this.classes.containsKey(CCDAST.getKey(binding))) {
			for (IMethodBinding x : binding.getDeclaredMethods()) {
				list.add(x);
			}
		}

		this.externalClassMethods.put(CCDAST.getKey(binding), list);
	}

	/**
	 * Constructors, implied ones included, are built first and get this graph to resolve super
	 * constructors.
	 */
	private void calculateCFGs() {
		for (IMethodNode x : this.manager.getFoundConstructors()) {
			MethodFlowGraphCreatorVisitor.createConstructor(this, x, this.manager);
		}

		for (MethodNode x : this.manager.getFoundMethods()) {
			MethodFlowGraphCreatorVisitor.create(x, this.manager);

			// Method keys ending with this suffix are collected as main methods.
			if (CCDAST.getKey(x.getMethodBinding()).endsWith(".main([Ljava/lang/String;)V")) {
				this.mainMethods.add(x);
			}
		}

		// Each class gets one entry in staticInitializers: the first of its static declarations,
		// with the whole list built into one flow graph, or else a FakeStaticNode labeled "static"
		// on the class's AST node.
		for (Map.Entry<String, IClassNode> x : this.classes) {
			List<StaticNode> classStaticDeclarations = this.manager.getStaticDeclarations(x.getKey());
			if (!classStaticDeclarations.isEmpty()) {
				this.staticInitializers.add(classStaticDeclarations.get(0));
				MethodFlowGraphCreatorVisitor.createStaticDeclaration(classStaticDeclarations, this.manager);
			} else {
				this.staticInitializers
						.add(new FakeStaticNode(x.getValue().getASTNode(), "static", x.getValue().getTypeBinding()));
			}
		}
	}

	/**
	 * Searches up the superclass chain and returns the first declared method the constructor
	 * overrides, or the constructor without parameters, which an implicit super() calls. If the
	 * root is reached with no match, an AssertionError is thrown.
	 */
	public IMethodBinding getSuperConstructorMethodBinding(IMethodNode constructor) {
		IMethodBinding constructorBinding = constructor.getMethodBinding();
		// The search starts above the declaring class of the generic method declaration, not of
		// the binding itself.
		ITypeBinding superClass = constructorBinding.getMethodDeclaration().getDeclaringClass().getSuperclass();

		while (superClass != null) {
			for (IMethodBinding x : superClass.getDeclaredMethods()) {
				if (constructorBinding.overrides(x) || (x.isConstructor() && x.getParameterTypes().length == 0)) {
					return x;
				}
			}
			superClass = superClass.getSuperclass();
		}
		throw new AssertionError("found no super constructor");
	}

	public ExternalClassNode getECN() {
		return this.ecn;
	}

	public List<IMethodNode> getMainMethods() {
		return this.mainMethods;
	}

	public List<IStaticNode> getStaticInitializers() {
		return this.staticInitializers;
	}

	/**
	 * Returns the nodes registered under the method key in registration order, dropping their
	 * source classes; a new list is built on each call.
	 */
	public List<IMethodNode> getMethod(String methodKey) {
		List<CallEdgeModel> list = this.manager.getMethodSourceToNode(methodKey);
		List<IMethodNode> methods = new LinkedList<IMethodNode>();

		for (CallEdgeModel x : list) {
			methods.add(x.getMethodNode());
		}

		return methods;
	}

	public MethodPair[] getFoundMethods() {
		if (this.foundMethods != null) {
			return this.foundMethods;
		}

		List<MethodNode> methods = this.manager.getFoundMethods();
		this.foundMethods = new MethodPair[methods.size()];
		int i = 0;

		for (MethodNode x : methods) {
			this.foundMethods[i] = new MethodPair(x);
			i++;
		}
		return this.foundMethods;
	}

	/**
	 * Resets node IDs and stored keys between graph builds; it is static, so it also touches any
	 * graph still in use.
	 */
	public static void clean() {
		ANode.resetID();
		CCDAST.resetKeys();
	}

	public List<INode> getNewInstanceStatements(String classKey) {
		return this.manager.getNewInstanceStatements(classKey);
	}
}
