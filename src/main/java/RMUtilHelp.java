/**
 * A class utility for help
 */
public class RMUtilHelp
{
	/**
	 * Names the callers accepted by getUsage; the .bat form is derived by suffixing, giving
	 * "rc.cmrmproc.bat".
	 */
	static final String RC_CMRMPROC = "rc.cmrmproc";
	static final String RC_CMRMPROC_BAT = RC_CMRMPROC + ".bat";
	
	static final String ICMRMDEL_SH = "icmrmdel.sh";
	static final String ICMRMDEL_BAT = "icmrmdel.bat";

	static final String ICMRMTX_SH = "icmrmtx.sh";
	static final String ICMRMTX_BAT = "icmrmtx.bat";

	static final String ICMRMLSVAL_SH = "icmrmlsval.sh";
	static final String ICMRMLSVAL_BAT = "icmrmlsval.bat";

	static final String ICMRMVOLVAL_SH = "icmrmvolval.sh";
	static final String ICMRMVOLVAL_BAT = "icmrmvolval.bat";
	
	/** A String object for holding caller script */
	String callerScript = null;
	
	/**
	 * Class Constructors
	 * 
	 * @param in_callerScript
	 */
	public RMUtilHelp(String in_callerScript)
	{
		// Stored unchanged, so the usage header later echoes the name in the exact case the caller
		// typed.
		callerScript = in_callerScript;		
	}
	
	/**
	 * Main program when initializing and starting RMUtilHelp processing.
	 */
	public static void main(String args[])
	{
		RMUtilHelp rmutilHelp = null;
		
		// With no argument, the empty string matches no known script name, so getUsage falls
		// through to the general help text.
		if(args.length <=0)
		{
			rmutilHelp= new RMUtilHelp("");
		}
		else
		{		
			rmutilHelp = new RMUtilHelp(args[0]);
		}
		
		System.out.println(rmutilHelp.getUsage());
	}
	
	/**
	 * Returns the param of the script
	 * 
	 * @return String
	 */
	public String getUsage()
	{
		String nlvlog_args[] = {"ICMRM", "CONFIG_USAGE"};
		
		// callerScript must not be null here, because equals is called on it. Only the .bat names
		// for rc.cmrmproc, icmrmlsval and icmrmvolval are compared ignoring case. For example,
		// "ICMRMLSVAL.BAT" selects the ICMRMLSVAL usage, while "ICMRMDEL.BAT" matches no branch
		// and prints the general help.
		if( callerScript.equals(RC_CMRMPROC) ||
		     callerScript.equalsIgnoreCase(RC_CMRMPROC_BAT) )	  		 				    
		{
			return getUsage_RMSERVICES();
		}
		else if( callerScript.equals(ICMRMDEL_BAT) ||
				  callerScript.equals(ICMRMDEL_SH)  ||
				  callerScript.equals(ICMRMTX_BAT)  ||
				  callerScript.equals(ICMRMTX_SH)
				)
		{
			return getUsage_AR();
		}
		else if( callerScript.equalsIgnoreCase(ICMRMLSVAL_BAT) ||
				   callerScript.equals(ICMRMLSVAL_SH) 
				  )
		{
			return getUsage_ICMRMLSVAL();
		}
		else if( callerScript.equalsIgnoreCase(ICMRMVOLVAL_BAT) ||
				   callerScript.equals(ICMRMVOLVAL_SH) 
				  )
		{
			return getUsage_ICMRMVOLVAL();
		}
		else
		{
			return getUsage_RMUtilHelp();
		}
	}
	
	/**
	 * Get the usage syntax for RMSERVICES.
	 * 
	 * @return String
	 */
	private String getUsage_RMSERVICES()
	{
		StringBuffer responseBuf = new StringBuffer();		

		// The first line puts the script name before its required options; each later option line
		// starts with two tabs so it lines up beneath.
		responseBuf.append( new StringBuffer("\n").append(callerScript).append("\t  -act start|stop\n") .toString() ) 
		           .append("\t\t[ -proc RMMigrator|RMReplicator|RMPurger|RMStager ]\n")
					.append(getCommonOptionalParams());
				
		return responseBuf.toString();
	}

	/**
	 * Get the usage syntax for ICMRMDEL and ICMRMTX
	 * 
	 * @return String
	 */
	private String getUsage_AR()
	{
		StringBuffer responseBuf = new StringBuffer();		

		// Only the script name heads this usage, so the output is that line followed by the common
		// optional parameters.
		responseBuf.append( new StringBuffer("\n").append(callerScript).append("\n") .toString() ) 				
					.append(getCommonOptionalParams());
				
		return responseBuf.toString();
	}

