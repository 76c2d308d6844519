#!/bin/sh
# Stand-in for installing and opening the app on a device: builds the app and the stand-ins, then runs
# stubs.DeviceLauncher (stubs/servers/stubs/DeviceLauncher.java), which starts the WeChat web stand-in
# (https on 127.0.0.1:443, control on http://127.0.0.1:18080) and the app-server stand-in (127.0.0.1:18886 and
# 18084) and runs the app under Robolectric, printing its screens and reading commands on stdin.
# Port 443 needs root. JVM options of the stand-ins come from the pom's stubs.args property.
set -e
cd "$(dirname "$0")/.."
mvn -B -q -Dstyle.color=never -o test-compile </dev/null || mvn -B -q -Dstyle.color=never test-compile </dev/null
mkdir -p target/stubs
mvn -B -q -Dstyle.color=never -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/stubs/classpath.txt </dev/null \
  || mvn -B -q -Dstyle.color=never dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/stubs/classpath.txt </dev/null
ARGS=$(sed -n 's:.*<stubs.args>\(.*\)</stubs.args>.*:\1:p' pom.xml \
  | sed "s#\${project.basedir}#$PWD#g; s#\${project.build.directory}#$PWD/target#g")
# shellcheck disable=SC2086
exec java -Djava.security.manager=allow -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Djava.awt.headless=true $ARGS \
  -cp "target/test-classes:target/classes:$(cat target/stubs/classpath.txt)" stubs.DeviceLauncher "$@"
