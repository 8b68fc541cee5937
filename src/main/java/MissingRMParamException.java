/**
 * Checked exception with optional message; RMCommonVars catches it to tell absent optional keys
 * from required ones.
 */
public class MissingRMParamException extends Exception
{
	public MissingRMParamException()
	{
		super();
	}

	public MissingRMParamException( String s )
	{
		super( s );
	}
}
