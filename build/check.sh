#!/usr/bin/env bash
# Developer check: compiles every main source (src/main/java, stubs/, the generated R) with javac into a
# scratch directory, ignoring the pom's exclusion list, and prints javac's errors. Run `mvn generate-sources`
# once first (it unpacks the libraries); R is made anew here from src/main/res (the last good R if aapt fails).
# Usage: build/check.sh [grep pattern for the lines to show; default error:]
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
m2=${M2:-$HOME/.m2/repository}
cp=$base/target/classes
for j in org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar \
  com/android/support/support-annotations/28.0.0/support-annotations-28.0.0.jar \
  com/android/support/collections/28.0.0/collections-28.0.0.jar \
  android/arch/lifecycle/common/1.1.1/common-1.1.1.jar android/arch/core/common/1.1.1/common-1.1.1.jar \
  com/github/bumptech/glide/disklrucache/4.8.0/disklrucache-4.8.0.jar com/github/bumptech/glide/annotations/4.8.0/annotations-4.8.0.jar \
  org/greenrobot/greendao/3.3.0/greendao-3.3.0.jar org/greenrobot/greendao-api/3.3.0/greendao-api-3.3.0.jar \
  com/google/code/gson/gson/2.8.5/gson-2.8.5.jar; do cp=$cp:$m2/$j; done
out=$(mktemp -d)
r=$base/target/generated-sources/r
res=() pkgs=()
for d in "$base"/target/aar-x/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$out/r"
if aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" > "$out/aapt.log" 2>&1; then
  r=$out/r
else
  echo "aapt failed (using the last good R):"; head -20 "$out/aapt.log"
fi
find "$base/src/main/java" "$base/stubs" "$r" -name '*.java' 2>/dev/null > "$out/files"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -Xlint:none -cp "$cp" -d "$out" @"$out/files" 2>&1 \
  | grep -E "${1:-error:}" ; rm -rf "$out"
