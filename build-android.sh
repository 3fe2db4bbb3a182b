#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied into target/aars, puts their classes into
# target/classes, and runs Debian's aapt over the app's and the libraries' resources to make R
# (one for the app and one for each library package) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
aars=target/aars
mkdir -p target/classes target/generated-sources/r
res=() pkgs=()
for f in "$aars"/*.aar "$aars"/*.apklib; do
  d="${f%.*}"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  # The apklib has no classes.jar (its sources are compiled with the app's) and its libs/ holds an
  # old support library that must not shadow support 28.
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes || [ $? -eq 11 ]; fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
