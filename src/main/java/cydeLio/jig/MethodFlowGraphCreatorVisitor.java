/*
 * Builds a control-flow graph for one method, constructor or static initializer by walking its
 * Eclipse JDT syntax tree. Each statement, call and tracked variable use becomes a node linked
 * from lastNode, which is the tail of the chain built so far. Loops, switches, ifs and try blocks
 * push helper objects on the shared save stack in visit or preVisit hooks and pop them in endVisit
 * or postVisit hooks, so pushes and pops must pair exactly. Jump, catch and finally targets start
 * as locked TempNodes; they are wired once their destination is known and deleted only after the
 * whole graph exists. Calls get call edges to the method nodes the LinkManager knows, or to a new
 * external method node that it registers.
 */
package cydeLio.jig;

import cydeLio.helper.CCDHashMap;
import cydeLio.jig.graph.node.ConditionNode;
import cydeLio.jig.graph.node.EndNode;
import cydeLio.jig.graph.node.ExternalMethodNode;
import cydeLio.jig.graph.node.IMethodNode;
import cydeLio.jig.graph.node.INode;
import cydeLio.jig.graph.node.MethodNode;
import cydeLio.jig.graph.node.Node;
import cydeLio.jig.graph.node.StaticNode;
import cydeLio.jig.graph.node.TempNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

class MethodFlowGraphCreatorVisitor extends ASTVisitor {
	/**
	 * Kind of jump a Label target serves; searchLabeledNode matches on it.
	 */
	private enum DestType {
		BREAK, CONTINUE
	}

	/**
	 * Pairs a jump target node with the label text of its statement and the jump kind.
	 * searchLabeledNode lets an unlabeled jump match any entry of the right kind, and a labeled
	 * jump only an entry with the same text.
	 */
	private final class Label {
		private TempNode node;
		private String label;
		private DestType type;

		private Label(TempNode node, SimpleName label, DestType type) {
			// an empty string represents a missing label
			if (label != null) {
				this.label = label.getIdentifier();
			} else {
				this.label = "";
			}
			this.node = node;
			this.type = type;
		}
	}

	/**
	 * Per-loop state kept on the save stack between the for hooks: forHelperExpr is where the
	 * condition evaluation starts, forHelperUpd where the updaters start, and lastNodeExpr the
	 * node ending the initializer or condition chain. It also holds the break and continue targets
	 * and the condition node.
	 */
	private class ForHelper {
		private TempNode forHelperExpr;
		private TempNode forHelperUpd;
		private INode lastNodeExpr;
		private Label labelContinue;
		private Label labelBreak;
		private ConditionNode condState;
	}

	/**
	 * Per-try state kept on the save stack: the outer catch and return targets to restore, and
	 * three entry points for normal, exceptional and return exits through finally. It also holds
	 * tempCatchNode, which takes throws from the try body until the catch chain exists, the first
	 * and previous catch nodes, and the try entry node.
	 */
	private class TryHelper {
		private INode currentCatchNode;
		private INode currentEndNode;
		private TempNode lastCatchNode;
		private TempNode newCatchNode;
		private TempNode catchNode;
		private TempNode tempCatchNode;
		private TempNode normalFinallyNode;
		private TempNode exceptionFinallyNode;
		private TempNode returnFinallyNode;
		private INode tryNode;
	}

	/**
	 * Tail of the graph built so far; connectAndSetLastNode links it to each new node and then
	 * advances it.
	 */
	private INode lastNode;
	/**
	 * Target for return statements. Inside a try body with finally it is swapped for the return
	 * finally entry, and it is restored afterwards.
	 */
	private INode returnNode;
	/**
	 * Target for throw statements. It stays null until getCatchNode creates an exceptional end
	 * node, and it is swapped while try and catch blocks are walked.
	 */
	private INode catchNode = null;
	/**
	 * Label of an enclosing LabeledStatement whose body is a loop or switch. That loop or switch
	 * copies it into its own break and continue targets, then resets it to null.
	 */
	private SimpleName lastLabel = null;
	/**
	 * Break and continue targets of the open loops and switches, innermost last; searchLabeledNode
	 * scans it backwards.
	 */
	private List<Label> labledLoopSwitch = new ArrayList<Label>();
	/**
	 * Break targets of open labeled statements; searched only after labledLoopSwitch.
	 */
	private List<Label> labledStatement = new ArrayList<Label>();
	/**
	 * Temporary nodes removed by the static create methods after all wiring is done. The list
	 * object is handed from visitor to visitor, so all parts of one graph share it.
	 */
	private List<TempNode> toDelete = new Stack<TempNode>();
	/**
	 * Holds helper objects of open compound statements: nodes, Labels, ForHelper, TryHelper, and
	 * even a SwitchStatement used as a marker. Each endVisit pops exactly what the matching visit
	 * and pre hooks pushed, in reverse order.
	 */
	private Stack<Object> save = new Stack<Object>();
	private LinkManager manager;
	/**
	 * Maps variable bindings to the source text used as the node label when the variable is
	 * referenced; see visit(SimpleName).
	 */
	private CCDHashMap<IBinding, String> variableDeclaration;

	/**
	 * Visitors are made only by the static create methods, which start them at a given node with a
	 * given return target.
	 */
	private MethodFlowGraphCreatorVisitor(INode lastNode, INode returnNode, LinkManager manager) {
		this.lastNode = lastNode;
		this.returnNode = returnNode;
		this.manager = manager;
		variableDeclaration = manager.getVariableDeclaration();
	}

	/**
	 * Builds the graph of one method. The body is walked from the method node, the tail is joined
	 * to a fresh normal end node, and only then are the temporary nodes deleted, because they
	 * remain edge endpoints until wiring is finished. Without a body the method node links
	 * straight to the end node.
	 */
	public static void create(MethodNode starter, LinkManager manager) {
		INode returnNode = new EndNode("normal");
		if (starter.getBody() != null) {
			MethodFlowGraphCreatorVisitor visitor = new MethodFlowGraphCreatorVisitor(starter, returnNode, manager);
			starter.getBody().accept(visitor);
			visitor.lastNode.setDestinationNode(returnNode, "");
			for (TempNode x : visitor.toDelete)
				x.deleteNode();
		} else { // method without body
			starter.setDestinationNode(returnNode, "");
		}
	}

	/**
	 * Builds one copy of a finally block that starts at finallyNode and ends at returnNode.
	 * endVisit(TryStatement) uses it for the exceptional and return exits, while the normal exit
	 * walks the block inline. The fresh visitor shares the loop targets and the toDelete list, so
	 * break or continue inside the copy resolves to the enclosing loops. Without a finally block
	 * the entry links straight to returnNode.
	 */
	private static void createFinally(ASTNode finallyBody, TempNode finallyNode, INode returnNode, INode catchNode,
			List<Label> labledNodes, List<TempNode> toDelete, LinkManager manager) {
		if (finallyBody != null) {
			MethodFlowGraphCreatorVisitor visitor = new MethodFlowGraphCreatorVisitor(finallyNode, returnNode, manager);
			visitor.catchNode = catchNode;
			visitor.labledLoopSwitch = labledNodes;
			visitor.toDelete = toDelete;
			finallyBody.accept(visitor);
			visitor.lastNode.setDestinationNode(returnNode, "");
		} else {
			finallyNode.setDestinationNode(returnNode, "");
		}
	}

