#!/usr/bin/env bash
# The start command (README): builds, then runs the app under Robolectric against the stand-in server
# started from a seed file (default stubs/seed.json); stdin drives it.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Dseed="${1:-stubs/seed.json}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.minedex.nativeapp.Drive
