#!/usr/bin/env bash
# Unpacks the aar dependencies (their classes onto the classpath) and makes R and the resource package with aapt.
# Usage: build-resources.sh TARGET_DIR
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
mkdir -p "$target/aar" "$target/classes/com/android/tools" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
assets=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
# The app keeps its own com/weldaza/fma/Manifest.java.
rm -f "$target/generated-sources/r/com/weldaza/fma/Manifest.java"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.weldaza.fma
PROPS
