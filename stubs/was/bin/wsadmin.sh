#!/bin/sh
# Stand-in for the application server's wsadmin tool (state: see setupCmdLine.sh). Like the real
# one it works through server1, which must run. It answers only what the RM tool asks:
#   wsadmin.sh [-username <user> -password <pw>] -f <deployment script> <icmrmcfg5.sh arguments>
#     argument 10 install: creates the server (argument 15), unpacks the edited icmrm.ear of the
#       folder in argument 22 into installedApps/<node (14)>/<application (16)>.ear and the edited
#       icmrm.war into <application>.ear/icmrm.war/, and prints the server's HTTP and HTTPS host
#       aliases. Exit 11 for an unknown node, 10 without the edited archives, 14 when the
#       application is already there.
#     argument 10 uninstall: removes the application and the server, which must be stopped.
#   wsadmin.sh -c '$AdminControl stopServer <server> <node>' [-username <user> -password <pw>]
. "$(dirname "$0")/setupCmdLine.sh"
while [ $# -gt 0 ]; do
    case "$1" in
        -username|-user|-password|-conntype) shift 2 ;;
        -f) SCRIPT=$2; shift 2; break ;;
        -c) COMMAND=$2; shift 2 ;;
        *) echo "wsadmin: unknown option $1" >&2; exit 1 ;;
    esac
done
if ! has "$RUNNING" server1; then
    echo "wsadmin: cannot connect to server1: it does not run" >&2
    exit 1
fi

if [ -n "$COMMAND" ]; then
    set -- $COMMAND
    if [ $# -ne 4 ] || [ "$1 $2" != '$AdminControl stopServer' ]; then
        echo "wsadmin: unsupported command: $COMMAND" >&2
        exit 1
    fi
    if ! has "$RUNNING" "$3"; then
        echo "wsadmin: server $3 on node $4 does not run" >&2
        exit 1
    fi
    drop "$RUNNING" "$3"
    echo "Stop completed for server \"$3\" on node \"$4\""
    exit 0
fi

if [ ! -f "$SCRIPT" ]; then
    echo "wsadmin: script file not found: $SCRIPT" >&2
    exit 1
fi
NODE=${14} SERVER=${15} APP=${16} OUT=${22}
case "$OUT" in /*) ;; *) OUT=$PWD/$OUT ;; esac
APPDIR=$WAS_HOME/installedApps/$NODE/$APP.ear
case "${10}" in
install)
    if [ ! -d "$WAS_HOME/installedApps/$NODE" ]; then
        echo "wsadmin: unknown node $NODE" >&2
        exit 11
    fi
    if [ ! -f "$OUT/icmrm.ear" ] || [ ! -f "$OUT/icmrm.war" ]; then
        echo "wsadmin: no icmrm.ear and icmrm.war in $OUT" >&2
        exit 10
    fi
    if [ -d "$APPDIR" ]; then
        echo "wsadmin: application $APP is already installed" >&2
        exit 14
    fi
    has "$SERVERS" "$SERVER" || echo "$SERVER" >> "$SERVERS"
    mkdir -p "$APPDIR" && (cd "$APPDIR" && jar xf "$OUT/icmrm.ear") &&
        rm -rf "$APPDIR/icmrm.war" && mkdir "$APPDIR/icmrm.war" &&
        (cd "$APPDIR/icmrm.war" && jar xf "$OUT/icmrm.war") || exit 1
    echo "Installed $APP on server $SERVER of node $NODE"
    echo "addHostAlias: adding alias: *:9080"
    echo "addHostAlias: adding alias: *:9443"
    ;;
uninstall)
    if [ ! -d "$APPDIR" ]; then
        echo "wsadmin: application $APP is not installed on node $NODE" >&2
        exit 1
    fi
    if has "$RUNNING" "$SERVER"; then
        echo "wsadmin: server $SERVER runs: stop it first" >&2
        exit 1
    fi
    rm -rf "$APPDIR"
    drop "$SERVERS" "$SERVER"
    echo "Uninstalled $APP and removed server $SERVER"
    ;;
*)
    echo "wsadmin: unknown action ${10}" >&2
    exit 2
    ;;
esac
