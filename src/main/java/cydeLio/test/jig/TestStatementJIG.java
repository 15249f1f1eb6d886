/*
 * Builds one interclass graph for the StatementJIG project and walks the statement nodes under its
 * method nodes to check how control-flow constructs are modelled. Only the new-version graph is
 * created, with no old project or comparison. Each test looks a method up by its full label and
 * expects exactly one match. checkFor follows edges node by node through nested labelled loops.
 * The other statement tests only confirm that the method node exists.
 */
package cydeLio.test.jig;

import cydeLio.jig.JavaInterclassGraph;
import cydeLio.jig.graph.edge.IEdge;
import cydeLio.jig.graph.node.IMethodNode;
import cydeLio.jig.graph.node.INode;
import cydeLio.test.TestHelper;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An Interclass Graph is calculated, stored in the TestHelper and its method
 * nodes, edges and statement nodes are tested for different test cases.
 */
public class TestStatementJIG {
	// set up variables
	private static TestHelper tester;
	private static JavaInterclassGraph jig;

	@BeforeClass
	public static void setUp() throws Exception {
		tester = new TestHelper();
		tester.setUpNewProject("StatementJIG");
		// Creates only the new project's graph; no old project is loaded for this class.
		tester.preNewCreateJIG();
		jig = tester.getNewJIG();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		jig = null;
		tester.tearDown();
	}

	/**
	 * Checks if number of found methods of the StatementJIG is correct
	 */
	@Test
	public void countFoundMethodsNew() {
		Assert.assertEquals(jig.getFoundMethods().length, 10);
	}

	@Test
	/**
	 * check setUp()
	 */
	public void checkSetUp() {
		// Method labels have the form L<class>;.<name>(<params>)<return>, here followed by '|' and
		// the declared thrown type.
		List<IMethodNode> methodNodes = jig.getMethod("LTestCasesCFG;.setUp()V|Ljava/lang/Exception;");
		Assert.assertEquals(methodNodes.size(), 1);
		IMethodNode methodNode = methodNodes.get(0);
		Assert.assertEquals(methodNode.getLabel(), "LTestCasesCFG;.setUp()V|Ljava/lang/Exception;");

		List<IEdge> edges = methodNode.getAllEdges();
		Assert.assertEquals(edges.size(), 1);
		IEdge edge = edges.get(0);
		// The edge leaving a method node has an empty label; only branch edges carry " true" or "
		// false".
		Assert.assertEquals(edge.getLabel(), "");
		INode node = edge.getTo();
		// A method whose body has no statements leads directly to the "normal exit" node.
		Assert.assertEquals(node.getLabel(), "normal exit");
	}

	@Test
	/**
	 * check `for` statement
	 */
	public void checkFor() {
		List<IMethodNode> methodNodes = jig.getMethod("LTestCasesCFG;.test_for()V");
		Assert.assertEquals(methodNodes.size(), 1);
		IMethodNode methodNode = methodNodes.get(0);
		Assert.assertEquals(methodNode.getLabel(), "LTestCasesCFG;.test_for()V");

		List<IEdge> edges = methodNode.getAllEdges();
		Assert.assertEquals(edges.size(), 1);
		IEdge edge = edges.get(0);
		Assert.assertEquals(edge.getLabel(), "");
		INode node = edge.getTo();
		Assert.assertEquals(node.getLabel(), "label_i:");
		// Single-successor nodes are followed through their first edge; the label node comes
		// before the loop initializer node "[int i=0]".
		node = node.getAllEdges().get(0).getTo();
		Assert.assertEquals(node.getLabel(), "[int i=0]");

		node = node.getAllEdges().get(0).getTo();
		Assert.assertEquals(node.getLabel(), "i < 5");
		edge = node.getAllEdges().get(0);
		// The order of a condition's two outgoing edges is not fixed, so the edge whose label
		// contains "true" is chosen from index 0 or 1.
		if (!edge.getLabel().contains("true")) {
			edge = node.getAllEdges().get(1);
		}
		Assert.assertEquals(edge.getLabel(), " true");
		node = edge.getTo();
		Assert.assertEquals(node.getLabel(), "label_j:");

		// The node between "label_j:" and the inner condition is passed without checking its
		// label.
		node = node.getAllEdges().get(0).getTo();
		node = node.getAllEdges().get(0).getTo();
		Assert.assertEquals(node.getLabel(), "j < 5");
		edge = node.getAllEdges().get(0);
		if (!edge.getLabel().contains("true")) {
			edge = node.getAllEdges().get(1);
		}
		Assert.assertEquals(edge.getLabel(), " true");
		node = edge.getTo();
		Assert.assertEquals(node.getLabel(), "System.out.println(\"test_for i=\" + i + \" j=\"+ j);");

		node = node.getAllEdges().get(0).getTo();
		// The statement node is followed by a separate "println" call node, which can have two
		// outgoing edges; the one with the empty label is taken.
		Assert.assertEquals(node.getLabel(), "println");
		edge = node.getAllEdges().get(0);
		if (!edge.getLabel().equals("")) {
			edge = node.getAllEdges().get(1);
		}
		Assert.assertEquals(edge.getLabel(), "");
		INode ifNode = edge.getTo();
		Assert.assertEquals(ifNode.getLabel(), "2 < i");
		edge = ifNode.getAllEdges().get(0);
		if (!edge.getLabel().contains("true")) {
			edge = ifNode.getAllEdges().get(1);
		}
		Assert.assertEquals(edge.getLabel(), " true");
		node = edge.getTo();
		Assert.assertEquals(node.getLabel(), "continue label_i;");
		// "continue label_i;" leads to the outer loop update "[i++]".
		node = node.getAllEdges().get(0).getTo();

		Assert.assertEquals(node.getLabel(), "[i++]");
		edge = ifNode.getAllEdges().get(0);
		if (!edge.getLabel().contains("false")) {
			edge = ifNode.getAllEdges().get(1);
		}
		// The false branch of "2 < i" reaches a second condition whose label is not checked, and
		// its true branch is followed next.
		ifNode = edge.getTo();
		edge = ifNode.getAllEdges().get(0);
		if (!edge.getLabel().contains("true")) {
			edge = ifNode.getAllEdges().get(1);
		}
		node = edge.getTo();
		Assert.assertEquals(node.getLabel(), "break label_j;");
		// "break label_j;" also leads to "[i++]", because leaving the inner loop continues with
		// the outer loop's update.
		node = node.getAllEdges().get(0).getTo();
		Assert.assertEquals(node.getLabel(), "[i++]");
		edge = ifNode.getAllEdges().get(0);
		if (!edge.getLabel().contains("false")) {
			edge = ifNode.getAllEdges().get(1);
		}
		// The false branch of that second condition reaches the inner update "[j++]".
		node = edge.getTo();
		Assert.assertEquals(node.getLabel(), "[j++]");
	}