	/**
	 * Order: first super(...), either explicit or a synthetic super() when the body is empty or its
	 * first statement is neither super nor this (enums excepted). Then the entries from
	 * getOtherConstructorDeclarations, then the rest of the body. A constructor starting with
	 * this(...) skips those entries. Each part gets a fresh visitor, and lastNode, catchNode and
	 * toDelete are passed from one to the next.
	 */
	public static void createConstructor(JavaInterclassGraph jig, IMethodNode constructor, LinkManager manager) {
		// Declaring class of the constructor, used for the enum check and as the key for the extra
		// entries.
		ITypeBinding classBinding = constructor.getMethodBinding().getMethodDeclaration().getDeclaringClass();
		INode lastNode = constructor;
		INode catchNode = null;
		INode returnNode = new EndNode("normal");
		List<TempNode> toDelete = new Stack<>();

		boolean hasSuperInvocation = false;
		boolean hasThisInvoaction = false;
		boolean createManualSuper = false;
		//check for super(...) and this(...)
		if (constructor.getBody() != null && constructor.getBody() instanceof Block) {
			Block block = (Block) constructor.getBody();
			if (!block.statements().isEmpty()) {
				ASTNode first = (ASTNode) block.statements().get(0);
				// An explicit super(...) is walked here, ahead of the extra entries;
				// hasSuperInvocation later makes the body loop skip that statement.
				if (first instanceof SuperConstructorInvocation) {
					hasSuperInvocation = true;
					MethodFlowGraphCreatorVisitor visitor = new MethodFlowGraphCreatorVisitor(lastNode, returnNode,
							manager);
					visitor.toDelete = toDelete;
					first.accept(visitor);
					catchNode = visitor.catchNode;
					lastNode = visitor.lastNode;
					toDelete = visitor.toDelete;
				} else if (first instanceof ConstructorInvocation) {
					hasThisInvoaction = true;
				}
			}
			// Enum constructors get no synthetic super() call. A body that is not a Block leaves
			// createManualSuper false.
			createManualSuper = !hasSuperInvocation && !hasThisInvoaction && !classBinding.isEnum();
		}
		//create manual super() invocation
		if (constructor.getBody() == null || createManualSuper) {
			// Synthetic super() node, linked by call edges to the superclass constructor binding
			// that the graph reports.
			Node node = new Node(constructor.getASTNode(), "super();");
			lastNode.setDestinationNode(node, "");
			lastNode = node;
			IMethodBinding binding = jig.getSuperConstructorMethodBinding(constructor);
			connectMethodCallEdges(lastNode, constructor.getASTNode(), binding, manager);
		}

		if (!hasThisInvoaction) {
			//create other entrys if no this(...) Invocation
			List<OtherEntry> otherEntry = manager.getOtherConstructorDeclarations(CCDAST.getKey(classBinding));
			for (OtherEntry x : otherEntry) {
				ASTNode node = x.getASTNode();
				// Each extra entry is walked by its own visitor, which continues from the current
				// tail and catch node and uses the shared toDelete list.
				MethodFlowGraphCreatorVisitor visitor = new MethodFlowGraphCreatorVisitor(lastNode, returnNode, manager);
				visitor.catchNode = catchNode;
				visitor.toDelete = toDelete;
				node.accept(visitor);
				catchNode = visitor.catchNode;
				lastNode = visitor.lastNode;
				toDelete = visitor.toDelete;
			}
		}
		// visit constructor body statements
		if (constructor.getBody() != null && constructor.getBody() instanceof Block) {
			Block block = (Block) constructor.getBody();
			if (!block.statements().isEmpty()) {
				List<ASTNode> list = block.statements();

				for (ASTNode x : list) {
					// The first statement was already handled as the explicit super(...) call;
					// clearing the flag skips only that one statement.
					if (hasSuperInvocation) {
						hasSuperInvocation = false;
						continue;
					}
					MethodFlowGraphCreatorVisitor visitor = new MethodFlowGraphCreatorVisitor(lastNode, returnNode,
							manager);
					visitor.catchNode = catchNode;
					visitor.toDelete = toDelete;
					x.accept(visitor);
					catchNode = visitor.catchNode;
					lastNode = visitor.lastNode;
					toDelete = visitor.toDelete;
				}

			}
		}

		// Temporary nodes are deleted only after the final edge to the end node exists.
		lastNode.setDestinationNode(returnNode, "");
		for (TempNode x : toDelete)
			x.deleteNode();
	}

	/**
	 * Chains all static declarations into one graph. Each StaticNode is linked from the tail of
	 * the previous part, then its AST node is walked from there, carrying the catch node and
	 * toDelete list forward. An empty list throws AssertionError because there is no start node.
	 */
	public static void createStaticDeclaration(List<StaticNode> staticDeclarationList, LinkManager manager) {
		if (staticDeclarationList.isEmpty()) {
			throw new AssertionError("unhandled case: empty initializerList");
		}
		INode lastNode = null;
		INode catchNode = null;
		INode returnNode = new EndNode("normal");
		List<TempNode> toDelete = new Stack<>();

		for (StaticNode x : staticDeclarationList) {
			// The first StaticNode starts the graph and has no predecessor.
			if (lastNode != null) {
				lastNode.setDestinationNode(x, "");
			}
			lastNode = x;
			ASTNode node = x.getASTNode();
			MethodFlowGraphCreatorVisitor visitor = new MethodFlowGraphCreatorVisitor(lastNode, returnNode, manager);
			visitor.catchNode = catchNode;
			visitor.toDelete = toDelete;
			node.accept(visitor);
			catchNode = visitor.catchNode;
			lastNode = visitor.lastNode;
			toDelete = visitor.toDelete;

		}
		lastNode.setDestinationNode(returnNode, "");
		for (TempNode x : toDelete)
			x.deleteNode();
	}

	/**
	 * ASTVisitor has no hook for a particular child slot, so this dispatches on the node's
	 * position in its parent. JDT calls preVisit before visit of that child, which lets ifs, loops
	 * and try blocks insert their condition nodes or targets before the child adds its own nodes.
	 * Only the first initializer, first updater or first switch statement triggers a hook.
	 */
	@Override
	public void preVisit(ASTNode node) {
		ASTNode parent = node.getParent();
		if (parent instanceof IfStatement) {
			IfStatement ifNode = (IfStatement) parent;
			if (node.equals(ifNode.getThenStatement())) {
				preThenVisit(ifNode);
			} else if (node.equals(ifNode.getElseStatement())) {
				preElseVisit(ifNode);
			}
		}
		if (parent instanceof DoStatement) {
			DoStatement doNode = (DoStatement) parent;
			if (node.equals(doNode.getExpression())) {
				preExpressionVisit(doNode);
			}
		}
		if (parent instanceof EnhancedForStatement) {
			EnhancedForStatement forNode = (EnhancedForStatement) parent;
			if (node.equals(forNode.getBody())) {
				preBodyVisit(forNode);
			}
		}
		if (parent instanceof ForStatement) {
			ForStatement forNode = (ForStatement) parent;
			if (forNode.initializers().size() > 0 && node.equals(forNode.initializers().get(0))) {
				preInitializersVisit(forNode);
			} else if (node.equals(forNode.getExpression())) {
				preExpressionVisit(forNode);
			} else if (forNode.updaters().size() > 0 && node.equals(forNode.updaters().get(0))) {
				preUpdatersVisit(forNode);
			} else if (node.equals(forNode.getBody())) {
				preBodyVisit(forNode);
			}
		}
		if (parent instanceof SwitchStatement) {
			SwitchStatement switchNode = (SwitchStatement) parent;
			// With no statements the expression is the only child, so the switch setup runs before
			// the expression instead.
			if (switchNode.statements().size() == 0 || node.equals(switchNode.statements().get(0))) {
				preBodyVisit(switchNode);
			}
		}
		if (parent instanceof WhileStatement) {
			WhileStatement whileNode = (WhileStatement) parent;
			if (node.equals(whileNode.getBody())) {
				preBodyVisit(whileNode);
			}
		}
		if (parent instanceof TryStatement) {
			TryStatement tryNode = (TryStatement) parent;
			if (node.equals(tryNode.getBody())) {
				preBodyVisit(tryNode);
			} else if (node.equals(tryNode.getFinally())) {
				preFinallyVisit(tryNode);
			}
		}
	}

