#!/usr/bin/env bash
# Builds Zenvirel and runs all its tests under a virtual display (Xvfb), installing it if missing.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v xvfb-run >/dev/null; then
  apt-get update -qq && apt-get install -y -qq xvfb >/dev/null
fi
xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B clean verify
