#!/usr/bin/env bash
# React Native 0.59.10 ships its AAR and POM inside the npm package: unpack that folder into .rn-repo,
# the file repository pom.xml names.
set -euo pipefail
cd "$(dirname "$0")/.."
aar=.rn-repo/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar
[ -f "$aar" ] && exit 0
tmp=$(mktemp -d)
(cd "$tmp" && npm pack --silent react-native@0.59.10 >/dev/null)
mkdir -p .rn-repo
tar -xzf "$tmp"/react-native-0.59.10.tgz -C .rn-repo --strip-components=2 package/android/com
rm -rf "$tmp"
