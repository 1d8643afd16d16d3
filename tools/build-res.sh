#!/usr/bin/env bash
# Android resource step for the Maven build (run by maven-antrun-plugin in generate-sources).
#  1. unzip every AAR that maven-dependency-plugin copied to target/aar-files
#  2. put their classes.jar + libs/*.jar into target/classes (=> on compile and test class paths)
#  3. make the AAR res/ digestible by Debian's aapt2 (Android 10) and compile everything with aapt2
#  4. link against framework-res.apk (API 29) -> target/resources.ap_ + R.java for app + every library package
#  5. write com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
PKG="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="${2:-$BASE/target}"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT2="${AAPT2:-aapt2}"
W="$T/res-build"
STAMP="$T/res-build.stamp"
# up-to-date check: nothing newer than the stamp among the inputs -> keep previous outputs
if [ -f "$STAMP" ] && [ -f "$T/test-classes/com/android/tools/test_config.properties" ] && \
   [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$T/aar-files" "$BASE/tools" "$BASE/pom.xml" -newer "$STAMP" -print -quit)" ]; then
  echo "build-res: up to date"; exit 0
fi
rm -f "$STAMP"
rm -rf "$T/aars" "$W" "$T/generated-sources/r"
mkdir -p "$T/aars" "$W/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# 1+2
for f in "$T"/aar-files/*.aar; do
  n="$(basename "$f" .aar)"
  unzip -qq -o "$f" -d "$T/aars/$n" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || [ $? -eq 11 ]
  for j in "$T/aars/$n/classes.jar" "$T/aars/$n"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || [ $? -eq 11 ]
  done
done

# 3
"$AAPT2" dump resources "$FRAMEWORK" 2>/dev/null | grep -oE 'attr/[A-Za-z0-9_]+' | sed 's#attr/##' | sort -u > "$W/framework-attrs.txt"
FW_ATTRS="$W/framework-attrs.txt" python3 "$BASE/tools/res-prep.py" "$T"/aars/*/res 2> "$W/res-prep.log"
OVERLAYS=()
for d in "$T"/aars/*/; do
  n="$(basename "$d")"
  [ -d "$d/res" ] || continue
  "$AAPT2" compile --dir "$d/res" -o "$W/flat/$n.zip"
  OVERLAYS+=(-R "$W/flat/$n.zip")
done
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$W/app.zip"


# 4
"$AAPT2" link -I "$FRAMEWORK" \
  --manifest "$BASE/src/main/AndroidManifest.xml" \
  --min-sdk-version 24 --target-sdk-version 34 \
  --auto-add-overlay "${OVERLAYS[@]}" -R "$W/app.zip" \
  --java "$T/generated-sources/r" \
  --output-text-symbols "$W/R.txt" \
  -o "$T/resources.ap_"

# library R classes (package = AAR manifest package, fields = AAR R.txt, values = final table)
python3 "$BASE/tools/gen-lib-r.py" "$W/R.txt" "$T/generated-sources/r" "$PKG" "$T"/aars/*/

# 5 (keys read by Robolectric's DefaultManifestFactory)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$PKG
PROPS
echo "build-res: $(ls "$W"/flat | wc -l) AAR res dirs compiled, R.java files: $(find "$T/generated-sources/r" -name R.java | wc -l)"
touch "$STAMP"
