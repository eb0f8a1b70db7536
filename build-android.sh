#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs in target/aar on the class path
# (target/classes), packs src/main/hall into the bundled asset, and runs aapt for R and the
# resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar-x" "$out/assets" "$out/generated-sources/r" "$out/hall.zip"
mkdir -p "$out/aar-x" "$out/assets" "$out/generated-sources/r" "$out/classes"

res=() packages=()
for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar-x/$name"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    # androidx resources clash with support-compat's attributes: their R classes still get made
    if [ -d "$dir/res" ] && [[ "$name" != androidx.* ]]; then
        res+=(-S "$dir/res")
    fi
done

# the bundled package: 91 header bytes, then the zip of src/main/hall
( cd src/main/hall && zip -qrX "../../../$out/hall.zip" . )
head -c 91 /dev/zero | cat - "$out/hall.zip" > "$out/assets/9YMH7VP1P"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A "$out/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
