#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# target/aar/main/*.aar (compile/runtime scope) and target/aar/test/*.aar (test scope).
#  1. unpacks each AAR; its classes.jar (+ libs/*.jar) goes to target/classes resp. target/test-classes
#  2. aapt (v1, Debian package "aapt") compiles src/main/res + every AAR's res/ against
#     framework-res.apk (API 29, package "android-framework-res") into
#       target/robolectric/resources.ap_     (read by Robolectric, see test_config.properties)
#       target/generated-sources/r/**/R.java (the app's R, plus the same R for every library
#                                             package)
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack() { # <dir with *.aar> <classes dir>
  local a d j
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -rf "$2/META-INF"
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

res=() pkgs=()
for d in "$T"/aar/main/*/; do
  if [ -d "${d}res" ]; then res+=(-S "${d}res"); fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/robolectric"
# first -S wins on conflicts; --auto-add-overlay lets the later (library) dirs add new resources
if ! aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -A src/main/assets \
    -S src/main/res "${res[@]}" \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$T/robolectric/resources.ap_" > "$T/aapt.log" 2>&1; then
  cat "$T/aapt.log" >&2
  exit 1
fi