	/**
	 * Counterpart of preVisit for positions that need work after a child: the end of a for
	 * condition, last updater or last initializer, and the end of a try body, last catch clause
	 * or finally block.
	 */
	@Override
	public void postVisit(ASTNode node) {
		ASTNode parent = node.getParent();
		if (parent instanceof ForStatement) {
			ForStatement forNode = (ForStatement) parent;
			List<Expression> initializers = forNode.initializers();
			if (node.equals(forNode.getExpression())) {
				postExpressionVisit(forNode);
			} else if (forNode.updaters().size() > 0
					&& node.equals(forNode.updaters().get(forNode.updaters().size() - 1))) {
				postUpdatersVisit(forNode);
			} else if (initializers.size() > 0 && node.equals(initializers.get(initializers.size() - 1))) {
				postInitializerVisit(forNode);
			}
		}
		if (parent instanceof TryStatement) {
			TryStatement tryNode = (TryStatement) parent;
			List<CatchClause> catchClauses = tryNode.catchClauses();
			if (node.equals(tryNode.getBody())) {
				postBodyVisit(tryNode);
			} else if (catchClauses.size() > 0 && node.equals(catchClauses.get(catchClauses.size() - 1))) {
				postCatchVisit(tryNode);
			} else if (node.equals(tryNode.getFinally())) {
				postFinallyVisit(tryNode);
			}
		}
	}

	/**
	 * Returning false skips the subtree, so nested annotation type, enum and class bodies add no
	 * nodes to this graph.
	 */
	@Override
	public boolean visit(AnnotationTypeDeclaration node) {
		return false;
	}

	@Override
	public boolean visit(EnumDeclaration node) {
		return false;
	}

	@Override
	public boolean visit(EnumConstantDeclaration node) {
		return super.visit(node);
	}

	/**
	 * Runs after the arguments, so any calls inside them come first. The label is the constant
	 * name followed by the argument list's toString; for example RED with arguments 1 and 2 gives
	 * RED[1, 2]. Every constructor the manager lists for the binding gets a call edge, and an
	 * empty list is an AssertionError rather than an external node.
	 */
	@Override
	public void endVisit(EnumConstantDeclaration node) {
		createAndConnectNewNode(node, node.getName() + node.arguments().toString(), "");
		IMethodBinding binding = node.resolveConstructorBinding();
		List<CallEdgeModel> possibleMethods = manager.getMethodSourceToNode(CCDAST.getKey(binding));
		if(possibleMethods.isEmpty()) {
			throw new AssertionError("unhandled case");
		}
		for (CallEdgeModel m : possibleMethods) {
			lastNode.addCallDestinationNode(m.getMethodNode(), m.getLabel());
		}
		super.endVisit(node);
	}
	@Override
	public boolean visit(TypeDeclaration node) {
		return false;
	}

	/**
	 * Anonymous class bodies are skipped, so their statements add no nodes here.
	 */
	@Override
	public boolean visit(AnonymousClassDeclaration node) {
		return false;
	}

	/**
	 * The whole assert becomes one plain node; its condition makes no branch.
	 */
	@Override
	public boolean visit(AssertStatement node) {
		createAndConnectNewNode(node, node.toString(), "");
		return super.visit(node);
	}

	public void endVisit(AssertStatement node) {
		return;
	}

	@Override
	public boolean visit(Block node) {
		return super.visit(node);
	}

	public void endVisit(Block node) {
		return;
	}

	/**
	 * The break node gets an edge to the target that searchLabeledNode finds. That target gets its
	 * own outgoing edge only in the enclosing statement's endVisit.
	 */
	@Override
	public boolean visit(BreakStatement node) {
		createAndConnectNewNode(node, node.toString(), "");
		INode breakDest = searchLabeledNode(node.getLabel(), DestType.BREAK);
		lastNode.setDestinationNode(breakDest, "");
		return super.visit(node);
	}

	public void endVisit(BreakStatement node) {
		return;
	}

	@Override
	public boolean visit(ConstructorInvocation node) {
		return super.visit(node);
	}

	/**
	 * The this(...) node is made in endVisit, after any calls in its arguments, and gets call
	 * edges to the invoked constructor.
	 */
	public void endVisit(ConstructorInvocation node) {
		createAndConnectNewNode(node, node.toString(), "");
		IMethodBinding binding = node.resolveConstructorBinding();
		connectMethodCallEdges(lastNode, node, binding, manager);
	}

	@Override
	public boolean visit(ContinueStatement node) {
		createAndConnectNewNode(node, node.toString(), "");
		INode continueDest = searchLabeledNode(node.getLabel(), DestType.CONTINUE);
		lastNode.setDestinationNode(continueDest, "");
		return super.visit(node);
	}

	public void endVisit(ContinueStatement node) {
		return;
	}

	/**
	 * Break and continue targets are made here, not in a pre hook, because the body is the first
	 * child. tempState marks the loop entry that the condition's TRUE branch returns to.
	 */
	@Override
	public boolean visit(DoStatement node) {
		Label labelBreak = createNewTempNodeWithLabel(node, "break " + lastLabel,
				DestType.BREAK);
		Label labelContinue = createNewTempNodeWithLabel(node,
				"continue " + lastLabel, DestType.CONTINUE);
		lastLabel = null;
		TempNode tempState = new TempNode(node, "do");
		lastNode.setDestinationNode(tempState, "");
		lastNode = tempState;
		save.push(tempState);
		save.push(labelBreak);
		save.push(labelContinue);
		return super.visit(node);
	}

	/**
	 * Runs before the condition's own nodes, so continue jumps to the start of the condition
	 * evaluation, including any calls inside it.
	 */
	private void preExpressionVisit(DoStatement node) {
		TempNode doHelper = new TempNode(node, "do expr start");
		connectAndSetLastNode(doHelper, "");
		save.push(doHelper);
	}

