package cydeLio.ast;

import cydeLio.helper.exception.InternalFailureException;
import cydeLio.helper.exception.NoProjectSelectedException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;

/**
 * Loads a {@link CCDASTRequestor} which can by used to create a AST.
 * "loadProject" should be called in order to get a requestor.
 * 
 * "set" specifies from which external or internal project to create an AST.
 * 
 * Note that external projects will be temporarily copied to the local workspace
 * in order to create a {@link ICompilationUnit}
 */
public class ProjectLoader {
	private String externalPath;
	private IProject internalProject;
	private static final String JDT_NATURE = "org.eclipse.jdt.core.javanature";

	public String getExternalPath() {
		return externalPath;
	}

	/**
	 * @param externalPath
	 *            is the path to external java project
	 */
	public void set(String externalPath) {
		this.internalProject = null;
		this.externalPath = externalPath;
		deleteRequestor();

	}

	/**
	 * @param internalProject
	 *            is a java project inside the current workspace
	 */
	public void set(IProject internalProject) {
		this.internalProject = internalProject;
		this.externalPath = null;
		deleteRequestor();
	}

	/**
	 * Deletes any pre-loaded Requestor. One should call this method after a
	 * source file has been modified such that a new AST is created.
	 */
	public void deleteRequestor() {
		requestor = null;
	}

	/**
	 * Deletes any stored project. Calling isSelected() will return false after
	 * this method has been called.
	 */
	public void reset() {
		externalPath = null;
		internalProject = null;
		deleteRequestor();
	}

	/**
	 * @return true if either a external or internal project has been set.
	 */
	public boolean isSelected() {
		if (externalPath == null && internalProject == null)
			return false;
		return true;
	}

	private CCDASTRequestor requestor;

	/**
	 * @param monitor
	 *            is used while loading the external and internal projects.
	 * @throws InternalFailureException
	 */
	public CCDASTRequestor loadProject(IProgressMonitor monitor) throws NoProjectSelectedException,
			InternalFailureException {
		// A cached requestor is returned unchanged; set(), reset() and deleteRequestor() clear it
		// so the next call parses again.
		if (requestor != null) {
			return requestor;
		}
		try {
			if (internalProject != null) {
				createAST(monitor);
				return requestor;
			}
			if (externalPath != null) {
				// An external project is imported, parsed with bindings, then removed again; it is
				// imported anew on every load without a cached requestor.
				loadExternalProjectToWorkspace();
				createAST(monitor);
				// This clears internalProject, so the loader stays in external mode and
				// isSelected() remains true.
				deleteInternalProject();
				return requestor;
			}
		} catch (Throwable e) {
			/*
			 * throw a NoProjectSelectedException or InternalFailureException,
			 * but we first need to delete the just created requester and the
			 * workspace copy of an external project
			 */
			requestor = null;
			if (externalPath != null && internalProject != null) {
				deleteInternalProject();
			}
			// Precise rethrow: only the declared checked exceptions or unchecked ones can arrive
			// here.
			throw e;
		}
		// Reached only when neither an external path nor an internal project is set.
		throw new NoProjectSelectedException();
	}

	/*
	 * takes the external path and copies its content into a new project in the
	 * current workspace
	 */
	private void loadExternalProjectToWorkspace() throws InternalFailureException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			// The external directory must contain an Eclipse .project file, otherwise
			// loadProjectDescription throws a CoreException.
			IPath projectDotProjectFile = new Path(externalPath + "/.project");
			IProjectDescription projectDescription = workspace.loadProjectDescription(projectDotProjectFile);

			String projectName = projectDescription.getName();
			// The name gets a yyyy-MM-dd-HH-mm-ss suffix to keep it apart from the original; two
			// imports of one project within the same second get the same name and create() fails.
			projectDescription.setName(projectName + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
			// createAST reads this field, so it must point to the copy before
			// parsing.
			internalProject = workspace.getRoot().getProject(projectDescription.getName());
			internalProject.create(projectDescription, null);

			// The project has to be open before its package fragments can be read.
			internalProject.open(null);
		} catch (CoreException e) {
			throw new InternalFailureException(e);
		}
	}

	/*
	 * deletes the internal project. Note that this is only allowed to be called
	 * after an external project has been made internal.
	 */
	private void deleteInternalProject() throws InternalFailureException {

		try {
			// deleteContent is false, so only the workspace entry goes and the files on disk stay.
			internalProject.delete(false, false, null);
			internalProject = null;
		} catch (CoreException e) {
			throw new InternalFailureException(e);
		}

	}

	/*
	 * creates an AST. Note that the project is internal at this point,
	 * therefore bindings can be resolved.
	 */
	private void createAST(IProgressMonitor monitor) throws NoProjectSelectedException,
			InternalFailureException {
		IJavaProject project = JavaCore.create(internalProject);
		try {
			// Projects without the Java nature are reported as if nothing were selected.
			if (project.getProject().isNatureEnabled(JDT_NATURE)) {
				parseCompilationUnits(project, monitor);
				return;
			}
		} catch (CoreException e) {
			throw new InternalFailureException(e);
		}
		throw new NoProjectSelectedException();
	}

	private void parseCompilationUnits(IJavaProject javaProject, IProgressMonitor monitor) throws JavaModelException {
		List<ICompilationUnit> units = new LinkedList<ICompilationUnit>();
		IPackageFragment[] packages = javaProject.getPackageFragments();
		for (IPackageFragment mypackage : packages) {
			// Only source fragments are parsed; fragments from binary roots such as jars are
			// skipped.
			if (mypackage.getKind() == IPackageFragmentRoot.K_SOURCE) {
				for (ICompilationUnit unit : mypackage.getCompilationUnits()) {
					units.add(unit);
				}
			}
		}
		// Assigned before parsing; if parsing throws, loadProject sets it back to null.
		this.requestor = new CCDASTRequestor();
		final ASTParser parser = ASTParser.newParser(AST.JLS4);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		// Bindings resolve against the project's classpath, which is why the project must be in
		// the workspace.
		parser.setResolveBindings(true);
		parser.setProject(javaProject);
		// No binding keys are requested, so acceptBinding is never called with results.
		parser.createASTs(units.toArray(new ICompilationUnit[units.size()]), new String[0], requestor, monitor);
	}
}
