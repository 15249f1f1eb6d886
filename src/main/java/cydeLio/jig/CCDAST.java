/*
 * Builds string keys for Eclipse JDT type and method bindings. Ordinary types and methods use
 * JDT's own key. Anonymous and local types instead get a key derived from the nearest enclosing
 * type or method, plus "$" and a counter for that parent, plus the name for named types. putKey
 * must run for a declaration, and for its enclosing declarations first, before getKey is asked
 * about it. Otherwise getKey throws AssertionError, or builds the key from a missing parent entry.
 * All state is static and shared until resetKeys clears it.
 */
package cydeLio.jig;

import cydeLio.helper.CCDHashMap;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public final class CCDAST
{
	/**
	 * Derived keys for anonymous and local types, and cached keys for methods declared in them.
	 */
	private static CCDHashMap<IBinding, String>       anonymBindings;
	/**
	 * Next number to hand out per enclosing declaration; an absent entry means 1.
	 */
	private static CCDHashMap<BodyDeclaration, Integer> anonymClasses;
	
	static
	{
		anonymBindings = new CCDHashMap<IBinding, String>();
		anonymClasses    = new CCDHashMap<BodyDeclaration, Integer>();
	}
	
	private CCDAST() {}
	
	/**
	 * For example, the first anonymous class in a method with key K gets "K$1", and the stored
	 * count becomes 2.
	 */
	public static void putKey(AnonymousClassDeclaration declaration)
	{
		BodyDeclaration parentBodyDeclaration =
				CCDAST.findParentBodyDeclaration(declaration);
		IBinding parentBinding = CCDAST.getBinding(parentBodyDeclaration);
		Integer  parentCount   = CCDAST.anonymClasses.get(parentBodyDeclaration);
		if (parentCount == null)
			parentCount = 1;
		CCDAST.anonymBindings.put(declaration.resolveBinding(),
								CCDAST.getKey(parentBinding) + "$" + parentCount);
		CCDAST.anonymClasses.put(parentBodyDeclaration, parentCount + 1);
	}
	
	/**
	 * Shares its counter with anonymous classes, so numbering interleaves: after one anonymous
	 * class, a type Foo in the same parent gets "K$2$Foo".
	 */
	public static void putKey(AbstractTypeDeclaration declaration)
	{
		BodyDeclaration parentBodyDeclaration =
				CCDAST.findParentBodyDeclaration(declaration);
		IBinding parentBinding = CCDAST.getBinding(parentBodyDeclaration);
		Integer  parentCount   = CCDAST.anonymClasses.get(parentBodyDeclaration);
		if (parentCount == null)
			parentCount = 1;
		CCDAST.anonymBindings.put(declaration.resolveBinding(),
								CCDAST.getKey(parentBinding) + "$" + parentCount + "$"
										+ declaration.getName());
		CCDAST.anonymClasses.put(parentBodyDeclaration, parentCount + 1);
	}
	
	/**
	 * Only type and method declarations count, so field and initializer declarations are skipped
	 * and their classes attach to the enclosing type. Reaching the root fails.
	 */
	private static BodyDeclaration findParentBodyDeclaration(ASTNode node)
	{
		for (ASTNode parent = node.getParent();
				parent != null;
				parent = parent.getParent())
		{
			if (parent instanceof AbstractTypeDeclaration ||
				parent instanceof MethodDeclaration)
			{
				return ((BodyDeclaration)parent);
			}
		}
		throw (new AssertionError("unhandled case"));
	}
	
	private static IBinding getBinding(BodyDeclaration node)
	{
		if (node instanceof AbstractTypeDeclaration)
		{
			return (((AbstractTypeDeclaration)node).resolveBinding());
		}
		if (node instanceof MethodDeclaration)
		{
			return (((MethodDeclaration)node).resolveBinding());
		}
		throw (new AssertionError("unhandled case"));
	}
	
	/**
	 * Dispatches to the typed overloads; other binding kinds are rejected.
	 */
	private static String getKey(IBinding binding)
	{
		if (binding instanceof ITypeBinding)
		{
			return (CCDAST.getKey((ITypeBinding)binding));
		}
		if (binding instanceof IMethodBinding)
		{
			return (CCDAST.getKey((IMethodBinding)binding));
		}
		throw (new AssertionError("unhandled case"));
	}
	
	/**
	 * Erasure makes parameterized uses of a generic type share the key of its declaration.
	 */
	public static String getKey(ITypeBinding binding)
	{
		binding = binding.getErasure();
		// bindings of AnonymousClassDeclaration's do not get keys
		// ask the parent node (or its parent node, etc) for their key
		if (!binding.isAnonymous() && !binding.isLocal())
		{
			return (binding.getKey());
		}
		String result = CCDAST.anonymBindings.get(binding);
		if (result == null)
			throw (new AssertionError("unhandled case"));
		return (result);
	}
	
	/**
	 * Keys for methods of anonymous or local classes are built on first request and cached. The
	 * class's derived key is joined with the JDT key from its first '.' onward. For a class key
	 * "K$1" and a JDT key whose tail is ".run()V", the result is "K$1.run()V".
	 */
	public static String getKey(IMethodBinding binding)
	{		
		IMethodBinding declBinding = binding.getMethodDeclaration();
		ITypeBinding   typeBinding = declBinding.getDeclaringClass();
		// do the same as for ITypeBinding, but for methods
		if (!typeBinding.isAnonymous() && !typeBinding.isLocal())
		{
			return (declBinding.getKey());
		}
		String result = CCDAST.anonymBindings.get(declBinding);
		if (result == null)
		{
			String classKey  = CCDAST.anonymBindings.get(declBinding.getDeclaringClass());
			String oldKey    = declBinding.getKey();
			// ensure key uniqueness
			result = classKey + oldKey.substring(oldKey.indexOf('.'));
			CCDAST.anonymBindings.put(declBinding, result);
		}
		return (result);
	}
	
	/**
	 * Clears both maps, so counters restart at 1 and bindings from an earlier run are never
	 * matched.
	 */
	public static void resetKeys()
	{
		CCDAST.anonymBindings.clear();
		CCDAST.anonymClasses.clear();
	}

	/**
	 * In-place selection sort, ascending by key string. It makes quadratically many getKey calls,
	 * each of which can throw for an unregistered anonymous or local type.
	 */
	public static void sort(List<ITypeBinding> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			int min = i;
			for (int j = i; j < list.size(); j++)
			{
				if (CCDAST.getKey(list.get(j)).compareTo(CCDAST.getKey(list.get(min))) < 0)
					min = j;
			}
			ITypeBinding temp = list.get(min);
			list.set(min, list.get(i));
			list.set(i, temp);
		}
	}
}
