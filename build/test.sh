#!/usr/bin/env bash
# Developer check: builds the app and the tests into a private scratch directory (not target/, so several
# developers can run it at once) and runs the given test classes under Robolectric, as `mvn test` would.
# Needs one `mvn generate-sources` first (unpacked libraries, the native stand-in, target/test-cp.txt is made here).
# Usage: build/test.sh <test class or source file>...   (e.g. build/test.sh com.norribex.vantage.vantagemdm.command.ServerCommandsTest)
# OUT=<dir> keeps the scratch directory between runs.
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${OUT:-$(mktemp -d)}
mkdir -p "$out/r" "$out/classes" "$out/test-classes/com/android/tools"
[ -s "$base/target/test-cp.txt" ] || (cd "$base" && mvn -q dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt >/dev/null)
cp=$(tr ':' '\n' < "$base/target/test-cp.txt" | grep -v '\.aar$' | paste -sd:)
for j in "$base"/target/aar-x/*/classes.jar "$base"/target/aar-x/*/libs/*.jar; do
  [ -f "$j" ] && cp=$cp:$j
done
cp=$cp:$base/target/aar-test-classes
res=() pkgs=()
for d in "$base"/target/aar-x/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" -F "$out/app.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" || exit 1
find "$base/src/main/java" "$base/stubs" "$out/r" -name '*.java' > "$out/main-files"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 200 -cp "$cp" -d "$out/classes" @"$out/main-files" 2>&1 | grep -v '^Note:' ; [ "${PIPESTATUS[0]}" = 0 ] || exit 1
find "$base/src/test/java" -name '*.java' > "$out/test-files"
javac -nowarn -proc:none -encoding UTF-8 -cp "$out/classes:$cp" -d "$out/test-classes" @"$out/test-files" 2>&1 | grep -v '^Note:' ; [ "${PIPESTATUS[0]}" = 0 ] || exit 1
cp -r "$base/src/test/resources/." "$out/test-classes/" 2>/dev/null
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.norribex.vantagemdm.kiosk
PROPS
classes=()
for a in "$@"; do
  case "$a" in *.java) a=${a#*src/test/java/}; a=${a%.java}; a=${a//\//.};; esac
  classes+=("$a")
done
cd "$base" && java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.library.path="$base/target/native" \
  -cp "$out/test-classes:$out/classes:$cp" org.junit.runner.JUnitCore "${classes[@]}"
