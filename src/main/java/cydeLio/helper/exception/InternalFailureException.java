/*
 * Checked exception that may wrap another exception and renders it as a text report. The report
 * gives the class name, the message or a fallback phrase, and at most MAX_STACK_PRINT stack
 * frames. Without a wrapped exception the report is a fixed fatal-error line.
 */
package cydeLio.helper.exception;

public class InternalFailureException
	extends CodeDifferenceException
{
	private static final long serialVersionUID 	 = 1735804853756452132L;
	private static final int  MAX_STACK_PRINT = 10;
	
	private Exception exception;
	
	public InternalFailureException()
	{
		
	}
	
	public InternalFailureException(Exception e)
	{
		this.exception = e;
	}
	
	public String getOutputMessage()
	{
		if (this.exception == null)
		{
			return ("\n\nMessage: fatal error");
		}
		
		StringBuffer output = new StringBuffer();
		output.append("\n\nClass: " + this.exception.getClass().getName());
		output.append("\nMessage: ");
		// A null message gets a fixed phrase, so the report never shows the literal text null.
		if (this.exception.getMessage() != null)
		{
			output.append(this.exception.getMessage());
		}
		else
		{
			output.append("not available");
		}
		output.append("\nStacktrace:\n");
		int printed = 0;
		for (StackTraceElement element : this.exception.getStackTrace())
		{
			output.append(element.toString() + "\n");
			// The check runs after appending: the loop breaks once MAX_STACK_PRINT frames are printed.
			if (MAX_STACK_PRINT <= (++printed))
			{
				break;
			}
		}
		return (output.toString());
	}
}
