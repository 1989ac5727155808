#!/usr/bin/env bash
# Prepares Android AAR dependencies and resources for a plain Maven build.
# Called by maven-antrun-plugin in the generate-sources phase.
#
#   android-res.sh <basedir> <build-dir> <app-package> <android-all.jar>
#
# Inputs (made by maven-dependency-plugin:copy-dependencies in initialize):
#   <build-dir>/aar/main/*.aar   compile+runtime AARs
#   <build-dir>/aar/test/*.aar   test-only AARs (androidx.test:monitor, ...)
# Outputs:
#   <build-dir>/aar/exploded/<name>/       each AAR unzipped
#   <build-dir>/classes/                   classes.jar (+ libs/*.jar) of every main AAR
#   <build-dir>/aar/test-classes/          classes.jar (+ libs/*.jar) of every test AAR (surefire additionalClasspathElements)
#   <build-dir>/generated-sources/r/       R.java for the app package and every AAR package
#   <build-dir>/android/resources.ap_      compiled resource APK (manifest, resources.arsc, res/, assets/)
#   <build-dir>/android/fwext.apk          framework-attr extension (attrs newer than framework-res 29)
#   <build-dir>/test-classes/com/android/tools/test_config.properties  (Robolectric's build-system API)
set -euo pipefail
BASE=$1; B=$2; APP_PKG=$3; ANDROID_ALL=$4
FW=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-aapt}
for f in "$FW" "$(command -v "$AAPT" || true)"; do
  [ -n "$f" ] && [ -e "$f" ] || { echo "missing aapt or $FW: apt-get install aapt android-framework-res" >&2; exit 1; }
done

EX=$B/aar/exploded; OUT=$B/android; GEN=$B/generated-sources/r
rm -rf "$EX" "$GEN"; mkdir -p "$EX" "$OUT" "$GEN" "$B/classes" "$B/test-classes"

res_dirs=(); res_args=(); asset_args=(); pkgs=()
explode() {   # $1 = aar, $2 = classes dir, $3 = yes if its resources go into the APK
  local aar=$1 cls=$2 n d pkg
  n=$(basename "$aar" .aar); d=$EX/$n
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$cls"; fi
  done
  rm -rf "$cls/module-info.class" "$cls/META-INF/MANIFEST.MF" "$cls/META-INF/versions"
  [ "$3" = yes ] || return 0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_dirs+=("$d/res"); res_args+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
  # an R class is needed for every AAR whose R.txt is not empty
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # the app's sources hold the R classes of these two packages (with their own ids)
    case "$pkg" in ""|"$APP_PKG"|androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate) ;; *) pkgs+=("$pkg") ;; esac
  fi
}
shopt -s nullglob
for a in "$B"/aar/main/*.aar; do explode "$a" "$B/classes" yes; done
# AARs are built with aapt2; rewrite the few aapt2-only constructs for aapt (v1)
[ ${#res_dirs[@]} -gt 0 ] && perl "$(dirname "$0")/aapt1-compat.pl" "${res_dirs[@]}"
rm -rf "$B/aar/test-classes"; mkdir -p "$B/aar/test-classes"
for a in "$B"/aar/test/*.aar; do explode "$a" "$B/aar/test-classes" no; done

# Framework extension: framework-res.apk from Debian is API 29; AndroidX uses newer framework
# resources (androidx.core: android:attr/lStar, API 31; material 1.9: android:color/system_*, API 31).
# Every android.R.attr / android.R.color of the android-all jar that API 29 lacks is defined, with its
# real id, in a 2nd package "android" (id 0x01) that aapt gets as a 2nd -I. Values are dummies:
# at run time Robolectric uses the real SDK 35 framework resources (same ids).
if [ ! -f "$OUT/fwext.apk" ] || [ "$ANDROID_ALL" -nt "$OUT/fwext.apk" ]; then
  T=$OUT/fwext; rm -rf "$T"; mkdir -p "$T/res/values" "$T/cls/android"
  "$AAPT" dump resources "$FW" | sed -nE 's/.*spec resource 0x[0-9a-f]+ android:([a-z]+\/[A-Za-z0-9_.]+):.*/\1/p' | sort -u > "$T/fw-names.txt"
  { echo '<resources>'
    for type in attr color; do
      unzip -p "$ANDROID_ALL" "android/R\$$type.class" > "$T/cls/android/R\$$type.class"
      javap -constants -cp "$T/cls" "android.R\$$type" \
        | sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p' \
        | awk -v t="$type" 'NR==FNR{have[$1]=1;next} !((t "/" $1) in have){
            if (t=="attr") printf "  <attr name=\"%s\"/>\n", $1; else printf "  <color name=\"%s\">#ff000000</color>\n", $1;
            printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, $1, $2}' "$T/fw-names.txt" -
    done
    echo '</resources>'; } > "$T/res/values/public.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/AndroidManifest.xml"
  "$AAPT" package -f -x -M "$T/AndroidManifest.xml" -S "$T/res" -F "$OUT/fwext.apk"
fi

app_res=(); [ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
app_assets=(); [ -d "$BASE/src/main/assets" ] && app_assets=(-A "$BASE/src/main/assets")
extra_args=()
[ ${#pkgs[@]} -gt 0 ] && extra_args=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" "${app_assets[@]}" "${asset_args[@]}" \
  -I "$FW" -I "$OUT/fwext.apk" \
  "${extra_args[@]}" \
  -J "$GEN" -F "$OUT/resources.ap_" 2> >(grep -v '^ResourceType W' >&2)
{ set +x; } 2>/dev/null

mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
