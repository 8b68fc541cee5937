#!/bin/sh
# Stand-in for the application server's startServer tool (state: see setupCmdLine.sh).
#   startServer.sh <server> [-username <user> -password <password>]
# Marks the server running; exit 1 when the node has no such server or it already runs.
. "$(dirname "$0")/setupCmdLine.sh"
if ! has "$SERVERS" "$1"; then
    echo "Server $1 does not exist"
    exit 1
fi
if has "$RUNNING" "$1"; then
    echo "An instance of the server may already be running: $1"
    exit 1
fi
echo "$1" >> "$RUNNING"
echo "Server $1 open for e-business"
