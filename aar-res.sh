#!/bin/bash
# Called by Maven (generate-sources). Input: the .aar files that maven-dependency-plugin copied
# to target/aar-files. Output: AAR classes in target/classes, R.java for the app and every
# library package in target/generated-sources/r, resource apk target/resources.ap_, and the
# Robolectric build-system config target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
T=$1; B=$2; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=$T/aar; GEN=$T/generated-sources/r; APK=$T/resources.ap_
rm -rf "$A" "$GEN" "$APK"; mkdir -p "$A" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$T"/aar-files/*.aar; do
  d=$A/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qn "$j" -d "$T/classes"
  done
  # every library with resources (or an R.txt) gets its own R class, as AGP would generate
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  [ -d "$d/res" ] || continue
  case $(basename "$d") in
    # support-compat duplicates androidx.core's attrs with other formats: androidx.core wins
    support-compat-*) continue ;;
  esac
  # aapt v1 does not know the <id name=".."/> shorthand that newer AGP writes into values.xml
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" -S "$B/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$APK" > "$T/aapt.log" 2>&1 \
  || { grep -v 'libpng warning' "$T/aapt.log" >&2; exit 1; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=cn.selbelor.carebed
PROPS
