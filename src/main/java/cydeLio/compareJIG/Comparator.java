package cydeLio.compareJIG;

import cydeLio.helper.CCDHashMap;
import cydeLio.helper.exception.InternalFailureException;
import cydeLio.jig.CCDAST;
import cydeLio.jig.JavaInterclassGraph;
import cydeLio.jig.MethodPair;
import cydeLio.jig.graph.edge.IEdge;
import cydeLio.jig.graph.node.ExternalClassNode;
import cydeLio.jig.graph.node.ExternalMethodNode;
import cydeLio.jig.graph.node.IClassNode;
import cydeLio.jig.graph.node.IMethodNode;
import cydeLio.jig.graph.node.INode;
import cydeLio.jig.graph.node.IStaticNode;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Compares two {@link JavaInterclassGraph} and marks dangerous edges inside the
 * newJIG.
 * 
 * The same Comparator can only be used once; calling {@link #compare()} a
 * second time results in an {@link InternalFailureException}.
 * 
 * It is assumed that there is a BIJECTION between the unchanged parts of the
 * oldJIG and newJIG.
 */
public class Comparator {

	private JavaInterclassGraph oldJIG, newJIG;
	private List<MethodPair> additionalMethods;
	/**
	 * All comparisons are on by default; the disable methods only take effect if called before
	 * compare().
	 */
	private boolean disableMain = false, disableStaticInitializer = false, disableECN = false;
	private boolean disableMarkBlocks = false;
	private List<String> bigChanges = new LinkedList<String>();
	private TraversalAlogrithm traversalAlgorithm = new TraversalAlogrithm();
	private ModifyJavaFiles modifier = new ModifyJavaFiles();
	private boolean hasRun = false;

	public Comparator(JavaInterclassGraph oldJIG, JavaInterclassGraph newJIG) {
		this.oldJIG = oldJIG;
		this.newJIG = newJIG;
	}

	/**
	 * Specifies which additional method in the external class nodes should be
	 * compared. If not set, the algorithm will ignore any additional methods.
	 * 
	 * @param additionalMethods
	 */
	public void setAdditionalMethods(List<MethodPair> additionalMethods) {
		this.additionalMethods = additionalMethods;
	}

	/**
	 * By default, the algorithm will always compare any main method. This
	 * method can be used to prevent main methods from being compared. It is
	 * useful if one is not concerned with any changes to a main method.
	 */
	public void disableMainMethods() {
		this.disableMain = true;
	}

	/**
	 * By default, the algorithm will compare the whole project, which can
	 * result in additional overhead. If one is not concerned with any change
	 * inside an ECN, the algorithm can be prevent from comparing the ECN.
	 */
	public void disableECN() {
		this.disableECN = true;
	}

	/**
	 * By default, the algorithm will compare any static initializers. It can be
	 * disabled to prevent any additional overhead.
	 */
	public void disableStaticInitializer() {
		this.disableStaticInitializer = true;
	}

	/**
	 * By default, after {@link #compareAndModify()} has been called, the
	 * modified java files will contain a comment in contaminated blocks. The
	 * feature can be disabled by invoking this method.
	 */
	public void disableMarkBlocks() {
		this.disableMarkBlocks = true;
	}

	/**
	 * @return a list of strings which indicates any changes in static
	 *         initializers or main methods. Namely, it returns any new or
	 *         deleted methods in any of those cases. In addition, it also
	 *         includes any distinguished additional methods.
	 */
	public List<String> getBigChanges() {
		return bigChanges;
	}

	private void addBigChange(String change) {
		bigChanges.add(change);
	}

	/**
	 * Returns a list of all dangerous edges inside the newJIG. All dangerous
	 * edges go from a non-changed node to a changed node. Therefore, any such
	 * dangerous edge indicates that the underlying changes in the AST node
	 * might be used differently inside the new Java project.
	 * 
	 * @return list of all dangerous edges for the newJIG
	 * @throws InternalFailureException
	 *             is thrown if this method is called before comparing JIG.
	 */
	public List<IEdge> getDangerousEdges() throws InternalFailureException {
		// Edges are available only after compare() has run at least once.
		if (hasRun)
			return traversalAlgorithm.getDangerousEdges();
		else
			throw new InternalFailureException(new IllegalAccessException());
	}

	/**
	 * this method calls {@link #compare()}, and then adds a javadoc comment
	 * ("@modified <date>") at any contaminated BodyDeclaration inside the newJIG.
	 * Additionally, it adds comments at contaminated blocks.
	 */
	public void compareAndModify() throws InternalFailureException {
		compare();
		if (disableMarkBlocks)
			modifier.disableBlocks();
		modifier.modifyAll();
	}

	/**
	 * Compares two JIG and marks any dangerous edges inside the newJIG.
	 * 
	 * @throws InternalFailureException
	 */
	public void compare() throws InternalFailureException {
		// Single use: hasRun is set only at the end, after all edges have been marked.
		if (hasRun) {
			throw new InternalFailureException(new IllegalAccessException());
		}
		if (!disableECN) {
			// The traversal keeps its visited nodes across calls, so nodes reached from the ECN
			// are skipped by later method comparisons.
			traversalAlgorithm.compare(oldJIG.getECN(), newJIG.getECN());
		}

		// Runs regardless of the disable flags; it does nothing when no additional methods were
		// set.
		compareAdditionalMethods();

		if (!disableMain) {
			compareMainMethods();
		}
		if (!disableStaticInitializer) {
			compareStaticIntializers();
		}
		System.out.println("Dangerous Edges:");
		for (IEdge x : traversalAlgorithm.getDangerousEdges()) {

			// A class node calling an external method: for the default node, every new-instance
			// statement of its source class is marked; otherwise the class-side node is.
			if (x.getFrom() instanceof IClassNode && x.getTo() instanceof ExternalMethodNode) {
				ExternalMethodNode node = (ExternalMethodNode) x.getTo();
				if (node.isDefaultNode()) {
					List<INode> newInstances = newJIG.getNewInstanceStatements(node.getSourceClassKey());
					for(INode newInstance : newInstances){
						modifier.addNode(newInstance.getASTNode());
					}
				} else {
					modifier.addNode(x.getFrom().getASTNode());
				}
			} else if (x.getFrom() instanceof ExternalClassNode
					|| x.getFrom() instanceof IClassNode) {
				modifier.addNode(x.getTo().getASTNode());
			} else {
				// In all other cases the source, the unchanged side using the changed node, is
				// marked.
				modifier.addNode(x.getFrom().getASTNode());
			}

			System.out.println(x);
			System.out.println("\t" + x.getFrom().getClass());
			System.out.println("\t" + x.getFrom());
			System.out.println("\t" + x.getTo().getClass());
			System.out.println("\t" + x.getTo());
		}

		hasRun = true;
	}

	private void compareAdditionalMethods() {
		if (additionalMethods == null) {
			return;
		}
		for (MethodPair x : additionalMethods) {
			// Old nodes are keyed by binding key; each match removes its entry, so whatever
			// remains has no counterpart in the new graph.
			CCDHashMap<String, IMethodNode> oldAddMethodHashMap = new CCDHashMap<String, IMethodNode>();
			for (IMethodNode o : oldJIG.getMethod(x.getMethodKey())) {
				oldAddMethodHashMap.put(CCDAST.getKey(o.getMethodBinding()), o);
			}
			for (IMethodNode n : newJIG.getMethod(x.getMethodKey())) {
				IMethodNode o = oldAddMethodHashMap.get(CCDAST.getKey(n.getMethodBinding()));
				if (o != null) {
					oldAddMethodHashMap.remove(CCDAST.getKey(o.getMethodBinding()));
					traversalAlgorithm.compare(o, n);
				} else {
					// A new method without an old counterpart is marked and reported, but not
					// traversed.
					modifier.addNode(n.getASTNode());
					addBigChange("new additional method in class " + n.getSourceClassKey());
				}
			}
			// Leftover entries are methods that exist only in the old graph.
			for (Map.Entry<String, IMethodNode> o : oldAddMethodHashMap) {
				addBigChange("old additional method in class " + o.getValue().getSourceClassKey());
			}
		}
	}

	private void compareMainMethods() {
		CCDHashMap<String, IMethodNode> oldMainMethodHashMap = new CCDHashMap<String, IMethodNode>();
		for (IMethodNode o : oldJIG.getMainMethods()) {
			oldMainMethodHashMap.put(CCDAST.getKey(o.getMethodBinding()), o);
		}
		for (IMethodNode n : newJIG.getMainMethods()) {
			IMethodNode o = oldMainMethodHashMap.get(CCDAST.getKey(n.getMethodBinding()));
			if (o != null) {
				oldMainMethodHashMap.remove(CCDAST.getKey(o.getMethodBinding()));
				traversalAlgorithm.compare(o, n);
			} else {
				modifier.addNode(n.getASTNode());
				addBigChange("new main method in class " + n.getSourceClassKey());
			}
		}

		for (Map.Entry<String, IMethodNode> o : oldMainMethodHashMap) {
			addBigChange("old main method in class " + o.getValue().getSourceClassKey());
		}
	}

	private void compareStaticIntializers() {
		CCDHashMap<String, IStaticNode> oldStaticInitHashMap = new CCDHashMap<String, IStaticNode>();
		for (IStaticNode o : oldJIG.getStaticInitializers()) {
			// Static initializers are keyed by the key of their enclosing class, so an unmatched
			// one means an added or removed class.
			oldStaticInitHashMap.put(CCDAST.getKey(o.getTypeBindingOfParentClass()), o);
		}
		for (IStaticNode n : newJIG.getStaticInitializers()) {
			IStaticNode o = oldStaticInitHashMap.get(CCDAST.getKey(n.getTypeBindingOfParentClass()));
			if (o != null) {
				oldStaticInitHashMap.remove(CCDAST.getKey(o.getTypeBindingOfParentClass()));
				traversalAlgorithm.compare(o, n);
			} else {
				addBigChange("new class " + CCDAST.getKey(n.getTypeBindingOfParentClass()));
				modifier.addNode(n.getASTNode());
			}
		}

		for (Map.Entry<String, IStaticNode> o : oldStaticInitHashMap) {
			addBigChange("old class " + CCDAST.getKey(o.getValue().getTypeBindingOfParentClass()));
		}
	}
}
