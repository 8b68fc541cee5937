// Stand-in for the constants class of the RM web application (not the real product).
package com.ibm.mm.icmrm;

/**
 * Stand-in for the constants class of the RM web application: only the level of the package, which
 * the tool reads from a deployed application (WEB-INF/classes) to decide on a fixpack or an
 * upgrade. The level is VER.REL.CSD.FIX with fields of one, one, one and three digits (for example
 * 8.3.0.100), so that String order is level order; the build writes it in for each package.
 */
public class ICMRMConstant
{
    public static String ICMRM_VERSION = "@ICMRM_VERSION@";
}