	@Test
	/**
	 * check `while` statement
	 */
	public void checkWhile() {
		List<IMethodNode> methodNodes = jig.getMethod("LTestCasesCFG;.test_while()V");
		Assert.assertEquals(methodNodes.size(), 1);
		IMethodNode methodNode = methodNodes.get(0);
		// Confirms only that the method node exists under its label, without walking its statement
		// nodes.
		Assert.assertEquals(methodNode.getLabel(), "LTestCasesCFG;.test_while()V");
	}

	@Test
	/**
	 * check `do while` statement
	 */
	public void checkDoWhile() {
		List<IMethodNode> methodNodes = jig.getMethod("LTestCasesCFG;.test_doWhile()V");
		Assert.assertEquals(methodNodes.size(), 1);
		IMethodNode methodNode = methodNodes.get(0);
		Assert.assertEquals(methodNode.getLabel(), "LTestCasesCFG;.test_doWhile()V");

	}

	@Test
	/**
	 * check `assert` statement
	 */
	public void checkAssert() {
		List<IMethodNode> methodNodes = jig.getMethod("LTestCasesCFG;.test_assert()V");
		Assert.assertEquals(methodNodes.size(), 1);
		IMethodNode methodNode = methodNodes.get(0);
		Assert.assertEquals(methodNode.getLabel(), "LTestCasesCFG;.test_assert()V");
	}

	@Test
	/**
	 * check `switch` statement
	 */
	public void checkSwitch() {
		List<IMethodNode> methodNodes = jig.getMethod("LTestCasesCFG;.test_switch()V");
		Assert.assertEquals(methodNodes.size(), 1);
		IMethodNode methodNode = methodNodes.get(0);
		Assert.assertEquals(methodNode.getLabel(), "LTestCasesCFG;.test_switch()V");
	}

	@Test
	/**
	 * check `synchronized` statement
	 */
	public void checkSynchronized() {
		List<IMethodNode> methodNodes = jig.getMethod("LTestCasesCFG;.test_synchronized()V");
		Assert.assertEquals(methodNodes.size(), 1);
		IMethodNode methodNode = methodNodes.get(0);
		Assert.assertEquals(methodNode.getLabel(), "LTestCasesCFG;.test_synchronized()V");
	}

	@Test
	/**
	 * check `tryCatch` statement
	 */
	public void checkTryCatch() {
		List<IMethodNode> methodNodes = jig.getMethod("LTestCasesCFG;.test_tryCatch()V");
		Assert.assertEquals(methodNodes.size(), 1);
		IMethodNode methodNode = methodNodes.get(0);
		Assert.assertEquals(methodNode.getLabel(), "LTestCasesCFG;.test_tryCatch()V");
	}

}
