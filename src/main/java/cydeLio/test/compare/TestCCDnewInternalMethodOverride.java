/*
 * JUnit test that mirrors the removal test, with calculateCodeDifferenceRev124ohneSaveLastNode as
 * old and calculateCodeDifferenceRev124 as new. One shared comparison is built in setUp. The tests
 * expect 414 old and 415 new methods, no big changes, exactly six dangerous edges, and that all
 * six share one shape.
 */
package cydeLio.test.compare;

import cydeLio.compareJIG.Comparator;
import cydeLio.helper.exception.InternalFailureException;
import cydeLio.jig.JavaInterclassGraph;
import cydeLio.jig.graph.edge.IEdge;
import cydeLio.test.TestHelper;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestCCDnewInternalMethodOverride {
	
	private static TestHelper tester;

	private static JavaInterclassGraph oldJIG;
	private static JavaInterclassGraph newJIG;
	private static Comparator comparator;

	@BeforeClass
	public static void setUp() throws Exception {

		tester=new TestHelper();
		tester.setUpNewProject("calculateCodeDifferenceRev124");
		tester.setUpOldProject("calculateCodeDifferenceRev124ohneSaveLastNode");
		
		// compare
		tester.preCompare();

		oldJIG=tester.getOldJIG();
		newJIG=tester.getNewJIG();
		comparator=tester.getComparator();
		
	}
	
	

	@AfterClass
	public static void tearDown() throws Exception {
		oldJIG = null;
		newJIG = null;
		comparator = null;

		tester.tearDown();

	}
	
	@Test
	public void countFoundMethodsNew() {
		Assert.assertEquals(newJIG.getFoundMethods().length, 415);
	}

	@Test
	public void countFoundMethodsOld() {
		Assert.assertEquals(oldJIG.getFoundMethods().length, 414);
	}

	@Test
	public void noBigChanges() {
		Assert.assertTrue(comparator.getBigChanges().isEmpty());
	}

	@Test
	public void noDangerousEdges() {
		try {
			Assert.assertEquals(comparator.getDangerousEdges().size(), 6);
		} catch (InternalFailureException e) {
			Assert.fail("get dangerous edges failed");
		}
	}
	
	@Test
	public void checkEdges() {
		int found=0;
		try {
			for(IEdge x:comparator.getDangerousEdges()){
				// Same shape as in the removal test, except that the target is TempNode's own
				// saveLastNode. With six dangerous edges in total, six matches means all of them
				// match.
				if(x.getFrom().getLabel().equals("saveLastNode")&&x.getLabel().equals("LcalculateCodeDifference/jig/graph/node/TempNode;")&&x.getTo().getLabel().equals("LcalculateCodeDifference/jig/graph/node/TempNode;.saveLastNode(LcalculateCodeDifference/jig/graph/edge/IEdge;)V")){
					found=found+1;					}
			}
			Assert.assertEquals(found,6);
			
		} catch (InternalFailureException e) {
			Assert.fail("get dangerous edges failed");
		}
	}

}
