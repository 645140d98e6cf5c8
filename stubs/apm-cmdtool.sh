#!/bin/sh
# Stand-in for the command line tool of the external APM (application performance monitoring)
# server that the Web Admin GUI runs through ExecDynaTraceCommandlineTool (set its path as
# "Commandline Tool Path" in the APM setup). The "server" is a directory of this machine:
#   ${APM_STANDIN_DIR:-$HOME/.apm-standin}/<server>/profiles/<profile>/   one per profile (mkdir it)
#     recording            name of the session being recorded now
#     sessions/<session>   start and stop time of each session
# Usage: apm-cmdtool.sh -server <name> [-user <u> -password <p>] status | profiles
#        | start <profile> [<session>] | stop <profile>
# Answers "state: recording|stopped", "profile: <name>", "session: <name>" lines; errors on stderr.

server=localhost; user=""; password=""
while [ $# -gt 0 ]; do
  case "$1" in
    -server) server="$2"; shift 2 ;;
    -user) user="$2"; shift 2 ;;
    -password) password="$2"; shift 2 ;;
    *) break ;;
  esac
done
profiles="${APM_STANDIN_DIR:-$HOME/.apm-standin}/$server/profiles"
[ -d "$profiles" ] || { echo "server $server: no profile directory $profiles" >&2; exit 2; }

needProfile() {
  [ -n "$user" ] && [ -n "$password" ] || { echo "$1: username and password required" >&2; exit 3; }
  [ -n "$2" ] && [ -d "$profiles/$2" ] || { echo "$1: no profile '$2' on $server" >&2; exit 4; }
}

case "$1" in
  status)
    state=stopped
    for p in "$profiles"/*/; do
      [ -f "$p/recording" ] && { state=recording; echo "recording $(basename "$p"): $(cat "$p/recording")"; }
    done
    echo "state: $state" ;;
  profiles)
    for p in "$profiles"/*/; do [ -d "$p" ] && echo "profile: $(basename "$p")"; done ;;
  start)
    needProfile start "$2"
    [ -f "$profiles/$2/recording" ] && { echo "start: profile '$2' is already recording" >&2; exit 5; }
    session="${3:-$2_$(date +%Y%m%d%H%M%S)}"
    mkdir -p "$profiles/$2/sessions" && echo "start $(date)" > "$profiles/$2/sessions/$session" || exit 6
    echo "$session" > "$profiles/$2/recording"
    echo "session: $session" ;;
  stop)
    needProfile stop "$2"
    [ -f "$profiles/$2/recording" ] || { echo "stop: profile '$2' is not recording" >&2; exit 5; }
    session=$(cat "$profiles/$2/recording")
    echo "stop $(date)" >> "$profiles/$2/sessions/$session"
    rm "$profiles/$2/recording"
    echo "session: $session" ;;
  *)
    echo "usage: $0 -server <name> [-user <u> -password <p>] status | profiles | start <profile> [<session>] | stop <profile>" >&2
    exit 1 ;;
esac
