/*
 * Builds the graphs of the calcOld and calcNew fixtures once for the class through TestHelper.
 * Each comparison test then runs a new Comparator on those shared graphs with different options.
 * It checks which changed statements a dangerous edge reaches and which big-change messages are
 * reported. The last two tests copy calcNew into a temporary folder and import it into the
 * workspace. They run compareAndModify on it and read the rewritten sources to check the @modified
 * marks; TestView also uses internalCopy to import fixtures.
 */
package cydeLio.test.compare;

import cydeLio.ast.ProjectLoader;
import cydeLio.compareJIG.Comparator;
import cydeLio.jig.JavaInterclassGraph;
import cydeLio.jig.MethodPair;
import cydeLio.jig.graph.edge.IEdge;
import cydeLio.test.TestHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compares the fixture projects calcOld and calcNew. Each changes one statement in a method that
 * only one root reaches: Calc.compute from main, Statics.init from the static initialization,
 * Printable.toString from the external code node and Extra.helper from nothing. calcNew adds the
 * class Launcher with a main method and the method Extra.added.
 */
public class TestCalculate {

	/**
	 * finds compares these with equals against node labels, so each must match the label text
	 * exactly, spacing included, as "x=x + 2;" does for the assignment in Extra.helper.
	 */
	private static final String FROM_MAIN = "return base + 2;";
	private static final String FROM_STATIC = "return a + 2;";
	private static final String FROM_ECN = "return s + 2;";
	private static final String FROM_ADDITIONAL = "x=x + 2;";

	/**
	 * Shared by every test: setUp fills them once and tearDown releases them, so no test may
	 * change the graphs themselves.
	 */
	private static TestHelper tester;
	private static JavaInterclassGraph oldJIG;
	private static JavaInterclassGraph newJIG;

	@BeforeClass
	public static void setUp() throws Exception {
		// The graphs are read only after preCompare, which runs once both projects are set up.
		tester = new TestHelper();
		tester.setUpNewProject("calcNew");
		tester.setUpOldProject("calcOld");
		tester.preCompare();
		oldJIG = tester.getOldJIG();
		newJIG = tester.getNewJIG();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// The references are dropped before the helper tears down the projects the graphs were
		// built from.
		oldJIG = null;
		newJIG = null;
		tester.tearDown();
	}

