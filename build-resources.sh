#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to TARGET/aar-files: their classes go into
# TARGET/classes, their resources next to the app's for aapt, which makes R for the app and
# for every AAR package, and the resources file that Robolectric loads.
set -euo pipefail
target=$1
framework_res=$2
cd "$(dirname "$0")"

rm -rf "$target/aars"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    chmod -R u+rwX "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] || [ -f "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
done
chmod -R u+rwX "$target/classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
