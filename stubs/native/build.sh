#!/bin/bash
# Builds the native stand-ins (stubs/native/*.c) into $1 with gcc against the JDK's JNI headers.
set -e
out="$1"; dir="$(cd "$(dirname "$0")" && pwd)"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
mkdir -p "$out"
for c in "$dir"/*.c; do
  lib="$out/lib$(basename "$c" .c).so"
  [ "$lib" -nt "$c" ] && [ "$lib" -nt "$dir/native_common.h" ] && continue
  gcc -shared -fPIC -O1 -w -I"$jh/include" -I"$jh/include/linux" -o "$lib" "$c"
done
