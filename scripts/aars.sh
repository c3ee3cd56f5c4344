#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1: their classes.jar and libs/*.jar go into the class
# folder $2. With a third argument "aapt", links src/main/res with every AAR's res through Debian's
# aapt: R classes for the app and each library package, and target/resources.apk for Robolectric.
set -euo pipefail
aars=$(realpath "$1")
out=$(realpath "$2")
res=() packages=()
for f in "$aars"/*.aar; do
    d="${f%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ "${3:-}" = aapt ] || exit 0
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.apk
