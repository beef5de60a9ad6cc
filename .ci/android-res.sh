#!/usr/bin/env bash
# Run by Maven in generate-sources, after build-classpath listed the AARs in target/aar-*.txt:
# unpacks their classes into target/classes (test-only ones into target/test-classes), makes R
# and the resource apk with aapt (app res first: it wins clashes) and tells Robolectric of them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target x=$PWD/target/aar
rm -rf "$x" && mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unjar() { unzip -qo "$1" -d "$2" || [ $? = 11 ]; } # 11: nothing to extract
res=() pkgs=() n=0
for aar in $(tr : ' ' < "$t/aar-main.txt"); do
  d=$x/$((n += 1)) && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unjar "$j" "$t/classes"; done
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $(tr : ' ' < "$t/aar-test.txt"); do
  d=$x/$((n += 1)) && unzip -qo "$aar" classes.jar -d "$d" && unjar "$d/classes.jar" "$t/test-classes"
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=br.com.galdavio.android.alarmeantifurto
P
