/*
 * JUnit test comparing fixture calculateCodeDifferenceRev121 (old) with
 * calculateCodeDifferenceRev124 (new), built once in setUp for all tests. The tests check method
 * counts of 412 and 415, that no big changes are reported, and that there are exactly four
 * dangerous edges. Four further tests each require one specific edge to be among them. Each edge
 * test scans the dangerous edges for one with an empty edge label whose source and target node
 * labels equal fixed strings, and stops at the first match.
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

public class TestCCDrev121rev124 {

	private static TestHelper tester;

	private static JavaInterclassGraph oldJIG;
	private static JavaInterclassGraph newJIG;
	private static Comparator comparator;

	@BeforeClass
	public static void setUp() throws Exception {

		tester=new TestHelper();
		tester.setUpNewProject("calculateCodeDifferenceRev124");
		tester.setUpOldProject("calculateCodeDifferenceRev121");
		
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
		Assert.assertEquals(oldJIG.getFoundMethods().length, 412);
	}

	@Test
	public void noBigChanges() {
		Assert.assertTrue(comparator.getBigChanges().isEmpty());
	}

	@Test
	public void noDangerousEdges() {
		try {
			// The four edge tests below look for edges with different source labels. Passing all
			// of them together with this count pins down the whole set.
			Assert.assertEquals(comparator.getDangerousEdges().size(), 4);
		} catch (InternalFailureException e) {
			Assert.fail("get dangerous edges failed");
		}
	}

	@Test
	public void edge1() {
		boolean found=false;
		try {
			for(IEdge x:comparator.getDangerousEdges()){
				// Labels are compared as exact strings, so any change in how node labels are
				// built, including spacing or quoting, makes this test fail.
				if(x.getFrom().getLabel().equals("Ljava/lang/Object;:LcalculateCodeDifference/jig/graph/node/INode;:LcalculateCodeDifference/jig/graph/node/ANode;:LcalculateCodeDifference/jig/graph/node/ANodeOneEdge<TT;>;:LcalculateCodeDifference/jig/graph/node/Node;[node, \"internal_iterator = \" + node.getExpression().toString() + \".iterator()\"]")
						&&x.getLabel().equals("")&&x.getTo().getLabel().equals("IMethodBinding initBinding=this.manager.getSpecialBindings(\"Ljava/lang/Iterable;.iterator()Ljava/util/Iterator<TT;>;\");")){
							found=true;
							break;					
						}
			}
			Assert.assertTrue(found);
			
		} catch (InternalFailureException e) {
			Assert.fail("get dangerous edges failed");
		}
	}
	
	@Test
	public void edge2() {
		boolean found=false;
		try {
			for(IEdge x:comparator.getDangerousEdges()){
				if(x.getFrom().getLabel().equals("LcalculateCodeDifference/jig/CCDAST;.getKey(Lorg/eclipse/jdt/core/dom/IMethodBinding;)Ljava/lang/String;")
						&&x.getLabel().equals("")&&x.getTo().getLabel().equals("IMethodBinding declBinding=binding.getMethodDeclaration();")){
							found=true;
							break;					
						}
			}
			Assert.assertTrue(found);
			
		} catch (InternalFailureException e) {
			Assert.fail("get dangerous edges failed");
		}
	}
	
	@Test
	public void edge3() {
		boolean found=false;
		try {
			for(IEdge x:comparator.getDangerousEdges()){
				// If no edge matches, found stays false and assertTrue fails without saying which
				// edge was missing.
				if(x.getFrom().getLabel().equals("IMethodBinding superMethodBinding = internal_iterator.next()")
						&&x.getLabel().equals("")&&x.getTo().getLabel().equals("Iterator<String> it=this.manager.getSpecialBindingsToFind();")){
							found=true;
							break;					
						}
			}
			Assert.assertTrue(found);
			
		} catch (InternalFailureException e) {
			Assert.fail("get dangerous edges failed");
		}
	}
	
	@Test
	public void edge4() {
		boolean found=false;
		try {
			for(IEdge x:comparator.getDangerousEdges()){
				// Same search as the other edge tests with different labels; break ends the scan
				// at the first match.
				if(x.getFrom().getLabel().equals("Ljava/lang/Object;:Ljava/lang/Iterable<TT;>;:LcalculateCodeDifference/helper/CCDHashMapList<TK;TV;>;[]")
						&&x.getLabel().equals("")&&x.getTo().getLabel().equals("externalBindings=new CCDHashMap<String,IMethodBinding>()")){
							found=true;
							break;					
						}
			}
			Assert.assertTrue(found);
			
		} catch (InternalFailureException e) {
			Assert.fail("get dangerous edges failed");
		}
	}

}
