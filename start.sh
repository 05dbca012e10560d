#!/usr/bin/env bash
# Starts the app as its host does: ./start.sh [email | content screen such as g10.s01.l11.t02.sc06]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.arg="${1:-teacher@school.example}" 2>&1 \
  | grep -v -E "WARNING|\[Robolectric\]"
