#!/bin/sh
# Builds the native stand-ins (stubs/native/*.c) into lib<name>.so with gcc and the JDK's JNI
# headers. Usage: build.sh JAVA_HOME OUT_DIR   (run by the Maven build, see pom.xml)
set -e
JDK="$1"
OUT="$2"
DIR=$(dirname "$0")
mkdir -p "$OUT"
for src in "$DIR"/*.c; do
    name=$(basename "$src" .c)
    gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/lib$name.so" "$src"
done
