# Stand-in for the application server's setupCmdLine.sh, which each of its tools sources: the
# server home (the folder above bin/) and the files that keep the stand-in's state, one name a
# line: state/servers (the servers of the node) and state/running (the servers that run).
# Deployed applications are the folders installedApps/<node>/<application>.ear.
WAS_HOME=$(cd "$(dirname "$0")/.." && pwd)
SERVERS=$WAS_HOME/state/servers
RUNNING=$WAS_HOME/state/running

# has <file> <name>: whether the name is a line of the file
has() { grep -qxF -- "$2" "$1"; }

# drop <file> <name>: removes the name's line from the file
drop() { grep -vxF -- "$2" "$1" > "$1.tmp"; mv "$1.tmp" "$1"; }
