#!/usr/bin/env bash
# Unpacks the AndroidX/Material aars that Maven copied to target/aars, puts their classes in
# target/aar-classes (compile and test classpath) and runs Debian's aapt over the app's res/ and
# every aar's res/, which makes the resource table (target/app.ap_) and all R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-unpacked" "$T/aar-classes.new" "$T/r.new"
mkdir -p "$T/aar-unpacked" "$T/aar-classes.new" "$T/r.new" "$T/generated-sources"
res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o -DD "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/aar-classes.new"
  # Debian's aapt 1 knows the API 29 framework only: leave out resource folders for API 31 and up
  rm -rf "$dir"/res/*-v3[1-9]*
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$T/r.new" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/app.ap_.new" --extra-packages "$extra"
# swap the outputs in at once, so that a build reading them never sees them half made
rm -rf "$T/aar-classes" "$T/generated-sources/r"
mv "$T/aar-classes.new" "$T/aar-classes"
mv "$T/r.new" "$T/generated-sources/r"
mv -f "$T/app.ap_.new" "$T/app.ap_"
