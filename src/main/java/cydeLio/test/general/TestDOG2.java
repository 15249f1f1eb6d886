package cydeLio.test.general;

import cydeLio.compareJIG.Comparator;
import cydeLio.helper.exception.InternalFailureException;
import cydeLio.jig.JavaInterclassGraph;
import cydeLio.test.TestHelper;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Old and new sides load the same project, so the comparison should find nothing: equal method
 * counts, no big changes and no dangerous edges.
 */
public class TestDOG2 {
	// set up variables
	private static TestHelper tester;
	private static JavaInterclassGraph oldJIG;
	private static JavaInterclassGraph newJIG;
	private static Comparator comparator;

	/**
	 * Runs once for the whole class; every test shares these graphs and the comparator.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		tester = new TestHelper();
		tester.setUpNewProject("DOG2Rev589");
		tester.setUpOldProject("DOG2Rev589");
		tester.preCompare();
		oldJIG = tester.getOldJIG();
		newJIG = tester.getNewJIG();
		comparator = tester.getComparator();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		oldJIG = null;
		newJIG = null;
		comparator = null;
		tester.tearDown();
	}

	/**
	 * count found methods in the new jig
	 */
	@Test
	public void countFoundMethodsNew() {
		// 675 is the method count of this fixture project and must change if the project does.
		Assert.assertEquals(newJIG.getFoundMethods().length, 675);
	}

	/**
	 * count found methods in the old jig
	 */
	@Test
	public void countFoundMethodsOld() {
		Assert.assertEquals(oldJIG.getFoundMethods().length, 675);
	}

	/**
	 * check if there are no Big Changes
	 */
	@Test
	public void noBigChanges() {
		Assert.assertTrue(comparator.getBigChanges().isEmpty());
	}

	/**
	 * check if there are no dangerous changes
	 */
	@Test
	public void noDangerousEdges() {
		try {
			// An InternalFailureException is reported as a test failure, not as an error.
			Assert.assertTrue(comparator.getDangerousEdges().isEmpty());
		} catch (InternalFailureException e) {
			Assert.fail("get dangerous edges failed");
		}
	}
}