	/**
	 * Pops in reverse of the pushes: doHelper, continue, break, then loop start. The condition's
	 * TRUE branch goes back to tempState, and with FALSE set it then leads to the break target,
	 * which becomes the new tail. tempState is deleted at once, while doHelper joins toDelete.
	 */
	public void endVisit(DoStatement node) {
		TempNode doHelper = (TempNode) save.pop();
		Label labelContinue = (Label) save.pop();
		Label labelBreak = (Label) save.pop();
		TempNode tempState = (TempNode) save.pop();

		ConditionNode condState = new ConditionNode(node, node.getExpression().toString());
		connectAndSetLastNode(condState, "");
		condState.setBranch(ConditionNode.BranchType.TRUE);
		condState.setDestinationNode(tempState, "");
		condState.setBranch(ConditionNode.BranchType.FALSE);
		tempState.deleteNode();

		labelBreak.node.lockDestinationNode(false);
		connectAndSetLastNode(labelBreak.node, "");
		labelContinue.node.lockDestinationNode(false);
		labelContinue.node.setDestinationNode(doHelper, "");

		deleteLabelNode(labelBreak);
		deleteLabelNode(labelContinue);
		toDelete.add(doHelper);
	}

	@Override
	public boolean visit(EmptyStatement node) {
		return super.visit(node);
	}

	public void endVisit(EmptyStatement node) {
		return;
	}

	@Override
	public boolean visit(EnhancedForStatement node) {
		return super.visit(node);
	}

	/**
	 * Runs just before the body, after the iterable expression was walked. It models the loop as
	 * internal_iterator = expr.iterator(), a hasNext() condition and a parameter = next() step.
	 * For example, for (String s : list) gives internal_iterator = list.iterator() and String s =
	 * internal_iterator.next(). Call edges are added only for special bindings the manager returns
	 * as non-null.
	 */
	private void preBodyVisit(EnhancedForStatement node) {
		Label labelBreak = createNewTempNodeWithLabel(node, "break " + lastLabel,
				DestType.BREAK);
		Label labelContinue = createNewTempNodeWithLabel(node,
				"continue " + lastLabel, DestType.CONTINUE);
		lastLabel = null;

		INode initNode = new Node(node,
				"internal_iterator = " + node.getExpression().toString() + ".iterator()");
		IMethodBinding initBinding = manager
				.getSpecialBindings("Ljava/lang/Iterable;.iterator()Ljava/util/Iterator<TT;>;");
		if(initBinding != null) {
			connectMethodCallEdges(initNode, node, initBinding, manager);
		}
		
		connectAndSetLastNode(initNode, "");

		ConditionNode condState = new ConditionNode(node, "internal_iterator.hasNext()");
		connectAndSetLastNode(condState, "");
		condState.setBranch(ConditionNode.BranchType.TRUE);
		
		IMethodBinding hasNextBinding = manager
				.getSpecialBindings("Ljava/util/Iterator;.hasNext()Z");
		if(hasNextBinding != null) {
			connectMethodCallEdges(condState, node, hasNextBinding, manager);
		}
		
		createAndConnectNewNode(node, node.getParameter().toString() + " = internal_iterator.next()", "");
		
		IMethodBinding nextBinding = manager
				.getSpecialBindings("Ljava/util/Iterator;.next()TE;");
		if(nextBinding != null) {
			connectMethodCallEdges(lastNode, node, nextBinding, manager);
		}
		save.push(condState);
		save.push(labelBreak);
		save.push(labelContinue);
	}

	/**
	 * The body end loops back to the hasNext condition, whose FALSE side then leads to the break
	 * target; continue also jumps to the condition.
	 */
	public void endVisit(EnhancedForStatement node) {
		Label labelContinue = (Label) save.pop();
		Label labelBreak = (Label) save.pop();
		ConditionNode condState = (ConditionNode) save.pop();
		connectAndSetLastNode(condState, "");
		condState.setBranch(ConditionNode.BranchType.FALSE);

		labelBreak.node.lockDestinationNode(false);
		connectAndSetLastNode(labelBreak.node, "");

		labelContinue.node.lockDestinationNode(false);
		labelContinue.node.setDestinationNode(condState, "");

		deleteLabelNode(labelBreak);
		deleteLabelNode(labelContinue);
	}

	/**
	 * One node holds the full statement text. Calls and tracked names inside it add further nodes
	 * after it in post-order, so for a(b()) the call nodes come as b and then a.
	 */
	@Override
	public boolean visit(ExpressionStatement node) {
		createAndConnectNewNode(node, node.toString(), "");
		return super.visit(node);
	}

	public void endVisit(ExpressionStatement node) {
		return;
	}

	/**
	 * Only allocates the helper. lastNodeExpr starts as the node before the loop, which matters
	 * when the loop has no initializers and no condition.
	 */
	@Override
	public boolean visit(ForStatement node) {
		ForHelper helper = new ForHelper();
		helper.forHelperExpr = new TempNode(node, "for expr start");
		helper.forHelperUpd = new TempNode(node, "for upd start");
		helper.lastNodeExpr = lastNode;
		save.push(helper);

		return super.visit(node);
	}

	/**
	 * One node holds the text of all initializers as the list's toString, for example [int i=0];
	 * it is made on the first initializer only.
	 */
	private void preInitializersVisit(ForStatement forNode) {
		ForHelper helper = (ForHelper) save.pop();
		Node initNode = new Node(forNode, forNode.initializers().toString());
		connectAndSetLastNode(initNode, "");
		save.push(helper);
	}

	/**
	 * Records the end of the initializer chain, so the condition or the body setup can continue
	 * from it.
	 */
	private void postInitializerVisit(ForStatement node) {
		ForHelper helper = (ForHelper) save.pop();
		helper.lastNodeExpr = lastNode;
		save.push(helper);
	}

	/**
	 * forHelperExpr marks the start of the condition evaluation; the updater chain, or
	 * forHelperUpd directly when there are no updaters, loops back to it.
	 */
	private void preExpressionVisit(ForStatement node) {
		ForHelper helper = (ForHelper) save.pop();
		connectAndSetLastNode(helper.forHelperExpr, "");
		save.push(helper);
	}

	private void postExpressionVisit(ForStatement node) {
		ForHelper helper = (ForHelper) save.pop();
		helper.lastNodeExpr = lastNode;
		save.push(helper);
	}

	/**
	 * JDT walks updaters before the body. Their chain is therefore built detached, starting at
	 * forHelperUpd, and joins the flow only when the body end links to forHelperUpd.
	 */
	private void preUpdatersVisit(ForStatement node) {
		ForHelper helper = (ForHelper) save.pop();
		lastNode = helper.forHelperUpd;
		Node updNode = new Node(node, node.updaters().toString());
		connectAndSetLastNode(updNode, "");
		save.push(helper);
	}

	/**
	 * Closes the updater chain back to the start of the condition.
	 */
	private void postUpdatersVisit(ForStatement node) {
		ForHelper helper = (ForHelper) save.pop();
		connectAndSetLastNode(helper.forHelperExpr, "");
		save.push(helper);
	}

