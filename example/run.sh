#!/usr/bin/env bash
# Starts the example host: bash example/run.sh <channel> <method> ['<json arguments>'] [seconds]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/example.cp -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=stubs/stubs.jks -Djavax.net.ssl.trustStorePassword=stubpass \
  -cp "target/test-classes:target/classes:$(cat target/example.cp)" host.ExampleHost "$@"
