#!/usr/bin/env bash
# Build step run by Maven (generate-sources): opens the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, makes R with Debian's aapt and writes Robolectric's
# test_config.properties for the manifest, assets and resource apk.
set -euo pipefail
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
sources=(-S src/main/res)
packages=()
for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$T/aars/main/$name.aar" ]; then classes=$T/classes; else classes=$T/test-classes; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ -f "$T/aars/main/$name.aar" ] || continue
    [ -d "$dir/res" ] && sources+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    # androidx.core.R stands in the sources with its own ids
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.core ]; then packages+=("$package"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${sources[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.cynefen.shahreghese
EOF
