#!/usr/bin/env bash
# Unpacks the AAR dependencies into the class output and generates R with aapt (v1, Debian).
# Usage: aapt.sh <target dir> <generated R dir>
set -euo pipefail
T=$1; GEN=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-x
rm -rf "$X" "$GEN"; mkdir -p "$X" "$T/classes" "$GEN"
res=(-S "$ROOT/src/main/res"); pkgs=()
for a in "$T"/aars/*.aar; do
  d=$X/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 against API-29 framework-res: no <id/> shorthand, no format on android: attrs, no android:lStar
  find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0r perl -0pi -e '
    s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g;
    s{<attr\s+format="[^"]*"\s+(name="android:[^"]*")}{<attr $1}g;
    s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar"/>}g;
    s{</resources>}{<attr name="android_lStar" format="float"/></resources>} if /android_lStar"\/>/;
  '
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$T/resources.ap_"
find "$GEN" -name R.java -print0 | xargs -0r perl -0pi -e 's{/\*\*.*?\*/}{}gs'
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.belralor.dispatch
PROPS
