#!/bin/sh
# Builds the stand-in of the native capture library (xjpcap.c over libpcap) into
# OUTDIR/libxjpcap.so. Usage: build.sh [OUTDIR]  (default: target/native at the project root).
# Needs gcc and libpcap-dev; JAVA_HOME is taken from javac when unset.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    "$here/xjpcap.c" -lpcap -o "$out/libxjpcap.so"
