/*
 * JUnit test that compares fixture calculateCodeDifferenceRev124 (old) with
 * calculateCodeDifferenceRev124ohneSaveLastNode (new). setUp builds the comparison once and shares
 * it with all tests. The tests check found-method counts of 415 old and 414 new, that no big
 * changes are reported, and that there are exactly six dangerous edges. The static fields are
 * valid only after setUp finishes, and tearDown releases them.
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

public class TestCCDdeleteInternalOverridesMethod {

	private static TestHelper tester;

	private static JavaInterclassGraph oldJIG;
	private static JavaInterclassGraph newJIG;
	private static Comparator comparator;

	@BeforeClass
	public static void setUp() throws Exception {

		tester=new TestHelper();
		tester.setUpNewProject("calculateCodeDifferenceRev124ohneSaveLastNode");
		tester.setUpOldProject("calculateCodeDifferenceRev124");
		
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
			Assert.assertEquals(newJIG.getFoundMethods().length, 414);
		}

		@Test
		public void countFoundMethodsOld() {
			Assert.assertEquals(oldJIG.getFoundMethods().length, 415);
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
				// Counts dangerous edges that run from a node labelled saveLastNode, carry the
				// TempNode type key as edge label, and end at INode's saveLastNode. Six matches
				// out of six in total means every dangerous edge has this shape.
				for(IEdge x:comparator.getDangerousEdges()){
					if(x.getFrom().getLabel().equals("saveLastNode")&&x.getLabel().equals("LcalculateCodeDifference/jig/graph/node/TempNode;")&&x.getTo().getLabel().equals("LcalculateCodeDifference/jig/graph/node/INode;.saveLastNode(LcalculateCodeDifference/jig/graph/edge/IEdge;)V")){
						found=found+1;					}
				}
				Assert.assertEquals(found,6);
				
			} catch (InternalFailureException e) {
				Assert.fail("get dangerous edges failed");
			}
		}

}
