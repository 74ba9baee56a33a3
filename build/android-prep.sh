#!/usr/bin/env bash
# Build step (Maven generate-sources): what the Android Gradle plugin would do for this project.
# 1. unzips each AAR that Maven copied to target/aar/files, then the classes.jar (and libs/*.jar) of every unpacked AAR into target/classes, which is on
#    the compile and test class paths (Maven puts no AAR on a class path)
# 2. runs Debian's aapt: R.java for com.talrevo.mm and the libraries' packages, and resources.ap_
# 3. writes Robolectric's com/android/tools/test_config.properties
set -euo pipefail
base=$1; target=$2
aar=$target/aar; rdir=$target/generated-sources/r
mkdir -p "$rdir" "$target/test-classes/com/android/tools"

for f in "$aar"/files/*.aar; do
  d=$aar/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; unzip -q -o "$f" -d "$d"; fi
done
stamp=$target/aar/.classes-unpacked
if [ ! -f "$stamp" ] || [ -n "$(find "$aar" -mindepth 2 -maxdepth 3 -name '*.jar' -newer "$stamp" | head -1)" ]; then
  mkdir -p "$target/classes"
  for j in "$aar"/*/classes.jar "$aar"/*/libs/*.jar; do
    [ -f "$j" ] && { unzip -qq -o "$j" -x "META-INF/*" -d "$target/classes" 2>/dev/null || [ $? -eq 1 ]; }
  done
  touch "$stamp"
fi

res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$aar"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"
# aapt also writes com.talrevo.mm.Manifest from the manifest's <permission>s; the sources hold that class
rm -f "$rdir/com/talrevo/mm/Manifest.java"

{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_custom_package=com.talrevo.mm"
  if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$target/test-classes/com/android/tools/test_config.properties"
