#!/bin/sh
# Starts the backend stand-in: compiles stubs/server/src to a temp dir and runs standin.Backend [port] (default 8086).
cd "$(dirname "$0")/../.." || exit 1
out=$(mktemp -d) && javac -encoding UTF-8 -d "$out" stubs/server/src/standin/*.java && exec java -cp "$out" standin.Backend "${1:-8086}"