	/**
	 * True when a dangerous edge leads to the node labelled with the changed statement.
	 */
	private static boolean finds(Comparator comparator, String changedStatement) throws Exception {
		// Returns on the first edge whose target label matches; no dangerous edges, or none ending
		// at that label, gives false.
		for (IEdge x : comparator.getDangerousEdges()) {
			if (x.getTo().getLabel().equals(changedStatement)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the two graphs with the options set by the given call.
	 */
	private static Comparator compared(Consumer<Comparator> options) throws Exception {
		// A new Comparator for each call, because one Comparator compares only once (see
		// TestErrors.compareTwice); the options are applied before compare so the disable calls
		// take effect.
		Comparator comparator = new Comparator(oldJIG, newJIG);
		options.accept(comparator);
		comparator.compare();
		return comparator;
	}

	private static MethodPair foundMethod(String name) {
		// Matches on toString, as in "app.Extra.helper()"; the AssertionError names the missing
		// method instead of passing null on to setAdditionalMethods.
		for (MethodPair x : newJIG.getFoundMethods()) {
			if (x.toString().equals(name)) {
				return x;
			}
		}
		throw new AssertionError("method not found: " + name);
	}

	@Test
	public void compareFindsChangesFromEveryRoot() throws Exception {
		// An empty consumer keeps the Comparator's own settings, under which main, the static
		// initialization and the external code node are all followed.
		Comparator comparator = compared(x -> {
		});
		Assert.assertTrue(finds(comparator, FROM_MAIN));
		Assert.assertTrue(finds(comparator, FROM_STATIC));
		Assert.assertTrue(finds(comparator, FROM_ECN));
		// Extra.helper is reached from no root, so its change stays unfound until it is given as
		// an additional method.
		Assert.assertFalse(finds(comparator, FROM_ADDITIONAL));
		Assert.assertTrue(comparator.getBigChanges().contains("new main method in class Lapp/Launcher;"));
		Assert.assertTrue(comparator.getBigChanges().contains("new class Lapp/Launcher;"));
	}

	@Test
	public void disableMainMethods() throws Exception {
		// Without main roots, Calc.compute, which only Main.main reaches, is lost, and Launcher is
		// no longer reported as a new main method.
		Comparator comparator = compared(Comparator::disableMainMethods);
		Assert.assertFalse(finds(comparator, FROM_MAIN));
		Assert.assertTrue(finds(comparator, FROM_STATIC));
		Assert.assertFalse(comparator.getBigChanges().contains("new main method in class Lapp/Launcher;"));
	}

	@Test
	public void disableStaticInitializer() throws Exception {
		// With the static initialization off, the new class Launcher is not reported either, so
		// that message comes from this root.
		Comparator comparator = compared(Comparator::disableStaticInitializer);
		Assert.assertFalse(finds(comparator, FROM_STATIC));
		Assert.assertTrue(finds(comparator, FROM_MAIN));
		Assert.assertFalse(comparator.getBigChanges().contains("new class Lapp/Launcher;"));
	}

	@Test
	public void disableECN() throws Exception {
		// Printable.toString hangs only at the external code node, so disabling it loses that
		// change alone.
		Comparator comparator = compared(Comparator::disableECN);
		Assert.assertFalse(finds(comparator, FROM_ECN));
		Assert.assertTrue(finds(comparator, FROM_MAIN));
	}

	@Test
	public void additionalMethods() throws Exception {
		// Both methods are taken from the new graph; added exists only in calcNew, which yields
		// the new-method message.
		Comparator comparator = compared(x -> x.setAdditionalMethods(
				Arrays.asList(foundMethod("app.Extra.helper()"), foundMethod("app.Extra.added()"))));
		Assert.assertTrue(finds(comparator, FROM_ADDITIONAL));
		// Extra.added does not exist in calcOld.
		Assert.assertTrue(comparator.getBigChanges().contains("new additional method in class Lapp/Extra;"));
	}

	/**
	 * Copies a fixture project to a new folder and creates it in the workspace under the given name.
	 */
	public static Path internalCopy(String fixture, String name) throws Exception {
		// The system property names the folder holding the fixtures; Files.walk yields each
		// directory before its contents, so a folder exists before files are copied into it.
		Path source = Paths.get(System.getProperty("cydeLio.testProjects"), fixture);
		// The name is only a prefix of the folder name, so the project name is set on the
		// description instead.
		Path copy = Files.createTempDirectory(name);
		try (Stream<Path> files = Files.walk(source)) {
			for (Path x : (Iterable<Path>) files::iterator) {
				// The walk's first path is the source itself, which resolves to the temp folder
				// already created; REPLACE_EXISTING lets that copy succeed.
				Files.copy(x, copy.resolve(source.relativize(x).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = workspace
				.loadProjectDescription(new org.eclipse.core.runtime.Path(copy.resolve(".project").toString()));
		// Overriding the name read from the copied .project lets one fixture be imported several
		// times, as calcNewView and calcNewReadOnly.
		description.setName(name);
		IProject project = workspace.getRoot().getProject(name);
		project.create(description, null);
		project.open(null);
		return copy;
	}

	/**
	 * Runs "calculate" as the view does: the new project from the workspace, the old one from its
	 * folder. Returns the folder of the new project.
	 */
	private static Path calculate(String name, boolean markOnlyJavadoc) throws Exception {
		// As in the view, the new project comes from the workspace by name and the old one from a
		// folder path.
		Path copy = internalCopy("calcNew", name);
		ProjectLoader newProject = new ProjectLoader();
		newProject.set(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
		ProjectLoader oldProject = new ProjectLoader();
		oldProject.set(System.getProperty("cydeLio.testProjects") + "calcOld");

		// Each graph is calculated before the Comparator is built over the pair.
		JavaInterclassGraph oldGraph = new JavaInterclassGraph(oldProject.loadProject(null));
		oldGraph.calculate();
		JavaInterclassGraph newGraph = new JavaInterclassGraph(newProject.loadProject(null));
		newGraph.calculate();
		Comparator comparator = new Comparator(oldGraph, newGraph);
		// Without block marks, only the Javadoc @modified lines are written, which markOnlyJavadoc
		// checks.
		if (markOnlyJavadoc) {
			comparator.disableMarkBlocks();
		}
		comparator.compareAndModify();
		JavaInterclassGraph.clean();
		return copy;
	}

	private static String read(Path project, String file) throws Exception {
		return new String(Files.readAllBytes(project.resolve("src/app/" + file)), "UTF-8");
	}

	@Test
	public void calculateMarksChangedCode() throws Exception {
		Path project = calculate("calcNewMarked", false);
		String calc = read(project, "Calc.java");
		// The slice runs from the class header to unchanged, so the pattern sees compute alone.
		String compute = calc.substring(calc.indexOf("public class Calc"), calc.indexOf("static int unchanged"));
		// (?s) lets . span line breaks; the pattern needs a Javadoc "* @modified" block directly
		// above compute and a "// @modified" line first in its body.
		Assert.assertTrue(calc, compute.matches("(?s).*/\\*\\*\\s*\\*\\s*@modified [^\\n]*\\s*\\*/\\s*static int compute\\(\\) \\{\\s*// @modified .*"));
		Assert.assertFalse(calc, calc.substring(calc.indexOf("static int unchanged")).contains("@modified"));
		// Main.java is the same in both fixtures, so it must stay unmarked.
		Assert.assertFalse(read(project, "Main.java").contains("@modified"));
	}

	@Test
	public void markOnlyJavadoc() throws Exception {
		Path project = calculate("calcNewJavadoc", true);
		String calc = read(project, "Calc.java");
		Assert.assertTrue(calc, calc.contains("* @modified "));
		Assert.assertFalse(calc, calc.contains("// @modified"));
	}
}