	/**
	 * Get the usage syntax for ICMRMLSVAL
	 * 
	 * @return String
	 */
	private String getUsage_ICMRMLSVAL()
	{
		StringBuffer responseBuf = new StringBuffer();		

		responseBuf.append( new StringBuffer("\n").append(callerScript).append("\t  -f <output_dir>\n") .toString())
		           .append("\t\t[ -b <YYYY-MM-DD-hh.mm.ss> ]\n")
		           .append("\t\t[ -e <YYYY-MM-DD-hh.mm.ss> ]\n")		          
		           .append(getCommonOptionalParams()) ;
				
		return responseBuf.toString();
	}

	/**
	 * Get the usage syntax for ICMRMVOLVAL
	 * 
	 * @return String
	 */
	private String getUsage_ICMRMVOLVAL()
	{
		StringBuffer responseBuf = new StringBuffer();		

		// Same layout as the ICMRMLSVAL usage, with an added optional -v volume filter placed
		// before the date range options.
		responseBuf.append( new StringBuffer("\n").append(callerScript).append("\t  -f <output_dir>\n") .toString())
		           .append("\t\t[ -v volume_name ]\n")
		           .append("\t\t[ -b <YYYY-MM-DD-hh.mm.ss> ]\n")
		           .append("\t\t[ -e <YYYY-MM-DD-hh.mm.ss> ]\n")		          
		           .append(getCommonOptionalParams()) ;
				
		return responseBuf.toString();
	}

	/**
	 * Get the common optional parameters
	 * 
	 * @return String
	 */
	private String getCommonOptionalParams()
	{
		StringBuffer responseBuf = new StringBuffer();
		
		// These shared lines end every script-specific usage. The extra newline after -app leaves
		// a blank line between the database and application options and the WebSphere and JDBC
		// options.
		responseBuf.append("\t\t[ -db <rmdb_name> ]\n") 
		           .append("\t\t[ -app <rm_name> ]\n\n") 
					   .append("\t\t[ -was <was_home_dir> ]\n")
					   .append("\t\t[ -node <was_node_name> ]\n")
					   .append("\t\t[ -dbtype db2|oracle ]\n")
					   .append("\t\t[ -db2home <db2inst_dir> ]\n")
					   .append("\t\t[ -db2jdbc <db2jcc_path> ]\n")
					   .append("\t\t[ -db2jdbc_licence <db2jcc_licence_path> ]\n")
					   .append("\t\t[ -orahome <oracle_home_dir> ]\n")
					   .append("\t\t[ -orajdbc <oracle_jdbc_path> ]\n") ;
		
		return responseBuf.toString();
	}
	
	/**
	 * Get the usage syntax for RMUtilHelp
	 * 
	 * @return String
	 */
	private String getUsage_RMUtilHelp()
	{
			
			StringBuffer responseBuf = new StringBuffer();
			
			responseBuf.append("\nUsage: java RMUtilHelp <caller_script>\n");
			
			responseBuf.append("\n\t caller_script:\n");
			
			// The os.name system property decides which script names are listed. On Windows the
			// .bat names are shown; on any other system the .sh names are shown, along with
			// rc.cmrmproc without an extension.
			if(System.getProperty("os.name").startsWith("Windows"))			
			{
				responseBuf.append("\t\t\t" + ICMRMDEL_BAT + "\n");
				responseBuf.append("\t\t\t" + ICMRMTX_BAT + "\n");
				responseBuf.append("\t\t\t" + ICMRMLSVAL_BAT + "\n");
				responseBuf.append("\t\t\t" + ICMRMVOLVAL_BAT + "\n");
				responseBuf.append("\t\t\t" + RC_CMRMPROC_BAT + "\n");
			}
			else
			{				
				responseBuf.append("\t\t\t" + ICMRMDEL_SH + "\n");
				responseBuf.append("\t\t\t" + ICMRMTX_SH + "\n");
				responseBuf.append("\t\t\t" + ICMRMLSVAL_SH + "\n");
				responseBuf.append("\t\t\t" + ICMRMVOLVAL_SH + "\n");
				responseBuf.append("\t\t\t" + RC_CMRMPROC + "\n");
			}
			
			// Unlike the script-specific usages, this text lists no options, only the caller names
			// that getUsage recognises.
			return responseBuf.toString();
	}
}
