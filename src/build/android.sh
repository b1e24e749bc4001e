#!/usr/bin/env bash
# Android steps of the Maven build (called by pom.xml in generate-sources):
# unpacks the AARs, gives kotlinc a copy of android-all without its Kotlin module files,
# makes R and the resources file with Debian's aapt, and writes Robolectric's test config.
# Arguments: the build directory, the android-all jar.
set -euo pipefail
target=$1
android_all=$2
base=$(cd "$target/.." && pwd)
aar=$target/aar
mkdir -p "$aar" "$target/libclasses" "$target/classes" "$target/test-classes/com/android/tools" "$target/assets"

res_dirs=()
packages=()
for scope in main test; do
    for f in "$target/aars/$scope"/*.aar; do
        [ -e "$f" ] || continue
        dir=$aar/$(basename "$f" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$f" -d "$dir"
        fi
        dest=$target/libclasses
        [ "$scope" = test ] && dest=$target/test-classes
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && { unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; }
        done
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
cp -r "$target/libclasses/." "$target/classes/"

kotlin_jar=$target/android-all-kotlin.jar
if [ ! -e "$kotlin_jar" ]; then
    cp "$android_all" "$kotlin_jar"
    zip -q -d "$kotlin_jar" 'META-INF/*.kotlin_module' > /dev/null
fi

gen=$target/generated-sources/r
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$target/assets" \
    --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"
# The source tree holds its own Manifest class.
rm -f "$gen/com/ixsarex/getmerated/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixsarex.getmerated
PROPS
