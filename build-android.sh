#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of each AAR dependency on the class path
# (target/classes for main, target/aar-test-classes for tests) and makes R and the resource
# package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r" "$t/aar-res"
unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    x="$t/aar-res/$(basename "$1")/$(basename "$aar" .aar)"
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$t/aar/main" "$t/classes"
unpack "$t/aar/test" "$t/aar-test-classes"
res=(); pkgs=()
for x in "$t"/aar-res/main/*/; do
  if [ -d "$x/res" ]; then res+=(-S "$x/res"); fi
  if [ -d "$x/res" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d"\"" -f2)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A src/main/assets -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
