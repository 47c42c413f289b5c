#!/usr/bin/env bash
# Starts the app under Robolectric as its host, against the update server stand-in on 127.0.0.1.
# Usage: bash stubs/start.sh [case under stubs/server] [-Dstart.xxx=... settings, see StartRun]
set -euo pipefail
cd "$(dirname "$0")/.."
case_name="${1:-nothing-newer}"
[ $# -gt 0 ] && shift
mvn -B -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false -Dstart.case="$case_name" "$@" 2>&1 | grep -E '^\[(start|Unity)\]|ERROR|FAIL' || true
