#!/usr/bin/env bash
# Starts or stops prosody with heydo.cfg.lua (next to this script) on 127.0.0.1.
#   prosody.sh start   wipes the data folder, starts prosody in the background, waits for the port
#   prosody.sh stop    stops it
# HEYDO_PROSODY_DIR: data, pid and log folder (default: target/prosody of the project);
# HEYDO_XMPP_PORT: client port (default 15222; the app reaches it with -Dheydo.xmpp=127.0.0.1:PORT);
# HEYDO_CONSOLE_PORT: admin console port (default 15582; the HTTP stand-in reaches it with
# -Dheydo.xmpp.console=127.0.0.1:PORT).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export HEYDO_PROSODY_DIR="${HEYDO_PROSODY_DIR:-$here/../../target/prosody}"
export HEYDO_XMPP_PORT="${HEYDO_XMPP_PORT:-15222}"
export HEYDO_CONSOLE_PORT="${HEYDO_CONSOLE_PORT:-15582}"
export HEYDO_PROSODY_PLUGINS="$here"
pidfile="$HEYDO_PROSODY_DIR/prosody.pid"

case "${1:-}" in
start)
	if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
		echo "prosody already running (pid $(cat "$pidfile"))"
		exit 0
	fi
	rm -rf "$HEYDO_PROSODY_DIR/data"
	mkdir -p "$HEYDO_PROSODY_DIR/data"
	prosody --config "$here/heydo.cfg.lua" -F > "$HEYDO_PROSODY_DIR/console.log" 2>&1 &
	pid=$!
	for _ in $(seq 1 100); do
		if (exec 3<>"/dev/tcp/127.0.0.1/$HEYDO_XMPP_PORT") 2>/dev/null; then
			echo "prosody running (pid $pid) on 127.0.0.1:$HEYDO_XMPP_PORT"
			exit 0
		fi
		if ! kill -0 "$pid" 2>/dev/null; then
			break
		fi
		sleep 0.2
	done
	echo "prosody did not start; see $HEYDO_PROSODY_DIR/console.log and prosody.log" >&2
	cat "$HEYDO_PROSODY_DIR/console.log" >&2 || true
	kill "$pid" 2>/dev/null || true
	exit 1
	;;
stop)
	if [ -f "$pidfile" ]; then
		pid="$(cat "$pidfile")"
		kill "$pid" 2>/dev/null || true
		for _ in $(seq 1 50); do
			kill -0 "$pid" 2>/dev/null || break
			sleep 0.1
		done
		rm -f "$pidfile"
		echo "prosody stopped"
	fi
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
