#!/bin/sh
# Stand-in for the application server's serverStatus tool (state: see setupCmdLine.sh).
#   serverStatus.sh <server> [-username <user> -password <password>]
# Says whether the server is started or stopped; exit 1 when the node has no such server.
. "$(dirname "$0")/setupCmdLine.sh"
if ! has "$SERVERS" "$1"; then
    echo "No server by this name in the configuration: $1"
    exit 1
fi
if has "$RUNNING" "$1"; then
    echo "The Application Server \"$1\" is STARTED"
else
    echo "The Application Server \"$1\" cannot be reached. It appears to be stopped."
fi
