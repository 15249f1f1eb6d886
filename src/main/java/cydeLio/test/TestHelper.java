/*
 * Test driver that loads one or two fixture projects, builds a JavaInterclassGraph for each and
 * can compare them. Callers first set project names, then call preNewCreateJIG or preCompare, read
 * results through the getters, and finish with tearDown. Each build step is bracketed by
 * waitForJobs so that background Eclipse jobs have finished before and after loading.
 */
package cydeLio.test;

import cydeLio.ast.CCDASTRequestor;
import cydeLio.ast.ProjectLoader;
import cydeLio.compareJIG.Comparator;
import cydeLio.helper.exception.CodeDifferenceException;
import cydeLio.jig.JavaInterclassGraph;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.junit.Assert;

public class TestHelper {

	/**
	 * The folder of the fixture projects, ending in a separator; the build sets this property.
	 */
	private final static String ABSOLUTE_PATH = System.getProperty("cydeLio.testProjects");

	private JavaInterclassGraph oldJIG;
	private JavaInterclassGraph newJIG;
	private Comparator comparator;
	private ProjectLoader oldProject=new ProjectLoader();
	private ProjectLoader newProject=new ProjectLoader();

	
	/**
	 * wartet bis die ganze kompilierung Fertig ist
	 */
	private static void waitForJobs() {
		// Polls once a second with no timeout, so a job that never ends blocks the test
		// indefinitely.
		while (!Job.getJobManager().isIdle()) {
			delay(1000);
		}
	}

	/**
	 * wartet bestimmte zeit
	 * 
	 * @param waitTimeMillis
	 */
	private static void delay(long waitTimeMillis) {
		// Sleeping on the UI thread would stall its event loop, so events are pumped until the
		// deadline. readAndDispatch returns false when the queue is empty, and the thread then
		// sleeps until the next event.
		Display display = Display.getCurrent();

		// If this is the UI thread,
		// then process input.
		if (display != null) {
			long endTimeMillis = System.currentTimeMillis() + waitTimeMillis;
			while (System.currentTimeMillis() < endTimeMillis) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			display.update();
		}
		// Otherwise, perform a simple sleep.
		else {
			try {
				// An interrupt ends the wait early and is not re-raised.
				Thread.sleep(waitTimeMillis);
			} catch (InterruptedException e) {
				// Ignored.
			}
		}
	}

	
	public void setUpNewProject(String projectName){
		newProject.set(ABSOLUTE_PATH + projectName);
	}
	
	public void setUpOldProject(String projectName){
		oldProject.set(ABSOLUTE_PATH + projectName);
	}
	
	
	public void preNewCreateJIG(){
		waitForJobs();

		// When no project name was set, nothing is built and newJIG keeps its previous value.
		if (newProject.isSelected()) {
			try {
				// start compiler
				CCDASTRequestor newRequestor = this.newProject.loadProject(null);
				this.newJIG = new JavaInterclassGraph(newRequestor);
				this.newJIG.calculate();
				
			} catch (CodeDifferenceException e) {
				e.printStackTrace();
				Assert.fail("Unexpeceted initialization error while loading projects");
			}
		}
		waitForJobs();
	}
	
	public void preCompare() {
		waitForJobs();

		// Both projects must be set. Otherwise no graph or comparator is built and the getters
		// return whatever they held before.
		if (oldProject.isSelected() && newProject.isSelected()) {
			try {
				// start compiler
				CCDASTRequestor oldRequestor = this.oldProject.loadProject(null);

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Assert.fail("Unexpeceted initialization error while sleep");
				}

				CCDASTRequestor newRequestor = this.newProject.loadProject(null);

				// Both graphs are fully calculated before the Comparator receives them.
				this.oldJIG = new JavaInterclassGraph(oldRequestor);
				this.oldJIG.calculate();

				this.newJIG = new JavaInterclassGraph(newRequestor);
				this.newJIG.calculate();
				
			} catch (CodeDifferenceException e) {
				e.printStackTrace();
				Assert.fail("Unexpeceted initialization error while loading projects");
			}
			try {
				// compare
				this.comparator = new Comparator(oldJIG, newJIG);
				this.comparator.compare();
			} catch (CodeDifferenceException e) {
				Assert.fail("Unexpeceted initialization error while compareing projects");
			}
		}
		waitForJobs();
	}

	public void tearDown(){

		newProject.deleteRequestor();
		oldProject.deleteRequestor();
		
		newJIG = null;
		oldJIG =null;
		// This is a static call, so it acts on class-wide state rather than on the two graphs just
		// released. Test classes reach it through their AfterClass step.
		JavaInterclassGraph.clean();
		
		this.comparator = null;

	}

	public JavaInterclassGraph getNewJIG(){
		return this.newJIG;
	}
	
	public JavaInterclassGraph getOldJIG(){
		return this.oldJIG;
	}
	public Comparator getComparator(){
		return this.comparator;
	}
	
	
	
}