	/**
	 * Puts the tail back at the end of the condition chain before adding the condition node,
	 * leaving the detached updater chain behind. Without a condition, forHelperExpr is linked here
	 * and the condition node gets an empty label. Without updaters, forHelperUpd links straight to
	 * forHelperExpr so the loop still closes. For example, for(;;) yields previous node, then
	 * forHelperExpr, then a condition node with an empty label.
	 */
	private void preBodyVisit(ForStatement node) {
		String condStateLabel;
		ForHelper helper = (ForHelper) save.pop();
		if (node.getExpression() == null) {
			lastNode = helper.lastNodeExpr;
			connectAndSetLastNode(helper.forHelperExpr, "");
			helper.lastNodeExpr = helper.forHelperExpr;
			condStateLabel = "";
		} else {
			condStateLabel = node.getExpression().toString();
		}
		if (node.updaters().size() == 0) {
			lastNode = helper.forHelperUpd;
			connectAndSetLastNode(helper.forHelperExpr, "");
		}

		helper.labelBreak = createNewTempNodeWithLabel(node, "break " + lastLabel,
				DestType.BREAK);
		helper.labelContinue = createNewTempNodeWithLabel(node,
				"continue " + lastLabel, DestType.CONTINUE);
		lastLabel = null;
		lastNode = helper.lastNodeExpr;

		helper.condState = new ConditionNode(node, condStateLabel);
		connectAndSetLastNode(helper.condState, "");
		helper.condState.setBranch(ConditionNode.BranchType.TRUE);
		save.push(helper);
	}

	/**
	 * The body end is linked to forHelperUpd, and continue targets forHelperUpd too, so the
	 * updaters run before the condition is tested again. Both helper nodes are queued for
	 * deletion.
	 */
	public void endVisit(ForStatement node) {
		ForHelper helper = (ForHelper) save.pop();
		connectAndSetLastNode(helper.forHelperUpd, "");
		helper.condState.setBranch(ConditionNode.BranchType.FALSE);

		helper.labelBreak.node.lockDestinationNode(false);
		connectAndSetLastNode(helper.labelBreak.node, "");

		helper.labelContinue.node.lockDestinationNode(false);
		helper.labelContinue.node.setDestinationNode(helper.forHelperUpd, "");

		deleteLabelNode(helper.labelBreak);
		deleteLabelNode(helper.labelContinue);
		toDelete.add(helper.forHelperUpd);
		toDelete.add(helper.forHelperExpr);
	}

	@Override
	public boolean visit(IfStatement node) {
		return super.visit(node);
	}

	/**
	 * Made before the then arm is walked, after the condition's own call nodes, and kept on save
	 * until endVisit.
	 */
	private void preThenVisit(IfStatement node) {
		ConditionNode condNode = new ConditionNode(node, node.getExpression().toString());
		connectAndSetLastNode(condNode, "");
		condNode.setBranch(ConditionNode.BranchType.TRUE);
		save.push(condNode);
	}

	/**
	 * The else arm starts again from the condition node, on its FALSE branch.
	 */
	private void preElseVisit(IfStatement node) {
		ConditionNode condNode = (ConditionNode) save.peek();
		lastNode = condNode;
		condNode.setBranch(ConditionNode.BranchType.FALSE);
	}

	/**
	 * After the if, the tail is the condition node with branch BOTH, not the end of either arm.
	 */
	public void endVisit(IfStatement node) {
		ConditionNode condNode = (ConditionNode) save.pop();
		lastNode = condNode;
		condNode.setBranch(ConditionNode.BranchType.BOTH);
	}

	/**
	 * The label node comes first, and the statement's own break target goes into labledStatement.
	 * lastLabel is kept only when the body is a loop or switch, which then builds break and
	 * continue targets carrying this label text.
	 */
	@Override
	public boolean visit(LabeledStatement node) {
		createAndConnectNewNode(node, node.getLabel().getIdentifier() + ":", "");
		lastLabel = node.getLabel();
		Label labelBreak = createNewTempNodeWithStatementLabel(node, "statement label");

		if (node.getBody() instanceof DoStatement || node.getBody() instanceof ForStatement
				|| node.getBody() instanceof EnhancedForStatement || node.getBody() instanceof WhileStatement
				|| node.getBody() instanceof SwitchStatement) {
			// Do nothing - labled loop or switch will use this label and reset lastLabel
		} else {
			lastLabel = null;
		}
		save.push(labelBreak);
		return super.visit(node);
	}

	/**
	 * A labeled break anywhere in the body ends at this target, which becomes the node after the
	 * statement.
	 */
	public void endVisit(LabeledStatement node) {
		Label labelBreak = (Label) save.pop();
		labelBreak.node.lockDestinationNode(false);
		connectAndSetLastNode(labelBreak.node, "");
		deleteLabelNode(labelBreak);
	}

	@Override
	public boolean visit(ReturnStatement node) {
		createAndConnectNewNode(node, node.toString(), "");
		return super.visit(node);
	}

	public void endVisit(ReturnStatement node) {
		lastNode.setDestinationNode(returnNode, "");
	}

	@Override
	public boolean visit(SuperConstructorInvocation node) {
		return super.visit(node);
	}

	/**
	 * The super call node is also recorded with the manager as an instance creation of the
	 * superclass, as ClassInstanceCreation does for new.
	 */
	public void endVisit(SuperConstructorInvocation node) {
		createAndConnectNewNode(node, node.toString(), "");
		IMethodBinding binding = node.resolveConstructorBinding();
		connectMethodCallEdges(lastNode, node, binding, manager);
		String classKey = CCDAST.getKey(binding.getMethodDeclaration().getDeclaringClass());
		manager.addNewInstanceStatement(classKey, lastNode);
	}

	/**
	 * If the switch marker is on top, this is the first case and a condition node follows the
	 * switch expression node. Later cases pop the previous case node, and a temporary case node
	 * after the tail takes fall-through from the previous body. The previous case's FALSE branch
	 * leads to the new case test, whose match also reaches the temporary node where the case body
	 * continues. A default that is the last case gets BOTH instead of TRUE.
	 */
	@Override
	public boolean visit(SwitchCase node) {
		if (save.peek() == node.getParent()) {
			save.pop();
			ConditionNode lastCase = new ConditionNode(node, node.toString());
			connectAndSetLastNode(lastCase, "");
			lastCase.setBranch(ConditionNode.BranchType.TRUE);
			save.push(lastCase);
		} else {
			ConditionNode lastCase = (ConditionNode) save.pop();
			SwitchStatement parent = (SwitchStatement) node.getParent();

			TempNode nodeCase = new TempNode(node, "case");
			toDelete.add(nodeCase);
			connectAndSetLastNode(nodeCase, "");
			ConditionNode newCase = new ConditionNode(node, node.toString());

			lastCase.setBranch(ConditionNode.BranchType.FALSE);
			lastCase.setDestinationNode(newCase, "");
			lastCase.setBranch(ConditionNode.BranchType.BOTH);

			if (isLastCase(parent, node) && node.isDefault()) {
				newCase.setBranch(ConditionNode.BranchType.BOTH);
			} else {
				newCase.setBranch(ConditionNode.BranchType.TRUE);
			}
			newCase.setDestinationNode(nodeCase, "");
			save.push(newCase);
		}
		return super.visit(node);
	}

	/**
	 * Scans backwards: it returns true if lastCase is reached before any other SwitchCase. For
	 * example, with case 1, stmt, default, stmt, the default gives true and case 1 gives false.
	 */
	private boolean isLastCase(SwitchStatement parent, SwitchCase lastCase) {
		List<Statement> statements = parent.statements();
		for (int i = statements.size() - 1; i >= 0; --i) {
			Statement statement = statements.get(i);
			if (statement == lastCase) {
				return true;
			}
			if (statement instanceof SwitchCase) {
				return false;
			}
		}
		return false;
	}

	public void endVisit(SwitchCase node) {
	}

	@Override
	public boolean visit(SwitchStatement node) {
		return super.visit(node);
	}

