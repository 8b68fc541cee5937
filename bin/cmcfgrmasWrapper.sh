#!/bin/sh
# Starts Cmcfgrmas for CmcfgrmasWrapper, which runs it as ./cmcfgrmasWrapper.sh from the current
# folder with ten quoted arguments: IBMCMROOT, application server home, JDBC driver path (or null),
# key tool home (or empty), debug level, log folder, parameter file, log file, task, db2profile (or
# empty). The class path is this project's classes and libraries, the JDBC driver and the key
# tool's classes. Exits with the exit code of Cmcfgrmas.
PROJECT=`cd "\`dirname "$0"\`/.." && pwd`
if [ "${10}" != "empty" ]; then
    . "${10}"
fi
CP="$PROJECT/target/classes:$PROJECT/target/lib/*"
if [ "$3" != "null" ]; then
    CP="$CP:$3"
fi
if [ "$4" != "empty" ]; then
    CP="$CP:$4/classes"
fi
JAVA=java
if [ -n "$JAVA_HOME" ]; then
    JAVA="$JAVA_HOME/bin/java"
fi
"$JAVA" -cp "$CP" Cmcfgrmas "$5" "$6" "$7" "$8" "$9"
exit $?
