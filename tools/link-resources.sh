#!/usr/bin/env bash
# Build step, run by Maven in generate-sources after the AARs are copied to <build dir>/aars:
# unpacks each AAR (classes into target/classes, or target/test-classes for test-only AARs),
# links the app's and the AARs' resources with Debian's aapt into target/resources.ap_,
# writes R for the app, the preview package and each AAR package, and Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-$PWD/target}
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$PWD/src/main/AndroidManifest.xml

res_args=()
packages=rk.android.app.notificationpreview
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aars/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages=$packages:$package
  done
done

aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=rk.android.app.notificationhistory
EOF