	/**
	 * Runs once, before the first statement, or before the expression when there are none. The
	 * expression becomes a plain node, and the switch itself is pushed as a marker that the first
	 * SwitchCase replaces.
	 */
	private void preBodyVisit(SwitchStatement node) {
		Label labelBreak = createNewTempNodeWithLabel(node, "break " + lastLabel,
				DestType.BREAK);
		lastLabel = null;
		createAndConnectNewNode(node, node.getExpression().toString(), "");
		save.push(labelBreak);
		save.push(node);
	}

	/**
	 * With the marker still on top no case was seen, so only the break target is popped. Otherwise
	 * a last case that is not default sends its FALSE branch to the break target. The break target
	 * then follows the end of the last body and becomes the tail.
	 */
	public void endVisit(SwitchStatement node) {
		ConditionNode lastCase = null;
		Label labelBreak = null;
		if (node == save.peek()) {
			save.pop();
			labelBreak = (Label) save.pop();
		} else {
			lastCase = (ConditionNode) save.pop();
			labelBreak = (Label) save.pop();
			if (!((SwitchCase) lastCase.getASTNode()).isDefault()) {
				lastCase.setBranch(ConditionNode.BranchType.FALSE);
				lastCase.setDestinationNode(labelBreak.node, "");
			}
			lastCase.setBranch(ConditionNode.BranchType.BOTH);
		}

		labelBreak.node.lockDestinationNode(false);
		connectAndSetLastNode(labelBreak.node, "");

		deleteLabelNode(labelBreak);
	}

	@Override
	public boolean visit(SynchronizedStatement node) {
		return super.visit(node);
	}

	public void endVisit(SynchronizedStatement node) {
		return;
	}

	/**
	 * The throw node is made before its expression's nodes. endVisit then links the tail to the
	 * current catch target and creates an exceptional end node if there is none.
	 */
	@Override
	public boolean visit(ThrowStatement node) {
		createAndConnectNewNode(node, node.toString(), "");
		return super.visit(node);
	}

	public void endVisit(ThrowStatement node) {
		lastNode.setDestinationNode(getCatchNode(), "");
	}

	/**
	 * The three finally entries and the temp catch node stay locked until the exit paths are
	 * known. tryNode later gets an exception path to the first catch target. The current catch
	 * node is saved so it can be restored after the try.
	 */
	@Override
	public boolean visit(TryStatement node) {
		TryHelper h = new TryHelper();
		h.normalFinallyNode = new TempNode(node.getFinally(), "normal finally");
		h.normalFinallyNode.lockDestinationNode(true);
		h.exceptionFinallyNode = new TempNode(node.getFinally(), "exceptional finally");
		h.exceptionFinallyNode.lockDestinationNode(true);
		h.returnFinallyNode = new TempNode(node.getFinally(), "return finally");
		h.returnFinallyNode.lockDestinationNode(true);

		h.tempCatchNode = new TempNode(null, "temp catch node");
		h.tempCatchNode.lockDestinationNode(true);
		toDelete.add(h.tempCatchNode);

		h.tryNode = new TempNode(node.getBody(), "try");
		connectAndSetLastNode(h.tryNode, "");

		h.currentCatchNode = catchNode;
		h.newCatchNode = null;
		h.lastCatchNode = null;

		save.push(h);
		return super.visit(node);
	}

	/**
	 * Inside the body, throws go to tempCatchNode because the catch chain does not exist yet.
	 * Returns go to the return finally entry only when there is a finally block.
	 */
	private void preBodyVisit(TryStatement node) {
		TryHelper h = (TryHelper) save.pop();
		h.currentEndNode = returnNode;
		catchNode = h.tempCatchNode;
		if (node.getFinally() != null) {
			returnNode = h.returnFinallyNode;
		}
		save.push(h);
	}

	/**
	 * The body end goes to the normal finally entry. While the catch clauses are walked, throws go
	 * to the exceptional finally entry and returns go to the return finally entry.
	 */
	private void postBodyVisit(TryStatement node) {
		TryHelper h = (TryHelper) save.pop();
		connectAndSetLastNode(h.normalFinallyNode, "");
		catchNode = h.exceptionFinallyNode;
		returnNode = h.returnFinallyNode;
		save.push(h);
	}

	/**
	 * Each catch gets a temporary node labelled with its type, for example catch: IOException. The
	 * previous catch node gets an exception path to it, so the catch types are tried in source
	 * order. The catch body starts from this node, not from the try body.
	 */
	@Override
	public boolean visit(CatchClause node) {
		TryHelper h = (TryHelper) save.pop();
		h.catchNode = new TempNode(node, "catch: " + node.getException().getType());
		if (h.lastCatchNode != null) {
			h.lastCatchNode.addPathDestinationNode(h.catchNode, "exception");
		}
		if (h.newCatchNode == null) {
			h.newCatchNode = h.catchNode;
		}

		lastNode = h.catchNode;
		save.push(h);
		return super.visit(node);
	}

	/**
	 * The end of the catch body joins the normal finally entry.
	 */
	@Override
	public void endVisit(CatchClause node) {
		TryHelper h = (TryHelper) save.pop();
		lastNode.setDestinationNode(h.normalFinallyNode, "");
		h.lastCatchNode = h.catchNode;
		save.push(h);
		super.endVisit(node);
	}

	/**
	 * Runs after the last catch. The last catch node's exception path goes to the exceptional
	 * finally entry, and the first catch becomes the throw target. Without catches, the target is
	 * the exceptional finally entry. The temp catch node and the try node then point at that
	 * target, so throws from the body reach the catches.
	 */
	private void postCatchVisit(TryStatement node) {
		TryHelper h = (TryHelper) save.pop();
		if (h.newCatchNode != null) {
			h.lastCatchNode.addPathDestinationNode(h.exceptionFinallyNode, "exception");
			catchNode = h.newCatchNode;
		} else {
			catchNode = h.exceptionFinallyNode;
		}
		h.tempCatchNode.lockDestinationNode(false);
		h.tempCatchNode.setDestinationNode(catchNode, "");
		h.tryNode.addPathDestinationNode(catchNode, "exception");
		save.push(h);
	}

	/**
	 * The visitor that createFinally starts walks the finally block with an empty save stack, so
	 * the copy is built here without try state. In the inline walk it first runs postCatchVisit if
	 * there are no catches. It then restores the outer catch and return targets and continues the
	 * normal path from the unlocked normal finally entry.
	 */
	private void preFinallyVisit(TryStatement node) {
		if (save.empty() == true) {
			return;
		}
		if (node.catchClauses().isEmpty()) {
			postCatchVisit(node);
		}

		TryHelper h = (TryHelper) save.pop();
		catchNode = h.currentCatchNode;
		returnNode = h.currentEndNode;
		lastNode = h.normalFinallyNode;
		h.normalFinallyNode.lockDestinationNode(false);
		save.push(h);
	}

	private void postFinallyVisit(TryStatement node) {
	}

