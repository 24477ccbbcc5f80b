#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes.jar of each into the class output, the test ones into the test
# output), then links the app's resources and those of the AARs with Debian's aapt (against the framework-res.apk
# of android-framework-res). It writes R.java for com.obvalin, com.uberz.agent and every AAR package (same ids),
# the resource package Robolectric reads, and Robolectric's test_config.properties pointing at both.
# Usage: build/aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpack() { # <aar dir> <class output>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aar/$(basename "$aar" .aar)
    [ "$2" = "$out/classes" ] || dir=$out/aar-test/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null; fi; done
  done
}
rm -rf "$out/aar" "$out/aar-test"
unpack "$out/aar-files/main" "$out/classes"
unpack "$out/aar-files/test" "$out/test-classes"
# Debian's aapt (v1) reads neither <id> tags nor formats given again to framework attributes, which newer AARs write.
find "$out/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
# nor ids that a layout names before it declares them.
find "$out/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
res=(-S "$base/src/main/res")
pkgs=com.uberz.agent
for dir in "$out"/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
mkdir -p "$out/generated-sources/r" "$out/classes/com/android/tools" "$out/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" -A "$out/assets" -J "$out/generated-sources/r" --custom-package com.obvalin --extra-packages "$pkgs" \
  -F "$out/resources.ap_"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=com.obvalin
PROPS
