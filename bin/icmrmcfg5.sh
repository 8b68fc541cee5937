#!/bin/sh
# Deploys (install) or removes (uninstall) the Resource Manager application through the
# application server's wsadmin, which runs the deployment script with these arguments; exits with
# the code of wsadmin. WAS50DeployRM runs it by name (put this bin/ folder on PATH) with 38
# arguments on install, 37 on uninstall (where the unused values are the word 'empty'):
#    1-7 RM database name, user, password, type, host, domain, listener port
#    8 folder of icmrm.ear and icmrm.war     9 deployment script (icmrm.jacl)
#   10 install or uninstall                  11 application server home
#   12-13 server administrator and password (security on; empty or 'empty' when off)
#   14 node   15 server   16 application   17 context root   18 install folder
#   19 DB2 JDBC driver   20 Oracle JDBC driver   21 Oracle home
#   22 (install) folder of the edited icmrm.ear and icmrm.war   then the 16 LDAP values
if [ $# -lt 37 ]; then
    echo "usage: icmrmcfg5.sh <37 or 38 arguments, see WAS50DeployRM>" >&2
    exit 3
fi
if [ -n "${12}" ] && [ "${12}" != empty ]; then
    PW=${13}
    [ "$PW" = empty ] && PW=
    exec "${11}/bin/wsadmin.sh" -username "${12}" -password "$PW" -f "$9" "$@"
fi
exec "${11}/bin/wsadmin.sh" -f "$9" "$@"