	/**
	 * A try with neither finally nor catch, which Java allows only with resources, has not run
	 * postCatchVisit yet. Without finally, the outer targets are restored here and the walk
	 * continues from the normal finally entry. Copies of the finally block are built only for exit
	 * entries that got edges: the exceptional copy ends at the outer catch target, the return copy
	 * at the outer return target. Unused entries are deleted at once.
	 */
	public void endVisit(TryStatement node) {
		if (node.getFinally() == null && node.catchClauses().isEmpty()) {
			postCatchVisit(node);
		}

		TryHelper h = (TryHelper) save.pop();
		if (node.getFinally() == null) {
			catchNode = h.currentCatchNode;
			returnNode = h.currentEndNode;
			lastNode = h.normalFinallyNode;
			h.normalFinallyNode.lockDestinationNode(false);
		}

		if (h.exceptionFinallyNode.hasIncomingEdges()) {
			h.exceptionFinallyNode.lockDestinationNode(false);
			createFinally(node.getFinally(), h.exceptionFinallyNode, getCatchNode(), getCatchNode(), labledLoopSwitch,
					toDelete, manager);
		} else {
			h.exceptionFinallyNode.deleteNode();
		}

		if (h.returnFinallyNode.hasIncomingEdges()) {
			h.returnFinallyNode.lockDestinationNode(false);
			createFinally(node.getFinally(), h.returnFinallyNode, returnNode, getCatchNode(), labledLoopSwitch, toDelete,
					manager);
		} else {
			h.returnFinallyNode.deleteNode();
		}
	}

	@Override
	public boolean visit(TypeDeclarationStatement node) {
		createAndConnectNewNode(node, node.toString(), "");
		return super.visit(node);
	}

	public void endVisit(TypeDeclarationStatement node) {
		return;
	}

	@Override
	public boolean visit(VariableDeclarationStatement node) {
		createAndConnectNewNode(node, node.toString(), "");
		return super.visit(node);
	}

	public void endVisit(VariableDeclarationStatement node) {
		return;
	}

	@Override
	public boolean visit(WhileStatement node) {
		TempNode whileHelperExpr = new TempNode(node, "while expr start");
		connectAndSetLastNode(whileHelperExpr, "");
		save.push(whileHelperExpr);
		return super.visit(node);
	}

	/**
	 * Runs before the body, after the condition's children, so the condition node follows their
	 * nodes.
	 */
	private void preBodyVisit(WhileStatement node) {
		Label labelBreak = createNewTempNodeWithLabel(node, "break " + lastLabel,
				DestType.BREAK);
		Label labelContinue = createNewTempNodeWithLabel(node,
				"continue " + lastLabel, DestType.CONTINUE);
		lastLabel = null;

		ConditionNode condState = new ConditionNode(node, node.getExpression().toString());
		connectAndSetLastNode(condState, "");
		condState.setBranch(ConditionNode.BranchType.TRUE);

		save.push(labelBreak);
		save.push(labelContinue);
		save.push(condState);
	}

	/**
	 * Pops in reverse of the pushes. The body end links back to whileHelperExpr, and continue
	 * targets it as well. whileHelperExpr is then queued for deletion along with the label nodes.
	 */
	public void endVisit(WhileStatement node) {
		ConditionNode condState = (ConditionNode) save.pop();
		Label labelContinue = (Label) save.pop();
		Label labelBreak = (Label) save.pop();
		TempNode whileHelperExpr = (TempNode) save.pop();

		connectAndSetLastNode(whileHelperExpr, "");
		condState.setBranch(ConditionNode.BranchType.FALSE);

		labelBreak.node.lockDestinationNode(false);
		connectAndSetLastNode(labelBreak.node, "");

		labelContinue.node.lockDestinationNode(false);
		labelContinue.node.setDestinationNode(whileHelperExpr, "");

		deleteLabelNode(labelBreak);
		deleteLabelNode(labelContinue);
		toDelete.add(whileHelperExpr);
	}

	/**
	 * Annotations and most expressions below add no node of their own. Returning super.visit keeps
	 * their children walked, so calls and tracked names inside them still appear.
	 */
	@Override
	public boolean visit(MarkerAnnotation node) {
		return super.visit(node);
	}

	public void endVisit(MarkerAnnotation node) {
		return;
	}

	@Override
	public boolean visit(NormalAnnotation node) {
		return super.visit(node);
	}

	public void endVisit(NormalAnnotation node) {
		return;
	}

	@Override
	public boolean visit(SingleMemberAnnotation node) {
		return super.visit(node);
	}

	public void endVisit(SingleMemberAnnotation node) {
		return;
	}

	@Override
	public boolean visit(ArrayAccess node) {
		return super.visit(node);
	}

	public void endVisit(ArrayAccess node) {
		return;
	}

	@Override
	public boolean visit(ArrayCreation node) {
		return super.visit(node);
	}

	public void endVisit(ArrayCreation node) {
		return;
	}

	@Override
	public boolean visit(ArrayInitializer node) {
		return super.visit(node);
	}

	public void endVisit(ArrayInitializer node) {
		return;
	}

	@Override
	public boolean visit(Assignment node) {
		return super.visit(node);
	}

	public void endVisit(Assignment node) {
		return;
	}

	@Override
	public boolean visit(BooleanLiteral node) {
		return super.visit(node);
	}

	public void endVisit(BooleanLiteral node) {
		return;
	}

	@Override
	public boolean visit(CastExpression node) {
		return super.visit(node);
	}

	public void endVisit(CastExpression node) {
		return;
	}

	@Override
	public boolean visit(CharacterLiteral node) {
		return super.visit(node);
	}

	public void endVisit(CharacterLiteral node) {
		return;
	}

	@Override
	public boolean visit(ClassInstanceCreation node) {
		return super.visit(node);
	}

	/**
	 * The node is added after the arguments' nodes. Its label is the optional outer instance
	 * expression, then the globally qualified class name from the manager, then the argument list;
	 * new Foo(a, b) gives that name followed by [a, b]. Call edges go to the constructor, and the
	 * manager records the node as an instance creation of the class.
	 */
	public void endVisit(ClassInstanceCreation node) {
		IMethodBinding binding = node.resolveConstructorBinding();
		String classKey = CCDAST.getKey(binding.getMethodDeclaration().getDeclaringClass());
		String globallyQualifiedClassName = manager.getGloballyQualifiedClassName(classKey);
		String label = "";
		if (node.getExpression() != null) {
			label += node.getExpression();
		}
		label += globallyQualifiedClassName + node.arguments().toString();
		createAndConnectNewNode(node, label, "");
		connectMethodCallEdges(lastNode, node, binding, manager);
		manager.addNewInstanceStatement(classKey, lastNode);
	}

	@Override
	public boolean visit(ConditionalExpression node) {
		return super.visit(node);
	}

	public void endVisit(ConditionalExpression node) {
		return;
	}

	@Override
	public boolean visit(FieldAccess node) {
		return super.visit(node);
	}

	public void endVisit(FieldAccess node) {
		return;
	}

	@Override
	public boolean visit(InfixExpression node) {
		return super.visit(node);
	}

	public void endVisit(InfixExpression node) {
		return;
	}

	@Override
	public boolean visit(InstanceofExpression node) {
		return super.visit(node);
	}

	public void endVisit(InstanceofExpression node) {
		return;
	}

	@Override
	public boolean visit(MethodInvocation node) {
		return super.visit(node);
	}

	/**
	 * The label is only the method name, so list.add(x) gives add. The receiver and arguments were
	 * walked first, so their nodes come before this one.
	 */
	public void endVisit(MethodInvocation node) {
		createAndConnectNewNode(node, node.getName().getIdentifier(), "");
		IMethodBinding binding = node.resolveMethodBinding();
		connectMethodCallEdges(lastNode, node, binding, manager);
	}

