#!/bin/bash
# Unpacks the AAR libraries and makes R classes and the resource package with Debian's aapt.
set -e
T="$1"; B="$(dirname "$0")"
X="$T/aar-x"; mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(); PKGS=()
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar); d="$X/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  fi
  # the androidx.* libraries add their classes only; their resources repeat support-compat's
  [ -d "$d/res" ] && [[ "$n" != androidx.* ]] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  $([ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets") -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(realpath "$B/src/main/AndroidManifest.xml")
android_resource_apk=$(realpath "$T/resources.ap_")
android_custom_package=com.app.trendis
P
