/**
 * Checked exception with an optional message and no extra state.
 */
public class InvalidRMParamException extends Exception
{
	public InvalidRMParamException()
	{
		super();
	}

	public InvalidRMParamException( String s )
	{
		super( s );
	}
}
