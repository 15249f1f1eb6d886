package cydeLio.jig.graph;

import cydeLio.jig.graph.node.ANode;
import cydeLio.jig.graph.node.INode;

import java.util.Iterator;

import org.eclipse.ui.console.MessageConsoleStream;

public final class GraphUtility {
	private GraphUtility() {
		// boilerplate to suppress default constructor (Java pattern)
	} // end constructor

	/**
	 * Nodes are printed in creation order since the last ANode.resetID().
	 */
	public static void printNodes(final MessageConsoleStream out) {
		Iterator<INode> iterator = ANode.getNodeIterator();
		while (iterator.hasNext()) {
			out.println(iterator.next().toString());
		} // end while
	} // end printNodes method
}
