#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks every AAR that Maven copied, puts their classes into
# target/aar-classes, runs Debian's aapt over the app's res plus the AARs' res to make R.java and
# target/resources.ap_, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/aar-classes
mkdir -p "$classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
res=(-S "$top/src/main/res")
packages=com.pridato.library_main
for file in $(find "$target/aar" -name '*.aar' | sort); do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
    res+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pridato.wanmao
PROPS
