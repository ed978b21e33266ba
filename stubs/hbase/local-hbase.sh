#!/usr/bin/env bash
# Starts and stops the local HBase server that this module's tests and runs talk to: the real
# HBase 2.6 from the project's Maven dependencies, run standalone (master, region server and
# ZooKeeper on 127.0.0.1:2181 in one JVM) with hbase-site.xml beside this script. Its data, log
# and pid stay in .hbase/ at the project root, which git ignores.
# Usage: stubs/hbase/local-hbase.sh start|stop, or run COMMAND...: start, run it, stop, and exit
# with its status.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
data="$root/.hbase"
opens="$(cat "$root/.mvn/jvm.config") -Dorg.apache.hbase.thirdparty.io.netty.tryReflectionSetAccessible=true"

case "${1:-}" in
start)
  mkdir -p "$data"
  (cd "$root" && mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.outputFile="$data/classpath")
  cp="$(cat "$data/classpath")"
  # shellcheck disable=SC2086
  nohup java $opens -Dhbase.local.dir="$data" -cp "$here:$cp" \
    org.apache.hadoop.hbase.master.HMaster start > "$data/hbase.log" 2>&1 &
  echo $! > "$data/pid"
  if ! java -cp "$cp" "$here/WaitReady.java" 180 > "$data/wait.log" 2>&1; then
    echo "local HBase did not come up; see $data/hbase.log" >&2
    exit 1
  fi
  echo "local HBase is up (pid $(cat "$data/pid"))"
  ;;
stop)
  [ -f "$data/pid" ] || exit 0
  pid=$(cat "$data/pid")
  kill -TERM "$pid" 2>/dev/null || true
  for _ in $(seq 60); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
  kill -KILL "$pid" 2>/dev/null || true
  rm -f "$data/pid"
  echo "local HBase stopped"
  ;;
run)
  shift
  "$0" start
  trap '"$0" stop' EXIT
  "$@"
  ;;
*)
  echo "usage: $0 start|stop|run COMMAND..." >&2
  exit 2
  ;;
esac
