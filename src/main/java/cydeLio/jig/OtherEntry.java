/*
 * Wraps either a field declaration or an initializer as a plain AST node so both kinds share one
 * per-class list in LinkManager.
 */
package cydeLio.jig;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;

class OtherEntry {

	private ASTNode astNode;

	public OtherEntry(FieldDeclaration fieldDeclaration) {
		this.astNode = fieldDeclaration;
	}

	public OtherEntry(Initializer initializer) {
		this.astNode = initializer;
	}

	public ASTNode getASTNode() {
		return this.astNode;
	}
}
