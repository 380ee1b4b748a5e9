#!/usr/bin/env bash
# The start: runs the device stand-in (stubs/device) as its own program, then launches the
# manifest's launcher activity under Robolectric (the app's host here) and saves a screenshot of
# what it shows to target/start-screen.png. Usage: build/start.sh [device address, default 127.0.0.1]
set -euo pipefail
cd "$(dirname "$0")/.."
IP=${1:-127.0.0.1}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start-cp.txt
java -cp "target/test-classes:target/classes:$(cat target/start-cp.txt)" devicestub.DeviceStandIn "$IP" \
  > target/start-device.log 2>&1 &
DEVICE=$!
trap 'kill $DEVICE 2>/dev/null; wait $DEVICE 2>/dev/null || true' EXIT
for i in $(seq 1 100); do
  if (exec 3<>"/dev/tcp/$IP/80") 2>/dev/null; then break; fi
  kill -0 $DEVICE 2>/dev/null || { cat target/start-device.log; exit 1; }
  sleep 0.3
done
cat target/start-device.log
mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false
grep -h '^start: ' target/surefire-reports/com.briberix.StartScreen-output.txt || true
