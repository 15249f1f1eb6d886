package cydeLio.test.jig;

import cydeLio.jig.JavaInterclassGraph;
import cydeLio.jig.MethodPair;
import cydeLio.jig.graph.GraphUtility;
import cydeLio.jig.graph.edge.IEdge;
import cydeLio.jig.graph.node.ANode;
import cydeLio.jig.graph.node.INode;
import cydeLio.test.TestHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The graph of the fixture project calcNew: its queries and the flow of single statements.
 */
public class TestInterclassGraph {

	private static TestHelper tester;
	private static JavaInterclassGraph jig;

	@BeforeClass
	public static void setUp() throws Exception {
		tester = new TestHelper();
		tester.setUpNewProject("calcNew");
		tester.preNewCreateJIG();
		jig = tester.getNewJIG();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		jig = null;
		tester.tearDown();
	}

	/**
	 * Follows the first edge of each node, as many steps as given, and returns the labels passed.
	 */
	private static List<String> walk(INode node, int steps) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < steps; i++) {
			node = node.getAllEdges().get(0).getTo();
			labels.add(node.getLabel());
		}
		return labels;
	}

	@Test
	public void queries() {
		List<String> methods = new ArrayList<String>();
		for (MethodPair x : jig.getFoundMethods()) {
			methods.add(x.toString());
		}
		Assert.assertTrue(methods.contains("app.Extra.added()"));
		Assert.assertEquals(2, jig.getMainMethods().size());
		// one static entry a class: Main, Calc, Statics, Printable, P, Q, R, Loops, Extra, Launcher
		Assert.assertEquals(10, jig.getStaticInitializers().size());
		Assert.assertEquals(1, jig.getNewInstanceStatements("Lapp/Parents~Q;").size());

		// Only Printable overrides a method of Object, so only it hangs at the external class node.
		List<IEdge> ecnEdges = jig.getECN().getAllEdges();
		Assert.assertEquals(1, ecnEdges.size());
		Assert.assertEquals("Lapp/Printable;", ecnEdges.get(0).getTo().getLabel());
	}

	/**
	 * for (int i = 0; i < 3; i++, tick()): the updaters run after the body, not before the first
	 * test of the condition.
	 */
	@Test
	public void forWithTwoUpdaters() {
		INode method = jig.getMethod("Lapp/Loops;.forTwoUpdaters()V").get(0);
		Assert.assertEquals(Arrays.asList("[int i=0]", "i < 3"), walk(method, 2));
	}

	/**
	 * The placeholder between the body of a do-while and its condition is removed.
	 */
	@Test
	public void doWhile() {
		INode method = jig.getMethod("Lapp/Loops;.doWhile()V").get(0);
		Assert.assertEquals(Arrays.asList("int i=0;", "i++;", "i < 3"), walk(method, 3));
	}

	/**
	 * Q declares no constructor and R one with an empty body; the implicit super() of each calls
	 * P(), not P(int) declared before it.
	 */
	@Test
	public void implicitSuperCallsConstructorWithoutParameters() {
		for (String key : Arrays.asList("Lapp/Parents~Q;.()V", "Lapp/Parents~R;.()V")) {
			INode constructor = jig.getMethod(key).get(0);
			INode superCall = constructor.getAllEdges().get(0).getTo();
			Assert.assertEquals(key, "super();", superCall.getLabel());
			List<String> called = new ArrayList<String>();
			for (IEdge x : superCall.getAllEdges()) {
				called.add(x.getTo().getLabel());
			}
			Assert.assertTrue(called.toString(), called.contains("Lapp/Parents~P;.()V"));
			Assert.assertFalse(called.toString(), called.contains("Lapp/Parents~P;.(I)V"));
		}
	}

	/**
	 * The view keeps a chosen method once, also when it comes from a graph built anew.
	 */
	@Test
	public void methodPairsOfOneMethodAreEqual() {
		List<MethodPair> chosen = Arrays.asList(jig.getFoundMethods());
		tester.preNewCreateJIG();
		MethodPair again = tester.getNewJIG().getFoundMethods()[0];
		Assert.assertNotSame(chosen.get(0), again);
		Assert.assertTrue(chosen.contains(again));
	}

	@Test
	public void printNodes() {
		int nodes = 0;
		for (Iterator<INode> it = ANode.getNodeIterator(); it.hasNext(); it.next()) {
			nodes++;
		}
		MessageConsole console = new MessageConsole("nodes", null);
		MessageConsoleStream out = console.newMessageStream();
		GraphUtility.printNodes(out);

		// The console's document is filled on the UI thread.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (console.getDocument().getNumberOfLines() <= nodes && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Assert.fail("interrupted");
				}
			}
		}
		Assert.assertTrue(nodes > 0);
		// The last line, after the last line break, is empty.
		Assert.assertEquals(nodes + 1, console.getDocument().getNumberOfLines());
	}
}
