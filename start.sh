#!/usr/bin/env bash
# Starts the game in MicroEmulator's window, with the highscore server's stand-in on this machine.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PORT=${HIGHSCORE_PORT:-8642}
java -cp "$CP" HighscoreServer "$PORT" &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main Midlet
