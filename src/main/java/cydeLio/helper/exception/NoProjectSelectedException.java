/*
 * Checked exception with no fields, extending CodeDifferenceException.
 */
package cydeLio.helper.exception;

public class NoProjectSelectedException
	extends CodeDifferenceException
{
	private static final long serialVersionUID = 2146111906874735547L;	
}
