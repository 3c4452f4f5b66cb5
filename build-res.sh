#!/bin/bash
# Unpacks the AARs that Maven copied (their classes go to the class path) and runs Debian's aapt
# on the app's and the AARs' resources: R.java for every package and the resource apk Robolectric loads.
set -e
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
res_dirs=()
packages=()
for kind in main test; do
    out="$target/classes"; [ "$kind" = test ] && out="$target/test-classes"
    mkdir -p "$out"
    for aar in "$target/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aars/unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ "$kind" = main ]; then
            [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [[ " ${packages[*]} " == *" $pkg "* ]] || packages+=("$pkg")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/res.apk" --extra-packages "$extra"
