#!/usr/bin/env bash
# Starts the program: the backend replacement (stubs/server) on BACKEND_PORT (8080 by default),
# then the app under Robolectric at its launcher activity, pointed at that backend. What the first
# screen shows is left in target/start/ (screen.txt, screen.png).
set -euo pipefail
cd "$(dirname "$0")"
port=${BACKEND_PORT:-8080}
mvn -B -q test-compile
mvn -B -q exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test -Dbackend.port="$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 1 60); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
  sleep 1
done
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dbackend.url="http://127.0.0.1:$port/"
