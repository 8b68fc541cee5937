#!/bin/sh
# Unpacks <warDir>/icmrm.war into <warDir>, so that <warDir>/WEB-INF exists. ConfigEmbeddedRM runs
# it as ./unjarrmwar.sh '<warDir>' from its current folder. Exits 0, or non-zero on failure.
if [ $# -ne 1 ] || [ ! -f "$1/icmrm.war" ]; then
    echo "unjarrmwar.sh: usage: unjarrmwar.sh <folder holding icmrm.war>" >&2
    exit 1
fi
JAR=jar
if [ -n "$JAVA_HOME" ] && [ -x "$JAVA_HOME/bin/jar" ]; then
    JAR="$JAVA_HOME/bin/jar"
fi
cd "$1" && "$JAR" xf icmrm.war
