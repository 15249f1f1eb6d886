package cydeLio.jig.graph.node;

import cydeLio.jig.graph.edge.CallEdge;
import cydeLio.jig.graph.edge.IEdge;
import cydeLio.jig.graph.edge.PathEdge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A ANode can have one PathEdge (on the execution path of the method), and
 * many CallEdges (methods called in the current Statement).
 * 
 * <pre>
 * ANode [-PathEdge-&gt;ANode] [-CallEdge-&gt;ANode]
 * </pre>
 */
public abstract class ANode implements INode {

	/**
	 * counter for the id of the next node
	 */
	private static int nextID = 1;

	/**
	 * list of all ANodes in the current graph
	 */
	private static List<INode> list = new LinkedList<INode>();

	/**
	 * internal ID of the node
	 */
	private int id;

	/**
	 * display label of the node
	 */
	private String label;

	/**
	 * outgoing edge which represents the path to the final EndNode
	 */
	private PathEdge pathEdge;

	/**
	 * outgoing edges to methods, if there are method calls in the statement
	 */
	private List<CallEdge> callEdges;

	/**
	 * Default constructor
	 * 
	 * @param label
	 * @see #label
	 */
	ANode(final String label) {
		// remove line breaks from the label
		this.label = label.replaceAll("\\n", "");
		// IDs come from a counter shared by all subclasses, starting at 1 after each resetID.
		this.id = ANode.nextID;
		// for the next node
		ANode.nextID++;
		// add node to list
		ANode.list.add(this);
		// initialize edges
		this.pathEdge = null;
		// Every node registers itself in the static list on creation, so each one constructed
		// shows up in getNodeIterator until resetID.
		this.callEdges = new ArrayList<CallEdge>();
	} // end constructor

	public int getID() {
		return this.id;
	}

	public String getLabel() {
		return this.label;
	}

	public void setDestinationNode(INode node, String label) {
		// inherited hook
		// don't do anything if not overriden (f.e. EndNode)
	}

	/**
	 * Resets the whole ANode structure
	 */
	public static void resetID() {
		// The counter and the node list must be cleared together, or IDs would restart while old
		// nodes are still listed.
		ANode.nextID = 1;
		ANode.list.clear();
	}

	/**
	 * Gives an iterator for all nodes in the current structure
	 * 
	 * @return iterator over all nodes
	 */
	public static Iterator<INode> getNodeIterator() {
		return ANode.list.iterator();
	}

	@Override
	public void addPathDestinationNode(INode destinationNode, String label) {
		// A second call replaces the earlier path edge; only one is kept.
		this.pathEdge = new PathEdge(this, destinationNode, label);
		destinationNode.saveLastNode(this.pathEdge);
	}

	@Override
	public void addCallDestinationNode(INode destinationNode, String label) {
		// Duplicate calls are ignored when both the label and the destination match, so
		// saveLastNode fires once per distinct call edge.
		for (IEdge edge : this.callEdges) {
			if (edge.getLabel().equals(label)
				&& edge.getTo().equals(destinationNode)) {
				return;
			}
		}
		CallEdge edge = new CallEdge(this, destinationNode, label);
		this.callEdges.add(edge);
		destinationNode.saveLastNode(edge);
	}

	public PathEdge getPathEdge() {
		return this.pathEdge;
	}

	@Override
	public List<IEdge> getAllEdges() {
		// A fresh list is built each time, with the path edge first, then call edges; subclasses
		// append their own edges after these.
		List<IEdge> l = new ArrayList<IEdge>();
		if (this.pathEdge != null) {
			l.add(this.pathEdge);
		}
		if (!this.callEdges.isEmpty()) {
			l.addAll(this.callEdges);
		}
		return l;
	}

	@Override
	public void saveLastNode(IEdge edge) {
		// inherited hook
		// don't do anything if not overriden (f.e. EndNode)
	}

	/**
	 * summarizes a ANode with all its outgoing edges for an easier readable
	 * output.
	 */
	public String toString() {
		// Example output: "(3)\tlabel (FROM 3 path x TO 5) (callEdge: 7 8 ) ".
		StringBuffer callEdgesString = new StringBuffer();
		callEdgesString.append("callEdge: ");
		for (CallEdge x : this.callEdges) {
			callEdgesString.append(x.toStringOnlyDestID() + " ");
		}
		String result = "(" + this.id + ")\t" + this.getLabel() + " ";
		if (this.pathEdge != null) {
			result += "(" + this.pathEdge.toString() + ") ";
		}
		if (!this.callEdges.isEmpty()) {
			result += "(" + callEdgesString.toString() + ") ";
		}
		return result;
	}
}
