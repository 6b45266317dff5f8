#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that Maven copied into target/aar
# (the app's libraries) and target/aar-test (Robolectric's), puts their classes.jar contents on the
# class paths, and runs Debian's aapt over the app's resources and the libraries' resources. It
# writes the R classes into target/generated-sources/r and the resource apk that Robolectric
# loads, target/resources.ap_.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar-unpacked"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for f in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  [ -e "$f" ] || continue
  out="$t/aar-unpacked/$(basename "$f" .aar)"
  mkdir -p "$out" && unzip -qo "$f" -d "$out"
  case "$f" in
    "$t"/aar-test/*) classes="$t/test-classes" ;;
    *) classes="$t/classes"
       [ -d "$out/res" ] && res+=(-S "$out/res")
       packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)") ;;
  esac
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$classes" -x 'META-INF/*'
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