	@Override
	public boolean visit(QualifiedName node) {
		return super.visit(node);
	}

	public void endVisit(QualifiedName node) {
		return;
	}

	/**
	 * A reference to a variable found in variableDeclaration gets a node labelled with its
	 * recorded declaration text. The name declared by a field fragment is skipped, so the
	 * declaration does not count as a use.
	 */
	@Override
	public boolean visit(SimpleName node) {
		IBinding binding = node.resolveBinding();
		if ((node.getParent() instanceof VariableDeclarationFragment
				&& node.getParent().getParent() instanceof FieldDeclaration)) {
			// filter declaration
		} else if (variableDeclaration.containsKey(binding)) {
			String sourceDecl = variableDeclaration.get(binding);
			createAndConnectNewNode(node, sourceDecl, "");
		}
		return super.visit(node);
	}

	public void endVisit(SimpleName node) {
		return;
	}

	@Override
	public boolean visit(NullLiteral node) {
		return super.visit(node);
	}

	public void endVisit(NullLiteral node) {
		return;
	}

	@Override
	public boolean visit(NumberLiteral node) {
		return super.visit(node);
	}

	public void endVisit(NumberLiteral node) {
		return;
	}

	@Override
	public boolean visit(ParenthesizedExpression node) {
		return super.visit(node);
	}

	public void endVisit(ParenthesizedExpression node) {
		return;
	}

	@Override
	public boolean visit(PostfixExpression node) {
		return super.visit(node);
	}

	public void endVisit(PostfixExpression node) {
		return;
	}

	@Override
	public boolean visit(PrefixExpression node) {
		return super.visit(node);
	}

	public void endVisit(PrefixExpression node) {
		return;
	}

	@Override
	public boolean visit(StringLiteral node) {
		return super.visit(node);
	}

	public void endVisit(StringLiteral node) {
		return;
	}

	@Override
	public boolean visit(SuperFieldAccess node) {
		return super.visit(node);
	}

	public void endVisit(SuperFieldAccess node) {
		return;
	}

	@Override
	public boolean visit(SuperMethodInvocation node) {
		return super.visit(node);
	}

	public void endVisit(SuperMethodInvocation node) {
		return;
	}

	@Override
	public boolean visit(ThisExpression node) {
		return super.visit(node);
	}

	public void endVisit(ThisExpression node) {
		return;
	}

	@Override
	public boolean visit(TypeLiteral node) {
		return super.visit(node);
	}

	public void endVisit(TypeLiteral node) {
		return;
	}

	@Override
	public boolean visit(VariableDeclarationExpression node) {
		return super.visit(node);
	}

	public void endVisit(VariableDeclarationExpression node) {
		return;
	}

	/**
	 * Only field fragments with an initializer get a node; a field int x = 5 gives x=5. Local
	 * fragments are covered by their statement's node.
	 */
	@Override
	public boolean visit(VariableDeclarationFragment node) {
		if (node.getParent() instanceof FieldDeclaration) {
			if (node.getInitializer() != null) {
				createAndConnectNewNode(node, node.toString(), "");
			}
		}
		return super.visit(node);
	}
	@Override
	public void endVisit(VariableDeclarationFragment node) {
		super.endVisit(node);
	}

	/**
	 * Creates one exceptional end node per visitor on first use and reuses it for later throws.
	 */
	private INode getCatchNode() {
		if (catchNode == null) {
			catchNode = new EndNode("exceptional");
		}
		return catchNode;
	}

	/**
	 * Loop and switch targets are scanned innermost first. An unlabeled jump takes the first entry
	 * of the right kind, and a labeled one needs equal text. Labeled statements are checked after
	 * that, oldest first. In outer: for(...) { for(...) { continue outer; } }, the inner continue
	 * target has empty text and the outer one has outer, so the outer target is picked.
	 */
	private INode searchLabeledNode(SimpleName label, DestType type) {
		String identifier;
		if (label != null) {
			identifier = label.getIdentifier();
		} else {
			identifier = "";
		}
		for (int i = labledLoopSwitch.size() - 1; i >= 0; --i) {
			Label x = labledLoopSwitch.get(i);
			if (x.type == type && (identifier.equals("") || x.label.equals(identifier))) {
				return x.node;
			}
		}
		for (Label x : labledStatement) {
			if (x.type == type && (identifier.equals("") || x.label.equals(identifier))) {
				return x.node;
			}
		}
		throw new AssertionError("nothing to break or continue (Label: " + label.getIdentifier()
				+ ") - should be a compiler error");
	}

	private void createAndConnectNewNode(ASTNode astNode, String label, String edgeLabel) {
		INode newNode = new Node(astNode, label);
		connectAndSetLastNode(newNode, edgeLabel);
	}

	private void connectAndSetLastNode(INode node, String edgeLabel) {
		lastNode.setDestinationNode(node, edgeLabel);
		lastNode = node;
	}

	/**
	 * The entry's label text comes from lastLabel; the label argument only names the node. The
	 * entry stays in labledLoopSwitch until deleteLabelNode.
	 */
	private Label createNewTempNodeWithLabel(ASTNode astNode, String label, DestType type) {
		TempNode tempNode = new TempNode(astNode, label);
		tempNode.lockDestinationNode(true);
		Label label1 = new Label(tempNode, lastLabel, type);
		labledLoopSwitch.add(label1);
		return label1;
	}

	private Label createNewTempNodeWithStatementLabel(ASTNode astNode, String label) {
		TempNode tempNode = new TempNode(astNode, label);
		tempNode.lockDestinationNode(true);
		Label label1 = new Label(tempNode, lastLabel, DestType.BREAK);
		labledStatement.add(label1);
		return label1;
	}

	/**
	 * Removes the target from both lists when its statement ends. The node is queued for deletion
	 * only if the target was still registered, so a second call queues nothing.
	 */
	private void deleteLabelNode(Label label) {
		boolean check = labledLoopSwitch.contains(label) || labledStatement.contains(label);
		labledLoopSwitch.remove(label);
		labledStatement.remove(label);
		if (check)
			toDelete.add(label.node);
	}

	/**
	 * Looks up the method nodes the manager holds for the binding key. If there are none, an
	 * ExternalMethodNode with a direct path to its own normal end node is registered under the
	 * declaring class and read back, so later calls to the same binding reuse it. One call edge is
	 * added per candidate, carrying its label.
	 */
	private static void connectMethodCallEdges(INode lastNode, ASTNode astNode, IMethodBinding binding, LinkManager manager) {
		String bindingKey = CCDAST.getKey(binding);
		List<CallEdgeModel> possibleMethods = manager.getMethodSourceToNode(bindingKey);
		if (possibleMethods.isEmpty()) {
			//Add external methods if called methods are not in codebase
			String sourceClass = CCDAST.getKey(binding.getMethodDeclaration().getDeclaringClass());
			IMethodNode m = new ExternalMethodNode(bindingKey, binding);
			m.addPathDestinationNode(new EndNode("normal"), "");
			manager.addMethodSourceToNode(bindingKey, sourceClass, m);
			possibleMethods = manager.getMethodSourceToNode(bindingKey);
		}
		for (CallEdgeModel m : possibleMethods) {
			lastNode.addCallDestinationNode(m.getMethodNode(), m.getLabel());
		}
	}
}
