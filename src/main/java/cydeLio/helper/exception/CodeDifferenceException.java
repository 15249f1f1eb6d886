/*
 * Abstract checked exception that InternalFailureException and NoProjectSelectedException both
 * extend.
 */
package cydeLio.helper.exception;

public abstract class CodeDifferenceException
	extends Exception
{
	private static final long serialVersionUID = -6688691273463606902L;
}
