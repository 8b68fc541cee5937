import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RMUtilHelpTest
{
    @Test
    public void usageOfEachScriptAndOfNone()
    {
        String svs = new RMUtilHelp("rc.cmrmproc").getUsage();
        assertTrue(svs, svs.startsWith("\nrc.cmrmproc\t  -act start|stop\n\t\t[ -proc RMMigrator|"));
        assertTrue(svs, svs.contains("\t\t[ -dbtype db2|oracle ]\n"));
        String ar = new RMUtilHelp("icmrmdel.sh").getUsage();
        assertTrue(ar, ar.startsWith("\nicmrmdel.sh\n\t\t[ -db <rmdb_name> ]\n"));
        String ls = new RMUtilHelp("icmrmlsval.sh").getUsage();
        assertTrue(ls, ls.startsWith("\nicmrmlsval.sh\t  -f <output_dir>\n\t\t[ -b <YYYY-MM-DD-hh.mm.ss> ]\n"));
        String vol = new RMUtilHelp("icmrmvolval.sh").getUsage();
        assertTrue(vol, vol.startsWith("\nicmrmvolval.sh\t  -f <output_dir>\n\t\t[ -v volume_name ]\n"));
        String none = new RMUtilHelp("").getUsage();
        assertTrue(none, none.startsWith("\nUsage: java RMUtilHelp <caller_script>\n"));
        assertTrue(none, none.contains("\t\t\ticmrmvolval.sh\n\t\t\trc.cmrmproc\n"));
    }
}
