/*
 * Drives ProjectLoader, Comparator and InternalFailureException into failure and checks the
 * exception type, or what is left behind after it. Tests that need checks after the failure catch
 * the exception themselves instead of using JUnit's expected attribute.
 */
package cydeLio.test.general;

import cydeLio.ast.ProjectLoader;
import cydeLio.compareJIG.Comparator;
import cydeLio.helper.exception.InternalFailureException;
import cydeLio.helper.exception.NoProjectSelectedException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Assert;
import org.junit.Test;

/**
 * The error paths of loading and comparing.
 */
public class TestErrors {

	@Test(expected = NoProjectSelectedException.class)
	public void loadWithNothingSelected() throws Exception {
		ProjectLoader loader = new ProjectLoader();
		loader.set("/nowhere");
		// reset after set clears the selection, so the load has no project.
		loader.reset();
		loader.loadProject(null);
	}

	@Test(expected = NoProjectSelectedException.class)
	public void loadProjectWithoutJavaNature() throws Exception {
		// The project is created only when absent, because the workspace can already hold it.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("plainProject");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		ProjectLoader loader = new ProjectLoader();
		loader.set(project);
		loader.loadProject(null);
	}

	/**
	 * The workspace copy of an external project is removed also when the project cannot be parsed.
	 */
	@Test
	public void loadExternalProjectWithoutJavaNature() throws Exception {
		// A .project whose natures element is empty, so the folder holds no Java project.
		Path folder = Files.createTempDirectory("plainExternal");
		Files.write(folder.resolve(".project"), ("<projectDescription><name>plainExternal</name>"
				+ "<natures></natures></projectDescription>").getBytes("UTF-8"));
		ProjectLoader loader = new ProjectLoader();
		loader.set(folder.toString());
		try {
			loader.loadProject(null);
			Assert.fail("a project without the Java nature must not load");
		} catch (NoProjectSelectedException e) {
			// expected
		}
		// Matched by prefix, so any project imported from this folder fails the check.
		for (IProject x : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			Assert.assertFalse(x.getName(), x.getName().startsWith("plainExternal"));
		}
	}

	@Test(expected = InternalFailureException.class)
	public void loadExternalFolderWithoutProjectFile() throws Exception {
		ProjectLoader loader = new ProjectLoader();
		// An empty temporary folder with no .project file.
		loader.set(Files.createTempDirectory("noProject").toString());
		loader.loadProject(null);
	}

	@Test(expected = InternalFailureException.class)
	public void dangerousEdgesBeforeCompare() throws Exception {
		// Reading the dangerous edges before any compare fails, even with null graphs.
		new Comparator(null, null).getDangerousEdges();
	}

	@Test
	public void compareTwice() throws Exception {
		// With every root disabled and no additional methods, compare reads neither graph.
		Comparator comparator = new Comparator(null, null);
		comparator.disableECN();
		comparator.disableMainMethods();
		comparator.disableStaticInitializer();
		// The first compare succeeds; only the second must throw.
		comparator.compare();
		try {
			comparator.compare();
			Assert.fail("a second compare must fail");
		} catch (InternalFailureException e) {
			// expected
		}
	}

	@Test
	public void failureMessagePrintsTenFrames() {
		Exception cause = new Exception("cause");
		// Twenty frames, so the assertion shows the message cuts the trace at ten.
		StackTraceElement[] frames = new StackTraceElement[20];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new StackTraceElement("Caller", "call" + i, "Caller.java", i);
		}
		cause.setStackTrace(frames);
		String message = new InternalFailureException(cause).getOutputMessage();
		// Everything after the "Stacktrace:" header; split drops a trailing empty string, so ten
		// lines means ten frames.
		String trace = message.substring(message.indexOf("Stacktrace:\n") + "Stacktrace:\n".length());
		Assert.assertEquals(10, trace.split("\n").length);
	}
}
