#!/bin/sh
# Stand-in for the application server's stopServer tool (state: see setupCmdLine.sh).
#   stopServer.sh <server> [-username <user> -password <password>]
# Marks the server stopped; exit 1 when it does not run.
. "$(dirname "$0")/setupCmdLine.sh"
if ! has "$RUNNING" "$1"; then
    echo "Server $1 cannot be reached: it does not run"
    exit 1
fi
drop "$RUNNING" "$1"
echo "Server $1 stop completed."
