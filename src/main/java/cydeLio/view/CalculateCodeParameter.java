/*
 * Holds the settings that the view panes share: a loader for each of the new and old projects, the
 * graph computed for the new project, the chosen additional methods and four disable flags, each
 * read and set through plain accessors.
 */
package cydeLio.view;

import cydeLio.ast.ProjectLoader;
import cydeLio.jig.JavaInterclassGraph;
import cydeLio.jig.MethodPair;

import java.util.ArrayList;
import java.util.List;

class CalculateCodeParameter {
	enum ProjectType {
		NEW, OLD
	}

	private ProjectLoader oldProject = new ProjectLoader();
	private ProjectLoader newProject = new ProjectLoader();

	/**
	 * Null until the additional-methods job builds and stores it; later adds reuse it instead of
	 * loading the project again.
	 */
	private JavaInterclassGraph newJIG = null;

	private List<MethodPair> additionalMethods = new ArrayList<MethodPair>();

	private boolean mainMethodsDisabled = false;

	private boolean ecnDisabled = false;

	private boolean staticInitializersDisabled = false;

	private boolean markBlockDisabled = false;

	/**
	 * Any type other than NEW, null included, returns the old project's loader.
	 */
	public ProjectLoader getProject(ProjectType type) {
		if (ProjectType.NEW.equals(type)) {
			return newProject;
		}
		return oldProject;
	}

	public void setNewJIG(JavaInterclassGraph newJIG) {
		this.newJIG = newJIG;
	}

	public JavaInterclassGraph getNewJIG() {
		return newJIG;
	}

	public void resetAdditionalMethods() {
		this.additionalMethods.clear();
	}

	/**
	 * Relies on List.contains, so duplicates are judged by MethodPair.equals. Returns whether the
	 * pair was added, and the caller adds it to the visible list only when this is true.
	 */
	public boolean addOnceAdditionalMethod(MethodPair x) {
		if (!additionalMethods.contains(x)) {
			additionalMethods.add(x);
			return true;
		}
		return false;
	}

	/**
	 * Returns the live list rather than a copy; the additional-methods group removes entries from
	 * it and clears it directly.
	 */
	public List<MethodPair> getAdditionalMethod() {
		return this.additionalMethods;
	}

	public void setMainMethodsDisabled(boolean disable) {
		this.mainMethodsDisabled = disable;
	}

	public boolean areMainMethodsDisabled() {
		return this.mainMethodsDisabled;
	}

	public void setECNDisabled(boolean disable) {
		this.ecnDisabled = disable;
	}

	public boolean isECNDisabled() {
		return this.ecnDisabled;
	}

	public void setStaticInitializersDisabled(boolean staticInitializersDisabled) {
		this.staticInitializersDisabled = staticInitializersDisabled;
	}

	public boolean areStaticInitializersDisabled() {
		return staticInitializersDisabled;
	}

	public void setMarkBlocksDisabled(boolean markBlockDisabled) {
		this.markBlockDisabled = markBlockDisabled;
	}

	public boolean isMarkBlocksDisabled() {
		return this.markBlockDisabled;
	}
}
