#!/bin/sh
# Starts the monitor's target (config/monitor.xml main_command): the Java class named by the first
# argument, in the background, from the project root, its output in logs/<class>.out.
# The preferences sync interval lets the registry driver and its target see each other's state.
cd "$(dirname "$0")" || exit 1
mkdir -p logs
nohup java -Djava.util.prefs.syncInterval=1 -cp "target/classes:target/lib/*" "$@" \
  >>"logs/$1.out" 2>&1 </dev/null &
