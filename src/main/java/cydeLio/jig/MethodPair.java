/*
 * Turns a method node into a readable signature string and keeps its method key beside it;
 * equality and hash code depend only on the key.
 */
package cydeLio.jig;

import cydeLio.jig.graph.node.MethodNode;

import org.eclipse.jdt.core.dom.ITypeBinding;

public class MethodPair {

	private String methodStr;
	private String methodKey;

	/**
	 * Example: source class key "Xa/b", method m, parameter types named int and String give
	 * "a.b.m(int, String)" after the first character is dropped and slashes become dots.
	 */
	public MethodPair(MethodNode methodNode) {
		this.methodStr = methodNode.getSourceClassKey().substring(1) + "." + methodNode.getMethodBinding().getName()
				+ "(";
		int param = 0;
		for (ITypeBinding type : methodNode.getMethodBinding().getParameterTypes()) {
			if (param > 0) {
				this.methodStr += ", ";
			}
			this.methodStr += type.getName();
			param++;
		}
		this.methodStr += ")";
		this.methodStr = this.methodStr.replace('/', '.');
		this.methodStr = this.methodStr.replaceAll(";", "");
		this.methodStr = this.methodStr.replaceAll("V\\$", "\\$a");

		this.methodKey = CCDAST.getKey(methodNode.getMethodBinding());
	}

	@Override
	public String toString() {
		return this.methodStr;
	}

	public String getMethodKey() {
		return this.methodKey;
	}

	/**
	 * Two pairs of one method key are equal, even when they come from graphs built anew.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof MethodPair && this.methodKey.equals(((MethodPair) other).methodKey);
	}

	@Override
	public int hashCode() {
		return this.methodKey.hashCode();
	}
}
