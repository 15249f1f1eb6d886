package cydeLio.ast;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTRequestor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IBinding;

/**
 * the class creates a list of all instances of {@link CompilationUnit}. This
 * class is used in conjunction with {@link ProjectLoader}.
 */
public class CCDASTRequestor extends ASTRequestor {

	private List<CompilationUnit> compilationUnits = new LinkedList<CompilationUnit>();

	/**
	 * The parser calls this once per source unit; units are collected in arrival order.
	 */
	public void acceptAST(ICompilationUnit source, CompilationUnit ast) {
		compilationUnits.add(ast);
	}

	@Override
	public void acceptBinding(String bindingKey, IBinding binding) {
		// do nothing
	}

	/**
	 * @return the root of all AST.
	 */
	public List<CompilationUnit> getCompilationUnits() {
		// This is the list itself, not a copy, so callers see later additions and their own
		// changes reach it.
		return this.compilationUnits;
	}
}
